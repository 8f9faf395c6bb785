/*
 * Asks the status display to show a checked word, its state and its line index. The constructor
 * order here is word, state, line, unlike the animation-end event's word, line, state.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * Show the checked word and its state.
 */
public class EcVideoStatusUpdateEvent extends EcBaseEvent {
    private EcWord ecWord;
    private int wordState;
    private int lineIndex;

    public EcVideoStatusUpdateEvent(EcWord ecWord, int wordState, int lineIndex) {
        this.ecWord = ecWord;
        this.wordState = wordState;
        this.lineIndex = lineIndex;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public int getWordState() {
        return wordState;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
