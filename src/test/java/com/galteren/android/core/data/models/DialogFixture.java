/*
 * Writes a dialog together with its lines, line words, activities and featured words into
 * ReflectionDB over one open SQLiteDatabase, then reads the dialog back by id. Lines are linked to
 * the dialog in array order. Every word of a line becomes a BaseWord plus a line-word row that
 * ties it to that line. Root ids come from rootId, so the same word always gets the same root, and
 * the featured words can name their roots without a lookup.
 */
package com.galteren.android.core.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.util.EcConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog 1101 of the replacement server ("Ordering Coffee", four lines) with its watch, learn and
 * speak activities, stored through ModelHelper the way the loader stores a fetched dialog. The
 * learn activity features "coffee" (line 2) and "milk" (line 3).
 */
public class DialogFixture {

	public static final int DIALOG = 1101;
	public static final int WATCH = 11011, LEARN = 11012, SPEAK = 11013;
	/**
	 * LINE_IDS, LINES and CUES are parallel arrays indexed by line. Each cue pair is a start and
	 * an end, and each line starts where the previous one ended.
	 */
	static final int[] LINE_IDS = { 110101, 110102, 110103, 110104 };
	static final String[] LINES = { "Good morning, what can I get for you?", "I would like a large coffee, please.",
			"Would you like milk with that?", "Yes, a little milk, thank you." };
	static final int[][] CUES = { { 0, 5200 }, { 5200, 11000 }, { 11000, 16500 }, { 16500, 24000 } };

	/**
	 * All inserts share one handle, which is closed before the dialog is read back through
	 * ReflectionDB.
	 */
	public static Models.Dialog store(Context context) throws JSONException {
		ReflectionDB db = ReflectionDB.getInstance(context);
		SQLiteDatabase sql = db.openDB();
		Models.Dialog dialog = ModelHelper.buildDialog(new JSONObject().put("dialogID", DIALOG)
				.put("title", "Ordering Coffee").put("difficulty", 1).put("viewCountsTotal", 5210).put("duration", "00:00:24")
				.put("thumbnailURL", "http://127.0.0.1:9082/thumbs/1101.jpg").put("mediumVideoURL", "http://127.0.0.1:9082/video/1101.mp4"));
		db.insert(sql, dialog);
		// The counter runs across all lines, so line-word ids go 1, 2, 3 and never repeat between
		// lines.
		int lineWordId = 0;
		for (int i = 0; i < LINES.length; i++) {
			InternalModels.Line line = ModelHelper.buildLine(new JSONObject().put("dialogLineID", LINE_IDS[i])
					.put("transcript", LINES[i]).put("translation", "(zh) " + LINES[i]).put("cueStart", CUES[i][0])
					.put("cueEnd", CUES[i][1]));
			db.insert(sql, line);
			db.addLink(sql, dialog, dialog.getId(), line.getId());
			String[] words = LINES[i].replaceAll("[^A-Za-z ]", "").split(" ");
			for (int w = 0; w < words.length; w++) {
				InternalModels.BaseWord word = ModelHelper.buildBaseWord(new JSONObject().put("orthography", words[w])
						.put("wordInstanceID", LINE_IDS[i] * 100 + w + 1).put("wordRootID", rootId(words[w]))
						.put("definition", "meaning of " + words[w]));
				db.insert(sql, word);
				db.insert(sql, ModelHelper.buildLineWord(++lineWordId, word, line));
			}
		}
		// Each pair holds an activity id and a type value, and all three activities point at the
		// same dialog.
		int[][] activities = { { WATCH, EcConstants.ActivityType.DIALOG_WATCH.getValue() },
				{ LEARN, EcConstants.ActivityType.DIALOG_LEARN.getValue() },
				{ SPEAK, EcConstants.ActivityType.DIALOG_SPEAK.getValue() } };
		for (int[] a : activities) {
			db.insert(sql, ModelHelper.buildActivity(new JSONObject().put("activityID", a[0]).put("activityTypeID", a[1])
					.put("dialogID", DIALOG)));
		}
		db.insert(sql, ModelHelper.buildFeaturedWord(LEARN, LINE_IDS[1], rootId("coffee")));
		db.insert(sql, ModelHelper.buildFeaturedWord(LEARN, LINE_IDS[2], rootId("milk")));
		sql.close();
		return (Models.Dialog) db.retrieveById(Models.Dialog.class, DIALOG);
	}

	static int rootId(String word) {
		return 500000 + Math.abs(word.toLowerCase().hashCode() % 10000);
	}
}
