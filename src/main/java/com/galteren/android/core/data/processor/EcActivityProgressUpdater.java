package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.db.progress.EcActivityProgress;

/**
 * Sets the progress and status of one activity progress; pick the row with
 * setEcActivityProgress, then call computeAndSetProgress.
 */
public abstract class EcActivityProgressUpdater {

    protected EcActivityProgress ecActivityProgress;

    /**
     * Returns this, so the row can be picked and updated in one chained call.
     */
    public EcActivityProgressUpdater setEcActivityProgress(EcActivityProgress ecActivityProgress) {
        this.ecActivityProgress = ecActivityProgress;
        return this;
    }

    public EcActivityProgress getEcActivityProgress() {
        return ecActivityProgress;
    }

    /**
     * Implementations update the row held here and return it; it is null until
     * setEcActivityProgress has been called.
     */
    public abstract EcActivityProgress computeAndSetProgress(double progress);
}
