package com.galteren.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.data.models.QuizFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuizEngineTest {

	private Context context;
	private InternalModels.VocabQuiz quiz;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ReflectionDB.reset(context);
		quiz = QuizFixture.store(context);
	}

	private int rightSlot(QuizEngine engine) {
		// The engine names the right slot once an answer is given; asking with slot -1 records a
		// wrong answer, so tests that need a right one read the slot from the texts instead.
		InternalModels.QuizWord detail = engine.getCurrentWord().getWordDetail(context);
		String right = engine.isMatchWord() ? detail.getDescription() : detail.getName();
		return engine.getShuffledChoices().indexOf(right);
	}

	@Test
	public void asksEveryWordAsMatchThenAsReverseWithFourDistinctChoices() {
		QuizEngine engine = new QuizEngine(context, quiz, 5, 0, new Random(1));
		assertEquals(6, engine.getTotalQuestions());
		List<String> asked = new ArrayList<String>();
		for (int q = 0; q < 6; q++) {
			InternalModels.QuizWord detail = engine.getCurrentWord().getWordDetail(context);
			List<String> choices = engine.getShuffledChoices();
			assertEquals(4, new HashSet<String>(choices).size());
			if (q < 3) {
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
			assertEquals(right, engine.isAnswerCorrect(right));
			engine.nextWord();
		}
		assertEquals("[M:coffee, M:milk, M:large, R:coffee, R:milk, R:large]", asked.toString());
		assertNull(engine.getCurrentWord());
	}

	@Test
	public void aWrongAnswerComesBackAndOnlyTheFirstAnswerCounts() {
		QuizEngine engine = new QuizEngine(context, quiz, 5, 0, new Random(2));
		assertEquals("I would like a large coffee, please.", engine.getExample());
		int right = rightSlot(engine);
		int wrong = (right + 1) % 4;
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
		// the missed coffee match question is asked once more, at the end
		assertEquals(6, questions);
		assertEquals(6, engine.getAnsweredRight());
		assertEquals(5, engine.getFirstTryRightCount());
		int[] ids = engine.getResultWordIds();
		boolean[] match = engine.getMatchResults();
		boolean[] reverse = engine.getReverseResults();
		assertEquals(3, ids.length);
		assertEquals("coffee", ((InternalModels.QuizWord) ReflectionDB.getInstance(context)
				.retrieveById(InternalModels.QuizWord.class, ids[0])).getName());
		assertFalse(match[0]);
		assertTrue(match[1] && match[2] && reverse[0] && reverse[1] && reverse[2]);

		InternalModels.VocabQuiz stored = (InternalModels.VocabQuiz) ReflectionDB.getInstance(context)
				.retrieveById(InternalModels.VocabQuiz.class, QuizFixture.QUIZ_ID);
		assertFalse(stored.isInProgress());
		assertEquals("COMPLETE", Progress.getProgress(context, stored, "ActivityState"));
	}

	@Test
	public void missingDistractorsAreTakenFromTheOtherWords() {
		QuizEngine engine = new QuizEngine(context, quiz, 5, 0, new Random(3));
		engine.isAnswerCorrect(rightSlot(engine));
		engine.nextWord();
		engine.isAnswerCorrect(rightSlot(engine));
		engine.nextWord();
		// "large" has one distractor of its own ("small"); two more come from coffee and milk
		assertEquals("large", engine.getCurrentWord().getWordDetail(context).getName());
		List<String> choices = engine.getShuffledChoices();
		assertTrue(choices.contains("big in size"));
		assertTrue(choices.contains("little in size"));
		assertTrue(choices.contains("a hot drink made from roasted beans"));
		assertTrue(choices.contains("a white drink that comes from cows"));
	}
}
