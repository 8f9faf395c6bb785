/*
 * Holds only the index of the line the transcript should move to, fixed at construction.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Move the transcript to a line.
 */
public class EcVideoPlayerUpdateTranscriptEvent extends EcBaseEvent {
    private int lineIndex;

    public EcVideoPlayerUpdateTranscriptEvent(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
