/*
 * Wraps one position reading as an int of milliseconds; each new reading needs a new event.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The current video position in ms.
 */
public class EcVideoStatusUpdateDialogStartTimeEvent extends EcBaseEvent {
    private int startTime;

    public EcVideoStatusUpdateDialogStartTimeEvent(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }
}
