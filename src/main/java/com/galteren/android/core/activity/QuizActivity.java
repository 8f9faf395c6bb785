package com.galteren.android.core.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.audio.player.SimpleMediaPlayer;
import com.galteren.android.core.data.Content;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.fragments.AbstractDialogFragment;
import com.galteren.android.core.quiz.adapter.ResultListAdapter;
import com.galteren.android.core.quiz.fragments.QuizChoicesFragment;
import com.galteren.android.core.quiz.fragments.QuizChoicesFragment_;
import com.galteren.android.core.quiz.fragments.SwipeableQuizQuestionFragment;
import com.galteren.android.core.quiz.fragments.SwipeableQuizQuestionFragment_;
import com.galteren.android.core.util.QuizEngine;

/**
 * Hosts the vocabulary quiz of one quiz activity: the question on top, four choices below and a
 * progress bar; after the last question the list of words with their match and reverse-match
 * results. The quiz id (the activity id) and its course come in the extras.
 */
public class QuizActivity extends FragmentActivity implements AbstractDialogFragment.DialogFragmentListener {

	public static final String EXTRA_ACTIVITY_ID = "activityId";
	public static final String EXTRA_COURSE_ID = "courseId";

	private QuizEngine quizEngine;
	private SwipeableQuizQuestionFragment questionFragment;
	private QuizChoicesFragment choicesFragment;
	private ProgressBar progressBar;
	private View quizArea;
	private View resultsArea;
	private ListView resultList;
	private TextView scoreText;
	private boolean shown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_quiz_activity);
		progressBar = (ProgressBar) findViewById(R.id.quiz_progress);
		quizArea = findViewById(R.id.quiz_area);
		resultsArea = findViewById(R.id.quiz_results_area);
		resultList = (ListView) findViewById(R.id.quiz_results);
		scoreText = (TextView) findViewById(R.id.quiz_score);

		// Missing extras read as 0.
		int quizId = getIntent().getIntExtra(EXTRA_ACTIVITY_ID, 0);
		int courseId = getIntent().getIntExtra(EXTRA_COURSE_ID, 0);
		InternalModels.VocabQuiz quiz = Content.getQuiz(this, quizId, courseId);
		if (quiz == null) {
			Toast.makeText(this, getString(R.string.loading_error_general), Toast.LENGTH_SHORT).show();
			// The method returns right after finish, so quizEngine stays null and onStart does
			// nothing for this screen.
			finish();
			return;
		}
		Models.ECActivity activity = (Models.ECActivity) ReflectionDB.getInstance(this).retrieveById(Models.ECActivity.class, quizId);
		Models.Account account = AccountAccess.getCurrentAccount(this);
		// A missing activity row or a missing signed-in account is passed on as 0 rather than
		// ending the quiz.
		quizEngine = new QuizEngine(this, quiz, activity == null ? 0 : activity.getTypeId(),
				account == null ? 0 : account.getId());

		// After a restore the fragment manager re-adds the old fragments itself. Adding new ones
		// here would put a second pair in the containers, so the old ones are looked up instead.
		if (savedInstanceState == null) {
			questionFragment = SwipeableQuizQuestionFragment_.builder().build();
			choicesFragment = QuizChoicesFragment_.builder().build();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.quiz_question_container, questionFragment)
					.add(R.id.quiz_choices_frame, choicesFragment)
					.commit();
		} else {
			questionFragment = (SwipeableQuizQuestionFragment) getSupportFragmentManager()
					.findFragmentById(R.id.quiz_question_container);
			choicesFragment = (QuizChoicesFragment) getSupportFragmentManager()
					.findFragmentById(R.id.quiz_choices_frame);
		}
		// The max is at least 1, so a quiz with no questions never gives the bar a max of 0.
		progressBar.setMax(Math.max(1, quizEngine.getTotalQuestions()));
	}

	/**
	 * The fragments have their views once the activity has started, so the first question is
	 * shown then.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The shown flag keeps a later onStart, such as coming back from another screen, from
		// resetting the current question. The flag is not saved, so a recreated activity shows the
		// question again.
		if (!shown && quizEngine != null) {
			shown = true;
			// commit only schedules the add. Running it now attaches the fragments before prepare
			// is called on them.
			getSupportFragmentManager().executePendingTransactions();
			showQuestionOrResults();
		}
	}

	public QuizEngine getQuizEngine() {
		return quizEngine;
	}

	private void showQuestionOrResults() {
		// A null current word means every question is done.
		if (quizEngine.getCurrentWord() == null) {
			showResults();
		} else {
			questionFragment.prepare(quizEngine);
			// The speaker would say the answer of a reverse question, so it shows only for match.
			questionFragment.setSpeakerVisibility(quizEngine.isMatchWord());
			choicesFragment.prepare(quizEngine);
			choicesFragment.showInstructions();
			updateProgressBar();
		}
	}

	private void showResults() {
		updateProgressBar();
		quizArea.setVisibility(View.GONE);
		resultsArea.setVisibility(View.VISIBLE);
		scoreText.setText(getString(R.string.quiz_score, quizEngine.getFirstTryRightCount(),
				quizEngine.getTotalQuestions()));
		resultList.setAdapter(new ResultListAdapter(this, quizEngine.getResultWordIds(), quizEngine.getMatchResults(),
				quizEngine.getReverseResults()));
	}

	/** Questions answered right out of all questions. */
	public void updateProgressBar() {
		// Progress counts right answers against the max set in onCreate, for example 3 of 10.
		progressBar.setProgress(quizEngine.getAnsweredRight());
	}

	/** Goes on to the next question, or to the results after the last one. */
	public void nextWord() {
		quizEngine.nextWord();
		showQuestionOrResults();
	}

	public void startPlayCurrentAudioURL() {
		// A word without audio plays nothing.
		String url = quizEngine.getCurrentAudioURL();
		if (url != null) {
			SimpleMediaPlayer.play(this, url);
		}
	}

	// The word details shown after a wrong answer: closing them in any way goes on to the next
	// question (the missed one comes back later).

	@Override
	public void positiveDialogClick(DialogFragment source) {
		nextWord();
	}

	@Override
	public void negativeDialogClick(DialogFragment source) {
		nextWord();
	}

	@Override
	public void cancelDialogClick(DialogFragment source) {
		nextWord();
	}

	@Override
	public void cancelDialogOnOutsideTouch(DialogInterface source) {
		nextWord();
	}
}
