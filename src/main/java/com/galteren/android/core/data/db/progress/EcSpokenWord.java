package com.galteren.android.core.data.db.progress;

import de.greenrobot.dao.DaoException;
import java.io.Serializable;
import java.util.List;

/**
 * One word of a spoken line as the recognizer scored it; repeats of a word get sequence 1, 2, ...
 */
public class EcSpokenWord implements Serializable {

    /**
     * Keep this value fixed so that already serialized instances can still be read.
     */
    private static final long serialVersionUID = 399291627850237375L;

    private Long spokenWordId;
    private long spokenLineId;
    /**
     * May be null. A NULL SEQUENCE never collides in the unique index, because SQLite treats NULLs
     * as distinct there.
     */
    private Integer sequence;
    private long wordInstanceId;
    private long wordRootId;
    private long wordHeadId;
    private Long speakResultWordId;
    private Integer status;
    private Integer evaluation;
    private Double score;
    private Long startTime;
    private Long endTime;
    /**
     * A null value means the list is not loaded yet. readEntity and refresh leave it as it is, so
     * a list loaded earlier can outlive a refresh.
     */
    private List<EcSpokenPhoneme> spokenPhonemes;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcSpokenWordDao myDao;

    public EcSpokenWord() {
    }

    public EcSpokenWord(Long spokenWordId) {
        this.spokenWordId = spokenWordId;
    }

    /**
     * The argument order matches the column order that EcSpokenWordDao.readEntity passes.
     */
    public EcSpokenWord(Long spokenWordId, long spokenLineId, Integer sequence, long wordInstanceId, long wordRootId, long wordHeadId, Long speakResultWordId, Integer status, Integer evaluation, Double score, Long startTime, Long endTime) {
        this.spokenWordId = spokenWordId;
        this.spokenLineId = spokenLineId;
        this.sequence = sequence;
        this.wordInstanceId = wordInstanceId;
        this.wordRootId = wordRootId;
        this.wordHeadId = wordHeadId;
        this.speakResultWordId = speakResultWordId;
        this.status = status;
        this.evaluation = evaluation;
        this.score = score;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, so delete, update, refresh and a first
        // getSpokenPhonemes then throw DaoException. Both session fields are transient, so a
        // deserialized instance is detached until it is attached again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcSpokenWordDao() : null;
    }

    public Long getSpokenWordId() {
        return spokenWordId;
    }

    public void setSpokenWordId(Long spokenWordId) {
        this.spokenWordId = spokenWordId;
    }

    public long getSpokenLineId() {
        return spokenLineId;
    }

    public void setSpokenLineId(long spokenLineId) {
        this.spokenLineId = spokenLineId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public long getWordInstanceId() {
        return wordInstanceId;
    }

    public void setWordInstanceId(long wordInstanceId) {
        this.wordInstanceId = wordInstanceId;
    }

    public long getWordRootId() {
        return wordRootId;
    }

    public void setWordRootId(long wordRootId) {
        this.wordRootId = wordRootId;
    }

    public long getWordHeadId() {
        return wordHeadId;
    }

    public void setWordHeadId(long wordHeadId) {
        this.wordHeadId = wordHeadId;
    }

    public Long getSpeakResultWordId() {
        return speakResultWordId;
    }

    public void setSpeakResultWordId(Long speakResultWordId) {
        this.speakResultWordId = speakResultWordId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Integer evaluation) {
        this.evaluation = evaluation;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcSpokenPhoneme> getSpokenPhonemes() {
        // The query runs outside the lock, so two threads can both query. Only the first result is
        // kept, and both callers get that same list.
        if (spokenPhonemes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcSpokenPhonemeDao targetDao = daoSession.getEcSpokenPhonemeDao();
            List<EcSpokenPhoneme> spokenPhonemesNew = targetDao._queryEcSpokenWord_SpokenPhonemes(spokenWordId);
            synchronized (this) {
                if(spokenPhonemes == null) {
                    spokenPhonemes = spokenPhonemesNew;
                }
            }
        }
        return spokenPhonemes;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSpokenPhonemes() {
        // Callers already holding the old list keep it. Only the next getSpokenPhonemes call
        // queries again.
        spokenPhonemes = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set through __setDaoSession. An instance built with new stays detached
        // until the DAO attaches it.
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
