package com.galteren.android.core.newdesign.events;

/**
 * Show the small compare button.
 */
public class EcVideoStatusShowSmallCompareButtonEvent extends EcBaseEvent {
    /**
     * No payload. The event type alone asks for the button.
     */
    public EcVideoStatusShowSmallCompareButtonEvent() {
    }
}
