/*
 * Carries a loaded dialog to subscribers of the detail screen, along with whether loading is
 * complete, watch, learn and speak progress counts, a speak-completion flag, a resume flag and the
 * course id. Four constructors fill more and more of these fields. Any field a constructor skips
 * keeps its Java default of false or 0. fromResume is set only through its setter, never by a
 * constructor, so a poster that needs it must call setFromResume itself.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;

public class EcDialogDetailUpdateUiEvent extends EcBaseEvent {
    private EcDialog ecDialog;
    private boolean isCompletelyLoadedData;
    private int watchProgress;
    private int learnProgress;
    private int speakProgress;
    private boolean speakFeatureProgressCompleted;
    private boolean fromResume = false;
    /**
     * The -1 initializer never survives construction, because every constructor calls setCourseId
     * with its argument. Readers see -1 only when a caller passes it.
     */
    private long courseId = -1;

    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, long courseId) {
        this.ecDialog = ecDialog;
        setCourseId(courseId);
    }

    /**
     * With this constructor, all three progress counts stay 0 and speakFeatureProgressCompleted
     * stays false.
     */
    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, long courseId, boolean isCompletelyLoadedData) {
        this.ecDialog = ecDialog;
        this.isCompletelyLoadedData = isCompletelyLoadedData;
        setCourseId(courseId);
    }

    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, boolean isCompletelyLoadedData,
                                       int watchProgress, int learnProgress, int speakProgress, long courseId) {
        this.ecDialog = ecDialog;
        this.isCompletelyLoadedData = isCompletelyLoadedData;
        this.watchProgress = watchProgress;
        this.learnProgress = learnProgress;
        this.speakProgress = speakProgress;
        setCourseId(courseId);
    }

    /**
     * This is the only constructor that sets speakFeatureProgressCompleted. It routes the flag and
     * the course id through their setters, which do nothing but assign.
     */
    public EcDialogDetailUpdateUiEvent(EcDialog ecDialog, boolean isCompletelyLoadedData, int watchProgress, int learnProgress,
                                       int speakProgress, boolean speakFeatureProgressCompleted, long courseId) {
        this.ecDialog = ecDialog;
        this.isCompletelyLoadedData = isCompletelyLoadedData;
        this.watchProgress = watchProgress;
        this.learnProgress = learnProgress;
        this.speakProgress = speakProgress;
        this.setSpeakFeatureProgressCompleted(speakFeatureProgressCompleted);
        this.setCourseId(courseId);
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    public boolean isCompletelyLoadedData() {
        return isCompletelyLoadedData;
    }

    public int getWatchProgress() {
        return watchProgress;
    }

    public int getLearnProgress() {
        return learnProgress;
    }

    public int getSpeakProgress() {
        return speakProgress;
    }

    public boolean isSpeakFeatureProgressCompleted() {
        return speakFeatureProgressCompleted;
    }

    public void setSpeakFeatureProgressCompleted(boolean speakFeatureProgressCompleted) {
        this.speakFeatureProgressCompleted = speakFeatureProgressCompleted;
    }

    public boolean isFromResume() {
        return fromResume;
    }

    public void setFromResume(boolean fromResume) {
        this.fromResume = fromResume;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }
}
