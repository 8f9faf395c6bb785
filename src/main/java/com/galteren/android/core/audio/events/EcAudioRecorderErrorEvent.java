/*
 * Holds the text of a recording or upload failure, fixed when the event is made.
 */
package com.galteren.android.core.audio.events;

/**
 * Recording or sending the recording failed.
 */
public class EcAudioRecorderErrorEvent {
    private final String message;

    public EcAudioRecorderErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
