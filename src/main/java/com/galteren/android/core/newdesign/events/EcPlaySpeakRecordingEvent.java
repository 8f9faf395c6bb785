package com.galteren.android.core.newdesign.events;

/**
 * Play the user's recording of the current line.
 */
public class EcPlaySpeakRecordingEvent extends EcBaseEvent {
    /**
     * Carries no data; the type alone asks for playback.
     */
    public EcPlaySpeakRecordingEvent() {
    }
}
