/*
 * Carries a dialog and an activity type to the video player UI, along with the dialog load
 * timestamp and the course id; the single constructor sets all four. The per-line watch, learn and
 * spoken progress maps, keyed by EcLine, are attached later through setters. Each map stays null
 * until its setter runs, so readers must handle a null map. playOnLoad starts true and fromResume
 * false, and posters override them through their setters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.Map;

public class EcVideoPlayerUpdateUiEvent extends EcBaseEvent {
    private EcDialog ecDialog;
    private EcConstants.ActivityType activityType;
    private Map<EcLine, EcWatchedLine> watchProgressMap;
    private Map<EcLine, EcLearnedLine> learnProgressMap;
    private Map<EcLine, EcSpokenLine> spokenProgressMap;
    private boolean playOnLoad = true;
    private boolean fromResume = false;
    private long dialogLoadTimestamp;
    /**
     * Unlike EcDialogDetailUpdateUiEvent, the constructor assigns this field directly. The -1
     * initializer is always replaced by the courseId argument.
     */
    private long courseId = -1;

    public EcVideoPlayerUpdateUiEvent(EcDialog ecDialog, EcConstants.ActivityType activityType,
                                      long dialogLoadTimestamp, long courseId) {
        this.ecDialog = ecDialog;
        this.activityType = activityType;
        this.dialogLoadTimestamp = dialogLoadTimestamp;
        this.courseId = courseId;
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }

    public Map<EcLine, EcWatchedLine> getWatchProgressMap() {
        return watchProgressMap;
    }

    public Map<EcLine, EcLearnedLine> getLearnProgressMap() {
        return learnProgressMap;
    }

    public Map<EcLine, EcSpokenLine> getSpokenProgressMap() {
        return spokenProgressMap;
    }

    public void setWatchProgressMap(Map<EcLine, EcWatchedLine> watchProgressMap) {
        this.watchProgressMap = watchProgressMap;
    }

    public void setLearnProgressMap(Map<EcLine, EcLearnedLine> learnProgressMap) {
        this.learnProgressMap = learnProgressMap;
    }

    /**
     * Returns the same object as getLearnProgressMap, but typed with a wildcard value. Callers can
     * read entries through it but cannot put non-null values in.
     */
    public Map<EcLine, ?> getMap() {
        return this.learnProgressMap;
    }

    public void setSpokenProgressMap(Map<EcLine, EcSpokenLine> spokenProgressMap) {
        this.spokenProgressMap = spokenProgressMap;
    }

    public boolean isPlayOnLoad() {
        return playOnLoad;
    }

    public void setPlayOnLoad(boolean playOnLoad) {
        this.playOnLoad = playOnLoad;
    }

    public boolean isFromResume() {
        return fromResume;
    }

    public void setFromResume(boolean fromResume) {
        this.fromResume = fromResume;
    }

    public long getDialogLoadTimestamp() {
        return dialogLoadTimestamp;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }
}
