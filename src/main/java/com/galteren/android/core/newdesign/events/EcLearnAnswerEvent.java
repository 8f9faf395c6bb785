/*
 * Carries one checked answer: where it was typed (line index, line, word), what was typed, what
 * was expected, and the resulting state code, all fixed at construction and exposed only through
 * getters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;

/**
 * A typed answer was checked; wordState is a LearnedWordState value.
 */
public class EcLearnAnswerEvent extends EcBaseEvent {
    private int lineIndex;
    private EcLine ecLine;
    private EcWord ecWord;
    private String currentAnswer;
    private String correctAnswer;
    /**
     * A plain int, so nothing here limits it to LearnedWordState values; subscribers compare it
     * against those constants.
     */
    private int wordState;

    /**
     * Answer strings are stored as given, with no trimming or case change.
     */
    public EcLearnAnswerEvent(int lineIndex, EcLine ecLine, EcWord ecWord, String currentAnswer, String correctAnswer, int wordState) {
        this.lineIndex = lineIndex;
        this.ecLine = ecLine;
        this.ecWord = ecWord;
        this.currentAnswer = currentAnswer;
        this.correctAnswer = correctAnswer;
        this.wordState = wordState;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public String getCurrentAnswer() {
        return currentAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public int getWordState() {
        return wordState;
    }
}
