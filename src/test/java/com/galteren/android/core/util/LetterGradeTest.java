package com.galteren.android.core.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// Plain application: these rules need none of the app's start-up.
@Config(application = Application.class)
public class LetterGradeTest {

	@Test
	public void bandsAreInclusiveAtTheirLowerEdge() {
		LetterGrade grade = new LetterGrade();
		grade.init(RuntimeEnvironment.getApplication());
		// Each lower edge is paired with a value just under it: 0.99/0.989, 17/20.0 = 0.85/0.849,
		// 0.80/0.7999, 0.60/0.59, 0.40/0.3999. A negative score still gets F.
		double[] scores = { 1.0, 0.99, 0.989, 0.9001, 17 / 20.0, 0.849, 0.80, 0.7999, 0.7001, 0.60, 0.59, 0.40, 0.3999, 0, -0.1 };
		// This array is read by index together with scores, so the two must stay the same length.
		String[] grades = { "A+", "A+", "A", "A", "B+", "B", "B", "C+", "C+", "C", "D", "D", "F", "F", "F" };
		for (int i = 0; i < scores.length; i++) {
			assertEquals("score " + scores[i], grades[i], grade.getLetterGrade(scores[i]));
		}
		// A line of 30 of 40 points (EcSpokenLine.getPointsScore) is a C+: not a good recording.
		assertEquals("C+", grade.getLetterGrade(30 / 40.0));
	}
}
