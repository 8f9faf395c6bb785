package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog line watched within a watch activity progress.
 */
public class EcWatchedLine implements Serializable {

    private static final long serialVersionUID = 168678791922386031L;

    private Long watchedLineId;
    private long lineId;
    private Integer progressStatus;
    /**
     * Together with lineId, this must be unique across the table.
     */
    private long activityProgressId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcWatchedLineDao myDao;

    public EcWatchedLine() {
    }

    public EcWatchedLine(Long watchedLineId) {
        this.watchedLineId = watchedLineId;
    }

    public EcWatchedLine(Long watchedLineId, long lineId, Integer progressStatus, long activityProgressId) {
        this.watchedLineId = watchedLineId;
        this.lineId = lineId;
        this.progressStatus = progressStatus;
        this.activityProgressId = activityProgressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so delete, update and refresh then throw DaoException.
        // A deserialized instance is also detached, since both fields are transient.
        myDao = daoSession != null ? daoSession.getEcWatchedLineDao() : null;
    }

    public Long getWatchedLineId() {
        return watchedLineId;
    }

    public void setWatchedLineId(Long watchedLineId) {
        this.watchedLineId = watchedLineId;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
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
        // A null status is never started or completed, but isNotStarted counts it as not started.
        // A value outside these three statuses makes all three checks false.
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
    }

    public boolean isStarted() {
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.STARTED.getValue();
    }

    public boolean isNotStarted() {
        return progressStatus == null || progressStatus == EcConstants.ProgressStatus.NOT_STARTED.getValue();
    }

    /**
     * Fills the given entity, or a new NOT_STARTED one, from a "watchedDialogLines" element; the
     * caller sets the status. Throws JSONException without "dialogLineID".
     */
    public static EcWatchedLine create(EcWatchedLine ecWatchedLine, JSONObject watchedLineJson, long activityProgressId) throws JSONException {
        // An existing entity keeps its id and status, so a stored row is updated in place. A new
        // one has no id yet and is inserted.
        if (ecWatchedLine == null) {
            ecWatchedLine = new EcWatchedLine();
            ecWatchedLine.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        }
        // If the key is missing, this throws before any field is changed, so a passed-in entity
        // keeps its old values.
        ecWatchedLine.setLineId(watchedLineJson.getLong("dialogLineID"));
        ecWatchedLine.setActivityProgressId(activityProgressId);
        return ecWatchedLine;
    }

}
