/*
 * Bundles the dialog, line, featured word, the line's index and the allowed letters into one
 * event; all five are set once in the constructor and only read back through getters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

/**
 * Opens the learn keyboard for a featured word with the letters it may type.
 */
public class EcKeyboardShowEvent extends EcBaseEvent {
    private EcDialog ecDialog;
    private EcLine ecLine;
    private EcWord ecWord;
    private int lineIndex;
    /**
     * Kept as a single String exactly as the poster passed it; nothing here checks that it is
     * non-null or that it fits the word.
     */
    private String enabledLetters;

    public EcKeyboardShowEvent(EcDialog ecDialog, EcLine ecLine, EcWord ecWord, int lineIndex, String enabledLetters) {
        this.ecDialog = ecDialog;
        this.ecLine = ecLine;
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
        this.enabledLetters = enabledLetters;
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public String getEnabledLetters() {
        return enabledLetters;
    }
}
