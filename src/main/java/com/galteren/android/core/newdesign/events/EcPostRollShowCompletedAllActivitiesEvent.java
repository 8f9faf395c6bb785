package com.galteren.android.core.newdesign.events;

/**
 * Show the post-roll for all modes completed.
 */
public class EcPostRollShowCompletedAllActivitiesEvent extends EcBaseEvent {
    /**
     * Carries no data; the type alone asks for this post-roll.
     */
    public EcPostRollShowCompletedAllActivitiesEvent() {
    }
}
