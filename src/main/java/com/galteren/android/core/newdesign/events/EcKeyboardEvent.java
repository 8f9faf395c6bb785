package com.galteren.android.core.newdesign.events;

/**
 * A key pressed on the learn keyboard (Keyboard primary code).
 */
public class EcKeyboardEvent extends EcBaseEvent {
    private int keyCode;

    /**
     * The raw Keyboard code, which is negative for special keys such as KEYCODE_DELETE.
     */
    public EcKeyboardEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
