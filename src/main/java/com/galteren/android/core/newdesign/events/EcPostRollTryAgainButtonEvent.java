package com.galteren.android.core.newdesign.events;

/**
 * Try again was pressed on the post-roll.
 */
public class EcPostRollTryAgainButtonEvent extends EcBaseEvent {
    /**
     * Carries no data; the type alone reports the press.
     */
    public EcPostRollTryAgainButtonEvent() {
    }
}
