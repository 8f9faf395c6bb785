/*
 * Feeds hand-written JSON to the static ModelHelper builders and checks the model objects they
 * return. The dialog, account and word tests each build objects with keys left out, set to null,
 * or given twice under different names. This pins down which value wins and what a missing key
 * turns into. The activity test builds ECActivity objects that differ only in activityTypeID and
 * checks which action each one returns, along with the ids it carries.
 */
package com.galteren.android.core.data.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.data.models.Actions.LearnAction;
import com.galteren.android.core.data.models.Actions.QuizAction;
import com.galteren.android.core.data.models.Actions.SpeakAction;
import com.galteren.android.core.data.models.Actions.WatchAction;
import com.galteren.android.core.data.models.InternalModels.BaseWord;
import com.galteren.android.core.data.models.Models.Account;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.data.models.Models.ECActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * What the old loaders make of the server's JSON: missing keys give defaults, and the activity
 * type picks the player mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelHelperTest {

	@Test
	public void missingDialogFieldsGiveDefaults() throws Exception {
		// Here title is present but null, while the difficulty, status and thumbnail keys are
		// absent; the asserts below show what each of them becomes.
		Dialog d = ModelHelper.buildDialog(new JSONObject("{\"dialogID\":5,\"title\":null,\"dialogURL\":\"http://h/v.mp4\"}"));
		assertEquals(5, d.getId());
		assertNull(d.getName());
		assertEquals(0, d.getDifficulty());
		assertEquals("untouched, neither in progress nor completed", -1, d.getDialogStatus());
		assertEquals("http://h/v.mp4", d.getDialogURL());
		assertNull(d.getThumbnailPath());

		// Both smallVideoURL and dialogURL are set, and the dialog URL comes out as the small one.
		Dialog sized = ModelHelper.buildDialog(new JSONObject("{\"dialogID\":6,\"smallVideoURL\":\"http://h/s.mp4\",\"dialogURL\":\"http://h/v.mp4\"}"));
		assertEquals("the size the list asked for wins", "http://h/s.mp4", sized.getDialogURL());
	}

	@Test
	public void accountClassesAndTeacherFlag() throws Exception {
		Account plain = ModelHelper.buildAccount(new JSONObject("{\"accountID\":7,\"email\":\"a@b.c\"}"));
		assertNull("no classes: ContentService asks for none", plain.getClassList());
		// isTeacher returns an int, 0 or 1, not a boolean.
		assertEquals(0, plain.isTeacher());
		assertNull(plain.getLanguage());

		// isTeacher true becomes 1, studentClassIDs becomes the class list in the same order, and
		// siteLanguage becomes the language.
		Account teacher = ModelHelper.buildAccount(new JSONObject("{\"accountID\":8,\"isTeacher\":true,\"studentClassIDs\":[3,41],\"siteLanguage\":\"ja\"}"));
		assertEquals(1, teacher.isTeacher());
		assertEquals(Arrays.asList(3, 41), teacher.getClassList());
		assertEquals("ja", teacher.getLanguage());
	}

	@Test
	public void wordsPreferTheLocalizedDefinition() throws Exception {
		// Both definitions are present, and the localized one becomes the description.
		BaseWord w = ModelHelper.buildBaseWord(new JSONObject(
				"{\"wordInstanceID\":11,\"wordRootID\":22,\"orthography\":\"run\",\"definition\":\"to go fast\",\"localizedDefinition\":\"hashiru\"}"));
		assertEquals(11, w.getId());
		assertEquals(22, w.getWordRootId());
		assertEquals("hashiru", w.getDescription());
		// A JSON null localizedDefinition falls back to definition instead of leaving the
		// description null.
		BaseWord plain = ModelHelper.buildBaseWord(new JSONObject("{\"wordInstanceID\":12,\"definition\":\"to go fast\",\"localizedDefinition\":null}"));
		assertEquals("to go fast", plain.getDescription());
	}

	@Test
	public void activityTypeChoosesThePlayerMode() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Type ids 9, 10, 11 and 17 give the watch, learn, speak and quiz actions in turn.
		assertTrue(activity(9).getAction(ctx) instanceof WatchAction);
		assertTrue(activity(10).getAction(ctx) instanceof LearnAction);
		assertTrue(activity(11).getAction(ctx) instanceof SpeakAction);
		assertTrue(activity(17).getAction(ctx) instanceof QuizAction);
		// Type 17 counts as a quiz and not as a dialog activity.
		assertTrue(activity(17).isQuiz(ctx) && !activity(17).isDialog(ctx));
		// Type 16 maps to no action, so getAction returns null and callers have to check for it.
		assertNull(activity(16).getAction(ctx));
		assertEquals("a dialog activity's child is its dialog", 77, activity(10).getChildId());
		// The learn action keeps the activity id 501 it was built from.
		assertEquals(501, ((AbstractDialogAction) activity(10).getAction(ctx)).getActivityId());
	}

	/**
	 * Every activity built here has id 501 and dialog 77; only the type varies.
	 */
	private static ECActivity activity(int type) throws Exception {
		return ModelHelper.buildActivity(new JSONObject().put("activityID", 501).put("activityTypeID", type).put("dialogID", 77));
	}
}
