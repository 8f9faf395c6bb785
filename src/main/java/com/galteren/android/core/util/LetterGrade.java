package com.galteren.android.core.util;

import android.content.Context;

/**
 * Turns a speak score into a letter grade. Scores are fractions of the best result, 0 to 1: a
 * line's points over its maximum points (EcSpokenLine.getPointsScore) or the recognizer's line
 * score, and the mean of those over a dialog's lines.
 * <p>
 * The bands are the library's grade table, ECStringUtils.getGrade, each inclusive at its
 * lower edge: A+ from 0.99, A from 0.90, B+ from 0.85, B from 0.80, C+ from 0.70, C from 0.60,
 * D from 0.40, F below. Callers count A and B grades as a good recording.
 */
public class LetterGrade {

	private static final String LOWEST_GRADE = "F";

	/**
	 * Called once by every user before grading. The bands are fixed and depend on no setting of
	 * the app, so there is nothing to load.
	 */
	public void init(Context context) {
	}

	/**
	 * The letter grade for a score from 0 to 1; never null (anything below the D band, including a
	 * negative or NaN score, is F).
	 */
	public String getLetterGrade(double score) {
		// The cast to float can shift the score by a tiny amount, so a score a hair below a band
		// edge may land on that edge.
		String grade = ECStringUtils.getGrade((float) score);
		// When getGrade returns null, the lowest grade is used instead, so callers never receive
		// null.
		return grade != null ? grade : LOWEST_GRADE;
	}
}
