/*
 * Builds the question fragment's view and wires it up. onCreateView keeps the parent's view, or
 * inflates ec_quiz_question when the parent returns none. onViewCreated then looks up the speaker
 * image and two text views inside that view and routes speaker taps to quiz_speaker(). Instances
 * come from builder().build().
 */
package com.galteren.android.core.quiz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;

/**
 * Subclass that inflates ec_quiz_question and binds the question views and the speaker click.
 */
public final class SwipeableQuizQuestionFragment_
    extends SwipeableQuizQuestionFragment
{

    /**
     * Root view kept from onCreateView; every lookup in findViewById goes through it, so it must
     * be set before afterSetContentView_ runs.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's view wins, and the layout is inflated only when super returns null;
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_quiz_question, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super, and contentView_ is already set because onCreateView always
        // precedes onViewCreated.
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        quiz_speaker = ((ImageView) findViewById(R.id.quiz_speaker));
        quiz_root_word = ((TextView) findViewById(R.id.quiz_root_word));
        quiz_example = ((TextView) findViewById(R.id.quiz_example));
        View view = findViewById(R.id.quiz_speaker);
        // A layout without quiz_speaker leaves the click unwired instead of crashing.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SwipeableQuizQuestionFragment_.this.quiz_speaker();
                }
            });
        }
    }

    /**
     * Searches only this fragment's root and returns null before onCreateView has run, rather than
     * throwing.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * args_ starts empty and the builder offers no setters, so the fragment gets an empty
         * argument Bundle; the result is typed as the parent class.
         */
        public SwipeableQuizQuestionFragment build() {
            SwipeableQuizQuestionFragment_ fragment_ = new SwipeableQuizQuestionFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
