/*
 * Carries the dialog, line and optional word to play slowly, the line's index, and whether the
 * request came from the keyboard; all are fixed at construction.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

/**
 * Play the line slowly; word is null when asked from the player.
 */
public class EcSlowSpeakClickedEvent extends EcBaseEvent {
    private EcDialog ecDialog;
    private EcLine ecLine;
    private EcWord ecWord;
    private int lineIndex;
    /**
     * The source is read from this flag rather than inferred from whether ecWord is null.
     */
    private boolean fromKeyboard;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public EcSlowSpeakClickedEvent(EcDialog ecDialog, EcLine ecLine, EcWord ecWord, int lineIndex, boolean fromKeyboard) {
        this.ecDialog = ecDialog;
        this.ecLine = ecLine;
        this.ecWord = ecWord;
        this.lineIndex = lineIndex;
        this.fromKeyboard = fromKeyboard;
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

    public boolean isFromKeyboard() {
        return fromKeyboard;
    }
}
