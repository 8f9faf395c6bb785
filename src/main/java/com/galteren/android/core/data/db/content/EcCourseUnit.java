package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * A unit of a course, made of activities.
 * Entity mapped to table EC_COURSE_UNIT.
 */
public class EcCourseUnit implements Serializable {

    /**
     * Part of the Serializable contract; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1580766051677461285L;

    /**
     * Primary key; stays null on a new entity until an insert writes the row id back through the
     * DAO.
     */
    private Long courseUnitId;
    private Long courseId;
    private String name;
    private String mediaLink;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcCourseUnitDao myDao;

    /**
     * Cached result of the to-many query; null means not loaded yet. It is neither persisted nor
     * part of equals or hashCode.
     */
    private List<EcCourseUnitActivityMatch> courseUnitActivityMatches;

    public EcCourseUnit() {
    }

    public EcCourseUnit(Long courseUnitId) {
        this.courseUnitId = courseUnitId;
    }

    public EcCourseUnit(Long courseUnitId, Long courseId, String name, String mediaLink) {
        this.courseUnitId = courseUnitId;
        this.courseId = courseId;
        this.name = name;
        this.mediaLink = mediaLink;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcCourseUnitDao() : null;
    }

    public Long getCourseUnitId() {
        return courseUnitId;
    }

    public void setCourseUnitId(Long courseUnitId) {
        this.courseUnitId = courseUnitId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public void setMediaLink(String mediaLink) {
        this.mediaLink = mediaLink;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcCourseUnitActivityMatch> getCourseUnitActivityMatches() {
        // An empty list is cached like any other, so a unit with no matches is queried once until
        // reset.
        if (courseUnitActivityMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcCourseUnitActivityMatchDao targetDao = daoSession.getEcCourseUnitActivityMatchDao();
            // The query runs outside the lock, so two threads may both query; only the first result is kept.
            List<EcCourseUnitActivityMatch> courseUnitActivityMatchesNew = targetDao._queryEcCourseUnit_CourseUnitActivityMatches(courseUnitId);
            synchronized (this) {
                if(courseUnitActivityMatches == null) {
                    courseUnitActivityMatches = courseUnitActivityMatchesNew;
                }
            }
        }
        // May be the list another thread stored first rather than the one this call queried.
        return courseUnitActivityMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCourseUnitActivityMatches() {
        // Lists already returned to callers keep their old contents; only later getter calls see
        // fresh rows.
        courseUnitActivityMatches = null;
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

    // KEEP METHODS - put your custom methods here

    /**
     * Returns the match that links the given activity to this course unit, or null when the
     * activity is not linked yet.
     */
    public EcCourseUnitActivityMatch getCourseUnitActivityMatchFor(EcActivity ecActivity) {
        // ecActivity must be non-null. If the matches are not yet loaded, this entity must be
        // attached or the getter throws. Matches come in SEQUENCE order, so the first match for an
        // activity wins. A null activity id never matches, so the result is null.
        EcCourseUnitActivityMatch match = null;
        for (EcCourseUnitActivityMatch activityMatch : getCourseUnitActivityMatches()) {
            if (activityMatch.getActivityId() != null && activityMatch.getActivityId().equals(ecActivity.getActivityId())) {
                match = activityMatch;
                break;
            }
        }
        return match;
    }
    // KEEP METHODS END

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcCourseUnit && o.getClass() == getClass()) {
                final EcCourseUnit that = (EcCourseUnit) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.courseUnitId, that.courseUnitId)
                    .append(this.courseId, that.courseId)
                    .append(this.name, that.name)
                    .append(this.mediaLink, that.mediaLink)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * The hash changes whenever a column changes, so do not mutate an instance while it is a key
     * in a hash set or map.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.courseUnitId)
            .append(this.courseId)
            .append(this.name)
            .append(this.mediaLink)
            .toHashCode();
    }

}
