package com.galteren.android.core.newdesign.events;

/**
 * The transcript language choice closed.
 */
public class EcVideoStatusHideCloseCaptionEvent extends EcBaseEvent {
    /**
     * No payload. The chosen language is not carried with the event.
     */
    public EcVideoStatusHideCloseCaptionEvent() {
    }
}
