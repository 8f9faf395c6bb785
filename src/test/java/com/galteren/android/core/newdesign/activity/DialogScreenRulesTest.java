/*
 * Calls static helpers of EcDialogDetailActivity directly, without creating a screen.
 * nextIncompleteMode picks a mode from the one asked for, a per-mode availability array, and
 * watch, learn and speak percentages. toPercentage turns an activity progress fraction into a
 * rounded whole number, and lineState maps a letter grade and a flag to GOOD, OKAY or BAD.
 */
package com.galteren.android.core.newdesign.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.util.EcConstants.ActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rules the lesson screen applies when it picks a mode, draws progress and shows a scored line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogScreenRulesTest {

    @Test
    public void thumbnailPlaysTheFirstIncompleteModeOfTheCourse() {
        // Availability per mode in watch, learn, speak order, with all three offered.
        boolean[] all = {true, true, true};
        // Watch at 40 is incomplete, so it is chosen first.
        assertEquals(ActivityType.DIALOG_WATCH,
                EcDialogDetailActivity.nextIncompleteMode(ActivityType.DIALOG_WATCH, all, 40, 0, 0));
        // Learn at 99 is not yet complete; only 100 counts as done.
        assertEquals(ActivityType.DIALOG_LEARN,
                EcDialogDetailActivity.nextIncompleteMode(ActivityType.DIALOG_WATCH, all, 100, 99, 0));
        assertEquals(ActivityType.DIALOG_SPEAK,
                EcDialogDetailActivity.nextIncompleteMode(ActivityType.DIALOG_WATCH, all, 100, 100, 0));
        // Modes the course leaves out are skipped.
        assertEquals(ActivityType.DIALOG_SPEAK, EcDialogDetailActivity.nextIncompleteMode(ActivityType.DIALOG_WATCH,
                new boolean[] {false, false, true}, 0, 0, 10));
        // All done: the mode asked for.
        assertEquals(ActivityType.DIALOG_WATCH,
                EcDialogDetailActivity.nextIncompleteMode(ActivityType.DIALOG_WATCH, all, 100, 100, 100));
    }

    @Test
    public void modeProgressIsAWholePercentageOfItsFraction() {
        // A null progress, or one with no fraction set, reads as 0.
        assertEquals(0, EcDialogDetailActivity.toPercentage(null));
        assertEquals(0, EcDialogDetailActivity.toPercentage(new EcActivityProgress()));
        EcActivityProgress progress = new EcActivityProgress();
        progress.setProgress(0.75);
        assertEquals(75, EcDialogDetailActivity.toPercentage(progress));
        progress.setProgress(2 / 3.0);
        // 2/3 is about 66.67, which rounds up to 67 instead of being cut to 66.
        assertEquals(67, EcDialogDetailActivity.toPercentage(progress));
        progress.setProgress(1.0);
        assertEquals(100, EcDialogDetailActivity.toPercentage(progress));
    }

    @Test
    public void aScoredLineIsGoodOkayOrBadByItsGradeAndWords() {
        // With the flag false, grades A+ and B are GOOD, B+ with the flag true is only OKAY, and
        // C+ and F are BAD whatever the flag.
        assertEquals("GOOD", EcDialogDetailActivity.lineState("A+", false));
        assertEquals("GOOD", EcDialogDetailActivity.lineState("B", false));
        assertEquals("OKAY", EcDialogDetailActivity.lineState("B+", true));
        assertEquals("BAD", EcDialogDetailActivity.lineState("C+", false));
        assertEquals("BAD", EcDialogDetailActivity.lineState("F", true));
    }
}
