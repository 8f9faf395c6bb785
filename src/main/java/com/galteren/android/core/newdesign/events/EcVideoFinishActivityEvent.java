/*
 * Event for finishing the video activity that carries one continue-button flag. The flag is false
 * unless it is given to the constructor or set later through the setter.
 */
package com.galteren.android.core.newdesign.events;

public class EcVideoFinishActivityEvent extends EcBaseEvent {
    private boolean continueBtnPressed = false;

    public EcVideoFinishActivityEvent(boolean continueBtnPressed) {
        this.continueBtnPressed = continueBtnPressed;
    }

    public EcVideoFinishActivityEvent() {}

    public boolean isContinueBtnPressed() {
        return continueBtnPressed;
    }

    public void setContinueBtnPressed(boolean continueBtnPressed) {
        this.continueBtnPressed = continueBtnPressed;
    }
}
