package com.galteren.android.core.newdesign.events;

/**
 * Whether a post-roll is showing (false once it is closed).
 */
public class EcPostRollResetFlagEvent extends EcBaseEvent {
    private boolean isPostRollShowing;

    /**
     * Carries the new state, not a change; false clears it.
     */
    public EcPostRollResetFlagEvent(boolean isPostRollShowing) {
        this.isPostRollShowing = isPostRollShowing;
    }

    public boolean getIsPostRollShowing() {
        return isPostRollShowing;
    }
}
