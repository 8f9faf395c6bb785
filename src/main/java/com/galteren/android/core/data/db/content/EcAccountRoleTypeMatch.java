package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table EC_ACCOUNT_ROLE_TYPE_MATCH.
 */
public class EcAccountRoleTypeMatch implements Serializable {

    /**
     * Only the column fields are serialized; the session fields are transient, so a deserialized
     * copy is detached until a DAO attaches it again.
     */
    private static final long serialVersionUID = 902385441861072385L;

    private Long id;
    private long accountId;
    private long roleTypeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcAccountRoleTypeMatchDao myDao;

    /**
     * Cached role type, valid only while ecRoleType__resolvedKey equals roleTypeId.
     */
    private EcRoleType ecRoleType;
    /** The roleTypeId the cached ecRoleType was loaded for; null means nothing is resolved yet. */
    private Long ecRoleType__resolvedKey;

    public EcAccountRoleTypeMatch() {
    }

    public EcAccountRoleTypeMatch(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order; readEntity calls this with the cursor values.
     */
    public EcAccountRoleTypeMatch(Long id, long accountId, long roleTypeId) {
        this.id = id;
        this.accountId = accountId;
        this.roleTypeId = roleTypeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcAccountRoleTypeMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(long roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    /** To-one relationship, resolved on first access. */
    public EcRoleType getEcRoleType() {
        // roleTypeId is a primitive, so the key is never null and the cache check always compares
        // a real value.
        long __key = this.roleTypeId;
        // Reloads when roleTypeId differs from the key last resolved, so changing roleTypeId invalidates the cache.
        if (ecRoleType__resolvedKey == null || !ecRoleType__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcRoleTypeDao targetDao = daoSession.getEcRoleTypeDao();
            // The load runs outside the lock, so two threads may both load; the later result is
            // the one kept.
            EcRoleType ecRoleTypeNew = targetDao.load(__key);
            synchronized (this) {
                ecRoleType = ecRoleTypeNew;
                ecRoleType__resolvedKey = __key;
            }
        }
        return ecRoleType;
    }

    public void setEcRoleType(EcRoleType ecRoleType) {
        if (ecRoleType == null) {
            throw new DaoException("To-one property 'roleTypeId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ecRoleType = ecRoleType;
            // The key comes from the related entity, so it must already carry its roleTypeId;
            // setting the resolved key here stops the next getEcRoleType from reloading.
            roleTypeId = ecRoleType.getRoleTypeId();
            ecRoleType__resolvedKey = roleTypeId;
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
            } else if (o instanceof EcAccountRoleTypeMatch && o.getClass() == getClass()) {
                final EcAccountRoleTypeMatch that = (EcAccountRoleTypeMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.accountId, that.accountId)
                    .append(this.roleTypeId, that.roleTypeId)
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
            .append(this.accountId)
            .append(this.roleTypeId)
            .toHashCode();
    }

}
