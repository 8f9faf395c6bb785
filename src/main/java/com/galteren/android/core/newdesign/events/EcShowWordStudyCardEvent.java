/*
 * Gathers what a word study card needs: the word, its EcSpokenWord, the mode, the dialog and line
 * ids, the line's position and whether to reopen the keyboard afterwards. Each value is fixed in
 * the constructor and read through a getter.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.util.EcConstants.ActivityType;

/**
 * Show the study card of a word.
 */
public class EcShowWordStudyCardEvent extends EcBaseEvent {
    private EcWord ecWord;
    private EcSpokenWord ecSpokenWord;
    private ActivityType activityType;
    /**
     * The ids are boxed Long, so they may hold null, while ecLineIndex is a plain int.
     */
    private Long ecDialogId;
    private Long ecLineId;
    private int ecLineIndex;
    /**
     * Only carried here; acting on it after the card closes is left to subscribers.
     */
    private boolean showKeyBoardAfter;

    public EcShowWordStudyCardEvent(EcWord ecWord, EcSpokenWord ecSpokenWord, ActivityType activityType, Long ecDialogId, Long ecLineId, int ecLineIndex, boolean showKeyBoardAfter) {
        this.ecWord = ecWord;
        this.ecSpokenWord = ecSpokenWord;
        this.activityType = activityType;
        this.ecDialogId = ecDialogId;
        this.ecLineId = ecLineId;
        this.ecLineIndex = ecLineIndex;
        this.showKeyBoardAfter = showKeyBoardAfter;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public EcSpokenWord getEcSpokenWord() {
        return ecSpokenWord;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public Long getEcDialogId() {
        return ecDialogId;
    }

    public Long getEcLineId() {
        return ecLineId;
    }

    public int getEcLineIndex() {
        return ecLineIndex;
    }

    public boolean getShowKeyBoardAfter() {
        return showKeyBoardAfter;
    }
}
