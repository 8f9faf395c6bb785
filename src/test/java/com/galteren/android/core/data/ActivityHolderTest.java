/*
 * Checks ActivityHolder's per-mode progress and its choice of the next mode against a dialog built
 * directly in ReflectionDB: dialog 77 with four linked lines, activities 501, 502 and 503 of types
 * 9 to 11, and featured words for two lines under activity 502. Each test writes line or activity
 * progress through InternalProgress and then constructs a holder for dialog 77; the first test
 * builds a new holder after marking speak complete to see that change.
 */
package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels.Line;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.data.models.Models.ECActivity;
import com.galteren.android.core.util.ProgressUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old detail screen's mode buttons: a dialog's watch, learn and speak activities found in the
 * content store, their progress computed from the line progress in the progress store, and the
 * next mode to play.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHolderTest {

	private Context ctx;
	/**
	 * Four lines, so each speak result counts for a quarter: one line spoken GOOD gives 25.
	 */
	private final Line[] lines = new Line[4];
	private ECActivity speak;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		ReflectionDB db = ReflectionDB.getInstance(ctx);
		Dialog d = ModelHelper.buildDialog(new JSONObject("{\"dialogID\":77,\"title\":\"At the station\"}"));
		db.insert(d);
		for (int i = 0; i < lines.length; i++) {
			lines[i] = ModelHelper.buildLine(new JSONObject().put("dialogLineID", 1001 + i).put("transcript", "line " + i));
			db.insert(lines[i]);
			// Links each line to dialog 77 so that the dialog's lines can be found.
			db.addLink(d, 77, 1001 + i);
		}
		for (int type = 9; type <= 11; type++) {
			// Ids are 492 + type: type 9 gives 501 (watch, as asserted below), type 10 gives 502
			// (learn, which holds the featured words) and type 11 gives 503.
			ECActivity a = ModelHelper.buildActivity(new JSONObject().put("activityID", 492 + type).put("activityTypeID", type).put("dialogID", 77));
			db.insert(a);
			if (type == 11) {
				speak = a;
			}
		}
		// the learn activity features words of lines 1002 and 1003 only
		db.insert(ModelHelper.buildFeaturedWord(502, 1002, 40));
		// These are lines[1] and lines[2], so only their learn state counts toward learn progress.
		db.insert(ModelHelper.buildFeaturedWord(502, 1003, 41));
	}

	@Test
	public void progressPerModeAndTheNextModeToPlay() {
		// All four lines watched gives 100.
		for (Line l : lines) {
			InternalProgress.setProgress(ctx, l, Line.WATCH_STATE_PROGRESS_NAME, "COMPLETE");
		}
		// One featured line COMPLETE and the other INCOMPLETE gives 1 of 2, that is 50.
		InternalProgress.setProgress(ctx, lines[1], Line.LEARN_STATE_PROGRESS_NAME, "COMPLETE");
		InternalProgress.setProgress(ctx, lines[2], Line.LEARN_STATE_PROGRESS_NAME, "INCOMPLETE");
		InternalProgress.setProgress(ctx, lines[0], Line.SPEAK_STATUS_PROGRESS_NAME, "GOOD");
		InternalProgress.setProgress(ctx, lines[1], Line.SPEAK_STATUS_PROGRESS_NAME, "REJECTED");

		ActivityHolder h = new ActivityHolder(ctx, 77, true, true, true);
		assertEquals(501, h.getWatch().getId());
		assertEquals(100, h.getWatchProgress());
		assertEquals("one of the two featured lines learned", 50, h.getLearnProgress());
		assertEquals("a rejected line is not spoken", 25, h.getSpeakProgress());
		// Watch is complete, so from the start the next mode is learn, and after learn it is
		// speak.
		assertEquals(h.getLearn(), h.getNextIncompleteActivity(null));
		assertEquals(h.getSpeak(), h.getNextIncompleteActivity(h.getLearn()));
		assertFalse(h.isSpeakComplete());

		// Marking the speak activity's own ActivityState COMPLETE makes speak complete, so nothing
		// is left after learn.
		InternalProgress.setProgress(ctx, speak, "ActivityState", "COMPLETE");
		h = new ActivityHolder(ctx, 77, true, true, true);
		assertTrue(h.isSpeakComplete());
		assertNull(h.getNextIncompleteActivity(h.getLearn()));
	}

	@Test
	public void untouchedDialogStartsWithWatch() throws Exception {
		Dialog d = (Dialog) ReflectionDB.getInstance(ctx).retrieveById(Dialog.class, 77);
		assertFalse(ProgressUtils.isWatchHasProgress(ctx, d));
		// lines[3] is not a featured line, yet its INCOMPLETE learn state still counts as an
		// attempt, while learn progress stays 0.
		InternalProgress.setProgress(ctx, lines[3], Line.LEARN_STATE_PROGRESS_NAME, "INCOMPLETE");
		assertTrue("an attempt shows even at 0%", ProgressUtils.isLearnHasProgress(ctx, d));

		ActivityHolder h = new ActivityHolder(ctx, 77, true, true, true);
		assertEquals(0, h.getLearnProgress());
		// No watch progress has been written, so the next mode from the start is watch.
		assertEquals(h.getWatch(), h.getNextIncompleteActivity(null));
	}
}
