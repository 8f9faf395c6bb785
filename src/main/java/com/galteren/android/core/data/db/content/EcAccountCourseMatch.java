package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table EC_ACCOUNT_COURSE_MATCH.
 */
public class EcAccountCourseMatch implements Serializable {

    /**
     * Fixed so that objects serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 237553109330928139L;

    /**
     * Null until inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private Long accountId;
    private Long courseId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcAccountCourseMatchDao myDao;

    /**
     * Not transient, so a resolved course is serialized with this entity while the session is not.
     */
    private EcCourse ecCourse;
    /** The courseId the cached ecCourse was loaded for; null means nothing is resolved yet. */
    private Long ecCourse__resolvedKey;

    public EcAccountCourseMatch() {
    }

    public EcAccountCourseMatch(Long id) {
        this.id = id;
    }

    public EcAccountCourseMatch(Long id, Long accountId, Long courseId) {
        this.id = id;
        this.accountId = accountId;
        this.courseId = courseId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcAccountCourseMatchDao() : null;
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

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    /** To-one relationship, resolved on first access. */
    public EcCourse getEcCourse() {
        // Read once so the check, the load and the stored key all use the same value.
        Long __key = this.courseId;
        // Reloads when courseId differs from the key last resolved, so changing courseId invalidates the cache.
        if (ecCourse__resolvedKey == null || !ecCourse__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcCourseDao targetDao = daoSession.getEcCourseDao();
            // Runs outside the lock. With courseId null the resolved key stays null, so every call
            // goes to the DAO again.
            EcCourse ecCourseNew = targetDao.load(__key);
            synchronized (this) {
                // The course and the key it was loaded for are written together.
                ecCourse = ecCourseNew;
                ecCourse__resolvedKey = __key;
            }
        }
        // Null when no course has this courseId.
        return ecCourse;
    }

    public void setEcCourse(EcCourse ecCourse) {
        synchronized (this) {
            this.ecCourse = ecCourse;
            // Keeps courseId in step with the related entity; passing null clears both.
            courseId = ecCourse == null ? null : ecCourse.getCourseId();
            // Marks the new course as resolved, so getEcCourse does not load it again.
            ecCourse__resolvedKey = courseId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so a deserialized or new entity throws here.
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
            } else if (o instanceof EcAccountCourseMatch && o.getClass() == getClass()) {
                final EcAccountCourseMatch that = (EcAccountCourseMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.accountId, that.accountId)
                    .append(this.courseId, that.courseId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * Changing any field changes the hash, so do not change an entity while it sits in a hash set.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.id)
            .append(this.accountId)
            .append(this.courseId)
            .toHashCode();
    }

}
