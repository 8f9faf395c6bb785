/*
 * Mutable event that carries one continue-button flag for the tablet video player's button mode.
 * The no-argument constructor leaves the flag false, the same as passing false, and the setter can
 * change it later.
 */
package com.galteren.android.core.newdesign.events;

public class EcUpdateVideoButtonModeInVideoPlayerTabletEvent extends EcBaseEvent {
    private boolean continueBtnPressed = false;

    public EcUpdateVideoButtonModeInVideoPlayerTabletEvent(boolean continueBtnPressed) {
        this.continueBtnPressed = continueBtnPressed;
    }

    public EcUpdateVideoButtonModeInVideoPlayerTabletEvent() {}

    public boolean isContinueBtnPressed() {
        return continueBtnPressed;
    }

    public void setContinueBtnPressed(boolean continueBtnPressed) {
        this.continueBtnPressed = continueBtnPressed;
    }
}
