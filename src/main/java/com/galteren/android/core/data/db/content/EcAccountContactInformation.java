/*
 * Holds one contact value of an account as a row: a numeric contact type, its text value and an
 * application version, keyed by accountContactInformationId and tied to its account through
 * accountId. The owning EcAccount is loaded lazily through the DaoSession set by __setDaoSession.
 * It is cached with the key it was loaded for, so changing accountId causes a fresh load on the
 * next getEcAccount. delete, update and refresh forward to the entity's DAO and throw DaoException
 * while no session is attached. EcAccountContactInformationDao fills these objects from rows and
 * attaches them through attachEntity.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Holds the mapping between {@link EcAccount} and the Contact Type/Value pairs for that account.
 * Entity mapped to table "EC_ACCOUNT_CONTACT_INFORMATION".
 */
public class EcAccountContactInformation implements Serializable {

    /**
     * Primary key. It stays null until the row is inserted, when the DAO copies the SQLite row id
     * into it.
     */
    private Long accountContactInformationId;
    private Long accountId;
    /**
     * Stored as an INTEGER column. The DAO indexes it together with accountId for lookups by both.
     */
    private Integer contactType;
    private String contactValue;
    private Integer applicationVersion;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcAccountContactInformationDao myDao;

    private EcAccount ecAccount;
    private Long ecAccount__resolvedKey;


    public EcAccountContactInformation() {
    }

    public EcAccountContactInformation(final Long accountContactInformationId) {
        this.accountContactInformationId = accountContactInformationId;
    }

    public EcAccountContactInformation(final Long accountContactInformationId, final Long accountId, final Integer contactType, final String contactValue, final Integer applicationVersion) {
        this.accountContactInformationId = accountContactInformationId;
        this.accountId = accountId;
        this.contactType = contactType;
        this.contactValue = contactValue;
        this.applicationVersion = applicationVersion;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(final DaoSession daoSession) {
        // With a null session myDao becomes null too, which detaches the entity. Both fields are
        // transient, so a deserialized entity needs this call again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcAccountContactInformationDao() : null;
    }

    public Long getAccountContactInformationId() {
        return accountContactInformationId;
    }

    public void setAccountContactInformationId(final Long accountContactInformationId) {
        this.accountContactInformationId = accountContactInformationId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(final Long accountId) {
        this.accountId = accountId;
    }

    public Integer getContactType() {
        return contactType;
    }

    public void setContactType(final Integer contactType) {
        this.contactType = contactType;
    }

    public String getContactValue() {
        return contactValue;
    }

    public void setContactValue(final String contactValue) {
        this.contactValue = contactValue;
    }

    public Integer getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(final Integer applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public EcAccount getEcAccount() {
        final Long __key = accountId;
        // A null resolved key means the account has not been resolved yet. Otherwise it reloads
        // only when accountId differs: an account cached for 3 with accountId now 5 causes account
        // 5 to be loaded.
        if (ecAccount__resolvedKey == null || !ecAccount__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final EcAccountDao targetDao = daoSession.getEcAccountDao();
            final EcAccount ecAccountNew = targetDao.load(__key);
            // The fetched account and its key are stored together under the lock shared with
            // setEcAccount.
            synchronized (this) {
                ecAccount = ecAccountNew;
            	ecAccount__resolvedKey = __key;
            }
        }
        return ecAccount;
    }

    public void setEcAccount(final EcAccount ecAccount) {
        synchronized (this) {
            this.ecAccount = ecAccount;
            // accountId is taken from the account, or null when none is given, and the resolved
            // key follows it. getEcAccount then returns this object without going to the database.
            // The DAO's deep loads use this to attach the joined account.
            accountId = ecAccount == null ? null : ecAccount.getAccountId();
            ecAccount__resolvedKey = accountId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Every active operation needs the DAO set by __setDaoSession. A detached entity fails
        // here with DaoException before any database call.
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
    public boolean equals(final Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcAccountContactInformation && o.getClass() == getClass()) {
            	final EcAccountContactInformation that = (EcAccountContactInformation) o;
                isEqual = new EqualsBuilder()
                    .append(this.accountContactInformationId, that.accountContactInformationId)
                    .append(this.accountId, that.accountId)
                    .append(this.contactType, that.contactType)
                    .append(this.contactValue, that.contactValue)
                    .append(this.applicationVersion, that.applicationVersion)
                    .isEquals();
            }
        }
        return isEqual;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping the two consistent.
        return  new HashCodeBuilder()
            .append(this.accountContactInformationId)
            .append(this.accountId)
            .append(this.contactType)
            .append(this.contactValue)
            .append(this.applicationVersion)
            .toHashCode();
    }

}
