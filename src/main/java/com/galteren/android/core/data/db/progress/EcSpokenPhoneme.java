package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.speakresult.SpeakResultPhoneme;
import de.greenrobot.dao.DaoException;
import java.io.Serializable;

/**
 * One phoneme of a spoken word, by its position (sequence, from 0) in the word.
 */
public class EcSpokenPhoneme implements Serializable {

    /**
     * Changing this breaks reading previously serialized phonemes. The transient DAO fields are
     * not restored, so a deserialized phoneme is detached.
     */
    private static final long serialVersionUID = 257816769369825999L;

    private Long spokenPhonemeId;
    private long spokenWordId;
    /**
     * sequence together with spokenWordId is unique in the table. Two phonemes of one word cannot
     * share a non-null sequence.
     */
    private Integer sequence;
    private String label;
    private Integer status;
    private Integer evaluation;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcSpokenPhonemeDao myDao;

    public EcSpokenPhoneme() {
    }

    public EcSpokenPhoneme(Long spokenPhonemeId) {
        this.spokenPhonemeId = spokenPhonemeId;
    }

    public EcSpokenPhoneme(Long spokenPhonemeId, long spokenWordId, Integer sequence, String label, Integer status, Integer evaluation) {
        this.spokenPhonemeId = spokenPhonemeId;
        this.spokenWordId = spokenWordId;
        this.sequence = sequence;
        this.label = label;
        this.status = status;
        this.evaluation = evaluation;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also clears myDao, so delete, update and refresh then throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcSpokenPhonemeDao() : null;
    }

    public Long getSpokenPhonemeId() {
        return spokenPhonemeId;
    }

    public void setSpokenPhonemeId(Long spokenPhonemeId) {
        this.spokenPhonemeId = spokenPhonemeId;
    }

    public long getSpokenWordId() {
        return spokenWordId;
    }

    public void setSpokenWordId(long spokenWordId) {
        this.spokenWordId = spokenWordId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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
     * Fills the given entity, or a new one, from the recognizer's phoneme; a phoneme whose status
     * or evaluation could not be read keeps the stored value.
     */
    public static EcSpokenPhoneme create(EcSpokenPhoneme ecSpokenPhoneme, EcSpokenWord ecSpokenWord, SpeakResultPhoneme speakResultPhoneme, int sequence) {
        // An existing entity is reused so its key is kept and update targets the same row.
        if (ecSpokenPhoneme == null) {
            ecSpokenPhoneme = new EcSpokenPhoneme();
        }
        // ecSpokenWord must be non-null. Its id becomes the foreign key, so the word needs its id
        // before phonemes are stored.
        ecSpokenPhoneme.setSpokenWordId(ecSpokenWord.getSpokenWordId());
        // Giving the same sequence twice for one word makes the second insert fail on the unique
        // index.
        ecSpokenPhoneme.setSequence(sequence);
        ecSpokenPhoneme.setLabel(speakResultPhoneme.getLabel());
        // A null status or evaluation leaves the field as it was, which is null for a new entity.
        if (speakResultPhoneme.getStatus() != null) {
            ecSpokenPhoneme.setStatus(speakResultPhoneme.getStatus().getValue());
        }
        if (speakResultPhoneme.getEvaluation() != null) {
            ecSpokenPhoneme.setEvaluation(speakResultPhoneme.getEvaluation().getValue());
        }
        return ecSpokenPhoneme;
    }

}
