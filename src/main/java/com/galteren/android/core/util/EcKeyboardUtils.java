package com.galteren.android.core.util;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Locale;

/**
 * Helpers for the learn-mode keyboard (xml/qwerty): letter keys carry their upper-case character
 * code, Done is 10 and Delete is Keyboard.KEYCODE_DELETE.
 */
public class EcKeyboardUtils {
    /** Key code of the Done key in xml/qwerty. */
    public static final int KEYCODE_DONE = 10;

    /** The (upper-case) letter a key types. */
    public static char getKeyLetter(int keyCode) {
        // Locale.US keeps 'i' mapping to 'I' under any device locale; e.g. 97 ('a') gives 'A'.
        return String.valueOf((char) keyCode).toUpperCase(Locale.US).charAt(0);
    }

    /** Keys that type no letter: Done, Delete and the other negative Keyboard codes. */
    public static boolean isFunctionKey(int keyCode) {
        return keyCode == KEYCODE_DONE || keyCode == Keyboard.KEYCODE_DELETE || keyCode < 0;
    }

    /**
     * Sends a key press to a text box as if typed.
     *
     * @param box      the focused box
     * @param keyCode  an Android KeyEvent code when isCharacter is 0 (e.g. KEYCODE_DEL), else the
     *                 character code of a keyboard key
     * @param isCharacter 1 to type the character keyCode, 0 to press the key keyCode
     */
    public static void simulateKeyPress(TextView box, int keyCode, int isCharacter) {
        if (box == null) {
            return;
        }
        if (isCharacter == 0) {
            long now = SystemClock.uptimeMillis();
            // A down event and an up event, so the box sees one full press.
            box.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
            box.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
            return;
        }
        CharSequence text = box.getText();
        String typed = String.valueOf((char) keyCode);
        if (text instanceof Editable) {
            Editable editable = (Editable) text;
            // Start and end are ordered because the selection may run backwards; -1 (no selection)
            // becomes 0.
            int start = Math.max(0, Math.min(Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable)));
            int end = Math.max(0, Math.max(Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable)));
            // Replacing the range overwrites selected text, or inserts at the cursor when the
            // range is empty.
            editable.replace(start, end, typed);
        } else {
            // Text that is not Editable can only grow at its end.
            box.append(typed);
        }
    }
}
