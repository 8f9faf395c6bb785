package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Progress of one dialog for one account; at most one row per dialog and account. The watch, learn and speak
 * activity progress hang off it through EC_DIALOG_ACTIVITY_PROGRESS_MATCH.
 */
public class EcDialogProgress implements Serializable {

    /**
     * Changing this makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 983751207175527481L;

    private Long dialogProgressId;
    private long dialogId;
    private long accountId;
    private Double progress;
    private Integer progressStatus;
    private Long hash;
    private Date sessionTimeKey;
    /**
     * Null means not loaded yet; it is filled on first access by getDialogActivityProgressMatches.
     */
    private List<EcDialogActivityProgressMatch> dialogActivityProgressMatches;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogProgressDao myDao;

    public EcDialogProgress() {
    }

    public EcDialogProgress(Long dialogProgressId) {
        this.dialogProgressId = dialogProgressId;
    }

    public EcDialogProgress(Long dialogProgressId, long dialogId, long accountId, Double progress, Integer progressStatus, Long hash, Date sessionTimeKey) {
        this.dialogProgressId = dialogProgressId;
        this.dialogId = dialogId;
        this.accountId = accountId;
        this.progress = progress;
        this.progressStatus = progressStatus;
        this.hash = hash;
        this.sessionTimeKey = sessionTimeKey;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session leaves myDao null, so delete, update and refresh throw, and relation
        // loading fails.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcDialogProgressDao() : null;
    }

    public Long getDialogProgressId() {
        return dialogProgressId;
    }

    public void setDialogProgressId(Long dialogProgressId) {
        this.dialogProgressId = dialogProgressId;
    }

    public long getDialogId() {
        return dialogId;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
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

    public Integer getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(Integer progressStatus) {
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcDialogActivityProgressMatch> getDialogActivityProgressMatches() {
        // Loaded once and cached. Matches inserted later stay invisible until
        // resetDialogActivityProgressMatches is called.
        if (dialogActivityProgressMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcDialogActivityProgressMatchDao targetDao = daoSession.getEcDialogActivityProgressMatchDao();
            // dialogProgressId must be set: a null id throws NullPointerException when unboxed to
            // the long parameter. The query runs outside the lock, so two threads may both run it.
            List<EcDialogActivityProgressMatch> dialogActivityProgressMatchesNew = targetDao._queryEcDialogProgress_DialogActivityProgressMatches(dialogProgressId);
            synchronized (this) {
                // Only the first result is kept, so every caller sees the same list instance.
                if(dialogActivityProgressMatches == null) {
                    dialogActivityProgressMatches = dialogActivityProgressMatchesNew;
                }
            }
        }
        return dialogActivityProgressMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDialogActivityProgressMatches() {
        dialogActivityProgressMatches = null;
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


    public boolean isCompleted() {
        // A null status counts as neither completed nor started.
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
    }

    public boolean isStarted() {
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.STARTED.getValue();
    }

    public boolean isNotStarted() {
        // Unlike the two checks above, a null status counts here as not started.
        return progressStatus == null || progressStatus == EcConstants.ProgressStatus.NOT_STARTED.getValue();
    }

    public EcActivityProgress getWatchActivityProgress() {
        return getActivityProgress(EcConstants.ActivityType.DIALOG_WATCH);
    }

    public EcActivityProgress getLearnActivityProgress() {
        return getActivityProgress(EcConstants.ActivityType.DIALOG_LEARN);
    }

    public EcActivityProgress getSpeakActivityProgress() {
        return getActivityProgress(EcConstants.ActivityType.DIALOG_SPEAK);
    }

    /**
     * The linked activity progress of the given type, or null when the dialog has none yet.
     */
    private EcActivityProgress getActivityProgress(EcConstants.ActivityType activityType) {
        // The first match whose activity progress has the requested type wins. Matches without an
        // activity progress are skipped.
        for (EcDialogActivityProgressMatch match : getDialogActivityProgressMatches()) {
            EcActivityProgress ecActivityProgress = match.getEcActivityProgress();
            if (ecActivityProgress != null && ecActivityProgress.getTypeId() == activityType.getValue()) {
                return ecActivityProgress;
            }
        }
        return null;
    }

}
