/*
 * Holds one row of the join table that ties a course unit progress row to an activity progress
 * row, and lazily loads the linked EcActivityProgress through the session its DAO sets.
 * EcCourseUnitActivityProgressMatchDao builds instances from cursor rows and calls __setDaoSession
 * when it attaches them. Until then, the relation getter and delete, update and refresh throw
 * DaoException. The cached activity progress is remembered together with the id it was loaded for.
 */
package com.galteren.android.core.data.db.progress;

import de.greenrobot.dao.DaoException;
import java.io.Serializable;

/**
 * Links a course unit progress row to the progress of one of its activities.
 */
public class EcCourseUnitActivityProgressMatch implements Serializable {

    private static final long serialVersionUID = 943456328916987843L;

    /**
     * Null until the row is inserted; the DAO then writes the generated row id back through
     * updateKeyAfterInsert.
     */
    private Long courseUnitActivityProgressMatchId;
    private long courseUnitProgressId;
    private long activityProgressId;

    private EcActivityProgress ecActivityProgress;
    /**
     * Id that the cached ecActivityProgress was loaded or set for; null means nothing has been
     * resolved yet, and the getter compares it with activityProgressId to spot a stale cache.
     */
    private Long ecActivityProgress__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcCourseUnitActivityProgressMatchDao myDao;

    public EcCourseUnitActivityProgressMatch() {
    }

    public EcCourseUnitActivityProgressMatch(Long courseUnitActivityProgressMatchId) {
        this.courseUnitActivityProgressMatchId = courseUnitActivityProgressMatchId;
    }

    public EcCourseUnitActivityProgressMatch(Long courseUnitActivityProgressMatchId, long courseUnitProgressId, long activityProgressId) {
        this.courseUnitActivityProgressMatchId = courseUnitActivityProgressMatchId;
        this.courseUnitProgressId = courseUnitProgressId;
        this.activityProgressId = activityProgressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which sends delete, update and refresh back to their
        // detached error.
        myDao = daoSession != null ? daoSession.getEcCourseUnitActivityProgressMatchDao() : null;
    }

    public Long getCourseUnitActivityProgressMatchId() {
        return courseUnitActivityProgressMatchId;
    }

    public void setCourseUnitActivityProgressMatchId(Long courseUnitActivityProgressMatchId) {
        this.courseUnitActivityProgressMatchId = courseUnitActivityProgressMatchId;
    }

    public long getCourseUnitProgressId() {
        return courseUnitProgressId;
    }

    public void setCourseUnitProgressId(long courseUnitProgressId) {
        this.courseUnitProgressId = courseUnitProgressId;
    }

    public long getActivityProgressId() {
        return activityProgressId;
    }

    /**
     * Leaves the cached relation in place; getEcActivityProgress notices the changed key on its
     * next call and reloads.
     */
    public void setActivityProgressId(long activityProgressId) {
        this.activityProgressId = activityProgressId;
    }

    /** To-one relationship, resolved on first access. */
    public EcActivityProgress getEcActivityProgress() {
        long __key = this.activityProgressId;
        // Example: with cached key 5 and activityProgressId changed to 7, the equals check fails
        // and row 7 is loaded; if the keys match, the cached object is returned without a query.
        if (ecActivityProgress__resolvedKey == null || !ecActivityProgress__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcActivityProgressDao targetDao = daoSession.getEcActivityProgressDao();
            // The load runs outside the lock; if no row has this id, null is cached under the key,
            // so later calls return null without querying again.
            EcActivityProgress ecActivityProgressNew = targetDao.load(__key);
            synchronized (this) {
                ecActivityProgress = ecActivityProgressNew;
            	ecActivityProgress__resolvedKey = __key;
            }
        }
        return ecActivityProgress;
    }

    public void setEcActivityProgress(EcActivityProgress ecActivityProgress) {
        // Null is refused because ACTIVITY_PROGRESS_ID is NOT NULL in the table and
        // activityProgressId is a primitive long.
        if (ecActivityProgress == null) {
            throw new DaoException("To-one property 'activityProgressId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ecActivityProgress = ecActivityProgress;
            // Copying the target's id and marking it resolved in one locked step keeps the getter
            // from reloading the object just set.
            activityProgressId = ecActivityProgress.getActivityProgressId();
            ecActivityProgress__resolvedKey = activityProgressId;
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

}
