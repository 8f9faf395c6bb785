package com.galteren.android.core.newdesign.events;

/**
 * A line transcript finished processing a key press.
 */
public class EcLineTranscriptFinishProcessEvent extends EcBaseEvent {
    private boolean finished;

    /**
     * The flag is passed on unchanged.
     */
    public EcLineTranscriptFinishProcessEvent(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
}
