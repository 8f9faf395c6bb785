package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Links a parent activity (activityId) to a child activity (activityChildId); ecActivity is
 * the child.
 * Entity mapped to table EC_ACTIVITY_CHILD_MATCH.
 */
public class EcActivityChildMatch implements Serializable {

    /**
     * Only the column fields are serialized; a deserialized copy is detached until a DAO attaches
     * it again.
     */
    private static final long serialVersionUID = 3806136397737703838L;

    private Long id;
    /**
     * Both link columns are nullable Longs; activityId is the parent and activityChildId the
     * child.
     */
    private Long activityId;
    private Long activityChildId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcActivityChildMatchDao myDao;

    /**
     * Cached child activity, valid only while ecActivity__resolvedKey equals activityChildId.
     */
    private EcActivity ecActivity;
    /** The activityChildId the cached ecActivity was loaded for; null means nothing is resolved yet. */
    private Long ecActivity__resolvedKey;

    public EcActivityChildMatch() {
    }

    public EcActivityChildMatch(Long id) {
        this.id = id;
    }

    public EcActivityChildMatch(Long id, Long activityId, Long activityChildId) {
        this.id = id;
        this.activityId = activityId;
        this.activityChildId = activityChildId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcActivityChildMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public Long getActivityChildId() {
        return activityChildId;
    }

    public void setActivityChildId(Long activityChildId) {
        this.activityChildId = activityChildId;
    }

    /** To-one relationship, resolved on first access. */
    public EcActivity getEcActivity() {
        // The key may be null; the stored resolved key then stays null, so every call loads again.
        Long __key = this.activityChildId;
        // Reloads when activityChildId differs from the key last resolved, so changing activityChildId invalidates the cache.
        if (ecActivity__resolvedKey == null || !ecActivity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcActivityDao targetDao = daoSession.getEcActivityDao();
            // The load runs outside the lock, so two threads may both load; the later result is
            // the one kept.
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
            this.ecActivity = ecActivity;
            // Keeps activityChildId in step with the related entity; passing null clears both.
            activityChildId = ecActivity == null ? null : ecActivity.getActivityId();
            // Setting the resolved key stops the next getEcActivity from reloading, unless the
            // child has no id yet, which leaves it null.
            ecActivity__resolvedKey = activityChildId;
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
            } else if (o instanceof EcActivityChildMatch && o.getClass() == getClass()) {
                final EcActivityChildMatch that = (EcActivityChildMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.activityId, that.activityId)
                    .append(this.activityChildId, that.activityChildId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.id)
            .append(this.activityId)
            .append(this.activityChildId)
            .toHashCode();
    }

}
