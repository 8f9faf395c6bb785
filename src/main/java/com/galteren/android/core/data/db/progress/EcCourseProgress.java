package com.galteren.android.core.data.db.progress;

import de.greenrobot.dao.DaoException;
import java.io.Serializable;
import java.util.Date;

/**
 * Progress of one course for one account; at most one row per course and account.
 */
public class EcCourseProgress implements Serializable {

    /**
     * Fixes the serialized form's version; change it only when older serialized progress data
     * should stop being readable.
     */
    private static final long serialVersionUID = 9732958364868638L;

    private Long courseProgressId;
    /**
     * courseId, accountId, progress and progressStatus are primitives. They can never be null and
     * default to 0 on a new entity. Only hash and sessionTimeKey may be null.
     */
    private long courseId;
    private long accountId;
    private double progress;
    private int progressStatus;
    private Long hash;
    private Date sessionTimeKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcCourseProgressDao myDao;

    public EcCourseProgress() {
    }

    public EcCourseProgress(Long courseProgressId) {
        this.courseProgressId = courseProgressId;
    }

    public EcCourseProgress(Long courseProgressId, long courseId, long accountId, double progress, int progressStatus, Long hash, Date sessionTimeKey) {
        this.courseProgressId = courseProgressId;
        this.courseId = courseId;
        this.accountId = accountId;
        this.progress = progress;
        this.progressStatus = progressStatus;
        this.hash = hash;
        this.sessionTimeKey = sessionTimeKey;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The session and DAO fields are transient, so a deserialized copy arrives detached and
        // needs this call before delete, update or refresh. Passing null detaches the entity, and
        // those three methods then throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcCourseProgressDao() : null;
    }

    public Long getCourseProgressId() {
        return courseProgressId;
    }

    public void setCourseProgressId(Long courseProgressId) {
        this.courseProgressId = courseProgressId;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    public Long getHash() {
        return hash;
    }

    public void setHash(Long hash) {
        this.hash = hash;
    }

    public Date getSessionTimeKey() {
        return sessionTimeKey;
    }

    public void setSessionTimeKey(Date sessionTimeKey) {
        this.sessionTimeKey = sessionTimeKey;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // An entity without a DAO, for example one built with a constructor that was never given a
        // session, fails with a DaoException here instead of a NullPointerException.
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
