package com.galteren.android.core.newdesign.events;

/**
 * Retry loading the video after a loading error.
 */
public class EcRetryVideoLoadingEvent extends EcBaseEvent {
    /**
     * Carries no data; the type alone asks for the retry.
     */
    public EcRetryVideoLoadingEvent() {
    }
}
