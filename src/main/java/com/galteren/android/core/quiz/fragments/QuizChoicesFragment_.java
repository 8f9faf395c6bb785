/*
 * Subclass of QuizChoicesFragment that inflates the ec_quiz_choices_fragment layout, binds the
 * view fields by id and attaches the click listeners once the view exists. Each UI-bound parent
 * method is overridden to post the parent's body onto handler_. Those bodies therefore run later,
 * in the order they were posted, and a RuntimeException in one is logged instead of thrown.
 * builder() returns a FragmentBuilder_ whose build gives an instance with an empty argument
 * Bundle.
 */
package com.galteren.android.core.quiz.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.video.widget.QuizChoices;

public final class QuizChoicesFragment_
    extends QuizChoicesFragment
{

    private View contentView_;

    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler handler_ = new Handler();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before the parent's onCreate, and its body is empty.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent does not override this, so the base Fragment returns no view. The layout is
        // then inflated with attachToRoot false, and the container adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_quiz_choices_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fields are bound only here, so prepare and the click handlers need onViewCreated to have
        // run.
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        // Each field is looked up in contentView_. An id missing from the layout leaves its field
        // null.
        incorrect_text = ((TextView) findViewById(R.id.incorrect_text));
        third_choice = ((QuizChoices) findViewById(R.id.third_choice));
        first_choice = ((QuizChoices) findViewById(R.id.first_choice));
        correct_text = ((TextView) findViewById(R.id.correct_text));
        forth_choice = ((QuizChoices) findViewById(R.id.forth_choice));
        quiz_instruction = ((TextView) findViewById(R.id.quiz_instruction));
        second_choice = ((QuizChoices) findViewById(R.id.second_choice));
        {
            // A listener is set only when its view exists. Each listener sends the tap to the
            // parent's click method of the same name.
            View view = findViewById(R.id.forth_choice);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuizChoicesFragment_.this.forth_choice();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.third_choice);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuizChoicesFragment_.this.third_choice();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.first_choice);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuizChoicesFragment_.this.first_choice();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.second_choice);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuizChoicesFragment_.this.second_choice();
                    }

                }
                );
            }
        }
    }

    /**
     * Searches the inflated view, and returns null before onCreateView has stored it.
     */
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    /**
     * Each build call makes a new fragment, but every fragment gets the same args_ Bundle.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public QuizChoicesFragment build() {
            QuizChoicesFragment_ fragment_ = new QuizChoicesFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

    /**
     * Defers the dialog to the handler queue. If it throws a RuntimeException, that is logged and
     * no dialog appears.
     */
    @Override
    public void showWordDetails(final InternalModels.RootQuizWord quizWord) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.showWordDetails(quizWord);
                }  catch (RuntimeException _e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", _e);
                }
            }

        }
        );
    }

    /**
     * checkAnswer calls this or removeWrongChoices, then setChoiceBG, then showQuestionResult, and
     * all three are only queued. They run in that order after checkAnswer returns, and the delayed
     * move is posted only when this first one runs.
     */
    @Override
    public void removeTwoWrongChoices(final int answerIndex, final int correctAnswerIndex, final boolean isCorrect) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.removeTwoWrongChoices(answerIndex, correctAnswerIndex, isCorrect);
                }  catch (RuntimeException _e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", _e);
                }
            }

        }
        );
    }

    /**
     * Called from removeWrongChoices or removeTwoWrongChoices while those already run from the
     * queue, so each fade is queued behind setChoiceBG and showQuestionResult. The tapped view is
     * therefore marked and the label started before any choice begins to fade.
     */
    @Override
    public void fadeOutWrongAnswer(final View view) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.fadeOutWrongAnswer(view);
                }  catch (RuntimeException _e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", _e);
                }
            }

        }
        );
    }

    /**
     * Marks the tapped view from the queue. It runs after the fade-out loop but before the fades
     * it queued.
     */
    @Override
    public void setChoiceBG(final boolean isCorrect, final QuizChoices choiceView) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.setChoiceBG(isCorrect, choiceView);
                }  catch (RuntimeException _e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", _e);
                }
            }

        }
        );
    }

    /**
     * If the parent body throws, the exception is logged and no delayed move is posted. The
     * choices then stay locked until prepare runs again.
     */
    @Override
    public void removeWrongChoices(final int correctAnswerIndex, final boolean isCorrect) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.removeWrongChoices(correctAnswerIndex, isCorrect);
                }  catch (RuntimeException _e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", _e);
                }
            }

        }
        );
    }

    /**
     * Queued after setChoiceBG, so the label animation and the progress update follow the marking
     * of the tapped view.
     */
    @Override
    public void showQuestionResult(final boolean correct) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.showQuestionResult(correct);
                }  catch (RuntimeException _e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", _e);
                }
            }

        }
        );
    }

}
