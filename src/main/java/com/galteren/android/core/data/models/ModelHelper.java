package com.galteren.android.core.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.download.Download;
import com.galteren.android.core.data.events.AbstractEvent;
import com.galteren.android.core.data.events.AbstractProgressEvent;
import com.galteren.android.core.data.models.InternalModels.BaseWord;
import com.galteren.android.core.data.models.InternalModels.EventLogEntry;
import com.galteren.android.core.data.models.InternalModels.FeaturedWord;
import com.galteren.android.core.data.models.InternalModels.Line;
import com.galteren.android.core.data.models.InternalModels.LineWord;
import com.galteren.android.core.data.models.InternalModels.ProgressEventLogEntry;
import com.galteren.android.core.data.models.InternalModels.QuizExample;
import com.galteren.android.core.data.models.InternalModels.QuizExampleList;
import com.galteren.android.core.data.models.InternalModels.QuizExampleWordOrthogrophy;
import com.galteren.android.core.data.models.InternalModels.QuizWord;
import com.galteren.android.core.data.models.InternalModels.RootQuizWord;
import com.galteren.android.core.data.models.InternalModels.VocabQuiz;
import com.galteren.android.core.data.models.Models.Account;
import com.galteren.android.core.data.models.Models.Course;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.data.models.Models.DialogMetaData;
import com.galteren.android.core.data.models.Models.ECActivity;
import com.galteren.android.core.data.models.Models.Topic;
import com.galteren.android.core.data.models.Models.Unit;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the old models from the server's JSON (the same keys the new processors read: dialogID,
 * title, wordRootID, ...), turns events into queue entries, and caches dialog media on the
 * device. A key missing from the JSON leaves the field at its default (0 or null); only the id
 * keys are required.
 */
public class ModelHelper {

	static final String THUMBNAIL_FOLDER = "dialog_thumbnails";
	static final String VIDEO_FOLDER = "dialog_videos";
	static final String AUDIO_FOLDER = "dialog_audio";

	// Cache-Control max age and fetch time (ms, as ContentService passes them) of the last lists.
	private static long dialogMaxAge = 0;
	private static long dialogFetchedTime = 0;
	private static long topicMaxAge = 0;

	/**
	 * Read by buildDialog; dialogs built before the call keep the value they were given.
	 */
	public static void setDialogMaxAge(long maxAge) {
		dialogMaxAge = maxAge;
	}

	public static void setDialogFetchedTime(long fetchedTime) {
		dialogFetchedTime = fetchedTime;
	}

	public static void setTopicMaxAge(long maxAge) {
		topicMaxAge = maxAge;
	}

	/**
	 * Android's optString turns a JSON null into the string "null"; the isNull check gives Java
	 * null instead. A missing key also gives null.
	 */
	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key, null);
	}

	// ------------------------------------------------------------------ account

	public static Account buildAccount(JSONObject json) throws JSONException {
		Account a = new Account();
		a.setId(json.getInt("accountID"));
		a.setName(optString(json, "name"));
		a.setEmail(optString(json, "email"));
		a.setLanguage(optString(json, "siteLanguage"));
		a.setNativeLanguage(optString(json, "nativeLanguage"));
		// Stored as 1 or 0; a missing isTeacher gives 0.
		a.setTeacher(json.optBoolean("isTeacher", false) ? 1 : 0);
		// studentClassIDs wins whenever the key exists, even if its value is no array;
		// optJSONArray then gives null and classIds stays unset.
		JSONArray classes = json.has("studentClassIDs") ? json.optJSONArray("studentClassIDs") : json.optJSONArray("classIDs");
		if (classes != null) {
			StringBuilder sb = new StringBuilder();
			// Example: [12, 40] is stored as "12,40"; an empty array stores "", which getClassList
			// reads as null.
			for (int i = 0; i < classes.length(); i++) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				// A non-numeric entry makes getInt throw, failing the whole account.
				sb.append(classes.getInt(i));
			}
			a.setClassIds(sb.toString());
		}
		return a;
	}

	/**
	 * The anonymous account: no email, language or classes; it gets its id when stored.
	 */
	public static Account buildDefaultAccount() {
		return new Account();
	}

	// ------------------------------------------------------------------ courses

	public static Course buildCourse(JSONObject json) throws JSONException {
		Course c = new Course();
		c.setId(json.getInt("courseID"));
		// name wins when the key exists even if its value is null; the name then stays null and
		// title is not tried.
		c.setName(json.has("name") ? optString(json, "name") : optString(json, "title"));
		c.setDescription(optString(json, "description"));
		c.setThumbnailURL(optString(json, "thumbnailURL"));
		return c;
	}

	public static Unit buildUnit(JSONObject json) throws JSONException {
		Unit u = new Unit();
		// courseUnitID first, then unitID; getInt throws when neither is present.
		u.setId(json.has("courseUnitID") ? json.getInt("courseUnitID") : json.getInt("unitID"));
		u.setName(json.has("name") ? optString(json, "name") : optString(json, "title"));
		u.setDescription(optString(json, "description"));
		u.setSequence(json.optInt("sequence", 0));
		return u;
	}

	/**
	 * The child of a dialog activity is its dialog (dialogID); other activities may name a child
	 * activity (childActivityID).
	 */
	public static ECActivity buildActivity(JSONObject json) throws JSONException {
		ECActivity a = new ECActivity();
		a.setId(json.getInt("activityID"));
		a.setTypeId(json.getInt("activityTypeID"));
		a.setName(optString(json, "name"));
		a.setPoints(json.optInt("activityPoints", 0));
		// isNull is also true for a missing key, so only a non-null dialogID becomes the child;
		// with neither key the child id is 0.
		if (!json.isNull("dialogID")) {
			a.setChildId(json.optInt("dialogID", 0));
		} else {
			a.setChildId(json.optInt("childActivityID", 0));
		}
		return a;
	}

	// ------------------------------------------------------------------ quizzes

	public static VocabQuiz buildVocabQuiz(int activityId) {
		VocabQuiz q = new VocabQuiz();
		q.setId(activityId);
		return q;
	}

	private static void fillWord(BaseWord w, JSONObject json) {
		w.setName(optString(json, "orthography"));
		// A localizedDefinition that is present and not null wins; otherwise definition, which may
		// be null.
		w.setDescription(json.has("localizedDefinition") && !json.isNull("localizedDefinition")
				? optString(json, "localizedDefinition") : optString(json, "definition"));
		w.setWordInstanceId(json.optInt("wordInstanceID", 0));
		w.setWordRootId(json.optInt("wordRootID", 0));
		w.setWordHeadId(json.optInt("wordHeadID", 0));
		w.setWordDefinitionId(json.optInt("wordRootDefinitionID", 0));
		w.setPronunciation(optString(json, "pronunciation"));
		w.setPartOfSpeech(optString(json, "partOfSpeech"));
		w.setAudioURL(optString(json, "audioURL"));
	}

	/**
	 * A quiz word is a root word; its id is the word root id.
	 */
	public static QuizWord buildQuizWord(JSONObject json) throws JSONException {
		QuizWord w = new QuizWord();
		fillWord(w, json);
		// Unlike fillWord, which defaults wordRootID to 0, this getInt throws when it is missing.
		w.setId(json.getInt("wordRootID"));
		return w;
	}

	public static RootQuizWord buildRootQuizWord(JSONObject json, int quizWordId) throws JSONException {
		RootQuizWord r = new RootQuizWord();
		r.setId(json.getInt("wordRootID"));
		r.setTheQuizWordId(quizWordId);
		return r;
	}

	/**
	 * One example list per root quiz word, sharing its id (RootQuizWord.getExamples).
	 */
	public static QuizExampleList buildQuizExampleList(int rootQuizWordId) {
		QuizExampleList l = new QuizExampleList();
		l.setId(rootQuizWordId);
		return l;
	}

	public static QuizExample buildQuizExample(JSONObject json) throws JSONException {
		QuizExample e = new QuizExample();
		// The example's id is its dialogLineID; getInt throws when that key is missing.
		fillLine(e, json);
		return e;
	}

	/**
	 * How the root word is written in one example; keyed by the root word id and the example id.
	 */
	public static QuizExampleWordOrthogrophy buildExampleOrthography(int rootQuizWordId, int exampleId, JSONObject word) {
		QuizExampleWordOrthogrophy o = new QuizExampleWordOrthogrophy();
		// The id is the root quiz word id, so all examples of one word share it; exampleId tells
		// them apart.
		o.setId(rootQuizWordId);
		o.setExampleId(exampleId);
		o.setName(optString(word, "orthography"));
		return o;
	}

	public static FeaturedWord buildFeaturedWord(int activityId, int dialogLineId, int wordRootId) {
		FeaturedWord f = new FeaturedWord();
		f.setActivityId(activityId);
		f.setLineId(dialogLineId);
		f.setWordRootId(wordRootId);
		return f;
	}

	// ------------------------------------------------------------------ dialogs

	/**
	 * The dialog keeps the max age and fetch time of the last dialog list.
	 */
	public static Dialog buildDialog(JSONObject json) throws JSONException {
		Dialog d = new Dialog();
		d.setId(json.getInt("dialogID"));
		d.setName(optString(json, "title"));
		d.setDescription(optString(json, "description"));
		d.setDifficulty(json.optInt("difficulty", 0));
		d.setViewCountsTotal(json.optInt("viewCountsTotal", 0));
		d.setGoalId(json.optInt("goalID", 0));
		d.setDuration(optString(json, "duration"));
		d.setThumbnailURL(optString(json, "thumbnailURL"));
		// The list request names one video field (ContentService: medium on tablets, small on
		// phones); the server answers with that one.
		String video = optString(json, "mediumVideoURL");
		if (video == null) {
			video = optString(json, "smallVideoURL");
		}
		// dialogURL is read only when neither sized video URL is present.
		d.setDialogURL(video != null ? video : optString(json, "dialogURL"));
		d.setAudioURL(optString(json, "slowSpeakAudioURL"));
		// Taken from the static fields at build time, not from this JSON.
		d.setMaxAge(dialogMaxAge);
		d.setFetchTime(dialogFetchedTime);
		return d;
	}

	public static DialogMetaData buildDialogMetaData(JSONObject json) throws JSONException {
		DialogMetaData m = new DialogMetaData();
		m.setId(json.getInt("dialogID"));
		m.setName(optString(json, "title"));
		m.setDescription(optString(json, "description"));
		m.setDifficulty(json.optInt("difficulty", 0));
		m.setDuration(optString(json, "duration"));
		m.setThumbnailURL(optString(json, "thumbnailURL"));
		m.setDialogURL(optString(json, "dialogURL"));
		return m;
	}

	private static void fillLine(Line l, JSONObject json) throws JSONException {
		l.setId(json.getInt("dialogLineID"));
		l.setText(json.has("transcript") ? optString(json, "transcript") : optString(json, "text"));
		l.setTranslation(optString(json, "translation"));
		l.setCharacterId(json.optInt("characterID", 0));
		// cueStart wins over startTime, cueEnd over endTime; with only startTime 1200, both the
		// start time and audioStart are 1200.
		l.setStartTime(json.optInt("cueStart", json.optInt("startTime", 0)));
		l.setEndTime(json.optInt("cueEnd", json.optInt("endTime", 0)));
		// Must follow the start and end setters, as the fallbacks read them back.
		l.setAudioStart(json.optInt("audioStart", l.getStartTime()));
		l.setAudioEnd(json.optInt("audioEnd", l.getEndTime()));
	}

	public static Line buildLine(JSONObject json) throws JSONException {
		Line l = new Line();
		fillLine(l, json);
		return l;
	}

	/**
	 * A word as it appears in a line; its id is the word instance id.
	 */
	public static BaseWord buildBaseWord(JSONObject json) throws JSONException {
		BaseWord w = new BaseWord();
		fillWord(w, json);
		w.setId(json.getInt("wordInstanceID"));
		return w;
	}

	public static LineWord buildLineWord(int id, BaseWord word, Line line) {
		LineWord lw = new LineWord();
		lw.setId(id);
		// Stores only ids, so word and line must already carry theirs; a null word or line throws.
		lw.setLineId(line.getId());
		lw.setBaseWordId(word.getId());
		lw.setRootWordId(word.getWordRootId());
		return lw;
	}

	// ------------------------------------------------------------------ topics

	public static Topic buildTopic(JSONObject json) throws JSONException {
		Topic t = new Topic();
		t.setId(json.getInt("goalID"));
		t.setName(json.has("name") ? optString(json, "name") : optString(json, "title"));
		t.setMaxAge(topicMaxAge);
		return t;
	}

	public static Topic buildTopicAll() {
		Topic t = new Topic();
		// The all-topics entry, with id -1 and a fixed English name not taken from the server.
		t.setId(Topic.ALL_TOPICS_ID);
		t.setName("All");
		t.setMaxAge(topicMaxAge);
		return t;
	}

	// ------------------------------------------------------------------ events

	public static EventLogEntry buildEvent(AbstractEvent event) throws JSONException {
		EventLogEntry e = new EventLogEntry();
		e.setJson(event.toJson().toString());
		// Only events about a word get a refId; knownId is set as well only for known or unknown
		// marks.
		if (event.getRefId() != null) {
			e.setRefId(event.getRefId());
			if (event.isKnownOrUnknown()) {
				e.setKnownId(event.getRefId());
			}
		}
		return e;
	}

	/**
	 * Overloads are picked by static type: a progress event held as AbstractEvent goes to the
	 * other method and becomes an EventLogEntry.
	 */
	public static ProgressEventLogEntry buildEvent(AbstractProgressEvent event) throws JSONException {
		ProgressEventLogEntry e = new ProgressEventLogEntry();
		// Progress entries carry only the refId, never a knownId.
		e.setJson(event.toJson().toString());
		if (event.getRefId() != null) {
			e.setRefId(event.getRefId());
		}
		return e;
	}

	// ------------------------------------------------------------------ grades

	public static double getNumericGrade(Context context, AbstractModel model) {
		// A null model grades 0.0 instead of throwing.
		return model == null ? 0.0 : model.getNumericGrade(context);
	}

	public static double getNumericGrade(Context context, SQLiteDatabase db, ReflectionDB reflectionDB, AbstractModel model) {
		return model == null ? 0.0 : model.getNumericGrade(context, db, reflectionDB);
	}

	// ------------------------------------------------------------------ media cache

	private static boolean isLocal(String path) {
		// Only file: URIs count as cached; an http URL or a bare path does not.
		return path != null && path.startsWith("file:");
	}

	private static File localFile(String path) {
		// Uri.getPath drops the scheme: file:/a/b.mp4 gives /a/b.mp4.
		return new File(Uri.parse(path).getPath());
	}

	/**
	 * Downloads the file unless a local copy exists; null when the download failed.
	 */
	private static String cache(Context context, String folder, String url) {
		if (url == null) {
			return null;
		}
		String local = Download.get(context, folder, url);
		// Any result that is not a file: URI is taken as a failed download.
		return isLocal(local) ? local : null;
	}

	/**
	 * @return true when the thumbnail was downloaded and the dialog now points at the file
	 */
	public static boolean cacheThumbnail(Context context, Dialog dialog) {
		// Reads the cached field, not getThumbnailPath, which falls back to the URL; a stored path
		// whose file is gone is downloaded again.
		if (isLocal(dialog.getCachedThumbnailPath()) && localFile(dialog.getCachedThumbnailPath()).exists()) {
			return false;
		}
		String local = cache(context, THUMBNAIL_FOLDER, dialog.getThumbnailURL());
		if (local == null) {
			return false;
		}
		// Only sets the field; unlike cacheVideo, the caller must store the dialog.
		dialog.setThumbnailPath(local);
		return true;
	}

	/**
	 * @return true when the slow-speak audio was downloaded and the dialog now points at the file
	 */
	public static boolean cacheAudio(Context context, Dialog dialog) {
		if (isLocal(dialog.getCachedAudioPath()) && localFile(dialog.getCachedAudioPath()).exists()) {
			return false;
		}
		String local = cache(context, AUDIO_FOLDER, dialog.getAudioURL());
		if (local == null) {
			return false;
		}
		dialog.setAudioPath(local);
		return true;
	}

	/**
	 * Downloads the video and stores its path on the dialog row.
	 */
	public static void cacheVideo(Context context, Dialog dialog, ReflectionDB db) {
		// No existing-file check here, unlike thumbnail and audio; on failure the dialog is left
		// unchanged.
		String local = cache(context, VIDEO_FOLDER, dialog.getDialogURL());
		if (local != null) {
			dialog.setVideoPath(local);
			// Counts as a fresh use, so a newly cached video is not among the first evicted.
			dialog.setCacheAccessTime(System.currentTimeMillis());
			db.update(dialog, "id");
		}
	}

	/**
	 * A dialog is cached when its video file is on the device.
	 */
	public static boolean isDialogCached(Context context, int dialogId) {
		Dialog d = (Dialog) ReflectionDB.getInstance(context).retrieveById(Dialog.class, dialogId);
		// Checks the file too, so a row whose file was removed reads as not cached.
		return d != null && isLocal(d.getCachedVideoPath()) && localFile(d.getCachedVideoPath()).exists();
	}

	/**
	 * Marks the dialog's media as just used (the caller stores the dialog).
	 */
	public static void touchCachedDialogAsset(Context context, Dialog dialog) {
		long now = System.currentTimeMillis();
		dialog.setCacheAccessTime(now);
		// File times change at once; the row's cacheAccessTime lasts only once the caller stores
		// the dialog.
		for (String p : new String[] { dialog.getCachedVideoPath(), dialog.getCachedThumbnailPath(), dialog.getCachedAudioPath() }) {
			if (isLocal(p)) {
				localFile(p).setLastModified(now);
			}
		}
	}

	/**
	 * Keeps the media of the size most recently used dialogs and deletes the others' files.
	 */
	public static void removeLeastRecentCachedDialogAssets(Context context, int size) {
		ReflectionDB db = ReflectionDB.getInstance(context);
		// Newest use first, so the first size dialogs with a cached video are kept. Example: size
		// 3 with five cached videos deletes the two oldest.
		List<Dialog> dialogs = db.retrieveAll(Dialog.class, null, null, "cacheAccessTime DESC", false);
		int kept = 0;
		for (Dialog d : dialogs) {
			// Dialogs without a cached video neither count toward size nor lose a cached thumbnail
			// or audio.
			if (!isLocal(d.getCachedVideoPath())) {
				continue;
			}
			// A size of 0 or less keeps nothing.
			if (kept < size) {
				kept++;
				continue;
			}
			for (String p : new String[] { d.getCachedVideoPath(), d.getCachedThumbnailPath(), d.getCachedAudioPath() }) {
				if (isLocal(p)) {
					// The result of delete is not checked; the paths are cleared either way.
					localFile(p).delete();
				}
			}
			d.setVideoPath(null);
			d.setThumbnailPath(null);
			d.setAudioPath(null);
			// cacheAccessTime is left as it was.
			db.update(d, "id");
		}
	}
}
