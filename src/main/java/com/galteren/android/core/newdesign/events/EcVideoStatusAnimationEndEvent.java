/*
 * Reports which word's answer label finished fading, on which line and in what word state. The int
 * state is passed through untouched, so its meaning comes from whoever builds the event.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The answer label finished fading.
 */
public class EcVideoStatusAnimationEndEvent extends EcBaseEvent {
    private EcWord ecWord;
    private int lineIndex;
    private int wordState;

    public EcVideoStatusAnimationEndEvent(EcWord ecWord, int lineIndex, int wordState) {
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
        this.wordState = wordState;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public int getWordState() {
        return wordState;
    }
}
