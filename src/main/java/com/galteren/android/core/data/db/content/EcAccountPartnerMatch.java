package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table EC_ACCOUNT_PARTNER_MATCH.
 */
public class EcAccountPartnerMatch implements Serializable {

    /**
     * daoSession and myDao are transient, so a deserialized object is detached until
     * __setDaoSession is called again.
     */
    private static final long serialVersionUID = 4527023703126564276L;

    private Long id;
    private Long accountId;
    private Long partnerId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcAccountPartnerMatchDao myDao;

    private EcPartner ecPartner;
    /** The partnerId the cached ecPartner was loaded for; null means nothing is resolved yet. */
    private Long ecPartner__resolvedKey;

    public EcAccountPartnerMatch() {
    }

    public EcAccountPartnerMatch(Long id) {
        this.id = id;
    }

    public EcAccountPartnerMatch(Long id, Long accountId, Long partnerId) {
        this.id = id;
        this.accountId = accountId;
        this.partnerId = partnerId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcAccountPartnerMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    /** To-one relationship, resolved on first access. */
    public EcPartner getEcPartner() {
        // With a null partnerId the resolved key also stays null, so every call goes back to the
        // DAO.
        Long __key = this.partnerId;
        // Reloads when partnerId differs from the key last resolved, so changing partnerId invalidates the cache.
        if (ecPartner__resolvedKey == null || !ecPartner__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcPartnerDao targetDao = daoSession.getEcPartnerDao();
            // The load runs outside the lock. Only the pair of assignments is synchronized, so the
            // cached object and its key always change together.
            EcPartner ecPartnerNew = targetDao.load(__key);
            synchronized (this) {
                ecPartner = ecPartnerNew;
                ecPartner__resolvedKey = __key;
            }
        }
        return ecPartner;
    }

    public void setEcPartner(EcPartner ecPartner) {
        synchronized (this) {
            this.ecPartner = ecPartner;
            // Keeps partnerId in step with the related entity; passing null clears both.
            partnerId = ecPartner == null ? null : ecPartner.getPartnerId();
            // Setting the resolved key here lets the next getEcPartner return this object without
            // a load.
            ecPartner__resolvedKey = partnerId;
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
     * The getClass check means a subclass instance is never equal to this class. Two unsaved
     * objects with null ids and the same columns are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcAccountPartnerMatch && o.getClass() == getClass()) {
                final EcAccountPartnerMatch that = (EcAccountPartnerMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.accountId, that.accountId)
                    .append(this.partnerId, that.partnerId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * The hash includes id, so it changes when an insert sets the key. Take the object out of
     * hash-based collections before inserting it.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.id)
            .append(this.accountId)
            .append(this.partnerId)
            .toHashCode();
    }

}
