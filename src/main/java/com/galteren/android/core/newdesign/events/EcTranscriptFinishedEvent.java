package com.galteren.android.core.newdesign.events;

/**
 * A line transcript finished rendering.
 */
public class EcTranscriptFinishedEvent extends EcBaseEvent {
    /**
     * No payload. Subscribers react to the event type alone.
     */
    public EcTranscriptFinishedEvent() {
    }
}
