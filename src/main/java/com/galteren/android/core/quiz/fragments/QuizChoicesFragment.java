/*
 * Runs one multiple-choice quiz question over four choice views. prepare loads the engine's
 * shuffled choices and resets the views, and a tap on any choice locks all four and checks it
 * against the engine's correct index. The result picks a sound, a green check on the right choice
 * when the pick was wrong, fade-outs of the other choices and a correct or incorrect label. A
 * delayed runnable, kept in pendingRunnable and posted on moveToNextHandler, then either advances
 * the activity to the next word or opens a word-detail dialog. onPause and onResume hold that
 * runnable back while the fragment is paused.
 */
package com.galteren.android.core.quiz.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.activity.QuizActivity;
import com.galteren.android.core.audio.player.SimpleMediaPlayer;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.fragments.AbstractDialogFragment;
import com.galteren.android.core.util.FadeAnimations;
import com.galteren.android.core.util.QuizEngine;
import com.galteren.android.core.video.widget.QuizChoices;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

@EFragment(resName = "ec_quiz_choices_fragment")
public class QuizChoicesFragment extends Fragment implements AbstractDialogFragment.DialogFragmentListener
{
    @ViewById
    QuizChoices first_choice;

    @ViewById
    QuizChoices second_choice;

    @ViewById
    QuizChoices third_choice;

    @ViewById
    QuizChoices forth_choice;

    @ViewById
    TextView correct_text;

    @ViewById
    TextView incorrect_text;

    @ViewById
    TextView quiz_instruction;

    /**
     * Set by prepare and read by checkAnswer and the delayed runnable, so no choice may be tapped
     * before prepare runs.
     */
    private QuizEngine quizEngine;

    /**
     * Created in prepare and only used once pendingRunnable is non-null, which needs an answer
     * first, so onPause and onResume never reach it before prepare.
     */
    private Handler moveToNextHandler;

    /**
     * The delayed move posted after an answer, held until it runs so it can be held back while
     * the fragment is paused.
     */
    private Runnable pendingRunnable;

    /**
     * Choice texts in display order: positions 0 to 3 fill the first to forth views, and the same
     * positions are passed to the engine as answer indexes.
     */
    private List<String> selections;

    private final int FIRST_INDEX = 0;
    private final int SECOND_INDEX = 1;
    private final int THIRD_INDEX = 2;
    private final int FORTH_INDEX = 3;
    /**
     * Milliseconds between an answer and the move to the next word or to the word-detail dialog.
     */
    private final int DELAY_TIC = 2500;

    /**
     * Each entry equals its own position, so the fade-out loops can pass the loop position i
     * straight to fadeOutChoices as a choice index.
     */
    private int[] indexes = new int[]{FIRST_INDEX, SECOND_INDEX, THIRD_INDEX, FORTH_INDEX};

    @UiThread
    protected void setChoiceBG(boolean isCorrect, QuizChoices choiceView)
    {
        choiceView.showCorrectAnswer(isCorrect, choiceView);
    }

    /**
     * Loads a new question and must run after the views are bound. It reads positions 0 to 3, so
     * the engine must supply at least four choices, and it unlocks the taps that the previous
     * answer locked. The instruction is quiz_match when isMatchWord is true, otherwise
     * quiz_reverse, and each call creates a fresh Handler.
     */
    public void prepare(QuizEngine quizEngine)
    {
        this.quizEngine = quizEngine;
        selections = quizEngine.getShuffledChoices();
        resetChoicesBackground();
        enableChoicesClickable(true);
        first_choice.setChoices(selections.get(0));
        second_choice.setChoices(selections.get(1));
        third_choice.setChoices(selections.get(2));
        forth_choice.setChoices(selections.get(3));
        if (quizEngine.isMatchWord())
        {
            quiz_instruction.setText(getString(R.string.quiz_match));
        }
        else
        {
            quiz_instruction.setText(getString(R.string.quiz_reverse));
        }

        moveToNextHandler = new Handler();
    }

    /**
     * Each click handler locks all four choices before checking, so a second tap during the
     * feedback delay cannot check another answer. Only prepare unlocks them.
     */
    @Click
    public void first_choice()
    {
        enableChoicesClickable(false);
        checkAnswer(FIRST_INDEX, first_choice);
    }

    @Click
    public void second_choice()
    {
        enableChoicesClickable(false);
        checkAnswer(SECOND_INDEX, second_choice);
    }

    @Click
    public void third_choice()
    {
        enableChoicesClickable(false);
        checkAnswer(THIRD_INDEX, third_choice);
    }

    @Click
    public void forth_choice()
    {
        enableChoicesClickable(false);
        checkAnswer(FORTH_INDEX, forth_choice);
    }

    /**
     * isAnswerCorrect returns the index of the correct choice, and the pick is right only when
     * that equals answerIndex. Example: a tap on the first choice (0) with correct index 2 takes
     * the wrong branch. It puts the green check on the third choice and fades the second and
     * fourth, leaving the pick and the right answer visible. A right pick fades the other three.
     * The sound is skipped when the fragment has no activity.
     */
    private void checkAnswer(final int answerIndex, final QuizChoices choiceView)
    {
        int correctAnswerIndex = quizEngine.isAnswerCorrect(answerIndex);
        boolean isCorrect = answerIndex == correctAnswerIndex ? true : false;
        Context ctx = getActivity();
        if (!isCorrect)
        {
            showCorrectAnswer(correctAnswerIndex);
            removeTwoWrongChoices(answerIndex, correctAnswerIndex, isCorrect);

            if (ctx != null)
            {
                SimpleMediaPlayer.play(ctx, R.raw.ec_quiz_answer_incorrect);
            }
        }
        else
        {
            removeWrongChoices(correctAnswerIndex, isCorrect);

            if (ctx != null)
            {
                SimpleMediaPlayer.play(ctx, R.raw.ec_quiz_answer_correct);
            }
        }

        // Runs for both outcomes: marks the tapped view as right or wrong, then shows the matching
        // label.
        setChoiceBG(isCorrect, choiceView);
        showQuestionResult(isCorrect);
    }

    /**
     * An index outside 0 to 3 matches no case and shows no check.
     */
    private void showCorrectAnswer(final int correctAnswerIndex)
    {
        switch (correctAnswerIndex)
        {
            case FIRST_INDEX:
                first_choice.showGreenCheck();
                break;
            case SECOND_INDEX:
                second_choice.showGreenCheck();
                break;
            case THIRD_INDEX:
                third_choice.showGreenCheck();
                break;
            case FORTH_INDEX:
                forth_choice.showGreenCheck();
                break;
        }
    }

    private void enableChoicesClickable(final boolean clickable)
    {
        first_choice.setClickable(clickable);
        second_choice.setClickable(clickable);
        third_choice.setClickable(clickable);
        forth_choice.setClickable(clickable);
    }

    private void resetChoicesBackground()
    {
        first_choice.resetChoices(first_choice);
        second_choice.resetChoices(second_choice);
        third_choice.resetChoices(third_choice);
        forth_choice.resetChoices(forth_choice);
    }

    /**
     * Fades every choice except the correct one. The move is stored in pendingRunnable before
     * posting so that onPause can remove it and onResume can post it again.
     */
    @UiThread
    protected void removeWrongChoices(final int correctAnswerIndex, final boolean isCorrect)
    {
        for (int i = 0; i < indexes.length; i++)
        {
            if (correctAnswerIndex != indexes[i])
            {
                fadeOutChoices(i);
            }
        }
        pendingRunnable = nextQuizWordRunnable(isCorrect);
        moveToNextHandler.postDelayed(pendingRunnable, DELAY_TIC);
    }

    /**
     * Fades out the choices that are neither the selected answer nor the correct one.
     *
     * @param answerIndex
     * @param correctAnswerIndex
     * @param isCorrect
     */
    @UiThread
    protected void removeTwoWrongChoices(final int answerIndex, final int correctAnswerIndex, final boolean isCorrect)
    {
        for (int i = 0; i < indexes.length; i++)
        {
            if (answerIndex != indexes[i] && correctAnswerIndex != indexes[i])
            {
                fadeOutChoices(i);
            }
        }
        pendingRunnable = nextQuizWordRunnable(isCorrect);
        moveToNextHandler.postDelayed(pendingRunnable, DELAY_TIC);
    }

    private void fadeOutChoices(int index)
    {
        switch (index)
        {
            case FIRST_INDEX:
                fadeOutWrongAnswer(first_choice);
                break;
            case SECOND_INDEX:
                fadeOutWrongAnswer(second_choice);
                break;
            case THIRD_INDEX:
                fadeOutWrongAnswer(third_choice);
                break;
            case FORTH_INDEX:
                fadeOutWrongAnswer(forth_choice);
                break;
        }
    }

    /**
     * Hides the instruction and runs FadeAnimations.fadeOut on the outcome label with 1500. The
     * progress bar is updated when that animation starts, through a cast that needs the host to be
     * a QuizActivity.
     */
    @UiThread
    protected void showQuestionResult(boolean correct)
    {
        quiz_instruction.setVisibility(View.GONE);
        FadeAnimations.fadeOut(correct ? correct_text : incorrect_text, new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                ((QuizActivity) getActivity()).updateProgressBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        }, 1500);
    }

    /**
     * After the 500 fade the view is set INVISIBLE, not GONE, so the remaining choices keep their
     * places in the layout.
     */
    @UiThread
    protected void fadeOutWrongAnswer(final View view)
    {
        FadeAnimations.fadeOut(view, new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.setVisibility(View.INVISIBLE);
            }
        }, 500);
    }

    /**
     * Builds the delayed move for one answer. It clears pendingRunnable when it runs, so onResume
     * will not post it again, and it does nothing once the fragment has no activity. A right
     * answer advances the activity and shows the instruction again. The current word is read after
     * nextWord, so the sound reflects the new state. A wrong answer opens the detail dialog for
     * the current word, which has not been advanced.
     */
    private Runnable nextQuizWordRunnable(final boolean isCorrect)
    {
        Runnable aRunnable = new Runnable()
        {
            public void run()
            {
                pendingRunnable = null;
                Context ctx = getActivity();
                if (ctx != null)
                {
                    if (isCorrect)
                    {
                        ((QuizActivity) ctx).nextWord();
                        quiz_instruction.setVisibility(View.VISIBLE);
                        // A null current word after nextWord means the session is over and
                        // picks the session-complete sound; otherwise the new-flashcard sound
                        // plays.
                        if (quizEngine.getCurrentWord() == null)
                        {
                            SimpleMediaPlayer.play(ctx, R.raw.ec_quiz_session_complete);
                        }
                        else
                        {
                            SimpleMediaPlayer.play(ctx, R.raw.ec_quiz_show_new_flashcard);
                        }
                    }
                    else
                    {
                        showWordDetails(quizEngine.getCurrentWord());

                    }
                }
            }
        };
        return aRunnable;
    }

    /**
     * Passes the word's detail id to QuizDefinitionDialogFragment under the "wordKey" argument.
     * quizWord must be non-null whenever an activity is present.
     */
    @UiThread
    protected void showWordDetails(InternalModels.RootQuizWord quizWord)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            Bundle args = new Bundle(1);
            final int wordId = quizWord.getWordDetail(activity).getId();
            args.putInt("wordKey", wordId);

            QuizDefinitionDialogFragment dialogFragment = new QuizDefinitionDialogFragment();

            dialogFragment.setArguments(args);

            dialogFragment.show(activity.getSupportFragmentManager(), "Word Detail");
        }
    }

    /**
     * Removes the posted move so it cannot fire while paused. pendingRunnable stays set so that
     * onResume can repost it.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (pendingRunnable != null)
        {
            moveToNextHandler.removeCallbacks(pendingRunnable);
        }
    }

    /**
     * Reposts the held move with the full 2500 ms delay, not with the time that was left at pause.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (pendingRunnable != null)
        {
            moveToNextHandler.postDelayed(pendingRunnable, DELAY_TIC);
        }
    }

    /**
     * Lets the host bring back the instruction, which showQuestionResult hides after every answer.
     */
    public void showInstructions()
    {
        quiz_instruction.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog callbacks are accepted but take no action.
     */
    @Override
    public void negativeDialogClick(DialogFragment dialog)
    {
    }

    @Override
    public void positiveDialogClick(DialogFragment dialog)
    {
    }

    @Override
    public void cancelDialogClick(DialogFragment dialog)
    {
    }

    @Override
    public void cancelDialogOnOutsideTouch(DialogInterface dialog)
    {
    }

}
