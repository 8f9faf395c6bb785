package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Links a course unit to one of its activities at the activity's position (sequence) in the unit.
 * Entity mapped to table EC_COURSE_UNIT_ACTIVITY_MATCH.
 */
public class EcCourseUnitActivityMatch implements Serializable {

    /**
     * Part of the Serializable contract; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1443787673806840773L;

    /**
     * Primary key; null on a new entity until an insert writes the row id back.
     */
    private Long id;
    private Long courseUnitId;
    private Long activityId;
    /**
     * Orders matches within a unit, ascending. In SQLite a null sequence sorts before every
     * number.
     */
    private Integer sequence;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcCourseUnitActivityMatchDao myDao;

    /**
     * Cached target of the to-one relation; it is not part of equals or hashCode.
     */
    private EcActivity ecActivity;
    /** The activityId the cached ecActivity was loaded for; null means nothing is resolved yet. */
    private Long ecActivity__resolvedKey;

    public EcCourseUnitActivityMatch() {
    }

    public EcCourseUnitActivityMatch(Long id) {
        this.id = id;
    }

    public EcCourseUnitActivityMatch(Long id, Long courseUnitId, Long activityId, Integer sequence) {
        this.id = id;
        this.courseUnitId = courseUnitId;
        this.activityId = activityId;
        this.sequence = sequence;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcCourseUnitActivityMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCourseUnitId() {
        return courseUnitId;
    }

    public void setCourseUnitId(Long courseUnitId) {
        this.courseUnitId = courseUnitId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /** To-one relationship, resolved on first access. */
    public EcActivity getEcActivity() {
        // With a null activityId the resolved key is stored as null, so every call goes back to
        // the DAO.
        Long __key = this.activityId;
        // Reloads when activityId differs from the key last resolved, so changing activityId invalidates the cache.
        if (ecActivity__resolvedKey == null || !ecActivity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcActivityDao targetDao = daoSession.getEcActivityDao();
            // Null when no activity has this key. That null is cached under the key, so a missing
            // activity is not queried again until activityId changes.
            EcActivity ecActivityNew = targetDao.load(__key);
            synchronized (this) {
                ecActivity = ecActivityNew;
                ecActivity__resolvedKey = __key;
            }
        }
        return ecActivity;
    }

    public void setEcActivity(EcActivity ecActivity) {
        synchronized (this) {
            // An activity that has not been inserted has a null id, so passing it clears
            // activityId.
            this.ecActivity = ecActivity;
            // Keeps activityId in step with the related entity; passing null clears both.
            activityId = ecActivity == null ? null : ecActivity.getActivityId();
            ecActivity__resolvedKey = activityId;
        }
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

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcCourseUnitActivityMatch && o.getClass() == getClass()) {
                final EcCourseUnitActivityMatch that = (EcCourseUnitActivityMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.courseUnitId, that.courseUnitId)
                    .append(this.activityId, that.activityId)
                    .append(this.sequence, that.sequence)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * The hash changes whenever a column changes, so do not mutate an instance while it is a key
     * in a hash set or map.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.id)
            .append(this.courseUnitId)
            .append(this.activityId)
            .append(this.sequence)
            .toHashCode();
    }

}
