package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table EC_CLASS_COURSE_MATCH.
 */
public class EcClassCourseMatch implements Serializable {

    /**
     * The session fields are transient, so a deserialized copy is detached, and relation loads,
     * delete, update and refresh throw until a DAO attaches it again.
     */
    private static final long serialVersionUID = 2483171069491162281L;

    private Long id;
    /**
     * These are primitives for NOT NULL columns; if they are never set they stay 0, and 0 is what
     * insert writes.
     */
    private long classId;
    private long courseId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcClassCourseMatchDao myDao;

    private EcCourse ecCourse;
    /** The courseId the cached ecCourse was loaded for; null means nothing is resolved yet. */
    private Long ecCourse__resolvedKey;

    public EcClassCourseMatch() {
    }

    /**
     * classId and courseId stay 0 here.
     */
    public EcClassCourseMatch(Long id) {
        this.id = id;
    }

    public EcClassCourseMatch(Long id, long classId, long courseId) {
        this.id = id;
        this.classId = classId;
        this.courseId = courseId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcClassCourseMatchDao() : null;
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

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    /** To-one relationship, resolved on first access. */
    public EcCourse getEcCourse() {
        // Example: after courseId changes from 7 to 8, the course cached for 7 is ignored and
        // course 8 is loaded.
        long __key = this.courseId;
        // Reloads when courseId differs from the key last resolved, so changing courseId invalidates the cache.
        if (ecCourse__resolvedKey == null || !ecCourse__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcCourseDao targetDao = daoSession.getEcCourseDao();
            // load returns null when no course has this id; that null is cached under the key and
            // is not reloaded until courseId changes.
            EcCourse ecCourseNew = targetDao.load(__key);
            // The lock keeps ecCourse and its key paired; the load runs outside it, so two threads
            // may both load.
            synchronized (this) {
                ecCourse = ecCourseNew;
                ecCourse__resolvedKey = __key;
            }
        }
        return ecCourse;
    }

    public void setEcCourse(EcCourse ecCourse) {
        if (ecCourse == null) {
            throw new DaoException("To-one property 'courseId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ecCourse = ecCourse;
            courseId = ecCourse.getCourseId();
            // With the key marked resolved, the next getEcCourse returns this object without a
            // query.
            ecCourse__resolvedKey = courseId;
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
            } else if (o instanceof EcClassCourseMatch && o.getClass() == getClass()) {
                final EcClassCourseMatch that = (EcClassCourseMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.classId, that.classId)
                    .append(this.courseId, that.courseId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * The hash changes when insert assigns an id or when either link id changes, so an entity must
     * not sit in a hash set or map across such a change.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.id)
            .append(this.classId)
            .append(this.courseId)
            .toHashCode();
    }

}
