/*
 * Holds one row linking a dialog progress id to an activity progress id, and lazily loads the
 * linked EcActivityProgress through the DaoSession it receives when its DAO attaches it. Before it
 * is attached, the relation getter and delete, update and refresh throw DaoException. The loaded
 * object is cached together with the id it came from, so the getter reloads only after
 * activityProgressId changes. Setting the object updates the id and the cache together.
 */
package com.galteren.android.core.data.db.progress;

import de.greenrobot.dao.DaoException;
import java.io.Serializable;

/**
 * Links a dialog progress row to one of its activity progress rows.
 */
public class EcDialogActivityProgressMatch implements Serializable {

    private static final long serialVersionUID = 41263676135369338L;

    /**
     * Null for a row not yet inserted; its DAO fills it with the generated row id afterwards.
     */
    private Long dialogActivityProgressMatchId;
    private long dialogProgressId;
    private long activityProgressId;

    private EcActivityProgress ecActivityProgress;
    /**
     * Records the activityProgressId that the cached ecActivityProgress belongs to; null means
     * nothing has been resolved yet.
     */
    private Long ecActivityProgress__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogActivityProgressMatchDao myDao;

    public EcDialogActivityProgressMatch() {
    }

    public EcDialogActivityProgressMatch(Long dialogActivityProgressMatchId) {
        this.dialogActivityProgressMatchId = dialogActivityProgressMatchId;
    }

    public EcDialogActivityProgressMatch(Long dialogActivityProgressMatchId, long dialogProgressId, long activityProgressId) {
        this.dialogActivityProgressMatchId = dialogActivityProgressMatchId;
        this.dialogProgressId = dialogProgressId;
        this.activityProgressId = activityProgressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and the active operations throw.
        myDao = daoSession != null ? daoSession.getEcDialogActivityProgressMatchDao() : null;
    }

    public Long getDialogActivityProgressMatchId() {
        return dialogActivityProgressMatchId;
    }

    public void setDialogActivityProgressMatchId(Long dialogActivityProgressMatchId) {
        this.dialogActivityProgressMatchId = dialogActivityProgressMatchId;
    }

    public long getDialogProgressId() {
        return dialogProgressId;
    }

    public void setDialogProgressId(long dialogProgressId) {
        this.dialogProgressId = dialogProgressId;
    }

    public long getActivityProgressId() {
        return activityProgressId;
    }

    public void setActivityProgressId(long activityProgressId) {
        // Does not touch the cached object; the getter compares keys and reloads on its next call.
        this.activityProgressId = activityProgressId;
    }

    /** To-one relationship, resolved on first access. */
    public EcActivityProgress getEcActivityProgress() {
        long __key = this.activityProgressId;
        // Example: cached key 3 and activityProgressId 3 return the cached object with no query;
        // after the id changes to 4, row 4 is loaded.
        if (ecActivityProgress__resolvedKey == null || !ecActivityProgress__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcActivityProgressDao targetDao = daoSession.getEcActivityProgressDao();
            // A missing row yields null, and that null is cached under this key until the id
            // changes.
            EcActivityProgress ecActivityProgressNew = targetDao.load(__key);
            synchronized (this) {
                ecActivityProgress = ecActivityProgressNew;
            	ecActivityProgress__resolvedKey = __key;
            }
        }
        return ecActivityProgress;
    }

    public void setEcActivityProgress(EcActivityProgress ecActivityProgress) {
        // Null is refused because activityProgressId is a primitive long stored in a NOT NULL
        // column.
        if (ecActivityProgress == null) {
            throw new DaoException("To-one property 'activityProgressId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ecActivityProgress = ecActivityProgress;
            // Taking the id from the target and marking it resolved in the same locked step keeps
            // the getter from loading it again.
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
