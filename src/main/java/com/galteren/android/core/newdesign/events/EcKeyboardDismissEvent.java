package com.galteren.android.core.newdesign.events;

/**
 * Closes the learn keyboard and resets the boxes; the no-argument form names no line (-1).
 */
public class EcKeyboardDismissEvent extends EcBaseEvent {
    /**
     * -1 means no line; check it before using it as an index.
     */
    private int currentLineIndex = -1;

    public EcKeyboardDismissEvent() {
    }

    public EcKeyboardDismissEvent(int currentLineIndex) {
        this.currentLineIndex = currentLineIndex;
    }

    public int getCurrentLineIndex() {
        return currentLineIndex;
    }
}
