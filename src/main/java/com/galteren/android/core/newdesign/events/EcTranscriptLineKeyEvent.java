package com.galteren.android.core.newdesign.events;

/**
 * A key press for the line on page lineIndex.
 */
public class EcTranscriptLineKeyEvent extends EcBaseEvent {
    private int keyCode;
    private int lineIndex;

    /**
     * keyCode comes first and lineIndex second. Both are ints, so swapped arguments still compile.
     */
    public EcTranscriptLineKeyEvent(int keyCode, int lineIndex) {
        this.keyCode = keyCode;
        this.lineIndex = lineIndex;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
