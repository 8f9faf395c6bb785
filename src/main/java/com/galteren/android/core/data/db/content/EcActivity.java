package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * An activity (watch, learn, speak, ... see EcConstants.ActivityType) of a dialog or course unit.
 * Entity mapped to table EC_ACTIVITY.
 */
public class EcActivity implements Serializable {

    /**
     * Only the column fields are serialized; the session fields and the transient session leave a
     * deserialized copy detached.
     */
    private static final long serialVersionUID = 4599846253132835510L;

    private Long activityId;
    /**
     * Both columns are nullable; a null typeId matches no ActivityType.
     */
    private Integer typeId;
    private Integer points;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcActivityDao myDao;

    /**
     * Null means not loaded yet; resetActivityChildMatches returns it to this state.
     */
    private List<EcActivityChildMatch> activityChildMatches;

    public EcActivity() {
    }

    public EcActivity(Long activityId) {
        this.activityId = activityId;
    }

    public EcActivity(Long activityId, Integer typeId, Integer points) {
        this.activityId = activityId;
        this.typeId = typeId;
        this.points = points;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcActivityDao() : null;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcActivityChildMatch> getActivityChildMatches() {
        if (activityChildMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcActivityChildMatchDao targetDao = daoSession.getEcActivityChildMatchDao();
            // The query runs outside the lock, so two threads may both query; only the first result is kept.
            List<EcActivityChildMatch> activityChildMatchesNew = targetDao._queryEcActivity_ActivityChildMatches(activityId);
            synchronized (this) {
                if(activityChildMatches == null) {
                    activityChildMatches = activityChildMatchesNew;
                }
            }
        }
        return activityChildMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetActivityChildMatches() {
        // Synchronized so a reset cannot interleave with the null check and store in
        // getActivityChildMatches.
        activityChildMatches = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here

    public boolean isDialogWatch() {
        // Compares typeId with the ActivityType value, so it is false when typeId is null.
        return isType(ActivityType.DIALOG_WATCH);
    }

    public boolean isDialogLearn() {
        return isType(ActivityType.DIALOG_LEARN);
    }

    public boolean isDialogSpeak() {
        return isType(ActivityType.DIALOG_SPEAK);
    }

    private boolean isType(ActivityType activityType) {
        // An activity without a type is of no type.
        return typeId != null && typeId.intValue() == activityType.getValue();
    }

    /**
     * Returns the match that links the given child activity to this activity, or null when the
     * child is not linked yet.
     */
    public EcActivityChildMatch getActivityChildMatchFor(EcActivity childActivity) {
        // Loads the child matches first, so this throws when the entity is detached.
        EcActivityChildMatch match = null;
        for (EcActivityChildMatch childMatch : getActivityChildMatches()) {
            // childActivity is dereferenced for each match with a child id, so it must not be null
            // then; an unsaved child with a null id never matches, and the first matching row wins
            // when several link the same child.
            if (childMatch.getActivityChildId() != null && childMatch.getActivityChildId().equals(childActivity.getActivityId())) {
                match = childMatch;
                break;
            }
        }
        return match;
    }
    // KEEP METHODS END

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcActivity && o.getClass() == getClass()) {
                final EcActivity that = (EcActivity) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.activityId, that.activityId)
                    .append(this.typeId, that.typeId)
                    .append(this.points, that.points)
                    .isEquals();
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.activityId)
            .append(this.typeId)
            .append(this.points)
            .toHashCode();
    }

}
