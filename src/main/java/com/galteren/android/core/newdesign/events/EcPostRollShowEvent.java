/*
 * A data-free signal; subscribers react to its type alone.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Show the post-roll.
 */
public class EcPostRollShowEvent extends EcBaseEvent {
    public EcPostRollShowEvent() {
    }
}
