package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Links a dialog search to one of the dialogs it found.
 * Entity mapped to table EC_DIALOG_SEARCH_DIALOG_MATCH.
 */
public class EcDialogSearchDialogMatch implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize. The
     * session fields are transient, so a deserialized entity stays detached until a session is set
     * again.
     */
    private static final long serialVersionUID = 1393392929854804283L;

    private Long id;
    private Long dialogSearchId;
    private Long dialogId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogSearchDialogMatchDao myDao;

    /**
     * This field is not transient, so a resolved dialog is serialized along with the match. It
     * takes no part in equals or hashCode.
     */
    private EcDialog ecDialog;
    /** The dialogId the cached ecDialog was loaded for; null means nothing is resolved yet. */
    private Long ecDialog__resolvedKey;

    public EcDialogSearchDialogMatch() {
    }

    public EcDialogSearchDialogMatch(Long id) {
        this.id = id;
    }

    public EcDialogSearchDialogMatch(Long id, Long dialogSearchId, Long dialogId) {
        this.id = id;
        this.dialogSearchId = dialogSearchId;
        this.dialogId = dialogId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcDialogSearchDialogMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDialogSearchId() {
        return dialogSearchId;
    }

    public void setDialogSearchId(Long dialogSearchId) {
        this.dialogSearchId = dialogSearchId;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    /** To-one relationship, resolved on first access. */
    public EcDialog getEcDialog() {
        Long __key = this.dialogId;
        // Reloads when dialogId differs from the key last resolved, so changing dialogId invalidates the cache.
        if (ecDialog__resolvedKey == null || !ecDialog__resolvedKey.equals(__key)) {
            // While dialogId is null the resolved key also stays null, so every call reaches this
            // point and, when attached, loads again.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcDialogDao targetDao = daoSession.getEcDialogDao();
            EcDialog ecDialogNew = targetDao.load(__key);
            // The load runs outside the lock, so concurrent callers may each load. The lock only
            // keeps the cached dialog and its key paired, and the last writer wins.
            synchronized (this) {
                ecDialog = ecDialogNew;
                ecDialog__resolvedKey = __key;
            }
        }
        return ecDialog;
    }

    public void setEcDialog(EcDialog ecDialog) {
        synchronized (this) {
            this.ecDialog = ecDialog;
            // Keeps dialogId in step with the related entity; passing null clears both.
            dialogId = ecDialog == null ? null : ecDialog.getDialogId();
            // Recording the key as resolved stops the next getEcDialog from reloading the dialog
            // just set.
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

    @Override
    public boolean equals(Object o) {
        // A null argument is never equal.
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcDialogSearchDialogMatch && o.getClass() == getClass()) {
                final EcDialogSearchDialogMatch that = (EcDialogSearchDialogMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.dialogSearchId, that.dialogSearchId)
                    .append(this.dialogId, that.dialogId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * Every hashed field is mutable, including id, which insert fills in. An entity used as a hash
     * key before insert or before a setter call is no longer found afterwards.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.id)
            .append(this.dialogSearchId)
            .append(this.dialogId)
            .toHashCode();
    }

}
