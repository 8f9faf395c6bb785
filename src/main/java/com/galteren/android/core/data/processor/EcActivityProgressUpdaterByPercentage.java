package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.util.EcConstants;

/**
 * Takes the progress as a fraction of the activity done (0 to 1). Stored progress only rises:
 * a lower value leaves it as it is. The status follows the kept value: 1 or more is COMPLETED,
 * above 0 STARTED, otherwise NOT_STARTED.
 */
public class EcActivityProgressUpdaterByPercentage extends EcActivityProgressUpdater {

    @Override
    public EcActivityProgress computeAndSetProgress(double progress) {
        // With no row or a NaN progress, nothing changes, not even the status.
        if (ecActivityProgress == null || Double.isNaN(progress)) {
            return ecActivityProgress;
        }
        Double current = ecActivityProgress.getProgress();
        // Only a higher value is stored, capped at 1. Over a stored 0.5, 1.4 is kept as 1.0 and
        // 0.3 is ignored.
        if (current == null || Double.compare(progress, current) > 0) {
            ecActivityProgress.setProgress(Math.min(progress, 1d));
        }
        // The stored value is read back so that the status follows it rather than the argument.
        double kept = ecActivityProgress.getProgress();
        if (Double.compare(kept, 1d) >= 0) {
            ecActivityProgress.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
        } else if (Double.compare(kept, 0d) > 0) {
            ecActivityProgress.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
        } else {
            ecActivityProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        }
        return ecActivityProgress;
    }
}
