package com.galteren.android.core.newdesign.events;

/**
 * Re-render the line transcripts.
 */
public class EcTranscriptUpdateUiEvent extends EcBaseEvent {
    /**
     * No payload. Receivers re-render from state they already hold.
     */
    public EcTranscriptUpdateUiEvent() {
    }
}
