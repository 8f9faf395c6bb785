/*
 * A join row that ties a featured word to a course, unit, dialog and line, with a sequence number.
 * It resolves its course, dialog and line lazily through daoSession and caches each one with the
 * key it was loaded for. Each relation setter keeps the foreign-key field, the cached object and
 * the resolved key in step. getEcWord runs a fresh query on every call using the three word id
 * fields. __setDaoSession must be called before any relation or active-entity method is used.
 */
package com.galteren.android.core.data.db.content;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;

/**
 * Entity mapped to table EC_COURSE_LINE_FEATURED_WORD_MATCH.
 */
public class EcCourseLineFeaturedWordMatch implements Serializable {

    private Long id;
    private Long courseId;
    private Long courseUnitId;
    private Long dialogId;
    private Long lineId;
    private Long wordRootId;
    private Long wordHeadId;
    private Long wordId;
    private Integer sequence;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private EcCourse ecCourse;
    /**
     * Records which courseId the cached ecCourse was loaded for. getEcCourse reloads whenever
     * courseId no longer equals this value. The dialog and line pairs below work the same way.
     */
    private Long ecCourse__resolvedKey;


    private EcDialog ecDialog;
    private Long ecDialog__resolvedKey;


    private EcLine ecLine;
    private Long ecLine__resolvedKey;


    /** Used for active entity operations. */
    private transient EcCourseLineFeaturedWordMatchDao myDao;


    public EcCourseLineFeaturedWordMatch() {
    }

    public EcCourseLineFeaturedWordMatch(Long id) {
        this.id = id;
    }

    public EcCourseLineFeaturedWordMatch(Long id, Long courseId, Long courseUnitId, Long dialogId, Long lineId, Long wordRootId, Long wordHeadId, Long
            wordId, Integer sequence) {
        this.id = id;
        this.courseId = courseId;
        this.courseUnitId = courseUnitId;
        this.dialogId = dialogId;
        this.lineId = lineId;
        this.wordRootId = wordRootId;
        this.wordHeadId = wordHeadId;
        this.wordId = wordId;
        this.sequence = sequence;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcCourseLineFeaturedWordMatchDao() : null;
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

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    public Long getLineId() {
        return lineId;
    }

    public void setLineId(Long lineId) {
        this.lineId = lineId;
    }

    public Long getWordRootId() {
        return wordRootId;
    }

    public void setWordRootId(Long wordRootId) {
        this.wordRootId = wordRootId;
    }

    public Long getWordHeadId() {
        return wordHeadId;
    }

    public void setWordHeadId(Long wordHeadId) {
        this.wordHeadId = wordHeadId;
    }

    public Long getWordId() {
        return wordId;
    }

    public void setWordId(Long wordId) {
        this.wordId = wordId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /** To-one relationship, resolved on first access. */
    public EcCourse getEcCourse() {
        // Example: the course was resolved for id 5, then setCourseId(7) was called. The keys
        // differ, so course 7 is loaded and cached. While courseId stays null, the resolved key is
        // null too, and every call reloads.
        Long __key = this.courseId;
        if (ecCourse__resolvedKey == null || !ecCourse__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcCourseDao targetDao = daoSession.getEcCourseDao();
            // The load runs outside the lock. The lock only makes the cached object and its
            // resolved key change as a pair.
            EcCourse ecCourseNew = targetDao.load(__key);
            synchronized (this) {
                ecCourse = ecCourseNew;
                ecCourse__resolvedKey = __key;
            }
        }
        return ecCourse;
    }

    /**
     * Sets the foreign key and the resolved key together, so the next getEcCourse returns this
     * object without a query. Passing null clears courseId, and the following get then goes back
     * to the session.
     */
    public void setEcCourse(EcCourse ecCourse) {
        synchronized (this) {
            this.ecCourse = ecCourse;
            courseId = ecCourse == null ? null : ecCourse.getCourseId();
            ecCourse__resolvedKey = courseId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public EcDialog getEcDialog() {
        // Same caching rule as getEcCourse, keyed by dialogId.
        Long __key = this.dialogId;
        if (ecDialog__resolvedKey == null || !ecDialog__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcDialogDao targetDao = daoSession.getEcDialogDao();
            EcDialog ecDialogNew = targetDao.load(__key);
            synchronized (this) {
                ecDialog = ecDialogNew;
                ecDialog__resolvedKey = __key;
            }
        }
        return ecDialog;
    }

    /**
     * Keeps dialogId and the cached dialog consistent, as setEcCourse does for the course.
     */
    public void setEcDialog(EcDialog ecDialog) {
        synchronized (this) {
            this.ecDialog = ecDialog;
            dialogId = ecDialog == null ? null : ecDialog.getDialogId();
            ecDialog__resolvedKey = dialogId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public EcLine getEcLine() {
        // Same caching rule as getEcCourse, keyed by lineId.
        Long __key = this.lineId;
        if (ecLine__resolvedKey == null || !ecLine__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLineDao targetDao = daoSession.getEcLineDao();
            EcLine ecLineNew = targetDao.load(__key);
            synchronized (this) {
                ecLine = ecLineNew;
                ecLine__resolvedKey = __key;
            }
        }
        return ecLine;
    }

    /**
     * Keeps lineId and the cached line consistent, as setEcCourse does for the course.
     */
    public void setEcLine(EcLine ecLine) {
        synchronized (this) {
            this.ecLine = ecLine;
            lineId = ecLine == null ? null : ecLine.getLineId();
            ecLine__resolvedKey = lineId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Active-entity calls use the DAO taken from the session in __setDaoSession and throw
        // DaoException when it is absent.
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
     * Not cached. Each call builds a query that ANDs equality on the head, root and word ids and
     * needs an attached session. unique() returns null when no row matches and throws DaoException
     * when more than one does.
     */
    public EcWord getEcWord() {
        QueryBuilder<EcWord> wordQb = daoSession.getEcWordDao().queryBuilder();
        wordQb.where(EcWordDao.Properties.WordHeadId.eq(getWordHeadId()),
                     EcWordDao.Properties.WordRootId.eq(getWordRootId()),
                     EcWordDao.Properties.WordId.eq(getWordId()));

        return wordQb.unique();
    }
}
