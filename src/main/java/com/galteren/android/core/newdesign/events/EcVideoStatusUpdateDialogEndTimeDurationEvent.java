/*
 * Wraps the video duration as an int of milliseconds, which caps it at about 24.8 days.
 */
package com.galteren.android.core.newdesign.events;

/**
 * The video duration in ms.
 */
public class EcVideoStatusUpdateDialogEndTimeDurationEvent extends EcBaseEvent {
    private int duration;

    public EcVideoStatusUpdateDialogEndTimeDurationEvent(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
