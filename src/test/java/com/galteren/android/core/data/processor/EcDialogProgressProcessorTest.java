/*
 * Builds dialog progress rows in EcProgressDb and checks how EcDialogProgressProcessor and
 * EcDialogProgressStatusStrategy turn activity progress into a dialog's progress and status. The
 * link helper writes an activity progress and its match to a dialog progress, then clears the
 * dialog's cached matches so the next getter sees the new link. The test adds activities step by
 * step and recomputes between steps. It also reads the stored row back to check what was saved.
 */
package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.EcConstants.ProgressStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcDialogProgressProcessorTest {

    private EcProgressDb db;

    @Before
    public void setUp() throws Exception {
        ProgressRulesTest.openDatabases(EcProgressDb.class);
        db = EcProgressDb.getInstance();
        db.init(RuntimeEnvironment.getApplication());
    }

    /**
     * getProgressStatus returns a boxed value, and the int return type unboxes it for
     * assertEquals.
     */
    private static int status(EcDialogProgress p) {
        return p.getProgressStatus();
    }

    /**
     * Every activity progress belongs to account 7 and takes its points from its type. The upsert
     * returns the stored entity, which the match then points at.
     */
    private EcActivityProgress link(EcDialogProgress dialogProgress, long activityId, ActivityType type, double progress, ProgressStatus status) {
        EcActivityProgress a = db.upsertActivityProgress(new EcActivityProgress(null, activityId, type.getValue(), 7,
                type.getPoints(), progress, status.getValue()));
        EcDialogActivityProgressMatch match = new EcDialogActivityProgressMatch();
        match.setDialogProgressId(dialogProgress.getDialogProgressId());
        match.setEcActivityProgress(a);
        db.upsertDialogActivityProgressMatch(match);
        // Without this reset, the dialog's cached list of matches would miss the new one and the
        // activity getters would not see it.
        dialogProgress.resetDialogActivityProgressMatches();
        return a;
    }

    /** A dialog's progress is the mean of watch, learn and speak (a missing one counts 0) and is stored with its status. */
    @Test
    public void dialogProgressIsTheMeanOfItsActivities() throws Exception {
        EcDialogProgress p = EcProgressDaoHelper.createEcDialogProgress(db, 100, 7);
        link(p, 501, ActivityType.DIALOG_WATCH, 1d, ProgressStatus.COMPLETED);
        link(p, 502, ActivityType.DIALOG_LEARN, 0.5d, ProgressStatus.STARTED);
        EcDialogProgressProcessor processor = new EcDialogProgressProcessor(RuntimeEnvironment.getApplication(),
                EcProgressManager.getInstance());

        // Watch is 1, learn is 0.5 and speak is missing, so it counts as 0: (1 + 0.5 + 0) / 3 =
        // 0.5, and the status is STARTED.
        p = processor.computeDialogProgress(p, null, false, true);
        assertEquals(0.5d, p.getProgress(), 1e-9);
        assertEquals(ProgressStatus.STARTED.getValue(), status(p));
        assertNull(p.getSpeakActivityProgress());

        // Adds speak at 1 and, below, raises learn to 1, so the mean becomes (1 + 1 + 1) / 3 = 1.
        EcActivityProgress speak = link(p, 503, ActivityType.DIALOG_SPEAK, 1d, ProgressStatus.COMPLETED);
        EcActivityProgress learn = p.getLearnActivityProgress();
        learn.setProgress(1d);
        // Saves the raised learn value before recomputing.
        db.upsertActivityProgress(learn);
        p = processor.computeDialogProgress(p, null, false, true);
        assertEquals(1d, p.getProgress(), 1e-9);
        assertEquals(ProgressStatus.COMPLETED.getValue(), status(p));
        // Reloading the row shows that the processor stored both the status and the new speak
        // link.
        EcDialogProgress stored = db.loadDialogProgress(100, 7);
        assertEquals(ProgressStatus.COMPLETED.getValue(), status(stored));
        assertEquals(speak.getActivityProgressId(), stored.getSpeakActivityProgress().getActivityProgressId());

        // All three activities completed makes the dialog completed even before its progress is recomputed.
        EcDialogProgress other = EcProgressDaoHelper.createEcDialogProgress(db, 101, 7);
        for (ActivityType t : EcConstants.ActivityType.getDialogActivityTypes()) {
            // Activity ids are 600 plus the type value, one for each dialog activity type, and
            // every one is at 1 and COMPLETED.
            link(other, 600 + t.getValue(), t, 1d, ProgressStatus.COMPLETED);
        }
        // The strategy sees only the links here, because other's own progress is never computed.
        assertEquals(ProgressStatus.COMPLETED.getValue(), status(new EcDialogProgressStatusStrategy(other).computeProgressStatus()));
    }
}
