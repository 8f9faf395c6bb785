/*
 * A course row and its relations, backed by a greenDAO session. Plain fields carry the columns.
 * The unit list and the course-unit match list are loaded lazily through daoSession and cached
 * until reset. delete, update and refresh forward to myDao. Callers must attach a session through
 * __setDaoSession before using any relation or active-entity method, or those methods throw
 * DaoException. isStale and isComplete derive the course state from the expiry timestamp and from
 * the loaded relations.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Entity mapped to table EC_COURSE.
 */
@SuppressWarnings({ "SpellCheckingInspection", "UnusedDeclaration", "RedundantIfStatement", "ConstantConditions", "unchecked"
                   })
public class EcCourse implements Serializable {

    // Fixed so Java serialization keeps accepting stored instances while the class is edited;
    // changing it makes earlier serialized courses fail to deserialize.
    private static final long serialVersionUID = 5121991622247894057L;
    private Long courseId;
    private String name;
    private String description;
    private String nativeLanguage;
    private Integer difficulty;
    private String bannerUrl;
    private String logoUrl;
    private String keyTopics;
    private Integer goalID;
    private Integer accessCount;
    private Date dateModified;
    private String type;
    private Long productId;
    private Integer dialogCount;
    private Integer unitCount;
    private Integer cliplistCount;
    // Read as epoch milliseconds by isStale, where a null value counts as 0.
    private Long timeToLiveTimestamp;
    private Long timeFetchTimestamp;
    private String language;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations.  */
    private transient EcCourseDao myDao;

    // A null list means not yet loaded. getCourseUnits fills it on first call and resetCourseUnits
    // clears it again; the same holds for the match list below with its own getter and reset.
    private List<EcCourseUnit> courseUnits;
    private List<EcCourseCourseUnitMatch> courseCourseUnitMatches;


    // Leaves every field null. The entity stays detached until __setDaoSession is called.
    public EcCourse() {
    }

    public EcCourse(Long courseId) {
        this.courseId = courseId;
    }

    // Sets all nineteen persistent fields but neither the session nor the relation lists, so
    // relation access still needs __setDaoSession.
    public EcCourse(Long courseId, String name, String description, String nativeLanguage, Integer difficulty, String bannerUrl, String
            logoUrl, String keyTopics, Integer goalID, Integer accessCount, Date dateModified, String type, Long productId, Integer dialogCount, Integer
            unitCount, Integer cliplistCount, Long timeToLiveTimestamp, Long timeFetchTimestamp, String language) {
        this.courseId = courseId;
        this.name = name;
        this.description = description;
        this.nativeLanguage = nativeLanguage;
        this.difficulty = difficulty;
        this.bannerUrl = bannerUrl;
        this.logoUrl = logoUrl;
        this.keyTopics = keyTopics;
        this.goalID = goalID;
        this.accessCount = accessCount;
        this.dateModified = dateModified;
        this.type = type;
        this.productId = productId;
        this.dialogCount = dialogCount;
        this.unitCount = unitCount;
        this.cliplistCount = cliplistCount;
        this.timeToLiveTimestamp = timeToLiveTimestamp;
        this.timeFetchTimestamp = timeFetchTimestamp;
        this.language = language;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Session and myDao are set together. Passing null detaches the entity, after which
        // relation loading and delete, update and refresh all throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcCourseDao() : null;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getKeyTopics() {
        return keyTopics;
    }

    public void setKeyTopics(String keyTopics) {
        this.keyTopics = keyTopics;
    }

    public Integer getGoalID() {
        return goalID;
    }

    public void setGoalID(Integer goalID) {
        this.goalID = goalID;
    }

    public Integer getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(Integer accessCount) {
        this.accessCount = accessCount;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Integer getDialogCount() {
        return dialogCount;
    }

    public void setDialogCount(Integer dialogCount) {
        this.dialogCount = dialogCount;
    }

    public Integer getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(Integer unitCount) {
        this.unitCount = unitCount;
    }

    public Integer getCliplistCount() {
        return cliplistCount;
    }

    public void setCliplistCount(Integer cliplistCount) {
        this.cliplistCount = cliplistCount;
    }

    public Long getTimeToLiveTimestamp() {
        return timeToLiveTimestamp;
    }

    public void setTimeToLiveTimestamp(Long timeToLiveTimestamp) {
        this.timeToLiveTimestamp = timeToLiveTimestamp;
    }

    public Long getTimeFetchTimestamp() {
        return timeFetchTimestamp;
    }

    public void setTimeFetchTimestamp(Long timeFetchTimestamp) {
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not
     * persisted, make changes to the target entity. */
    public List<EcCourseUnit> getCourseUnits() {
        // The lazy load uses double-checked assignment. The query runs outside the lock, so two
        // threads may both query; the inner null check keeps whichever list was stored first and
        // discards the other.
        if (courseUnits == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcCourseUnitDao targetDao = daoSession.getEcCourseUnitDao();
            // The query is keyed only by courseId, so changing courseId after a load has no effect
            // until resetCourseUnits is called.
            List<EcCourseUnit> courseUnitsNew = targetDao._queryEcCourse_CourseUnits(courseId);
            synchronized (this) {
                if (courseUnits == null) {
                    courseUnits = courseUnitsNew;
                }
            }
        }
        return courseUnits;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCourseUnits() {
        // Synchronized on the same monitor as the guarded assignment in getCourseUnits, so a reset
        // cannot interleave with it.
        courseUnits = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not
     * persisted, make changes to the target entity. */
    public List<EcCourseCourseUnitMatch> getCourseCourseUnitMatches() {
        // Same lazy, double-checked pattern as getCourseUnits, here for the course-unit match
        // rows.
        if (courseCourseUnitMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcCourseCourseUnitMatchDao targetDao = daoSession.getEcCourseCourseUnitMatchDao();
            List<EcCourseCourseUnitMatch> courseCourseUnitMatchesNew = targetDao._queryEcCourse_CourseCourseUnitMatches(courseId);
            synchronized (this) {
                if (courseCourseUnitMatches == null) {
                    courseCourseUnitMatches = courseCourseUnitMatchesNew;
                }
            }
        }
        return courseCourseUnitMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCourseCourseUnitMatches() {
        courseCourseUnitMatches = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Active-entity calls need the DAO that __setDaoSession derived from the session; without
        // it they fail fast instead of touching the database.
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


    // Equality covers exactly the nineteen persistent fields, compared in declaration order. The
    // session, the DAO and the cached relation lists are ignored.
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // Requires the exact runtime class, so an instance of a subclass never equals an EcCourse.
        if (!(o instanceof EcCourse) || o.getClass() != getClass()) {
            return false;
        }

        final EcCourse that = (EcCourse) o;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.courseId, that.courseId)
                .append(this.name, that.name)
                .append(this.description, that.description)
                .append(this.nativeLanguage, that.nativeLanguage)
                .append(this.difficulty, that.difficulty)
                .append(this.bannerUrl, that.bannerUrl)
                .append(this.logoUrl, that.logoUrl)
                .append(this.keyTopics, that.keyTopics)
                .append(this.goalID, that.goalID)
                .append(this.accessCount, that.accessCount)
                .append(this.dateModified, that.dateModified)
                .append(this.type, that.type)
                .append(this.productId, that.productId)
                .append(this.dialogCount, that.dialogCount)
                .append(this.unitCount, that.unitCount)
                .append(this.cliplistCount, that.cliplistCount)
                .append(this.timeToLiveTimestamp, that.timeToLiveTimestamp)
                .append(this.timeFetchTimestamp, that.timeFetchTimestamp)
                .append(this.language, that.language);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so any two equal courses produce the same hash code.
        return new HashCodeBuilder().append(this.courseId)
                .append(this.name)
                .append(this.description)
                .append(this.nativeLanguage)
                .append(this.difficulty)
                .append(this.bannerUrl)
                .append(this.logoUrl)
                .append(this.keyTopics)
                .append(this.goalID)
                .append(this.accessCount)
                .append(this.dateModified)
                .append(this.type)
                .append(this.productId)
                .append(this.dialogCount)
                .append(this.unitCount)
                .append(this.cliplistCount)
                .append(this.timeToLiveTimestamp)
                .append(this.timeFetchTimestamp)
                .append(this.language)
                .toHashCode();
    }

    // Walks the lazily loaded match list, which may run a query or throw DaoException when
    // detached. A match whose unit is null is skipped. The result is the first match whose unit's
    // course id and unit id pass the == checks against the argument, or null when none does.
    public EcCourseCourseUnitMatch getCourseCourseUnitMatchFor(EcCourseUnit ecCourseUnit) {
        EcCourseCourseUnitMatch match = null;
        for (EcCourseCourseUnitMatch courseUnitMatch : getCourseCourseUnitMatches()) {
            EcCourseUnit ecCourseUnitFromMatch = courseUnitMatch.getEcCourseUnit();
            if (ecCourseUnitFromMatch != null && ecCourseUnitFromMatch.getCourseId() == ecCourseUnit.getCourseId() &&
                ecCourseUnitFromMatch.getCourseUnitId() == ecCourseUnit.getCourseUnitId()) {
                match = courseUnitMatch;
                break;
            }
        }
        return match;
    }

    /**
     * Returns whether the time-to-live of the course has passed.
     *
     * @return <code>true</code> if the course is outdated, <code>false</code> otherwise
     */
    public boolean isStale() {
        // Example: a null TTL becomes epoch 0, which any current time is after, so the course is
        // stale. With a TTL of now plus 60000 ms the course stays fresh for a minute. Because
        // after is strict, a TTL exactly equal to the current millisecond is not yet stale.
        Date currentDate = new Date();
        return currentDate.after(new Date(getTimeToLiveTimestamp() == null ? 0 : getTimeToLiveTimestamp()));
    }

    /**
     * Returns if the course is complete.
     * Compulsory: CourseUnits not empty, CourseCourseUnitMatch not empty, every matched unit present with
     * CourseUnitActivityMatch not empty.
     *
     * @return <code>false</code> if this is partial, <code>true</code> otherwise
     */
    public boolean isComplete() {
        // There are three stages, each run only if the previous one passed. First, the unit list
        // must be non-empty. Second, the match list must be non-empty. Third, every match must
        // resolve to a unit with a non-empty activity match list. Example: two units but zero
        // matches gives false without reaching the loop. Both list getters can query or throw
        // DaoException when detached.
        boolean isComplete = getCourseUnits().size() != 0;
        if (isComplete) {
            isComplete = getCourseCourseUnitMatches().size() != 0;
        }
        // Let's check if CourseUnits all have activity matches
        if (isComplete) {
            for (EcCourseCourseUnitMatch unitMatch : getCourseCourseUnitMatches()) {
                EcCourseUnit unit = unitMatch.getEcCourseUnit();
                // A match whose unit does not resolve is treated as incomplete, and so is a unit
                // whose activity match list is null.
                if (unit == null || unit.getCourseUnitActivityMatches() == null || unit.getCourseUnitActivityMatches().isEmpty()) {
                    return false;
                }
            }
        }

        return isComplete;
    }
}
