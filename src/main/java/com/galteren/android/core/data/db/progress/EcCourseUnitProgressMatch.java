package com.galteren.android.core.data.db.progress;

import de.greenrobot.dao.DaoException;
import java.io.Serializable;

/**
 * Links a course progress row to the progress of one of its units.
 */
public class EcCourseUnitProgressMatch implements Serializable {

    /**
     * Keep this value stable for serialized instances. The transient session is null after
     * deserialization, so the active methods throw until the entity is reattached.
     */
    private static final long serialVersionUID = 355355518963049229L;

    private Long courseUnitProgressMatchId;
    /**
     * Both ids are primitive and default to 0 under the no-arg and id-only constructors. They are
     * bound exactly as held, so set them before insert.
     */
    private long courseProgressId;
    private long courseUnitProgressId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcCourseUnitProgressMatchDao myDao;

    public EcCourseUnitProgressMatch() {
    }

    public EcCourseUnitProgressMatch(Long courseUnitProgressMatchId) {
        this.courseUnitProgressMatchId = courseUnitProgressMatchId;
    }

    public EcCourseUnitProgressMatch(Long courseUnitProgressMatchId, long courseProgressId, long courseUnitProgressId) {
        this.courseUnitProgressMatchId = courseUnitProgressMatchId;
        this.courseProgressId = courseProgressId;
        this.courseUnitProgressId = courseUnitProgressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getEcCourseUnitProgressMatchDao() : null;
    }

    public Long getCourseUnitProgressMatchId() {
        return courseUnitProgressMatchId;
    }

    public void setCourseUnitProgressMatchId(Long courseUnitProgressMatchId) {
        this.courseUnitProgressMatchId = courseUnitProgressMatchId;
    }

    public long getCourseProgressId() {
        return courseProgressId;
    }

    public void setCourseProgressId(long courseProgressId) {
        this.courseProgressId = courseProgressId;
    }

    public long getCourseUnitProgressId() {
        return courseUnitProgressId;
    }

    public void setCourseUnitProgressId(long courseUnitProgressId) {
        this.courseUnitProgressId = courseUnitProgressId;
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

}
