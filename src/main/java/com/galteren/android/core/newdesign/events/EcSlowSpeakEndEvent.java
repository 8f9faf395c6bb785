package com.galteren.android.core.newdesign.events;

/**
 * Slow speak of a line ended.
 */
public class EcSlowSpeakEndEvent extends EcBaseEvent {
    private int lineIndex;

    /**
     * lineIndex is stored as given; nothing here checks it against the number of lines.
     */
    public EcSlowSpeakEndEvent(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
