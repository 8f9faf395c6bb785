package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Links a line to a word the line features, at its position (sequence) in the line.
 * Entity mapped to table EC_LINE_FEATURED_WORD_MATCH.
 */
public class EcLineFeaturedWordMatch implements Serializable {

    /**
     * Changing this makes previously serialized instances fail to deserialize; the session fields
     * are transient, so a deserialized copy comes back detached.
     */
    private static final long serialVersionUID = 168692687107068577L;

    private Long id;
    private Long lineId;
    private Long wordId;
    private Integer sequence;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcLineFeaturedWordMatchDao myDao;

    /**
     * Not transient, so a resolved word is serialized with the match.
     */
    private EcWord ecWord;
    /** The wordId the cached ecWord was loaded for; null means nothing is resolved yet. */
    private Long ecWord__resolvedKey;

    public EcLineFeaturedWordMatch() {
    }

    public EcLineFeaturedWordMatch(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order read by EcLineFeaturedWordMatchDao.readEntity.
     */
    public EcLineFeaturedWordMatch(Long id, Long lineId, Long wordId, Integer sequence) {
        this.id = id;
        this.lineId = lineId;
        this.wordId = wordId;
        this.sequence = sequence;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcLineFeaturedWordMatchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLineId() {
        return lineId;
    }

    public void setLineId(Long lineId) {
        this.lineId = lineId;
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
    public EcWord getEcWord() {
        // Read once so the load and the recorded key use the same value even if wordId changes
        // meanwhile.
        Long __key = this.wordId;
        // Reloads when wordId differs from the key last resolved, so changing wordId invalidates the cache.
        if (ecWord__resolvedKey == null || !ecWord__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcWordDao targetDao = daoSession.getEcWordDao();
            // With a null wordId the resolved key stays null, so every call loads again.
            EcWord ecWordNew = targetDao.load(__key);
            // Only the assignment is locked; two threads may both load, and the last one to assign
            // wins.
            synchronized (this) {
                ecWord = ecWordNew;
                ecWord__resolvedKey = __key;
            }
        }
        return ecWord;
    }

    public void setEcWord(EcWord ecWord) {
        synchronized (this) {
            this.ecWord = ecWord;
            // Keeps wordId in step with the related entity; passing null clears both.
            wordId = ecWord == null ? null : ecWord.getWordId();
            // Marks the given word as resolved so getEcWord returns it without a load; a word with
            // a null id is reloaded on the next call.
            ecWord__resolvedKey = wordId;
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
            } else if (o instanceof EcLineFeaturedWordMatch && o.getClass() == getClass()) {
                final EcLineFeaturedWordMatch that = (EcLineFeaturedWordMatch) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.id, that.id)
                    .append(this.lineId, that.lineId)
                    .append(this.wordId, that.wordId)
                    .append(this.sequence, that.sequence)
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
            .append(this.lineId)
            .append(this.wordId)
            .append(this.sequence)
            .toHashCode();
    }

}
