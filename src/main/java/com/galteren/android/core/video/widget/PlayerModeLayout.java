package com.galteren.android.core.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One mode button of the old detail screen (watch, learn or speak): icon, mode name, progress
 * bar with percentage, the coin points the mode is worth, and the letter grade once speak is done.
 */
public class PlayerModeLayout extends LinearLayout {

	private ImageView icon;
	private TextView modeText;
	private ProgressBar progressBar;
	private TextView progressText;
	private TextView pointsText;
	private TextView gradeText;

	private int progress;
	private int points;
	private Boolean hasWrongAnswers;
	private String speakGrade;

	public PlayerModeLayout(Context context) {
		super(context);
		init(context);
	}

	public PlayerModeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		icon = new ImageView(context);
		modeText = new TextView(context);
		// The horizontal style gives a bar; without it the ProgressBar is a spinner.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Progress is a percentage from 0 to 100.
		progressBar.setMax(100);
		progressText = new TextView(context);
		pointsText = new TextView(context);
		gradeText = new TextView(context);
		// The grade stays hidden until setSpeakGrade gives one.
		gradeText.setVisibility(GONE);
		addView(icon);
		// Width 0 with weight 1 on both makes the mode name and the bar share the spare width
		// equally.
		addView(modeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(progressText);
		addView(pointsText);
		addView(gradeText);
	}

	/**
	 * @param hasWrongAnswers true marks a learn mode with only wrong answers so far (shown as
	 *            "retry"); null means there is nothing to flag.
	 */
	public void setDetails(int iconRes, String mode, int progress, int points, Boolean hasWrongAnswers) {
		this.progress = progress;
		this.points = points;
		this.hasWrongAnswers = hasWrongAnswers;
		icon.setImageResource(iconRes);
		modeText.setText(mode);
		progressBar.setProgress(progress);
		// A flagged learn mode shows "0% !" whatever the progress, while the bar still shows the
		// progress.
		if (hasWrongAnswers != null && hasWrongAnswers) {
			progressText.setText("0% !");
		} else {
			progressText.setText(progress + "%");
		}
		// 50 points shows " +50".
		pointsText.setText(" +" + points);
	}

	/** Shows the letter grade beside the speak button, or hides it for null. */
	public void setSpeakGrade(String grade) {
		speakGrade = grade;
		if (grade == null) {
			gradeText.setVisibility(GONE);
		} else {
			gradeText.setText(grade);
			gradeText.setVisibility(VISIBLE);
		}
	}

	public int getProgress() {
		return progress;
	}

	public int getPoints() {
		return points;
	}

	public Boolean getHasWrongAnswers() {
		return hasWrongAnswers;
	}

	public String getSpeakGrade() {
		return speakGrade;
	}

	public String getModeText() {
		return modeText.getText().toString();
	}
}
