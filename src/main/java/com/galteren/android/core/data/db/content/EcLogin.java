package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * A login (anonymous, email, Facebook or partner) with its OAuth access token. Only one
 * login is active at a time.
 * Entity mapped to table EC_LOGIN.
 */
public class EcLogin implements Serializable {

    /**
     * This value is fixed so that serialized logins stay readable after the class changes.
     */
    private static final long serialVersionUID = 2907072749152284749L;

    private Long loginId;
    private Integer type;
    private String identityId;
    private Long accountId;
    private String accessToken;
    private String accessSecret;
    private String arrivalId;
    /**
     * This is stored as INTEGER 1 or 0, and null stays NULL.
     */
    private Boolean isActive;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcLoginDao myDao;

    /**
     * ecAccount is not transient, so a serialized login carries its cached account. The session
     * fields are dropped, so a deserialized login is detached.
     */
    private EcAccount ecAccount;
    /** The accountId the cached ecAccount was loaded for; null means nothing is resolved yet. */
    private Long ecAccount__resolvedKey;

    public EcLogin() {
    }

    public EcLogin(Long loginId) {
        this.loginId = loginId;
    }

    /**
     * The argument order matches the column order that readEntity reads in.
     */
    public EcLogin(Long loginId, Integer type, String identityId, Long accountId, String accessToken, String accessSecret, String arrivalId, Boolean isActive) {
        this.loginId = loginId;
        this.type = type;
        this.identityId = identityId;
        this.accountId = accountId;
        this.accessToken = accessToken;
        this.accessSecret = accessSecret;
        this.arrivalId = arrivalId;
        this.isActive = isActive;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcLoginDao() : null;
    }

    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    public void setAccessSecret(String accessSecret) {
        this.accessSecret = accessSecret;
    }

    public String getArrivalId() {
        return arrivalId;
    }

    public void setArrivalId(String arrivalId) {
        this.arrivalId = arrivalId;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    /** To-one relationship, resolved on first access. */
    public EcAccount getEcAccount() {
        // The key is read once so that the key checked and the key recorded are the same value.
        Long __key = this.accountId;
        // Reloads when accountId differs from the key last resolved, so changing accountId invalidates the cache.
        if (ecAccount__resolvedKey == null || !ecAccount__resolvedKey.equals(__key)) {
            // When accountId is null the resolved key stays null, so every call repeats the
            // lookup.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcAccountDao targetDao = daoSession.getEcAccountDao();
            // The load runs outside the lock, so two threads may both load. The account and its
            // key are still set together under the lock.
            EcAccount ecAccountNew = targetDao.load(__key);
            synchronized (this) {
                ecAccount = ecAccountNew;
                ecAccount__resolvedKey = __key;
            }
        }
        return ecAccount;
    }

    public void setEcAccount(EcAccount ecAccount) {
        synchronized (this) {
            this.ecAccount = ecAccount;
            // Keeps accountId in step with the related entity; passing null clears both.
            accountId = ecAccount == null ? null : ecAccount.getAccountId();
            // Recording the key lets the next getEcAccount return this object without a load.
            ecAccount__resolvedKey = accountId;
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
            } else if (o instanceof EcLogin && o.getClass() == getClass()) {
                final EcLogin that = (EcLogin) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.loginId, that.loginId)
                    .append(this.type, that.type)
                    .append(this.identityId, that.identityId)
                    .append(this.accountId, that.accountId)
                    .append(this.accessToken, that.accessToken)
                    .append(this.accessSecret, that.accessSecret)
                    .append(this.arrivalId, that.arrivalId)
                    .append(this.isActive, that.isActive)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * Every mutable field is hashed, so changing one while the login sits in a hash set or serves
     * as a map key loses it there.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.loginId)
            .append(this.type)
            .append(this.identityId)
            .append(this.accountId)
            .append(this.accessToken)
            .append(this.accessSecret)
            .append(this.arrivalId)
            .append(this.isActive)
            .toHashCode();
    }

}
