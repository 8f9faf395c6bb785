package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

import de.greenrobot.dao.DaoException;

/**
 * Derives a dialog's status from its progress and its watch, learn and speak activities:
 * COMPLETED when the progress reaches 1 or all three activities are completed, STARTED when
 * there is any progress or any activity is started, NOT_STARTED otherwise.
 */
public class EcDialogProgressStatusStrategy {

    private EcDialogProgress ecDialogProgress;

    public EcDialogProgressStatusStrategy(EcDialogProgress ecDialogProgress) {
        this.ecDialogProgress = ecDialogProgress;
    }

    /**
     * Sets the status on the given row and returns that same row without storing it. A null row
     * gives null.
     */
    public EcDialogProgress computeProgressStatus() {
        if (ecDialogProgress == null) {
            return null;
        }
        // A missing progress counts as 0, so only the activities can then make the dialog started.
        double progress = ecDialogProgress.getProgress() != null ? ecDialogProgress.getProgress() : 0d;

        EcActivityProgress watch = null;
        EcActivityProgress learn = null;
        EcActivityProgress speak = null;
        // All three are read in one try. If an earlier getter throws, the later ones stay null
        // too.
        try {
            watch = ecDialogProgress.getWatchActivityProgress();
            learn = ecDialogProgress.getLearnActivityProgress();
            speak = ecDialogProgress.getSpeakActivityProgress();
        } catch (DaoException e) {
            // A row not yet stored has no activities to look at; its progress decides alone.
        }

        EcConstants.ProgressStatus status;
        // Any progress of 1 or more counts as completed. A missing activity is never completed, so
        // the activity route needs all three to exist.
        if (Double.compare(progress, 1d) >= 0 || (isCompleted(watch) && isCompleted(learn) && isCompleted(speak))) {
            status = EcConstants.ProgressStatus.COMPLETED;
        } else if (Double.compare(progress, 0d) > 0 || isStarted(watch) || isStarted(learn) || isStarted(speak)) {
            status = EcConstants.ProgressStatus.STARTED;
        } else {
            status = EcConstants.ProgressStatus.NOT_STARTED;
        }
        ecDialogProgress.setProgressStatus(status.getValue());
        return ecDialogProgress;
    }

    private static boolean isCompleted(EcActivityProgress ecActivityProgress) {
        return ecActivityProgress != null && ecActivityProgress.isCompleted();
    }

    /**
     * A completed activity, or one with progress above 0, also counts as started.
     */
    private static boolean isStarted(EcActivityProgress ecActivityProgress) {
        return ecActivityProgress != null && (ecActivityProgress.isStarted() || ecActivityProgress.isCompleted()
                || (ecActivityProgress.getProgress() != null && ecActivityProgress.getProgress() > 0d));
    }
}
