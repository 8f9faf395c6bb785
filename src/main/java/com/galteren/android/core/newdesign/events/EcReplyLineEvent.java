package com.galteren.android.core.newdesign.events;

/**
 * Replay the line with the video (slow speak had no audio of its own).
 */
public class EcReplyLineEvent extends EcBaseEvent {
    private int currentLineIndex;
    private boolean fromKeyboardSlowSpeak;

    /**
     * fromKeyboardSlowSpeak is true when the keyboard's slow speak asked for the replay.
     */
    public EcReplyLineEvent(int currentLineIndex, boolean fromKeyboardSlowSpeak) {
        this.currentLineIndex = currentLineIndex;
        this.fromKeyboardSlowSpeak = fromKeyboardSlowSpeak;
    }

    public int getCurrentLineIndex() {
        return currentLineIndex;
    }

    public boolean isFromKeyboardSlowSpeak() {
        return fromKeyboardSlowSpeak;
    }
}
