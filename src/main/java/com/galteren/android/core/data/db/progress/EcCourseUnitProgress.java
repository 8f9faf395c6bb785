package com.galteren.android.core.data.db.progress;

import de.greenrobot.dao.DaoException;
import java.io.Serializable;
import java.util.List;

/**
 * Progress of one unit of a course for one account.
 */
public class EcCourseUnitProgress implements Serializable {

    /**
     * Keep this value stable for serialized instances. After deserialization the transient session
     * is null, so the relation getter and the active methods throw until the entity is reattached.
     */
    private static final long serialVersionUID = 982311641541443981L;

    private Long courseUnitProgressId;
    private long courseId;
    private long unitId;
    private long accountId;
    /**
     * Nullable and stored as REAL. A null is written and read back as SQL NULL, unlike the
     * primitive fields, which default to 0.
     */
    private Double progress;
    private int progressStatus;
    /**
     * Cached result of the to-many query. Null means it has not been loaded yet.
     */
    private List<EcCourseUnitActivityProgressMatch> courseUnitActivityProgressMatches;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcCourseUnitProgressDao myDao;

    public EcCourseUnitProgress() {
    }

    public EcCourseUnitProgress(Long courseUnitProgressId) {
        this.courseUnitProgressId = courseUnitProgressId;
    }

    public EcCourseUnitProgress(Long courseUnitProgressId, long courseId, long unitId, long accountId, Double progress, int progressStatus) {
        this.courseUnitProgressId = courseUnitProgressId;
        this.courseId = courseId;
        this.unitId = unitId;
        this.accountId = accountId;
        this.progress = progress;
        this.progressStatus = progressStatus;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcCourseUnitProgressDao() : null;
    }

    public Long getCourseUnitProgressId() {
        return courseUnitProgressId;
    }

    public void setCourseUnitProgressId(Long courseUnitProgressId) {
        this.courseUnitProgressId = courseUnitProgressId;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public Double getProgress() {
        return progress;
    }

    public void setProgress(Double progress) {
        this.progress = progress;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcCourseUnitActivityProgressMatch> getCourseUnitActivityProgressMatches() {
        if (courseUnitActivityProgressMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcCourseUnitActivityProgressMatchDao targetDao = daoSession.getEcCourseUnitActivityProgressMatchDao();
            // courseUnitProgressId is unboxed here, so the entity needs an id first; a null id
            // throws NullPointerException. The query runs outside the lock.
            List<EcCourseUnitActivityProgressMatch> courseUnitActivityProgressMatchesNew = targetDao._queryEcCourseUnitProgress_CourseUnitActivityProgressMatches(courseUnitProgressId);
            synchronized (this) {
                // Checked again under the lock, so when two threads load at once the first stored
                // list wins and both callers share it.
                if(courseUnitActivityProgressMatches == null) {
                    courseUnitActivityProgressMatches = courseUnitActivityProgressMatchesNew;
                }
            }
        }
        return courseUnitActivityProgressMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCourseUnitActivityProgressMatches() {
        // Match rows inserted or deleted after the first load are seen only after this reset.
        courseUnitActivityProgressMatches = null;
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
