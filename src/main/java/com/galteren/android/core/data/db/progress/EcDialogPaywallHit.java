package com.galteren.android.core.data.db.progress;

import de.greenrobot.dao.DaoException;
import java.io.Serializable;
import java.util.Date;

/**
 * A dialog opened on the free allowance; active until a purchase or activation clears it.
 */
public class EcDialogPaywallHit implements Serializable {

    /**
     * Changing this makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 74278449680598361L;

    /**
     * Null until the row is inserted; the DAO then sets it from the new row id.
     */
    private Long dialogPaywallHitId;
    private long dialogId;
    private long accountId;
    /**
     * Stored as 1 or 0 and indexed, so active hits can be looked up directly.
     */
    private boolean active;
    private Date dateCreated;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogPaywallHitDao myDao;

    public EcDialogPaywallHit() {
    }

    public EcDialogPaywallHit(Long dialogPaywallHitId) {
        this.dialogPaywallHitId = dialogPaywallHitId;
    }

    public EcDialogPaywallHit(Long dialogPaywallHitId, long dialogId, long accountId, boolean active, Date dateCreated) {
        this.dialogPaywallHitId = dialogPaywallHitId;
        this.dialogId = dialogId;
        this.accountId = accountId;
        this.active = active;
        this.dateCreated = dateCreated;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity. myDao becomes null, and delete, update and refresh
        // then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcDialogPaywallHitDao() : null;
    }

    public Long getDialogPaywallHitId() {
        return dialogPaywallHitId;
    }

    public void setDialogPaywallHitId(Long dialogPaywallHitId) {
        this.dialogPaywallHitId = dialogPaywallHitId;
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

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Only entities loaded or inserted through a session have myDao; one built with a
        // constructor throws here.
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
