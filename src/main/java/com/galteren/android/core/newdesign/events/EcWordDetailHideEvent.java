/*
 * Carries what to do once word details close: which line, and whether to show the keyboard. The
 * no-argument form also leaves showKeyboard false.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Word details closed; the no-argument form names no line (-1).
 */
public class EcWordDetailHideEvent extends EcBaseEvent {
    private int lineIndex = -1;
    private boolean showKeyboard;

    public EcWordDetailHideEvent() {
    }

    public EcWordDetailHideEvent(int lineIndex, boolean showKeyboard) {
        this.lineIndex = lineIndex;
        this.showKeyboard = showKeyboard;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public boolean isShowKeyboard() {
        return showKeyboard;
    }
}
