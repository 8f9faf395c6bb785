/*
 * Represents the result for one spoken dialog line within an activity's progress: the line id,
 * speech status and score, points and maximum points, a grade, a progress status and the id of the
 * owning activity progress. After a DaoSession is attached through __setDaoSession, the entity can
 * delete, update and refresh itself through its DAO and can lazily load its spoken words. A
 * detached instance throws DaoException for those calls. The two create methods fill a new or
 * existing instance, one from a JSON object with an optional speech result and the other from a
 * speech result alone. getPointsScore turns points into a ratio and falls back to the stored
 * score.
 */
package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;
import com.galteren.android.core.util.JsonUtil;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table EC_SPOKEN_LINE.
 */
public class EcSpokenLine implements Serializable {

    /**
     * Null until the row is inserted.
     */
    private Long spokenLineId;
    private long lineId;
    /**
     * status and score are copied from a SpeakResult's score; progressStatus holds a
     * ProgressStatus value that isCompleted, isStarted and isNotStarted read.
     */
    private Integer status;
    private Double score;
    private Integer points;
    /**
     * Neither create method sets this field; when it is null or 0, getPointsScore returns score
     * instead of a points ratio.
     */
    private Integer maxPoints;
    private String grade;
    private Integer progressStatus;
    private long activityProgressId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient EcSpokenLineDao myDao;

    /**
     * Cached result of getSpokenWords, where null means not loaded yet. Unlike the session fields
     * it is not transient, so it takes part in serialization.
     */
    private List<EcSpokenWord> spokenWords;

    private static final long serialVersionUID = -6826389848998308866L;

    public EcSpokenLine() {
    }

    public EcSpokenLine(Long spokenLineId) {
        this.spokenLineId = spokenLineId;
    }

    public EcSpokenLine(Long spokenLineId, long lineId, Integer status, Double score, Integer points, Integer maxPoints, String grade, Integer progressStatus, long activityProgressId) {
        this.spokenLineId = spokenLineId;
        this.lineId = lineId;
        this.status = status;
        this.score = score;
        this.points = points;
        this.maxPoints = maxPoints;
        this.grade = grade;
        this.progressStatus = progressStatus;
        this.activityProgressId = activityProgressId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, and delete, update, refresh and
        // loading spoken words then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcSpokenLineDao() : null;
    }

    public Long getSpokenLineId() {
        return spokenLineId;
    }

    public void setSpokenLineId(Long spokenLineId) {
        this.spokenLineId = spokenLineId;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Integer getMaxPoints() {
        return maxPoints;
    }

    public void setMaxPoints(Integer maxPoints) {
        this.maxPoints = maxPoints;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public Integer getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(Integer progressStatus) {
        this.progressStatus = progressStatus;
    }

    public long getActivityProgressId() {
        return activityProgressId;
    }

    public void setActivityProgressId(long activityProgressId) {
        this.activityProgressId = activityProgressId;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<EcSpokenWord> getSpokenWords() {
        // The query runs outside the lock, so concurrent first calls may each run it, but only the
        // first result is stored and every caller gets that same list.
        if (spokenWords == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcSpokenWordDao targetDao = daoSession.getEcSpokenWordDao();
            List<EcSpokenWord> spokenWordsNew = targetDao._queryEcSpokenLine_SpokenWords(spokenLineId);
            synchronized (this) {
                if (spokenWords == null) {
                    spokenWords = spokenWordsNew;
                }
            }
        }
        return spokenWords;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetSpokenWords() {
        // Takes the same monitor that getSpokenWords holds while storing its result; the next
        // getSpokenWords call then queries again.
        spokenWords = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // delete, update and refresh all share this guard, so each needs __setDaoSession to have
        // been called with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public static EcSpokenLine create(EcSpokenLine ecSpokenLine, JSONObject spokenLineJson, SpeakResult speakResult, long activityProgressId) throws JSONException {
        // A new instance starts as NOT_STARTED. A reused instance keeps its progressStatus, key
        // and maxPoints, and its other fields are overwritten.
        if (ecSpokenLine == null) {
            ecSpokenLine = new EcSpokenLine();
            ecSpokenLine.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        }
        // dialogLineID is required: getLong throws JSONException when it is absent, before any
        // field of a reused instance has changed.
        ecSpokenLine.setLineId(spokenLineJson.getLong("dialogLineID"));
        // With no speech result, status and score are set to null rather than kept from a reused
        // instance.
        ecSpokenLine.setStatus(speakResult != null ? speakResult.getSpeakResultScore().getStatus().getValue() : null);
        ecSpokenLine.setScore(speakResult != null ? speakResult.getSpeakResultScore().getLineScore() : null);
        // pointsScored and grade are optional in the JSON, and null is passed as the fallback for
        // each.
        ecSpokenLine.setPoints(JsonUtil.optInt(spokenLineJson, "pointsScored", null));
        ecSpokenLine.setGrade(JsonUtil.optString(spokenLineJson, "grade", null));
        ecSpokenLine.setActivityProgressId(activityProgressId);
        return ecSpokenLine;
    }

    /**
     * speakResult must be non-null here because its request and score are dereferenced directly.
     * The line id comes from the request rather than from JSON, and points come from the speech
     * score.
     */
    public static EcSpokenLine create(EcSpokenLine ecSpokenLine, SpeakResult speakResult, String grade, long activityProgressId) {
        if (ecSpokenLine == null) {
            ecSpokenLine = new EcSpokenLine();
            ecSpokenLine.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        }
        ecSpokenLine.setLineId(speakResult.getSpeakResultRequest().getDialogLineId().intValue());
        ecSpokenLine.setStatus(speakResult.getSpeakResultScore().getStatus().getValue());
        ecSpokenLine.setScore(speakResult.getSpeakResultScore().getLineScore());
        ecSpokenLine.setPoints(speakResult.getSpeakResultScore().getLinePoints());
        ecSpokenLine.setGrade(grade);
        ecSpokenLine.setActivityProgressId(activityProgressId);
        return ecSpokenLine;
    }

    public boolean isCompleted() {
        // A null progressStatus counts as neither completed nor started.
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
    }

    public boolean isStarted() {
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.STARTED.getValue();
    }

    public boolean isNotStarted() {
        // Null counts as not started, which matches the NOT_STARTED value that both create methods
        // give new instances.
        return progressStatus == null || progressStatus == EcConstants.ProgressStatus.NOT_STARTED.getValue();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else {
                if (obj instanceof EcSpokenLine) {
                    if (obj.getClass() == this.getClass()) {
                        EcSpokenLine other = (EcSpokenLine) obj;
                        // maxPoints and the session fields are not compared, so lines that differ
                        // only in maxPoints are equal; hashCode leaves out the same fields.
                        result = new EqualsBuilder().append(this.spokenLineId, other.spokenLineId).append(this.lineId, other.lineId).append(this.status, other.status).append(this.score, other.score).append(this.points, other.points).append(this.grade, other.grade).append(this.progressStatus, other.progressStatus).append(this.activityProgressId, other.activityProgressId).isEquals();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.spokenLineId).append(this.lineId).append(this.status).append(this.score).append(this.points).append(this.grade).append(this.progressStatus).append(this.activityProgressId).toHashCode();
    }

    public double getPointsScore() {
        // For example, points 7 with maxPoints 10 gives 0.7. When maxPoints is null or 0, or
        // points is null, the stored score is returned instead, which avoids dividing by zero.
        return getMaxPoints() != null && getMaxPoints() != 0 && getPoints() != null ? (double) getPoints() / getMaxPoints() : getScore();
    }
}
