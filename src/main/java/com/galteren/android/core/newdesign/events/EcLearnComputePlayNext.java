package com.galteren.android.core.newdesign.events;

/**
 * Asks the line at lineIndex whether it is completed before playing on.
 */
public class EcLearnComputePlayNext extends EcBaseEvent {
    private int lineIndex;

    /**
     * The reply, EcLearnPlayNextEvent, carries no line index.
     */
    public EcLearnComputePlayNext(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
