package com.galteren.android.core.newdesign.events;

/**
 * Space the soft keyboard needs in the transcript.
 */
public class EcTranscriptMoveEvent extends EcBaseEvent {
    private int movementHeight;

    /**
     * movementHeight is stored as given. Zero or negative values are not rejected here.
     */
    public EcTranscriptMoveEvent(int movementHeight) {
        this.movementHeight = movementHeight;
    }

    public int getMovementHeight() {
        return movementHeight;
    }
}
