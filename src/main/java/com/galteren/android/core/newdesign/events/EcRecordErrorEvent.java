/*
 * Signals a scoring failure with an optional message.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Scoring a recording failed.
 */
public class EcRecordErrorEvent extends EcBaseEvent {
    /**
     * Null when built with the no-argument constructor, so readers must expect that.
     */
    private String message;

    public EcRecordErrorEvent() {
    }

    public EcRecordErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
