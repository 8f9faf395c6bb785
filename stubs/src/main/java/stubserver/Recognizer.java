/*
 * Stands in for the speech recognizer (Config.getRecognizerUrl) that audio/request/EcLinePoster and
 * LinePoster post a line's Ogg/Speex recording to. No served package scores speech, so this plain
 * stand-in decodes the recording (jspeex), finds where it is voiced and how loud, lays the line's
 * words over the voiced span and scores each word, and each of its phonemes, by how much of its
 * share is voiced and how loud it is, against the time the words need. A recording it cannot score
 * is rejected with the library's reason (EcConstants.SpeakResultScoreRejectionCode): empty, clipped
 * or over-loud, too quiet, or no voice.
 * The answer is the speak-result XML that speakresult/SpeakResultXmlParser reads.
 */
package stubserver;

import org.xiph.speex.SpeexDecoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class Recognizer {

    static final int FRAME_MS = 20;
    /** Seconds a word of n letters takes, said at a learner's pace. */
    static double expectedSeconds(String word) {
        return 0.18 + 0.05 * word.length();
    }

    /** PCM of a recording, 16 bit mono, with its sample rate. */
    static final class Audio {
        short[] samples = new short[0];
        int rate = 16000;
    }

    /** Decodes Ogg/Speex; a WAV or raw 16 bit little-endian PCM body is read as it is. */
    static Audio decode(byte[] data) throws Exception {
        Audio a = new Audio();
        if (data.length >= 4 && data[0] == 'O' && data[1] == 'g' && data[2] == 'g' && data[3] == 'S') {
            List<byte[]> packets = oggPackets(data);
            if (packets.isEmpty() || !new String(packets.get(0), 0, Math.min(8, packets.get(0).length), "ISO-8859-1").startsWith("Speex")) {
                throw new IllegalArgumentException("not an Ogg/Speex stream");
            }
            ByteBuffer h = ByteBuffer.wrap(packets.get(0)).order(ByteOrder.LITTLE_ENDIAN);
            a.rate = h.getInt(36);
            int mode = h.getInt(40);
            int channels = h.getInt(48);
            int framesPerPacket = Math.max(1, h.getInt(64));
            SpeexDecoder dec = new SpeexDecoder();
            dec.init(mode, a.rate, channels, false);
            short[] out = new short[a.rate * 2];
            List<short[]> chunks = new ArrayList<short[]>();
            int total = 0;
            for (int i = 2; i < packets.size(); i++) {
                byte[] p = packets.get(i);
                dec.processData(p, 0, p.length);
                for (int f = 1; f < framesPerPacket; f++) {
                    dec.processData(false);
                }
                int n = dec.getProcessedData(out, 0);
                short[] c = new short[n];
                System.arraycopy(out, 0, c, 0, n);
                chunks.add(c);
                total += n;
            }
            a.samples = new short[total];
            int pos = 0;
            for (short[] c : chunks) {
                System.arraycopy(c, 0, a.samples, pos, c.length);
                pos += c.length;
            }
            return a;
        }
        int offset = 0;
        if (data.length > 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
            a.rate = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
            offset = 44;
        }
        ByteBuffer b = ByteBuffer.wrap(data, offset, data.length - offset).order(ByteOrder.LITTLE_ENDIAN);
        a.samples = new short[(data.length - offset) / 2];
        for (int i = 0; i < a.samples.length; i++) {
            a.samples[i] = b.getShort();
        }
        return a;
    }

    /** Splits an Ogg stream into its packets (lacing values of 255 continue a packet). */
    static List<byte[]> oggPackets(byte[] d) {
        List<byte[]> packets = new ArrayList<byte[]>();
        java.io.ByteArrayOutputStream current = new java.io.ByteArrayOutputStream();
        int pos = 0;
        while (pos + 27 <= d.length && d[pos] == 'O' && d[pos + 1] == 'g' && d[pos + 2] == 'g' && d[pos + 3] == 'S') {
            int segments = d[pos + 26] & 0xff;
            int body = pos + 27 + segments;
            for (int s = 0; s < segments; s++) {
                int len = d[pos + 27 + s] & 0xff;
                if (body + len > d.length) {
                    return packets;
                }
                current.write(d, body, len);
                body += len;
                if (len < 255) {
                    packets.add(current.toByteArray());
                    current.reset();
                }
            }
            pos = body;
        }
        return packets;
    }

    /** Scores one recording of a line; returns the speak-result XML. */
    static String score(LibraryContent.Line line, Audio audio, Call call, String xmlUrl) {
        int frameLen = Math.max(1, audio.rate * FRAME_MS / 1000);
        int frames = audio.samples.length / frameLen;
        double[] rms = new double[frames];
        double peak = 0;
        int clipped = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = f * frameLen; i < (f + 1) * frameLen; i++) {
                sum += (double) audio.samples[i] * audio.samples[i];
                clipped += Math.abs(audio.samples[i]) >= 32000 ? 1 : 0;
            }
            rms[f] = Math.sqrt(sum / frameLen);
            peak = Math.max(peak, rms[f]);
        }
        // Voiced: clearly above the quietest tenth of the recording and above a fixed floor.
        double[] sorted = rms.clone();
        java.util.Arrays.sort(sorted);
        double noise = frames == 0 ? 0 : sorted[frames / 10];
        double threshold = Math.max(300, noise * 3);
        boolean[] voiced = new boolean[frames];
        int first = -1;
        int last = -1;
        int voicedCount = 0;
        int softCount = 0;
        double voicedLevel = 0;
        for (int f = 0; f < frames; f++) {
            voiced[f] = rms[f] > threshold;
            // Soft: standing out from the noise, but below the level a voice is scored at.
            softCount += !voiced[f] && rms[f] > Math.max(30, noise * 3) ? 1 : 0;
            if (voiced[f]) {
                voicedCount++;
                voicedLevel += rms[f];
                first = first < 0 ? f : first;
                last = f;
            }
        }
        double voicedSeconds = voicedCount * FRAME_MS / 1000.0;
        double expected = 0;
        for (String t : line.tokens) {
            expected += expectedSeconds(t);
        }
        double avgLevel = voicedCount == 0 ? 0 : voicedLevel / voicedCount;
        // 0 at -40 dBFS, 1 at -16 dBFS and louder.
        double loudness = avgLevel <= 0 ? 0 : clamp((20 * Math.log10(avgLevel / 32768.0) + 40) / 24.0);
        double pace = voicedSeconds == 0 ? 0 : Math.min(voicedSeconds / expected, expected / voicedSeconds);
        // The library's rejection codes: 5 empty file, 1 too loud (clipped in over one sample of a
        // hundred, or voiced above -6 dBFS), 2 too quiet (only soft voice), 6 no voice.
        int rejection = frames == 0 ? 5
                : clipped * 100 > audio.samples.length || avgLevel > 16384 ? 1
                : voicedSeconds >= 0.15 ? 0
                : softCount * FRAME_MS / 1000.0 >= 0.15 ? 2 : 6;
        boolean rejected = rejection != 0;

        StringBuilder words = new StringBuilder();
        double sumScores = 0;
        int linePoints = 0;
        int spanStart = first < 0 ? 0 : first;
        int spanFrames = first < 0 ? 0 : last - first + 1;
        double totalWeight = 0;
        for (String t : line.tokens) {
            totalWeight += expectedSeconds(t);
        }
        double at = 0;
        for (int i = 0; i < line.words.size(); i++) {
            LibraryContent.Word w = line.words.get(i);
            double share = expectedSeconds(line.tokens.get(i)) / totalWeight;
            int from = spanStart + (int) Math.round(at * spanFrames);
            at += share;
            int to = Math.max(from + 1, spanStart + (int) Math.round(at * spanFrames));
            double covered = fraction(voiced, from, to);
            double level = 0;
            for (int f = from; f < to && f < frames; f++) {
                level = Math.max(level, peak == 0 ? 0 : rms[f] / peak);
            }
            double score = rejected ? 0 : 100 * clamp(covered * (0.6 + 0.4 * loudness * level) * Math.sqrt(pace));
            score = Math.round(score * 10) / 10.0;
            boolean good = score >= 50;
            sumScores += score;
            linePoints += good ? 10 : 0;
            words.append("<word><label>").append(xml(line.tokens.get(i))).append("</label>")
                    .append("<status>").append(good ? "GOOD" : "BAD").append("</status>")
                    .append("<evaluation>").append(covered > 0.3 ? "MATCH" : "DELETION").append("</evaluation>")
                    .append("<startTime>").append((long) from * FRAME_MS).append("</startTime>")
                    .append("<endTime>").append((long) to * FRAME_MS).append("</endTime>")
                    .append("<wordID>").append(line.id * 100 + i + 1).append("</wordID>")
                    .append("<wordRootID>").append(w.rootId).append("</wordRootID>")
                    .append("<wordInstanceID>").append(line.id * 100 + i + 1).append("</wordInstanceID>")
                    .append("<pronunciationID>").append(w.headId).append("</pronunciationID>")
                    .append("<ignoreWord>false</ignoreWord><hidden>false</hidden>")
                    .append("<score>").append(score).append("</score><phonemes>");
            List<String> ph = LibraryContent.phonemes(w);
            for (int p = 0; p < ph.size(); p++) {
                int pf = from + (to - from) * p / ph.size();
                int pt = Math.max(pf + 1, from + (to - from) * (p + 1) / ph.size());
                boolean heard = !rejected && fraction(voiced, pf, pt) >= 0.5;
                words.append("<phoneme><label>").append(ph.get(p)).append("</label><status>")
                        .append(heard ? "GOOD" : "BAD").append("</status><evaluation>")
                        .append(heard ? "MATCH" : "DELETION").append("</evaluation></phoneme>");
            }
            words.append("</phonemes></word>");
        }
        double lineScore = line.words.isEmpty() ? 0 : Math.round(sumScores / line.words.size()) / 100.0;
        String status = rejected ? "REJECTED" : lineScore >= 0.6 ? "GOOD" : "BAD";

        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><session>");
        x.append("<meta><creator>stub-recognizer</creator><xmlURL>").append(xml(xmlUrl)).append("</xmlURL><dateCreated>")
                .append(iso(new Date())).append("</dateCreated></meta>");
        x.append("<request>");
        tag(x, "streamName", call.param("streamName"));
        tag(x, "sessionLineTimeKey", call.param("sessionLineTimeKey"));
        tag(x, "sessionTimeKey", call.param("sessionTimeKey"));
        tag(x, "sessionTypeID", number(call.param("sessionTypeID")));
        tag(x, "accountID", number(call.param("accountID")));
        tag(x, "dialogID", String.valueOf(line.dialogId));
        tag(x, "dialogLineID", String.valueOf(line.id));
        tag(x, "nativeLanguage", call.param("nativeLanguage"));
        tag(x, "gain", String.valueOf(peak == 0 ? 0 : (int) Math.round(20 * Math.log10(32768.0 / peak))));
        tag(x, "previousAudioLevelCount", String.valueOf(frames));
        tag(x, "previousAverageVoiceLevel", String.valueOf((int) Math.round(avgLevel)));
        x.append("</request><server><instance>stub-recognizer-1</instance><publicDns>127.0.0.1</publicDns></server>");
        x.append("<result><score><status>").append(status).append("</status>")
                .append("<warningCode>").append(!rejected && pace < 0.5 ? 1 : 0).append("</warningCode>")
                .append("<errorCode>0</errorCode>")
                .append("<rejectionCode>").append(rejection).append("</rejectionCode>")
                .append("<linePoints>").append(rejected ? 0 : linePoints).append("</linePoints>")
                .append("<maxPoints>").append(10 * line.words.size()).append("</maxPoints>")
                .append("<lineScore>").append(lineScore).append("</lineScore></score>");
        x.append("<words>").append(words).append("</words></result></session>");
        return x.toString();
    }

    /** The answer for a recording that could not be read, or a line the server does not know. */
    static String failed(Call call, String xmlUrl, int errorCode) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><session>");
        x.append("<meta><creator>stub-recognizer</creator><xmlURL>").append(xml(xmlUrl)).append("</xmlURL><dateCreated>")
                .append(iso(new Date())).append("</dateCreated></meta><request>");
        tag(x, "streamName", call.param("streamName"));
        tag(x, "dialogLineID", number(call.param("dialogLineID")));
        x.append("</request><result><score><status>FAILED</status><warningCode>0</warningCode><errorCode>")
                .append(errorCode).append("</errorCode><rejectionCode>0</rejectionCode><linePoints>0</linePoints>")
                .append("<maxPoints>0</maxPoints><lineScore>0.0</lineScore></score><words></words></result></session>");
        return x.toString();
    }

    private static double fraction(boolean[] voiced, int from, int to) {
        int n = 0;
        int v = 0;
        for (int f = from; f < to && f < voiced.length; f++) {
            n++;
            v += voiced[f] ? 1 : 0;
        }
        return n == 0 ? 0 : (double) v / n;
    }

    private static double clamp(double v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }

    private static String number(String s) {
        try {
            return String.valueOf(Long.parseLong(s == null ? "" : s.trim()));
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    private static void tag(StringBuilder x, String name, String value) {
        if (value != null) {
            x.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append('>');
        }
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }
}
