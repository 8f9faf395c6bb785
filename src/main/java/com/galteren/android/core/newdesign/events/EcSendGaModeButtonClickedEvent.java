/*
 * Carries the ActivityType of the pressed mode button, set once and read through getActivityType.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants.ActivityType;

/**
 * A mode button was pressed (for analytics).
 */
public class EcSendGaModeButtonClickedEvent extends EcBaseEvent {
    /**
     * Stored as passed; null is not rejected.
     */
    private ActivityType activityType;

    public EcSendGaModeButtonClickedEvent(ActivityType activityType) {
        this.activityType = activityType;
    }

    public ActivityType getActivityType() {
        return activityType;
    }
}
