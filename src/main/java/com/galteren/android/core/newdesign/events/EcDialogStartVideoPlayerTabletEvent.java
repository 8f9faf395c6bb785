/*
 * Carries the mode to open and a logic-based flag, both set in the constructor, never changed
 * afterwards, and read through getters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants.ActivityType;

/**
 * Asks the host to open the tablet player in the given mode.
 */
public class EcDialogStartVideoPlayerTabletEvent extends EcBaseEvent {
    private ActivityType activityType;
    /**
     * This class only stores and returns the flag; its effect is up to whoever reads the event.
     */
    private boolean useLogicBasedActivity;

    public EcDialogStartVideoPlayerTabletEvent(ActivityType activityType, boolean useLogicBasedActivity) {
        this.activityType = activityType;
        this.useLogicBasedActivity = useLogicBasedActivity;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public boolean isUseLogicBasedActivity() {
        return useLogicBasedActivity;
    }
}
