/*
 * Drives the quiz screen for dialogs fetched from the stub servers under a default account,
 * answering by clicking the choice views and advancing the main looper's virtual clock. setUp
 * resets the content database, makes every media player report a 300 ms duration, and records each
 * shadow player in creation order so lastSound() can name the raw resource last played; tearDown
 * removes that listener and logs out. openQuizOf() must run before the helpers, since they read
 * the activity field it sets. The waits of 2600 to 3000 ms give the delayed steps after an answer
 * time to run.
 */
package com.galteren.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.Content;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.video.widget.QuizChoices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

	/**
	 * Filled by the create listener in creation order, so the last element is the most recently
	 * created player.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<QuizActivity> controller;
	private QuizActivity activity;

	@Before
	public void setUp() {
		StubServers.start();
		ReflectionDB.reset(RuntimeEnvironment.getApplication());
		// MediaInfo(300, 0) gives every data source a 300 ms duration and no preparation delay, so
		// sounds can play without real media files.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** A new user's account loads the dialog through the library, then opens the quiz of its quiz activity. */
	private void openQuizOf(int dialogId) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AccountAccess.getDefaultAccount(context);
		// Fetches and stores the dialog first, so getQuizActivity can find the dialog's quiz
		// activity for the intent extra.
		Content.getDialog(context, dialogId);
		Intent intent = new Intent(context, QuizActivity.class).putExtra(QuizActivity.EXTRA_ACTIVITY_ID,
				Content.getQuizActivity(context, dialogId).getId());
		// setup() takes the activity through create, start and resume before any view is read.
		controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		ShadowMediaPlayer.setCreateListener(null);
		AccountAccess.logout(RuntimeEnvironment.getApplication(), false);
	}

	private int lastSound() {
		// Throws if no player has been created yet; otherwise it returns the source resource of
		// the newest one.
		return players.get(players.size() - 1).getSourceResId();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private QuizChoices choice(String text) {
		// Only these four views hold choices; the field names are used as the layout declares
		// them.
		for (int id : new int[] { R.id.first_choice, R.id.second_choice, R.id.third_choice, R.id.forth_choice }) {
			QuizChoices c = (QuizChoices) activity.findViewById(id);
			if (text.equals(c.getChoice())) {
				return c;
			}
		}
		// Null when no choice shows the text, so a caller clicking it would fail with a
		// NullPointerException.
		return null;
	}

	/**
	 * Returns the first choice in view order whose text differs from the right answer, so the
	 * wrong pick is deterministic.
	 */
	private QuizChoices wrongChoice(String right) {
		for (int id : new int[] { R.id.first_choice, R.id.second_choice, R.id.third_choice, R.id.forth_choice }) {
			QuizChoices c = (QuizChoices) activity.findViewById(id);
			if (!right.equals(c.getChoice())) {
				return c;
			}
		}
		return null;
	}

	private void waitFor(int ms) {
		// Moves the virtual clock forward and runs every task due by then; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aDialogsQuizAsksItsWordsMarksTheAnswersAndCountsThem() throws Exception {
		openQuizOf(1101);
		assertEquals("morning", text(R.id.quiz_root_word));
		assertEquals("Good morning, what can I get for you?", text(R.id.quiz_example));
		assertEquals(activity.getString(R.string.quiz_match), text(R.id.quiz_instruction));

		// right answer: green, the correct sound, then the next word with the new-card sound
		QuizChoices right = choice("早晨");
		right.performClick();
		// 100 ms is enough for the mark and the answer sound; the next question only comes after
		// about 2.6 seconds.
		waitFor(100);
		assertEquals(Boolean.TRUE, right.getShownCorrect());
		assertEquals(R.raw.ec_quiz_answer_correct, lastSound());
		waitFor(2600);
		assertEquals("large", text(R.id.quiz_root_word));
		assertEquals(R.raw.ec_quiz_show_new_flashcard, lastSound());

		// wrong answer: red, the right one checked, the wrong sound, then the word's definition
		QuizChoices wrong = wrongChoice("大的");
		wrong.performClick();
		waitFor(100);
		assertEquals(Boolean.FALSE, wrong.getShownCorrect());
		assertTrue(choice("大的").isCheckShown());
		assertEquals(R.raw.ec_quiz_answer_incorrect, lastSound());
		waitFor(2600);
		// The definition dialog is taken as the latest dialog shown after the wrong-answer delay.
		AlertDialog definition = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(definition);
		assertTrue(definition.isShowing());
		assertEquals("large", ((TextView) definition.findViewById(R.id.word_title)).getText().toString());
		assertTrue(((TextView) definition.findViewById(R.id.word_desc)).getText().toString().contains("大的"));
		// Pressing the positive button closes the definition, and the quiz then goes on to the
		// next word.
		definition.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(100);
		assertEquals("coffee", text(R.id.quiz_root_word));

		// the rest right: the other match questions, the four reverse ones and the missed large match again
		String[][] answers = { { "coffee", "咖啡" }, { "milk", "牛奶" }, { "早晨", "morning" }, { "大的", "large" },
				{ "咖啡", "coffee" }, { "牛奶", "milk" }, { "large", "大的" } };
		for (String[] qa : answers) {
			assertEquals(qa[0], text(R.id.quiz_root_word));
			choice(qa[1]).performClick();
			waitFor(2700);
		}
		assertEquals(R.raw.ec_quiz_session_complete, lastSound());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.quiz_results_area).getVisibility());
		// Seven of eight: eight first tries with one miss; the repeated question for large is not
		// added to the total.
		assertEquals(activity.getString(R.string.quiz_score, 7, 8), text(R.id.quiz_score));
		ListView results = (ListView) activity.findViewById(R.id.quiz_results);
		// One result row for each of the dialog's four words.
		assertEquals(4, results.getAdapter().getCount());
	}

	/** Turned, or left just after a wrong answer, the quiz keeps one question and goes on. */
	@Test
	public void aQuizRecreatedOrLeftMidwayGoesOn() throws Exception {
		openQuizOf(1101);
		// recreate() builds a new activity instance, so the field must be read from the controller
		// again.
		controller.recreate();
		activity = controller.get();
		waitFor(100);
		assertEquals("morning", text(R.id.quiz_root_word));
		// After recreation the frame must still hold a single question view, not a second one.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.quiz_choices_frame)).getChildCount());
		choice("早晨").performClick();
		waitFor(2700);
		assertEquals("large", text(R.id.quiz_root_word));

		wrongChoice("大的").performClick();
		// The screen is stopped 500 ms after the wrong answer and kept stopped for 3000 ms; once
		// resumed, the definition must still appear within the following 3000 ms.
		waitFor(500);
		controller.pause().saveInstanceState(new Bundle()).stop();
		waitFor(3000);
		controller.restart().start().resume();
		waitFor(3000);
		AlertDialog definition = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(definition);
		assertTrue(definition.isShowing());
		assertEquals("large", ((TextView) definition.findViewById(R.id.word_title)).getText().toString());
	}

	@Test
	public void anotherDialogsQuizAsksItsOwnWords() throws Exception {
		openQuizOf(1102);
		assertEquals("Where is the check-in counter?", text(R.id.quiz_example));
		// Dialog 1102 has four words, each asked in this order before the reverse questions begin.
		String[][] answers = { { "counter", "柜台" }, { "gate", "登机口" }, { "flight", "航班" }, { "hours", "小时" } };
		for (String[] qa : answers) {
			assertEquals(qa[0], text(R.id.quiz_root_word));
			choice(qa[1]).performClick();
			waitFor(2700);
		}
		// then the reverse questions, from the first word again
		assertEquals("柜台", text(R.id.quiz_root_word));
	}
}
