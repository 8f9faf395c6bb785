package com.galteren.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.QuizFixture;
import com.galteren.android.core.video.widget.QuizChoices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuizActivityTest {

	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private QuizActivity activity;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		ReflectionDB.reset(context);
		QuizFixture.store(context);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Intent intent = new Intent(context, QuizActivity.class).putExtra(QuizActivity.EXTRA_ACTIVITY_ID,
				QuizFixture.QUIZ_ID);
		activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		ShadowMediaPlayer.setCreateListener(null);
	}

	private int lastSound() {
		return players.get(players.size() - 1).getSourceResId();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private QuizChoices choice(String text) {
		for (int id : new int[] { R.id.first_choice, R.id.second_choice, R.id.third_choice, R.id.forth_choice }) {
			QuizChoices c = (QuizChoices) activity.findViewById(id);
			if (text.equals(c.getChoice())) {
				return c;
			}
		}
		return null;
	}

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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void quizRunsThroughQuestionsAnswersDefinitionsAndResults() {
		assertEquals("coffee", text(R.id.quiz_root_word));
		assertEquals("I would like a large coffee, please.", text(R.id.quiz_example));
		assertEquals(activity.getString(R.string.quiz_match), text(R.id.quiz_instruction));

		// right answer: green, the correct sound, then the next word with the new-card sound
		QuizChoices right = choice("a hot drink made from roasted beans");
		right.performClick();
		waitFor(100);
		assertEquals(Boolean.TRUE, right.getShownCorrect());
		assertEquals(R.raw.ec_quiz_answer_correct, lastSound());
		waitFor(2600);
		assertEquals("milk", text(R.id.quiz_root_word));
		assertEquals(R.raw.ec_quiz_show_new_flashcard, lastSound());

		// wrong answer: red, the right one checked, the wrong sound, then the word's definition
		QuizChoices wrong = wrongChoice("a white drink that comes from cows");
		wrong.performClick();
		waitFor(100);
		assertEquals(Boolean.FALSE, wrong.getShownCorrect());
		assertTrue(choice("a white drink that comes from cows").isCheckShown());
		assertEquals(R.raw.ec_quiz_answer_incorrect, lastSound());
		waitFor(2600);
		AlertDialog definition = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(definition);
		assertTrue(definition.isShowing());
		assertEquals("milk", ((TextView) definition.findViewById(R.id.word_title)).getText().toString());
		assertTrue(((TextView) definition.findViewById(R.id.word_desc)).getText().toString()
				.contains("a white drink that comes from cows"));
		definition.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(100);
		assertEquals("large", text(R.id.quiz_root_word));

		// the rest right: three reverse questions and the missed milk match again
		String[][] answers = { { "large", "big in size" }, { "a hot drink made from roasted beans", "coffee" },
				{ "a white drink that comes from cows", "milk" }, { "big in size", "large" },
				{ "milk", "a white drink that comes from cows" } };
		for (String[] qa : answers) {
			assertEquals(qa[0], text(R.id.quiz_root_word));
			choice(qa[1]).performClick();
			waitFor(2700);
		}
		assertEquals(R.raw.ec_quiz_session_complete, lastSound());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.quiz_results_area).getVisibility());
		assertEquals(activity.getString(R.string.quiz_score, 5, 6), text(R.id.quiz_score));
		ListView results = (ListView) activity.findViewById(R.id.quiz_results);
		assertEquals(3, results.getAdapter().getCount());
	}
}
