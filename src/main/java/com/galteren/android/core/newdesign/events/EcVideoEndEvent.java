package com.galteren.android.core.newdesign.events;

/**
 * The video reached its end.
 */
public class EcVideoEndEvent extends EcBaseEvent {
    /**
     * No payload. The end position is not carried with the event.
     */
    public EcVideoEndEvent() {
    }
}
