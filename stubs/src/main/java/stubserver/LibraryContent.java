/*
 * Stand-in plumbing for the library's replacement servers (not a stand-in for a product class): the
 * lesson content of stubs/data/library.json (dialogs with lines, words and activities; courses;
 * classes) turned into the JSON the bridge API answers with. Ids are derived from the seed:
 * activities of dialog D are D*10+1 (watch, type 9), D*10+2 (learn, 10), D*10+3 (speak, 11), and for
 * a dialog whose seed says "vocabQuiz", D*10+9 (its vocabulary quiz, type 17); the word instance of
 * word number s of line L is L*100+s.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the seed once, in its constructor, into dialogs, lines and one lexicon shared by all
 * dialogs, where a word's root and head ids follow the order in which it first appears. The JSON
 * methods then build their answers on demand from these maps and do not change them.
 */
final class LibraryContent {

    static final int WATCH = 9;
    static final int LEARN = 10;
    static final int SPEAK = 11;
    static final int[] TYPES = {WATCH, LEARN, SPEAK};
    static final int[] POINTS = {10, 20, 30};
    static final int QUIZ = 17;

    /** A word of the lexicon: ids, and the seed entry when it is a featured (studiable) word. */
    static final class Word {
        String orthography;
        long rootId;
        long headId;
        JsonObject entry;
    }

    static final class Line {
        long id;
        long dialogId;
        JsonObject seed;
        List<String> tokens = new ArrayList<String>();
        List<Word> words = new ArrayList<Word>();
        List<Boolean> featured = new ArrayList<Boolean>();
    }

    static final class Dialog {
        long id;
        JsonObject seed;
        List<Line> lines = new ArrayList<Line>();

        int featuredCount() {
            int n = 0;
            for (Line l : lines) {
                for (Boolean f : l.featured) {
                    n += f ? 1 : 0;
                }
            }
            return n;
        }
    }

    final Map<Long, Dialog> dialogs = new LinkedHashMap<Long, Dialog>();
    final Map<Long, Line> lines = new LinkedHashMap<Long, Line>();
    final Map<String, Word> lexicon = new LinkedHashMap<String, Word>();
    final Map<Long, JsonObject> courses = new LinkedHashMap<Long, JsonObject>();
    final Map<Long, JsonObject> classes = new LinkedHashMap<Long, JsonObject>();
    final JsonArray goals;

    LibraryContent(JsonObject seed) {
        JsonObject lex = seed.getAsJsonObject("lexicon");
        for (JsonElement e : seed.getAsJsonArray("dialogs")) {
            JsonObject d = e.getAsJsonObject();
            Dialog dialog = new Dialog();
            dialog.id = d.get("dialogID").getAsLong();
            dialog.seed = d;
            List<String> featured = new ArrayList<String>();
            for (JsonElement f : d.getAsJsonArray("featured")) {
                featured.add(f.getAsString());
            }
            for (JsonElement le : d.getAsJsonArray("lines")) {
                JsonObject l = le.getAsJsonObject();
                Line line = new Line();
                line.id = l.get("dialogLineID").getAsLong();
                line.dialogId = dialog.id;
                line.seed = l;
                for (String raw : l.get("transcript").getAsString().split("\\s+")) {
                    String token = raw.replaceAll("^[^A-Za-z0-9']+|[^A-Za-z0-9']+$", "");
                    if (token.isEmpty()) {
                        continue;
                    }
                    String key = token.toLowerCase(Locale.ROOT);
                    Word w = lexicon.get(key);
                    if (w == null) {
                        w = new Word();
                        w.orthography = key;
                        w.rootId = 500001 + lexicon.size();
                        w.headId = 600001 + lexicon.size();
                        w.entry = lex.has(key) ? lex.getAsJsonObject(key) : null;
                        lexicon.put(key, w);
                    }
                    line.tokens.add(token);
                    line.words.add(w);
                    line.featured.add(featured.contains(key));
                }
                dialog.lines.add(line);
                lines.put(line.id, line);
            }
            dialogs.put(dialog.id, dialog);
        }
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            courses.put(e.getAsJsonObject().get("courseID").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            classes.put(e.getAsJsonObject().get("classID").getAsLong(), e.getAsJsonObject());
        }
        goals = seed.getAsJsonArray("goals");
    }

    static long activityId(long dialogId, int type) {
        return dialogId * 10 + (type - WATCH + 1);
    }

    /** The dialog an activity id of this content belongs to, or null. */
    Dialog dialogOfActivity(long activityId) {
        return activityId % 10 >= 1 && activityId % 10 <= 3 ? dialogs.get(activityId / 10) : null;
    }

    static int typeOfActivity(long activityId) {
        return (int) (activityId % 10) - 1 + WATCH;
    }

    /** Phoneme labels of a word: the lexicon's pronunciation, or one label per letter group. */
    static List<String> phonemes(Word w) {
        List<String> out = new ArrayList<String>();
        if (w.entry != null && w.entry.has("pron")) {
            for (String p : w.entry.get("pron").getAsString().split("\\s+")) {
                out.add(p.replaceAll("[0-9]", ""));
            }
            return out;
        }
        String s = w.orthography.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        StringBuilder group = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean vowel = "AEIOUY".indexOf(c) >= 0;
            if (group.length() > 0 && vowel != ("AEIOUY".indexOf(group.charAt(0)) >= 0)) {
                out.add(group.toString());
                group.setLength(0);
            }
            group.append(c);
        }
        if (group.length() > 0) {
            out.add(group.toString());
        }
        return out;
    }

    // ---- JSON the bridge answers with ----------------------------------------------------------

    JsonObject dialogMetadata(Dialog d) {
        JsonObject j = new JsonObject();
        JsonObject s = d.seed;
        j.addProperty("dialogID", d.id);
        for (String k : new String[] {"title", "description", "duration", "dateFirstPublished"}) {
            j.add(k, s.get(k));
        }
        for (String k : new String[] {"difficulty", "goalID", "viewCountsTotal", "viewCountsMonthly"}) {
            j.add(k, s.get(k));
        }
        j.addProperty("dateModified", s.get("dateFirstPublished").getAsString());
        j.addProperty("seriesID", s.get("goalID").getAsInt() * 100);
        j.addProperty("seriesSequence", d.id % 100);
        j.addProperty("popularityWeight", String.valueOf(s.get("viewCountsMonthly").getAsInt()));
        String media = StubServers.FILES_BASE + "media/dialog" + d.id;
        j.addProperty("thumbnailURL", media + "_thumb.png");
        j.addProperty("featurePictureURL", media + "_feature.png");
        j.addProperty("demoPictureURL", media + "_demo.png");
        j.addProperty("seriesThumbnailURL", media + "_series.png");
        j.addProperty("videoDetailsURL", media + "_details.html");
        j.addProperty("dialogURL", media + ".html");
        j.addProperty("slowSpeakAudioURL", media + "_slow.mp3");
        j.addProperty("dialogM4aAudioURL", media + ".m4a");
        j.addProperty("smallVideoURL", media + "_small.mp4");
        j.addProperty("mediumVideoURL", media + "_medium.mp4");
        j.addProperty("adaptiveVideoURL", media + "_adaptive.m3u8");
        j.addProperty("isPromotionalDialog", d.id % 2 == 1);
        j.addProperty("difficultyLevelDescription", level(s.get("difficulty").getAsInt()));
        return j;
    }

    static String level(int difficulty) {
        return difficulty <= 1 ? "Beginner" : difficulty == 2 ? "Intermediate" : "Advanced";
    }

    /** The complete dialog: metadata plus lines with their words. */
    JsonObject dialogComplete(Dialog d) {
        JsonObject j = dialogMetadata(d);
        JsonArray lineArray = new JsonArray();
        for (Line l : d.lines) {
            lineArray.add(lineJson(l));
        }
        j.add("dialogLines", lineArray);
        return j;
    }

    JsonObject lineJson(Line l) {
        JsonObject lj = new JsonObject();
        lj.addProperty("dialogLineID", l.id);
        lj.addProperty("dialogID", l.dialogId);
        lj.add("characterID", l.seed.get("characterID"));
        lj.add("cueStart", l.seed.get("cueStart"));
        lj.add("cueEnd", l.seed.get("cueEnd"));
        lj.add("transcript", l.seed.get("transcript"));
        lj.add("translation", l.seed.get("translation"));
        lj.addProperty("sequence", dialogs.get(l.dialogId).lines.indexOf(l) + 1);
        lj.addProperty("audioURL", StubServers.FILES_BASE + "media/line" + l.id + ".mp3");
        JsonArray words = new JsonArray();
        for (int i = 0; i < l.words.size(); i++) {
            words.add(wordJson(l, i));
        }
        lj.add("words", words);
        return lj;
    }

    JsonObject wordJson(Line l, int i) {
        JsonObject j = rootJson(l.words.get(i));
        j.addProperty("sequence", i + 1);
        j.addProperty("featured", l.featured.get(i));
        j.addProperty("wordInstanceID", l.id * 100 + i + 1);
        j.addProperty("orthography", l.tokens.get(i));
        return j;
    }

    /** A word of the lexicon as its root: ids, spelling and, for a studiable word, its entry. */
    JsonObject rootJson(Word w) {
        JsonObject j = new JsonObject();
        j.addProperty("wordRootID", w.rootId);
        j.addProperty("wordHeadID", w.headId);
        j.addProperty("orthography", w.orthography);
        j.addProperty("wordRootOrthography", w.orthography);
        j.addProperty("isStudiable", w.entry != null);
        if (w.entry != null) {
            j.addProperty("pronunciation", String.join(" ", phonemes(w)));
            j.addProperty("cambridgeBand", w.entry.get("band").getAsInt());
            j.addProperty("definition", w.entry.get("def").getAsString());
            j.addProperty("wordRootDefinitionID", w.rootId + 200000);
            j.addProperty("example", w.entry.get("example").getAsString());
            j.addProperty("partOfSpeech", w.entry.get("pos").getAsString());
            j.addProperty("localizedDefinition", w.entry.get("zh").getAsString());
            j.addProperty("audioURL", StubServers.FILES_BASE + "media/word" + w.rootId + ".mp3");
        } else {
            j.addProperty("pronunciation", String.join(" ", phonemes(w)));
        }
        return j;
    }

    /** The watch, learn and speak activities of a dialog, and its vocabulary quiz if it has one. */
    JsonArray activities(Dialog d, boolean withWords) {
        JsonArray out = new JsonArray();
        for (int k = 0; k < TYPES.length; k++) {
            JsonObject a = new JsonObject();
            a.addProperty("activityID", activityId(d.id, TYPES[k]));
            a.addProperty("activityTypeID", TYPES[k]);
            a.addProperty("activityPoints", POINTS[k]);
            a.addProperty("dialogID", d.id);
            a.addProperty("sequence", k + 1);
            if (withWords) {
                a.add("words", featuredWords(d));
            }
            out.add(a);
        }
        if (d.seed.has("vocabQuiz")) {
            JsonObject q = new JsonObject();
            q.addProperty("activityID", activityId(d.id, QUIZ));
            q.addProperty("activityTypeID", QUIZ);
            q.addProperty("activityPoints", 100);
            q.addProperty("dialogID", d.id);
            q.addProperty("sequence", TYPES.length + 1);
            if (withWords) {
                q.add("words", featuredWords(d));
            }
            out.add(q);
        }
        return out;
    }

    /**
     * The vocabulary quiz of a dialog, as Loader.loadVocabQuiz reads it: per featured word, in the
     * order the lines say them, the root word, the lines that say it as examples (with the word as
     * written there), and as distractors up to three studiable words of the same part of speech
     * that the dialog does not feature.
     */
    JsonObject vocabQuiz(Dialog d) {
        JsonArray quizWords = new JsonArray();
        List<Word> asked = new ArrayList<Word>();
        for (Line l : d.lines) {
            for (int i = 0; i < l.words.size(); i++) {
                Word w = l.words.get(i);
                if (!l.featured.get(i) || asked.contains(w)) {
                    continue;
                }
                asked.add(w);
                JsonArray examples = new JsonArray();
                for (Line e : d.lines) {
                    if (e.words.contains(w)) {
                        JsonObject example = lineJson(e);
                        example.add("word", wordJson(e, e.words.indexOf(w)));
                        examples.add(example);
                    }
                }
                JsonArray distractors = new JsonArray();
                JsonArray featured = d.seed.getAsJsonArray("featured");
                for (Word x : lexicon.values()) {
                    if (distractors.size() < 3 && x.entry != null && !featured.contains(new JsonPrimitive(x.orthography))
                            && x.entry.get("pos").equals(w.entry.get("pos"))) {
                        distractors.add(rootJson(x));
                    }
                }
                JsonObject q = new JsonObject();
                q.add("word", rootJson(w));
                q.add("examples", examples);
                q.add("distractors", distractors);
                quizWords.add(q);
            }
        }
        JsonObject j = new JsonObject();
        j.addProperty("activityID", activityId(d.id, QUIZ));
        j.addProperty("dialogID", d.id);
        j.add("quizWords", quizWords);
        return j;
    }

    JsonArray featuredWords(Dialog d) {
        JsonArray words = new JsonArray();
        for (Line l : d.lines) {
            for (int i = 0; i < l.words.size(); i++) {
                if (l.featured.get(i)) {
                    JsonObject w = new JsonObject();
                    w.addProperty("dialogLineID", l.id);
                    w.addProperty("wordHeadID", l.words.get(i).headId);
                    w.addProperty("wordRootID", l.words.get(i).rootId);
                    words.add(w);
                }
            }
        }
        return words;
    }

    List<Long> dialogsOfCourse(JsonObject course) {
        List<Long> ids = new ArrayList<Long>();
        for (JsonElement u : course.getAsJsonArray("units")) {
            for (JsonElement d : u.getAsJsonObject().getAsJsonArray("dialogs")) {
                if (!ids.contains(d.getAsLong())) {
                    ids.add(d.getAsLong());
                }
            }
        }
        return ids;
    }

    JsonObject courseMetadata(JsonObject c) {
        JsonObject j = new JsonObject();
        for (String k : new String[] {"courseID", "name", "description", "difficulty", "goalID", "type", "productID", "keyTopics"}) {
            j.add(k, c.get(k));
        }
        long id = c.get("courseID").getAsLong();
        j.addProperty("nativeLanguage", "zh");
        j.addProperty("bannerURL", StubServers.FILES_BASE + "media/course" + id + "_banner.png");
        j.addProperty("logoURL", StubServers.FILES_BASE + "media/course" + id + "_logo.png");
        j.addProperty("accessCount", 100 + id % 97);
        j.addProperty("dateModified", "2026-09-01T08:00:00.000Z");
        j.addProperty("dialogCount", dialogsOfCourse(c).size());
        j.addProperty("unitCount", c.getAsJsonArray("units").size());
        j.addProperty("cliplistCount", 0);
        return j;
    }

    /**
     * Course metadata plus units; each unit holds, per dialog, a playlist with watch/learn/speak
     * (the form the processors read). The same watch/learn/speak activities also stand flat in a
     * top-level "activities" array, each naming its unitID (the form Loader.loadCourseFromJSON reads).
     */
    JsonObject courseComplete(JsonObject c) {
        JsonObject j = courseMetadata(c);
        JsonArray units = new JsonArray();
        JsonArray flat = new JsonArray(); // the old loader's form: every dialog activity naming its unitID
        int seq = 0;
        for (JsonElement ue : c.getAsJsonArray("units")) {
            JsonObject u = ue.getAsJsonObject();
            JsonObject unit = new JsonObject();
            unit.add("unitID", u.get("unitID"));
            unit.add("name", u.get("name"));
            unit.addProperty("sequence", ++seq);
            unit.addProperty("mediaLink", StubServers.FILES_BASE + "media/unit" + u.get("unitID").getAsLong() + ".png");
            JsonArray acts = new JsonArray();
            int aseq = 0;
            for (JsonElement de : u.getAsJsonArray("dialogs")) {
                Dialog d = dialogs.get(de.getAsLong());
                JsonObject playlist = new JsonObject();
                playlist.addProperty("activityID", u.get("unitID").getAsLong() * 10000 + d.id);
                playlist.addProperty("activityTypeID", 16);
                playlist.addProperty("activityPoints", 0);
                playlist.addProperty("sequence", ++aseq);
                playlist.addProperty("dialogID", d.id);
                playlist.add("words", featuredWords(d));
                playlist.add("children", activities(d, false));
                acts.add(playlist);
                for (JsonElement a : activities(d, false)) {
                    a.getAsJsonObject().add("unitID", u.get("unitID"));
                    flat.add(a);
                }
            }
            unit.add("activities", acts);
            units.add(unit);
        }
        j.add("courseUnits", units);
        j.add("activities", flat);
        return j;
    }
}
