/*
 * Asks to show one word's details for a line, optionally with a flag to bring the keyboard back
 * afterwards. All values are fixed at construction.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * Show the details of a word of a line.
 */
public class EcWordDetailShowEvent extends EcBaseEvent {
    private EcWord ecWord;
    private int lineIndex;
    /**
     * Stays false when the two-argument constructor is used.
     */
    private boolean showKeyboardAfter;

    public EcWordDetailShowEvent(EcWord ecWord, int lineIndex) {
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
    }

    public EcWordDetailShowEvent(EcWord ecWord, int lineIndex, boolean showKeyboardAfter) {
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
        this.showKeyboardAfter = showKeyboardAfter;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public boolean getShowKeyboardAfter() {
        return showKeyboardAfter;
    }
}
