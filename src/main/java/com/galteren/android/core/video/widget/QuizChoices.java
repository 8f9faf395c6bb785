package com.galteren.android.core.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;

/**
 * One answer choice of the vocabulary quiz. QuizChoices_ inflates ec_quiz_buttons into it and
 * binds the fields; a choice is drawn neutral, green when right or red when wrong, and the right
 * one can carry a check mark.
 */
public class QuizChoices extends FrameLayout {

	/**
	 * Bound by QuizChoices_ after inflation and null before it.
	 */
	TextView quiz_choice;
	RelativeLayout quiz_choices_container;
	ImageView quiz_check_image;

	private String choice;
	private Boolean shownCorrect;

	public QuizChoices(Context context) {
		super(context);
	}

	public QuizChoices(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setChoices(String text) {
		choice = text;
		quiz_choice.setText(text);
	}

	public String getChoice() {
		return choice;
	}

	/** Colours the given choice green for a right answer, red for a wrong one. */
	public void showCorrectAnswer(boolean isCorrect, QuizChoices choiceView) {
		choiceView.shownCorrect = isCorrect;
		choiceView.quiz_choices_container.setBackgroundResource(
				isCorrect ? R.drawable.ec_quiz_choice_correct : R.drawable.ec_quiz_choice_incorrect);
		// Only a right choice gets the check mark; a wrong one keeps whatever it had.
		if (isCorrect) {
			choiceView.showGreenCheck();
		}
	}

	public void showGreenCheck() {
		quiz_check_image.setImageResource(R.drawable.quiz_green_check);
		quiz_check_image.setVisibility(View.VISIBLE);
	}

	/** Back to a neutral, visible choice without a check mark. */
	public void resetChoices(QuizChoices choiceView) {
		choiceView.shownCorrect = null;
		// Stops any running animation and shows the choice again if it was hidden.
		choiceView.clearAnimation();
		choiceView.setVisibility(View.VISIBLE);
		choiceView.quiz_choices_container.setBackgroundResource(R.drawable.ec_quiz_choice_bg);
		// INVISIBLE keeps the check's space, so the text does not move when the check appears.
		choiceView.quiz_check_image.setVisibility(View.INVISIBLE);
	}

	/** null while no answer has been shown, else whether this choice was shown as right. */
	public Boolean getShownCorrect() {
		return shownCorrect;
	}

	public boolean isCheckShown() {
		return quiz_check_image.getVisibility() == View.VISIBLE;
	}
}
