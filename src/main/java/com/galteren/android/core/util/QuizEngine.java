package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.data.InternalProgress;
import com.galteren.android.core.data.events.EventQueue;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels.QuizExample;
import com.galteren.android.core.data.models.InternalModels.QuizWord;
import com.galteren.android.core.data.models.InternalModels.RootQuizWord;
import com.galteren.android.core.data.models.InternalModels.VocabQuiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Runs a vocabulary quiz. Every word of the quiz is asked twice: first as a match question (the
 * word is shown, its definition is chosen among four) and then as a reverse match (the definition
 * is shown, the word is chosen). A wrongly answered question goes back to the end of the queue, so
 * the quiz ends only when every question has been answered right once. The result of each word
 * and mode is the first answer given to it.
 */
public class QuizEngine {

	public static final int CHOICE_COUNT = 4;
	public static final String BLANK = "_____";
	private static final String EVENT_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private final Context context;
	private final VocabQuiz quiz;
	private final int activityTypeId;
	private final String activitySessionId;
	private final Random random;

	private final List<RootQuizWord> words = new ArrayList<RootQuizWord>();
	private final LinkedList<Question> queue = new LinkedList<Question>();
	/**
	 * Fixed at twice the word count; wrong answers that are asked again do not raise it.
	 */
	private final int totalQuestions;
	/**
	 * Counts every right answer, repeats included. A question moved past without an answer is
	 * dropped from the queue and never counted.
	 */
	private int answeredRight = 0;

	/** First answers: word detail id -> [match right, reverse right] (null = not asked yet). */
	private final Map<Integer, Boolean[]> results = new LinkedHashMap<Integer, Boolean[]>();

	private Question current;
	private List<String> shuffledChoices;
	private List<QuizWord> shuffledWords;
	private int correctIndex = -1;
	private boolean answered = false;
	private long questionShownAt;

	private static class Question {
		final RootQuizWord word;
		final boolean match;

		Question(RootQuizWord word, boolean match) {
			this.word = word;
			this.match = match;
		}
	}

	public QuizEngine(Context context, VocabQuiz quiz, int activityTypeId, int accountId) {
		this(context, quiz, activityTypeId, accountId, new Random());
	}

	public QuizEngine(Context context, VocabQuiz quiz, int activityTypeId, int accountId, Random random) {
		this.context = context;
		this.quiz = quiz;
		this.activityTypeId = activityTypeId;
		this.random = random;
		this.activitySessionId = ECStringUtils.getActivitySessionId(context, quiz.getId(), accountId);
		for (AbstractModel m : quiz.getRootQuizWords(context)) {
			// Words without a detail are left out, since every question and every choice needs
			// one.
			if (m instanceof RootQuizWord && ((RootQuizWord) m).getWordDetail(context) != null) {
				words.add((RootQuizWord) m);
			}
		}
		for (RootQuizWord w : words) {
			queue.add(new Question(w, true));
			results.put(w.getWordDetail(context).getId(), new Boolean[2]);
		}
		// All match questions come before all reverse questions.
		for (RootQuizWord w : words) {
			queue.add(new Question(w, false));
		}
		totalQuestions = queue.size();
		int[] ids = new int[words.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = words.get(i).getId();
		}
		// Stores the RootQuizWord ids, not their detail ids.
		quiz.setWordsToQuiz(ids, context);
		quiz.flagAsStarted(context);
		EventQueue.queueStartActivityEvent(context, activitySessionId, quiz.getId(), activityTypeId, now());
		// Shows the first question. A quiz with no usable words finishes here at once.
		nextWord();
	}

	/**
	 * Moves to the next question. A question answered wrong is asked again at the end of the
	 * queue. After the last question the current word is null and the quiz is ended.
	 */
	public void nextWord() {
		// Only an answered wrong question is asked again; an unanswered one is dropped.
		if (current != null && answered && !isLastAnswerRight()) {
			queue.addLast(current);
		}
		current = queue.pollFirst();
		answered = false;
		shuffledChoices = null;
		shuffledWords = null;
		correctIndex = -1;
		if (current == null) {
			finish();
		} else {
			prepareChoices();
			questionShownAt = System.currentTimeMillis();
		}
	}

	/**
	 * Set by isAnswerCorrect; it is read only when the current question has been answered.
	 */
	private boolean lastAnswerRight;

	private boolean isLastAnswerRight() {
		return lastAnswerRight;
	}

	private void finish() {
		if (quiz.isStarted()) {
			// Writes the completed count and the COMPLETE state that ProgressUtils reads to show
			// progress.
			InternalProgress.setProgress(context, quiz, VocabQuiz.COMPLETED_BUCKETS, Integer.toString(answeredRight));
			InternalProgress.setProgress(context, quiz, "ActivityState", "COMPLETE");
			// Reports first-try right answers over the fixed total. For example, four words give a
			// total of 8, and five first-try rights report 5 of 8.
			EventQueue.queueCompleteActivityEvent(context, activitySessionId, quiz.getId(), activityTypeId, now(),
					getFirstTryRightCount(), totalQuestions, null, 0L);
			quiz.end(context);
		}
	}

	/**
	 * The right answer and up to three distractors, in random order. Missing distractors are
	 * taken from the quiz's other words; choices that read the same are left out.
	 */
	private void prepareChoices() {
		QuizWord answer = current.word.getWordDetail(context);
		List<QuizWord> choices = new ArrayList<QuizWord>();
		List<String> texts = new ArrayList<String>();
		// The answer sits at index 0 until the shuffle; correctIndex is found by tracking where
		// index 0 lands.
		choices.add(answer);
		texts.add(choiceText(answer));
		List<QuizWord> candidates = new ArrayList<QuizWord>();
		for (AbstractModel m : current.word.getDistractors(context)) {
			if (m instanceof QuizWord) {
				candidates.add((QuizWord) m);
			}
		}
		List<QuizWord> others = new ArrayList<QuizWord>();
		for (RootQuizWord w : words) {
			if (w != current.word) {
				others.add(w.getWordDetail(context));
			}
		}
		// The other words are shuffled but placed after the word's own distractors, so its own
		// distractors are used first.
		Collections.shuffle(others, random);
		candidates.addAll(others);
		for (QuizWord c : candidates) {
			// With fewer than three usable extras, fewer than four choices are shown.
			if (choices.size() == CHOICE_COUNT) {
				break;
			}
			String text = choiceText(c);
			// A choice whose text matches one already taken is skipped, because two identical
			// choices could not be told apart.
			if (c != null && text != null && !texts.contains(text)) {
				choices.add(c);
				texts.add(text);
			}
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < choices.size(); i++) {
			order.add(i);
		}
		Collections.shuffle(order, random);
		shuffledChoices = new ArrayList<String>();
		shuffledWords = new ArrayList<QuizWord>();
		for (int i = 0; i < order.size(); i++) {
			int from = order.get(i);
			shuffledChoices.add(texts.get(from));
			shuffledWords.add(choices.get(from));
			if (from == 0) {
				correctIndex = i;
			}
		}
	}

	/** Match questions choose among definitions, reverse ones among words. */
	private String choiceText(QuizWord word) {
		if (word == null) {
			return null;
		}
		return current.match ? word.getDescription() : word.getName();
	}

	public List<String> getShuffledChoices() {
		return shuffledChoices;
	}

	public boolean isMatchWord() {
		return current != null && current.match;
	}

	/** The word being asked, or null once the quiz is over. */
	public RootQuizWord getCurrentWord() {
		return current == null ? null : current.word;
	}

	/**
	 * Records the answer given in the slot and returns the slot of the right answer. Only the
	 * first answer to a question counts.
	 */
	public int isAnswerCorrect(int answerIndex) {
		if (current == null) {
			return -1;
		}
		if (!answered) {
			answered = true;
			// answerIndex is a slot in the shuffled order, the same order as getShuffledChoices.
			lastAnswerRight = answerIndex == correctIndex;
			if (lastAnswerRight) {
				answeredRight++;
			}
			QuizWord detail = current.word.getWordDetail(context);
			// Never null: the constructor made an entry for every kept word.
			Boolean[] r = results.get(detail.getId());
			int mode = current.match ? 0 : 1;
			// Only the first answer per word and mode is kept, so a later retry does not change
			// the stored GOOD or BAD.
			if (r[mode] == null) {
				r[mode] = lastAnswerRight;
				InternalProgress.setProgress(context, current.word, current.match ? RootQuizWord.MATCH_MODE_PROGRESS
						: RootQuizWord.REVERSE_MATCH_MODE_PROGRESS, lastAnswerRight ? "GOOD" : "BAD");
			}
			// Measured from when the question was shown in nextWord.
			long responseTime = System.currentTimeMillis() - questionShownAt;
			if (current.match) {
				EventQueue.queueMatchWordEvent(context, activitySessionId, quiz.getId(), activityTypeId, now(), detail,
						getExampleLineId(), shuffledWords, answerIndex, correctIndex, responseTime, detail.getId());
			} else {
				EventQueue.queueReverseMatchWordEvent(context, activitySessionId, quiz.getId(), activityTypeId, now(),
						detail, getExampleLineId(), shuffledWords, answerIndex, correctIndex, responseTime, detail.getId());
			}
		}
		// Also returned on later calls, so the screen can mark the right slot again without a
		// second record.
		return correctIndex;
	}

	/** Match questions show the word, reverse ones its definition. */
	public String getQuestion() {
		if (current == null) {
			return null;
		}
		QuizWord detail = current.word.getWordDetail(context);
		return current.match ? detail.getName() : detail.getDescription();
	}

	/**
	 * The first example sentence of the word. In a reverse question the word itself (as written
	 * in the example) is blanked out, since it is the answer.
	 */
	public String getExample() {
		QuizExample example = getFirstExample();
		if (example == null || example.getText() == null) {
			return "";
		}
		String text = example.getText();
		if (!current.match) {
			String written = example.getOrthogrophy(context, current.word);
			if (written != null && written.length() > 0) {
				// String.replace blanks every occurrence of the written form, not just the first.
				text = text.replace(written, BLANK);
			}
		}
		return text;
	}

	private QuizExample getFirstExample() {
		if (current == null) {
			return null;
		}
		try {
			List<AbstractModel> examples = current.word.getExamples(context);
			for (AbstractModel m : examples) {
				if (m instanceof QuizExample) {
					return (QuizExample) m;
				}
			}
		} catch (NullPointerException noExampleList) {
			// a word without an example list has no example
		}
		return null;
	}

	private int getExampleLineId() {
		QuizExample example = getFirstExample();
		// 0 stands for no example in the queued events.
		return example == null ? 0 : example.getId();
	}

	/** The audio of the word asked, or null. */
	public String getCurrentAudioURL() {
		return current == null ? null : current.word.getWordDetail(context).getAudioURL();
	}

	public int getTotalQuestions() {
		return totalQuestions;
	}

	/** Questions answered right so far (the quiz is over when this equals the total). */
	public int getAnsweredRight() {
		return answeredRight;
	}

	public int getFirstTryRightCount() {
		int count = 0;
		for (Boolean[] r : results.values()) {
			for (Boolean b : r) {
				// Counts at most two per word, one for each mode.
				if (b != null && b) {
					count++;
				}
			}
		}
		return count;
	}

	/** Ids of the quiz's words (their QuizWord ids), in quiz order. */
	public int[] getResultWordIds() {
		int[] ids = new int[results.size()];
		int i = 0;
		for (Integer id : results.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	/** Whether each word's first match answer was right, in the order of getResultWordIds. */
	public boolean[] getMatchResults() {
		return resultColumn(0);
	}

	/** Whether each word's first reverse-match answer was right, in the order of getResultWordIds. */
	public boolean[] getReverseResults() {
		return resultColumn(1);
	}

	private boolean[] resultColumn(int mode) {
		boolean[] out = new boolean[results.size()];
		int i = 0;
		for (Boolean[] r : results.values()) {
			out[i++] = r[mode] != null && r[mode];
		}
		return out;
	}

	private String now() {
		// The 'Z' in the pattern is quoted literal text, not a zone field.
		return ECStringUtils.getSynchronizedDateString(context, EVENT_TIME_PATTERN);
	}
}
