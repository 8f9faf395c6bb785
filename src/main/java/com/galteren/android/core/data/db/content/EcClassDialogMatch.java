package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table EC_CLASS_DIALOG_MATCH.
 */
public class EcClassDialogMatch implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 4600974839585339880L;

    /**
     * Null until the row is inserted; updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    /**
     * classId and dialogId are primitives, so they start at 0 and can never hold null, matching
     * their NOT NULL columns.
     */
    private long classId;
    private long dialogId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcClassDialogMatchDao myDao;

    /**
     * Not transient, unlike daoSession and myDao, so a resolved dialog is serialized along with
     * this entity.
     */
    private EcDialog ecDialog;
    /** The dialogId the cached ecDialog was loaded for; null means nothing is resolved yet. */
    private Long ecDialog__resolvedKey;

    public EcClassDialogMatch() {
    }

    public EcClassDialogMatch(Long id) {
        this.id = id;
    }

    public EcClassDialogMatch(Long id, long classId, long dialogId) {
        this.id = id;
        this.classId = classId;
        this.dialogId = dialogId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcClassDialogMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getDialogId() {
        return dialogId;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

    /** To-one relationship, resolved on first access. */
    public EcDialog getEcDialog() {
        // dialogId is a primitive, so the key is never null and is boxed for the comparison with
        // the resolved key.
        long __key = this.dialogId;
        // Reloads when dialogId differs from the key last resolved, so changing dialogId invalidates the cache.
        if (ecDialog__resolvedKey == null || !ecDialog__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcDialogDao targetDao = daoSession.getEcDialogDao();
            // If no row has this key, null is cached for it, and later calls return null without
            // reloading until dialogId changes.
            EcDialog ecDialogNew = targetDao.load(__key);
            // The load runs outside the lock, so two threads may both load; the last one to enter
            // stores its result.
            synchronized (this) {
                ecDialog = ecDialogNew;
                ecDialog__resolvedKey = __key;
            }
        }
        return ecDialog;
    }

    public void setEcDialog(EcDialog ecDialog) {
        // dialogId cannot hold null, so clearing the relation is refused.
        if (ecDialog == null) {
            throw new DaoException("To-one property 'dialogId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ecDialog = ecDialog;
            // Copying the key and marking it resolved lets the next getEcDialog return this object
            // without a database load.
            dialogId = ecDialog.getDialogId();
            ecDialog__resolvedKey = dialogId;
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

    /**
     * Equality needs the same runtime class and equal values in all three fields, id included, so
     * an unsaved copy never equals its stored row.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcClassDialogMatch && o.getClass() == getClass()) {
                final EcClassDialogMatch that = (EcClassDialogMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.classId, that.classId)
                    .append(this.dialogId, that.dialogId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * Every field, including the id set on insert, feeds the hash, so an entity put in a hash set
     * before insert cannot be found there afterward.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.id)
            .append(this.classId)
            .append(this.dialogId)
            .toHashCode();
    }

}
