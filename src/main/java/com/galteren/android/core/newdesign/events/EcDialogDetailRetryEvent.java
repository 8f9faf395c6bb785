package com.galteren.android.core.newdesign.events;

/**
 * Posted by the retry button of the mode buttons when loading the dialog failed; the host reloads.
 */
public class EcDialogDetailRetryEvent extends EcBaseEvent {
    /**
     * Carries no data; the event type alone asks for the reload.
     */
    public EcDialogDetailRetryEvent() {
    }
}
