/*
 * Adds the quiz buttons layout to a QuizChoices view and assigns three of its child views to the
 * fields quiz_choice, quiz_choices_container and quiz_check_image. The build factories construct
 * the view and then call onFinishInflate themselves. A one-time flag keeps the layout from being
 * inflated twice when the framework calls onFinishInflate again.
 */
package com.galteren.android.core.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;

public final class QuizChoices_
    extends QuizChoices
{

    /**
     * Set on the first onFinishInflate, so the inflation and the field assignment run once per
     * instance.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;

    public QuizChoices_(Context context) {
        super(context);
        init_();
    }

    public QuizChoices_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view built in code is not inflated from XML, so onFinishInflate is called here to give it
     * its children.
     */
    public static QuizChoices build(Context context) {
        QuizChoices_ instance = new QuizChoices_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static QuizChoices build(Context context,
                                    AttributeSet attrs) {
        QuizChoices_ instance = new QuizChoices_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.ec_quiz_buttons, this);
            // The lookups must follow the inflate, because findViewById finds these children only
            // after they are attached under this view.
            afterSetContentView_();
        }
        // The super call runs on every call to this method, after the children exist.
        super.onFinishInflate();
    }

    private void afterSetContentView_() {
        quiz_choice = ((TextView) findViewById(R.id.quiz_choice));
        quiz_choices_container = ((RelativeLayout) findViewById(R.id.quiz_choices_container));
        quiz_check_image = ((ImageView) findViewById(R.id.quiz_check_image));
    }

}
