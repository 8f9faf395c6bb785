package com.galteren.android.core.newdesign.events;

/**
 * Play the user's recording of a word (ms range in the line recording).
 */
public class EcWordStudyCardPlayRecorderWordEvent extends EcBaseEvent {
    private long startTime;
    private long endTime;

    /**
     * Both are ms offsets. For example, 1200 to 1850 plays 650 ms. Nothing checks that start comes
     * before end.
     */
    public EcWordStudyCardPlayRecorderWordEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
