package com.galteren.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.Content;
import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class QuizEngineTest {

	private Context context;
	private InternalModels.VocabQuiz quiz;

	/** The quiz of dialog 1101, as the library fetches it with the dialog: morning, large, coffee, milk. */
	@Before
	public void setUp() throws Exception {
		StubServers.start();
		context = RuntimeEnvironment.getApplication();
		// Resetting the database gives each test an unanswered quiz with no stored progress.
		ReflectionDB.reset(context);
		AccountAccess.getDefaultAccount(context);
		// Fetching the dialog stores its quiz, so the quiz activity can be looked up next.
		Content.getDialog(context, 1101);
		quiz = Content.getQuizOrNull(context, Content.getQuizActivity(context, 1101).getId());
	}

	@After
	public void tearDown() {
		AccountAccess.logout(context, false);
	}

	private int rightSlot(QuizEngine engine) {
		// The engine names the right slot once an answer is given; asking with slot -1 records a
		// wrong answer, so tests that need a right one read the slot from the texts instead.
		InternalModels.QuizWord detail = engine.getCurrentWord().getWordDetail(context);
		// A match question shows the name and expects the description; a reverse question does the
		// opposite.
		String right = engine.isMatchWord() ? detail.getDescription() : detail.getName();
		return engine.getShuffledChoices().indexOf(right);
	}

	@Test
	public void asksEveryWordAsMatchThenAsReverseWithFourDistinctChoices() {
		// The seeded Random makes the word order and choice shuffles repeat on every run.
		QuizEngine engine = new QuizEngine(context, quiz, 5, 0, new Random(1));
		// Four words, each asked once as a match question and once as a reverse question, make 8
		// questions.
		assertEquals(8, engine.getTotalQuestions());
		List<String> asked = new ArrayList<String>();
		for (int q = 0; q < 8; q++) {
			InternalModels.QuizWord detail = engine.getCurrentWord().getWordDetail(context);
			List<String> choices = engine.getShuffledChoices();
			assertEquals(4, new HashSet<String>(choices).size());
			if (q < 4) {
				assertTrue(engine.isMatchWord());
				assertEquals(detail.getName(), engine.getQuestion());
				assertTrue(choices.contains(detail.getDescription()));
			} else {
				assertFalse(engine.isMatchWord());
				assertEquals(detail.getDescription(), engine.getQuestion());
				assertTrue(choices.contains(detail.getName()));
				// the answer is blanked out of the example of a reverse question
				assertFalse(engine.getExample().contains(detail.getName()));
				assertTrue(engine.getExample().contains(QuizEngine.BLANK));
			}
			asked.add((engine.isMatchWord() ? "M:" : "R:") + detail.getName());
			int right = rightSlot(engine);
			// isAnswerCorrect returns the right slot, which equals the tapped slot only when the
			// answer is right.
			assertEquals(right, engine.isAnswerCorrect(right));
			engine.nextWord();
		}
		assertEquals("[M:morning, M:large, M:coffee, M:milk, R:morning, R:large, R:coffee, R:milk]", asked.toString());
		// Once the last question is past, there is no current word.
		assertNull(engine.getCurrentWord());
	}

	@Test
	public void aWrongAnswerComesBackAndOnlyTheFirstAnswerCounts() {
		QuizEngine engine = new QuizEngine(context, quiz, 5, 0, new Random(2));
		assertEquals("Good morning, what can I get for you?", engine.getExample());
		int right = rightSlot(engine);
		// Adding 1 modulo 4 always picks a different slot of the four, wrapping slot 3 to 0.
		int wrong = (right + 1) % 4;
		// A wrong tap also returns the right slot.
		assertEquals(right, engine.isAnswerCorrect(wrong));
		// a second tap on the same question changes nothing
		engine.isAnswerCorrect(right);
		assertEquals(0, engine.getAnsweredRight());
		engine.nextWord();
		int questions = 0;
		while (engine.getCurrentWord() != null) {
			engine.isAnswerCorrect(rightSlot(engine));
			engine.nextWord();
			questions++;
		}
		// the missed morning match question is asked once more, at the end
		assertEquals(8, questions);
		assertEquals(8, engine.getAnsweredRight());
		// All 8 answers are right in the end, but only 7 of them on the first try, because the
		// retried morning match does not count.
		assertEquals(7, engine.getFirstTryRightCount());
		int[] ids = engine.getResultWordIds();
		boolean[] match = engine.getMatchResults();
		boolean[] reverse = engine.getReverseResults();
		// Results hold one entry per word, not per question. The first word keeps its first-try
		// miss even though the retry was right.
		assertEquals(4, ids.length);
		assertEquals("morning", ((InternalModels.QuizWord) ReflectionDB.getInstance(context)
				.retrieveById(InternalModels.QuizWord.class, ids[0])).getName());
		assertFalse(match[0]);
		assertTrue(match[1] && match[2] && match[3] && reverse[0] && reverse[1] && reverse[2] && reverse[3]);

		InternalModels.VocabQuiz stored = (InternalModels.VocabQuiz) ReflectionDB.getInstance(context)
				.retrieveById(InternalModels.VocabQuiz.class, quiz.getId());
		// Finishing the quiz clears the in-progress flag and stores the activity as COMPLETE.
		assertFalse(stored.isInProgress());
		assertEquals("COMPLETE", Progress.getProgress(context, stored, "ActivityState"));
	}

	@Test
	public void missingDistractorsAreTakenFromTheOtherWords() {
		QuizEngine engine = new QuizEngine(context, quiz, 5, 0, new Random(3));
		engine.isAnswerCorrect(rightSlot(engine));
		engine.nextWord();
		// "large", the one adjective, has no distractor of its own: all three come from the other words
		assertEquals("large", engine.getCurrentWord().getWordDetail(context).getName());
		List<String> choices = engine.getShuffledChoices();
		// The choices are the right answer plus the three answers of the other words.
		assertTrue(choices.containsAll(Arrays.asList("大的", "早晨", "咖啡", "牛奶")));
	}
}
