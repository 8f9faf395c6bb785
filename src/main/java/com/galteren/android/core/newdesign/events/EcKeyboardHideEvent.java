package com.galteren.android.core.newdesign.events;

/**
 * The learn keyboard is hidden.
 */
public class EcKeyboardHideEvent extends EcBaseEvent {
    /**
     * Carries no data; the type alone reports the hide.
     */
    public EcKeyboardHideEvent() {
    }
}
