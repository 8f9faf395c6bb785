/*
 * Captures 16 kHz mono 16-bit microphone audio. It writes the raw PCM to the given file and a
 * Speex-encoded Ogg copy to a sibling .spx file, then uploads the .spx file to get a SpeakResult.
 * The constructor opens the AudioRecord and the native encoder, and start begins capture and
 * launches the writer thread. That thread loops until stop clears the recording flag, flushes the
 * last partial frame, closes the files, and releases audio and encoder through close. Unless
 * cancelled, it then starts the upload thread, whose result reaches the EcStatusListener. Per-read
 * volume goes to an optional VolumeListener.
 */
package com.galteren.android.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galteren.android.core.audio.request.EcLinePoster;
import com.galteren.android.core.audio.request.RequestWriter;
import org.xiph.speex.OggSpeexWriter;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.util.GA;
import com.galteren.android.speex.SpeexJNI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

public class EcRecorder {
    public static final int SAMPLERATE = 16000;
    private static final int CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum buffer size the device allows for this format; it is doubled when the AudioRecord is
     * created.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLERATE, CHANNELS, ENCODING);

    private AudioRecord audioRecord;
    private SpeexJNI speex;
    /**
     * Starts true, so isRecording reports true from construction until stop is called, including
     * before start.
     */
    private boolean recording = true;
    /**
     * Set by stop. The writer and upload threads read it to skip the final flush, the upload and
     * onComplete.
     */
    private boolean cancel = false;

    private EcLinePoster poster = null;
    private EcStatusListener listener;
    private File file;
    private File oggFile;
    private String uploadUrl = null;
    private int dialogId;
    private int lineId;
    private long sessionTime;
    private int accountId;
    private String userLang;

    private VolumeListener volumeListener = null;

    private boolean isChina = false;

    /**
     * Throws whatever the AudioRecord constructor throws, for example IllegalArgumentException for
     * unsupported parameters. A constructed object can still be uninitialized, so callers check
     * isInitialized before start.
     */
    EcRecorder(int dialogId, int lineId, long sessionTime, int accountId, String userLang, String uploadUrl, boolean isChina) throws Exception {
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATE, CHANNELS, ENCODING, BUFFER_SIZE * 2);
        this.speex = initSpeex();

        this.dialogId = dialogId;
        this.lineId = lineId;
        this.sessionTime = sessionTime;
        this.accountId = accountId;
        this.userLang = userLang;

        this.uploadUrl = uploadUrl;

        this.isChina = isChina;
    }

    boolean isInitialized() {
        return audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    /**
     * Call at most once: writer is a single Thread field, and Thread.start throws
     * IllegalThreadStateException on a second call.
     */
    void start(File file, EcStatusListener listener) {
        this.listener = listener;
        this.file = file;
        if (isInitialized()) {
            audioRecord.startRecording();
        }
        writer.start();
    }

    /**
     * Clearing the flag first lets the writer loop drain what is left and exit. An
     * IllegalStateException from audioRecord.stop, such as after the writer has already released
     * it, is caught and printed. On cancel, an upload in progress is cancelled and onCancel is
     * reported immediately from this thread.
     */
    public void stop(boolean cancel) {
        setRecording(false);
        this.cancel = cancel;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }

        if(cancel) {
            if(poster != null) {
                poster.cancel();
            }
            listener.onCancel();
        }
    }

    /**
     * After this, audioRecord and speex are null, so it must run once, after the last encode. Both
     * the normal end of the writer and error call it.
     */
    private void close() {
        audioRecord.release();
        audioRecord = null;
        speex.term();
        speex = null;
    }

    private void error(String message) {
        close();
        listener.onError(message);
    }

    Thread writer = new Thread() {
        public void run() {
            OggSpeexWriter oggWriter;
            try {
                oggWriter = initOggWriter();
            } catch (IOException e) {
                e.printStackTrace();
                error("Could not initialize ogg speex writer.");
                return;
            }

            FileOutputStream os;
            try {
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                error("Could not write to audio file");
                return;
            }

            RequestWriter networkWriter = null;
            boolean networkWriterOpen = false;
            HttpURLConnection urlConnection = null;
            boolean connectionOpen = false;

            // One Speex frame of 16-bit samples takes frameSize*2 bytes. data holds two frames,
            // and dataIndex is always below one frame before a read, so a read of up to one frame
            // never overruns it.
            byte[] speexData = new byte[speex.getFrameSize() * 2];
            byte[] data = new byte[speexData.length * 2];

            int dataIndex = 0;
            int bytesRead = 0;
            int bytesTotal = 0;

            Exception readException = null;

            GA.startSpeedTracking("RecordEncodeUpload");
            try {
                // && binds tighter than ||, so the loop runs while recording, and after stop keeps
                // draining while the last read returned data, unless cancelled. A read of zero or
                // a negative AudioRecord error code ends the drain.
                while (isRecording() || (bytesRead > 0) && (!cancel)) {
                    bytesRead = audioRecord.read(data, dataIndex, speexData.length);
                    bytesTotal += bytesRead;
                    if (bytesRead > 0) {
                        os.write(data, dataIndex, bytesRead);

                        // Only the first two bytes, one sample, of each read feed the volume
                        // meter.
                        byte[] copyArray = new byte[2];
                        System.arraycopy(data, dataIndex, copyArray, 0, bytesRead > 2? 2 : bytesRead);
                        double percent = computeVolumePercentage(copyArray, bytesRead > 2? 2:bytesRead);
                        updateVolumeIndicator(percent);

                        dataIndex += bytesRead;
                        // Once a whole frame is buffered it is encoded, and the leftover bytes
                        // move to the front. Example with a 640-byte frame: dataIndex 500 plus a
                        // 400-byte read gives 900; 640 bytes are encoded and 260 shifted down,
                        // leaving dataIndex at 260.
                        if (dataIndex >= speexData.length) {
                            System.arraycopy(data, 0, speexData, 0, speexData.length);
                            if (!encodeAndWriteSpeex(speexData, oggWriter, networkWriter)) {
                                networkWriterOpen = false;
                                networkWriter = null;
                            }
                            System.arraycopy(data, speexData.length, data, 0, dataIndex - speexData.length);
                            dataIndex -= speexData.length;
                        }
                    }
                }
                // Leftover bytes after the loop are zero-padded to a full frame, so the encoder
                // only ever gets frame-sized input.
                if (dataIndex > 0) {
                    System.arraycopy(data, 0, speexData, 0, dataIndex);
                    // Pad the last frame with zeros
                    Arrays.fill(speexData, dataIndex, speexData.length, (byte) 0);
                    if (!encodeAndWriteSpeex(speexData, oggWriter, networkWriter)) {
                        networkWriterOpen = false;
                        networkWriter = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                readException = e;
            }

            // Each stream is closed in its own try block, so a failure closing one does not skip
            // closing the others.
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                oggWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (networkWriterOpen) {
                try {
                    networkWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connectionOpen) {
                try {
                    int res = urlConnection.getResponseCode();
                    String resMsg = urlConnection.getResponseMessage();
                } catch (Exception e) {
                }
                try {
                    InputStream is = urlConnection.getInputStream();
                    int ch = is.read();
                    StringBuffer sb = new StringBuffer(256);
                    while (ch != -1) {
                        sb.append((char) ch);
                        ch = is.read();
                    }
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    InputStream is = urlConnection.getErrorStream();
                    int ch = is.read();
                    StringBuffer sb = new StringBuffer(256);
                    while (ch != -1) {
                        sb.append((char) ch);
                        ch = is.read();
                    }
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                urlConnection.disconnect();
            }

            // Ends the timing begun by startSpeedTracking before the loop and labels it with the
            // total of all read results.
            GA.stopSpeedTracking("Recognizer", "RecordEncodeUpload", (bytesTotal + " bytes"));

            // A clean read path releases audio and encoder and starts the upload unless cancelled.
            // An IOException routes to error, which releases the same resources and reports
            // onError instead.
            if (readException == null) {
                close();
                if(!cancel) {
                    postThread.start();
                }
            } else {
                error("Problem reading audio.");
            }
        }

        // Treats the two bytes as one little-endian signed 16-bit sample: the low byte unsigned,
        // the high byte sign-extended. Example: 0x00 then 0x40 gives 16384, about 50 percent; 0xFF
        // then 0xFF gives -1, whose absolute value is about 0.003 percent. A one-byte read uses
        // only the low byte.
        private double computeVolumePercentage(byte[] ulawRaw, int length) {
            double sum = 0.0;

            double lastSampleVol = (double) (ulawRaw[0] & 255);

            if(length > 1) {
                lastSampleVol += (double) (((int) ulawRaw[1]) << 8);
            }
            sum += lastSampleVol;

            double averageVolume = Math.abs(sum);
            double percentage = averageVolume / (double) 32767 * 100; // 32767 is the largest 16-bit sample value

            return percentage;
        }
    };

    /**
     * Runs after the writer has closed the .spx file. poster is assigned here so that stop can
     * cancel an upload in progress, and a cancel arriving after post returns still suppresses
     * onComplete.
     */
    private Thread postThread = new Thread() {
        public void run() {
            poster = new EcLinePoster(oggFile, uploadUrl, sessionTime, accountId, userLang);
            SpeakResult result = poster.post(dialogId, lineId, isChina);
            if(!cancel) {
                listener.onComplete(result);
            }
        }
    };

    /**
     * oggFile is set only once the writer thread has opened it, so this must not run before that
     * point.
     */
    public void cleanup() {
        oggFile.delete();
    }

    /**
     * Encodes one frame and appends it to the Ogg file as one packet; callers always pass the
     * frame-sized speexData buffer.
     */
    private boolean encodeAndWriteSpeex(byte[] srcBuffer, OggSpeexWriter oggWriter,
            RequestWriter networkWriter) throws IOException {
        byte[] encodedSpeex = speex.encode(srcBuffer);
        oggWriter.writePacket(encodedSpeex, 0, encodedSpeex.length);
        return true;
    }

    /**
     * Derives the .spx path by replacing everything after the last dot in the absolute path:
     * /a/rec.wav becomes /a/rec.spx, and a path with no dot simply gets .spx appended.
     */
    private OggSpeexWriter initOggWriter() throws IOException {
        OggSpeexWriter oggWriter = new OggSpeexWriter(1, // mode is speex wideband
                EcRecorder.SAMPLERATE,
                1, // 1 channel
                1, // 1 frame
                true);
        String fileName = file.getAbsolutePath();
        int suffixIdx = fileName.lastIndexOf('.');
        if (suffixIdx != -1) {
            fileName = fileName.substring(0, suffixIdx);
        }
        fileName += ".spx";
        oggFile = new File(fileName);
        oggWriter.open(oggFile);
        oggWriter.writeHeader("GalteRen");
        return oggWriter;
    }

    private SpeexJNI initSpeex() {
        SpeexJNI speex = new SpeexJNI();
        speex.init(10);
        return speex;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Reports stopped once close has released the AudioRecord.
     */
    int getState() {
        return audioRecord == null ? AudioRecord.RECORDSTATE_STOPPED : audioRecord.getRecordingState();
    }

    void setVolumeListener(VolumeListener listener) {
        this.volumeListener = listener;
    }

    /**
     * Passes the absolute value, so listeners only see non-negative levels.
     */
    private void updateVolumeIndicator(double volume) {
        if(volumeListener != null) {
            volumeListener.volumeChanged(Math.abs(volume));
        }
    }
}
