package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Links a course to one of its units at the unit's position (sequence) in the course.
 * Entity mapped to table EC_COURSE_COURSE_UNIT_MATCH.
 */
public class EcCourseCourseUnitMatch implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1341414992307418516L;

    private Long id;
    /**
     * All link fields are boxed and nullable, so a match may exist without a course, a unit or a
     * position.
     */
    private Long courseId;
    private Long courseUnitId;
    /**
     * Position of the unit within its course; the course's to-many query sorts on it ascending.
     */
    private Integer sequence;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcCourseCourseUnitMatchDao myDao;

    /**
     * Not transient, so a resolved unit is serialized with this entity.
     */
    private EcCourseUnit ecCourseUnit;
    /** The courseUnitId the cached ecCourseUnit was loaded for; null means nothing is resolved yet. */
    private Long ecCourseUnit__resolvedKey;

    public EcCourseCourseUnitMatch() {
    }

    public EcCourseCourseUnitMatch(Long id) {
        this.id = id;
    }

    public EcCourseCourseUnitMatch(Long id, Long courseId, Long courseUnitId, Integer sequence) {
        this.id = id;
        this.courseId = courseId;
        this.courseUnitId = courseUnitId;
        this.sequence = sequence;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcCourseCourseUnitMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getCourseUnitId() {
        return courseUnitId;
    }

    public void setCourseUnitId(Long courseUnitId) {
        this.courseUnitId = courseUnitId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /** To-one relationship, resolved on first access. */
    public EcCourseUnit getEcCourseUnit() {
        // With a null courseUnitId the resolved key stays null too, so every call goes back to the
        // DAO instead of using the cache.
        Long __key = this.courseUnitId;
        // Reloads when courseUnitId differs from the key last resolved, so changing courseUnitId invalidates the cache.
        if (ecCourseUnit__resolvedKey == null || !ecCourseUnit__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcCourseUnitDao targetDao = daoSession.getEcCourseUnitDao();
            // If no row has this key, null is cached for it until courseUnitId changes.
            EcCourseUnit ecCourseUnitNew = targetDao.load(__key);
            // The load runs outside the lock, so two threads may both load; the last one to enter
            // stores its result.
            synchronized (this) {
                ecCourseUnit = ecCourseUnitNew;
                ecCourseUnit__resolvedKey = __key;
            }
        }
        return ecCourseUnit;
    }

    public void setEcCourseUnit(EcCourseUnit ecCourseUnit) {
        // Null is accepted here because COURSE_UNIT_ID allows NULL.
        synchronized (this) {
            this.ecCourseUnit = ecCourseUnit;
            // Keeps courseUnitId in step with the related entity; passing null clears both.
            courseUnitId = ecCourseUnit == null ? null : ecCourseUnit.getCourseUnitId();
            ecCourseUnit__resolvedKey = courseUnitId;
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
     * Equality needs the same runtime class and equal values in all four fields, id included, so
     * an unsaved copy never equals its stored row.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcCourseCourseUnitMatch && o.getClass() == getClass()) {
                final EcCourseCourseUnitMatch that = (EcCourseCourseUnitMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.courseId, that.courseId)
                    .append(this.courseUnitId, that.courseUnitId)
                    .append(this.sequence, that.sequence)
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
            .append(this.courseId)
            .append(this.courseUnitId)
            .append(this.sequence)
            .toHashCode();
    }

}
