package com.galteren.android.core.newdesign.events;

/**
 * Asks the host to share the dialog on Facebook (logging in first when needed).
 */
public class EcFacebookShareEvent extends EcBaseEvent {
    /**
     * Carries no data; the event type alone asks for the share.
     */
    public EcFacebookShareEvent() {
    }
}
