package com.galteren.android.core.newdesign.events;

/**
 * Move the layout by offset pixels (negative = up, 0 = back).
 */
public class EcTranscriptLayoutMoveEvent extends EcBaseEvent {
    private int offset;

    /**
     * Example: -120 moves the layout 120 pixels up, and 0 puts it back.
     */
    public EcTranscriptLayoutMoveEvent(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
