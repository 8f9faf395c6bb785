/*
 * Shows the engine's question word and example text, and a speaker button that asks the hosting
 * QuizActivity to play the current audio. prepare needs the views bound first.
 */
package com.galteren.android.core.quiz.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.activity.QuizActivity;
import com.galteren.android.core.util.QuizEngine;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(resName = "ec_quiz_question")
public class SwipeableQuizQuestionFragment extends Fragment
{
    @ViewById
    ImageView quiz_speaker;

    @ViewById
    TextView quiz_root_word;
    
    @ViewById
    TextView quiz_example;

    /**
     * Copies the engine's question and example strings into the two text views.
     */
    public void prepare(QuizEngine quizEngine)
    {
        String root_word = quizEngine.getQuestion();
        quiz_root_word.setText(root_word);
        String example = quizEngine.getExample();
        quiz_example.setText(example);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden speaker takes no layout space.
     */
    public void setSpeakerVisibility(boolean isVisible)
    {
        if (isVisible)
        {
            quiz_speaker.setVisibility(View.VISIBLE);
        }
        else
        {
            quiz_speaker.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the host to QuizActivity, so the fragment must be hosted by one.
     */
    @Click
    public void quiz_speaker()
    {
        ((QuizActivity) getActivity()).startPlayCurrentAudioURL();
    }
}
