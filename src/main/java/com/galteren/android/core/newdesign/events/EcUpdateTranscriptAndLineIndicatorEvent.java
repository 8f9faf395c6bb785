/*
 * Pairs a dialog with the activity mode to rebuild for. Both are stored as given, nulls included,
 * and are exposed unchanged through getters with no setters, so each rebuild request stays fixed
 * once built.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.util.EcConstants.ActivityType;

/**
 * Rebuild transcript and line indicator for a dialog and mode.
 */
public class EcUpdateTranscriptAndLineIndicatorEvent extends EcBaseEvent {
    private EcDialog ecDialog;
    private ActivityType activityType;

    public EcUpdateTranscriptAndLineIndicatorEvent(EcDialog ecDialog, ActivityType activityType) {
        this.ecDialog = ecDialog;
        this.activityType = activityType;
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    public ActivityType getActivityType() {
        return activityType;
    }
}
