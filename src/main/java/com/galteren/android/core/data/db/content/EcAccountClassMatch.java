/*
 * Represents one row linking an account id to a class id, with the linked EcClass loaded lazily
 * through the DaoSession given by __setDaoSession. Until that session is set, getEcClass, delete,
 * update and refresh throw DaoException. getEcClass and setEcClass keep ecClass and classId in
 * step by recording which key the cached object was loaded for. The two static create methods fill
 * in only the two foreign keys and leave the id null.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 *
 * <p>
 * The table that creates a mapping between
 * an {@link EcClass} and account
 * </p>
 */
public class EcAccountClassMatch implements Serializable {

    private static final long serialVersionUID = -6958736783404543269L;

    /**
     * Primary key. It takes part in equals and hashCode together with accountId and classId, so an
     * unsaved match with a null id is not equal to a stored one with the same pair.
     */
    private Long id;
    private Long accountId;
    private Long classId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcAccountClassMatchDao myDao;

    /**
     * Cached class object, paired with the classId it was loaded for on the next line. A null key
     * means nothing has been resolved yet.
     */
    private EcClass ecClass;
    private Long ecClass__resolvedKey;


    public EcAccountClassMatch() {
    }

    public EcAccountClassMatch(final Long id) {
        this.id = id;
    }

    public EcAccountClassMatch(final Long id, final Long accountId, final Long classId) {
        this.id = id;
        this.accountId = accountId;
        this.classId = classId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(final DaoSession daoSession) {
        // Both fields are transient, so they are null after deserialization and this must be
        // called again. Passing null also sets myDao to null, which detaches the entity.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcAccountClassMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(final Long accountId) {
        this.accountId = accountId;
    }

    public Long getClassId() {
        return classId;
    }

    public void setClassId(final Long classId) {
        this.classId = classId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public EcClass getEcClass() {
        final Long __key = classId;
        // Loads again whenever classId has changed since the last resolve. For example, setEcClass
        // with a class of id 7 followed by setClassId(9) leaves keys 7 and 9, which differ, so
        // class 9 is loaded.
        if (ecClass__resolvedKey == null || !ecClass__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final EcClassDao targetDao = daoSession.getEcClassDao();
            final EcClass ecClassNew = targetDao.load(__key);
            // Object and key are written together under the same lock that setEcClass uses, so the
            // pair is stored as one step.
            synchronized (this) {
                ecClass = ecClassNew;
            	ecClass__resolvedKey = __key;
            }
        }
        return ecClass;
    }

    public void setEcClass(final EcClass ecClass) {
        synchronized (this) {
            this.ecClass = ecClass;
            // classId follows the given object and becomes null for a null class. The resolved key
            // is set to match, so the next getEcClass returns this object without a load.
            classId = ecClass == null ? null : ecClass.getClassId();
            ecClass__resolvedKey = classId;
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

    /** Factory method */
    public static EcAccountClassMatch create(EcAccountClassMatch ecAccountClassMatch, EcAccount ecAccount, EcClass ecClass) {
        if (ecAccountClassMatch == null) {
            ecAccountClassMatch = new EcAccountClassMatch();
        }
        // ecAccount and ecClass are read without a check, so both must be non-null. A null
        // ecAccountClassMatch gets a fresh instance; otherwise the given one is changed and
        // returned.
        ecAccountClassMatch.setAccountId(ecAccount.getAccountId());
        ecAccountClassMatch.setClassId(ecClass.getClassId());
        return ecAccountClassMatch;
    }

    /** Factory method */
    public static EcAccountClassMatch create(long accountId, long classId) {
        final EcAccountClassMatch ecAccountClassMatch = new EcAccountClassMatch();
        ecAccountClassMatch.setAccountId(accountId);
        ecAccountClassMatch.setClassId(classId);
        return ecAccountClassMatch;
    }

    @Override
    public boolean equals(final Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcAccountClassMatch && o.getClass() == getClass()) {
            	final EcAccountClassMatch that = (EcAccountClassMatch) o;
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.accountId, that.accountId)
                    .append(this.classId, that.classId)
                    .isEquals();
            }
        }
        return isEqual;
    }
    
    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, so equal matches hash alike.
        return  new HashCodeBuilder()
            .append(this.id)
            .append(this.accountId)
            .append(this.classId)
            .toHashCode();
    }

}
