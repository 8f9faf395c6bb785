package com.galteren.android.core.newdesign.events;

/**
 * Start recording the current line.
 */
public class EcStartSpeakRecordingEvent extends EcBaseEvent {
    /**
     * No payload. The receiver decides which line is the current one.
     */
    public EcStartSpeakRecordingEvent() {
    }
}
