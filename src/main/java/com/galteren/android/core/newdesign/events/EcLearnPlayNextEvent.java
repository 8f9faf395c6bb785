package com.galteren.android.core.newdesign.events;

/**
 * Answer to EcLearnComputePlayNext: play the next line (true) or replay this one.
 */
public class EcLearnPlayNextEvent extends EcBaseEvent {
    private boolean playNextLine;

    /**
     * false means the current line is replayed.
     */
    public EcLearnPlayNextEvent(boolean playNextLine) {
        this.playNextLine = playNextLine;
    }

    public boolean isPlayNextLine() {
        return playNextLine;
    }
}
