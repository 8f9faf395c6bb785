package com.galteren.android.core.newdesign.events;

/**
 * Show the post-roll, now or after a delay.
 */
public class EcVideoPostRollTriggerEvent extends EcBaseEvent {
    private boolean delayTrigger;

    /**
     * true asks for the delayed showing and false for the immediate one.
     */
    public EcVideoPostRollTriggerEvent(boolean delayTrigger) {
        this.delayTrigger = delayTrigger;
    }

    public boolean isDelayTrigger() {
        return delayTrigger;
    }
}
