/*
 * Two flags set in the constructor and never changed: whether the line is completed and whether it
 * has a correct answer.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Learn progress of the line last played, for its indicator icon.
 */
public class EcLearnStatusUpdateEvent extends EcBaseEvent {
    private boolean lineCompleted;
    /**
     * Independent of lineCompleted, so any of the four combinations can be constructed.
     */
    private boolean lineHasCorrectAnswer;

    public EcLearnStatusUpdateEvent(boolean lineCompleted, boolean lineHasCorrectAnswer) {
        this.lineCompleted = lineCompleted;
        this.lineHasCorrectAnswer = lineHasCorrectAnswer;
    }

    public boolean isLineCompleted() {
        return lineCompleted;
    }

    public boolean isLineHasCorrectAnswer() {
        return lineHasCorrectAnswer;
    }
}
