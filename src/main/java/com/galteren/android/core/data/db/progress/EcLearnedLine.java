package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.util.EcConstants;
import de.greenrobot.dao.DaoException;
import java.io.Serializable;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog line studied within a learn activity progress, with the words answered on it.
 */
public class EcLearnedLine implements Serializable {

    /**
     * Changing this breaks reading previously serialized instances. daoSession and myDao are
     * transient, so a deserialized line is detached until re-attached.
     */
    private static final long serialVersionUID = 817572162867463L;

    /**
     * learnedLineId stays null until the first insert sets it through the DAO.
     */
    private Long learnedLineId;
    private long lineId;
    private Integer progressStatus;
    private long activityProgressId;
    private List<EcLearnedWord> learnedWords;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcLearnedLineDao myDao;

    public EcLearnedLine() {
    }

    public EcLearnedLine(Long learnedLineId) {
        this.learnedLineId = learnedLineId;
    }

    public EcLearnedLine(Long learnedLineId, long lineId, Integer progressStatus, long activityProgressId) {
        this.learnedLineId = learnedLineId;
        this.lineId = lineId;
        this.progressStatus = progressStatus;
        this.activityProgressId = activityProgressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEcLearnedLineDao() : null;
    }

    public Long getLearnedLineId() {
        return learnedLineId;
    }

    public void setLearnedLineId(Long learnedLineId) {
        this.learnedLineId = learnedLineId;
    }

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public Integer getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(Integer progressStatus) {
        this.progressStatus = progressStatus;
    }

    public long getActivityProgressId() {
        return activityProgressId;
    }

    public void setActivityProgressId(long activityProgressId) {
        this.activityProgressId = activityProgressId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcLearnedWord> getLearnedWords() {
        if (learnedWords == null) {
            // The empty list is cached. After this line is inserted, resetLearnedWords is needed
            // before stored words become visible.
            if (daoSession == null && learnedLineId == null) {
                // A new line (ProgressUtil.createNewLearnedLine), not saved yet: no learned words.
                learnedWords = new java.util.ArrayList<EcLearnedWord>();
                return learnedWords;
            }
            // A line with an id but no session cannot load its words.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLearnedWordDao targetDao = daoSession.getEcLearnedWordDao();
            // The query runs outside the lock, so two threads may both query; the first to assign
            // wins and the other result is dropped.
            List<EcLearnedWord> learnedWordsNew = targetDao._queryEcLearnedLine_LearnedWords(learnedLineId);
            synchronized (this) {
                if(learnedWords == null) {
                    learnedWords = learnedWordsNew;
                }
            }
        }
        return learnedWords;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLearnedWords() {
        learnedWords = null;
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


    public boolean isCompleted() {
        // A null status counts as not completed.
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue();
    }

    public boolean isStarted() {
        return progressStatus != null && progressStatus == EcConstants.ProgressStatus.STARTED.getValue();
    }

    public boolean isNotStarted() {
        // A null status counts as not started, matching a line whose PROGRESS_STATUS column is
        // NULL.
        return progressStatus == null || progressStatus == EcConstants.ProgressStatus.NOT_STARTED.getValue();
    }

    /**
     * A line is learned when each of the given featured words has a CORRECT learned word (same
     * root and head) and none INCORRECT. With no featured words the stored status decides.
     */
    public boolean isCompleted(List<EcWord> featuredWords) {
        // A null or empty list makes this the same as isCompleted().
        if (featuredWords == null || featuredWords.isEmpty()) {
            return isCompleted();
        }
        List<EcLearnedWord> ecLearnedWords = getLearnedWords();
        for (EcWord ecWord : featuredWords) {
            boolean correct = false;
            for (EcLearnedWord ecLearnedWord : ecLearnedWords) {
                // A featured word with a null root or head never matches, so its presence always
                // makes the line not completed.
                if (ecWord.getWordRootId() != null && ecWord.getWordHeadId() != null
                        && ecLearnedWord.getWordRootId() == ecWord.getWordRootId()
                        && ecLearnedWord.getWordHeadId() == ecWord.getWordHeadId()) {
                    // A null state counts as not CORRECT. Any matching learned word that is not
                    // CORRECT stops the scan with false, whether it comes before or after a
                    // CORRECT one.
                    if (ecLearnedWord.getState() != null
                            && ecLearnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
                        correct = true;
                    } else {
                        correct = false;
                        break;
                    }
                }
            }
            // A featured word with no matching learned word also fails the line.
            if (!correct) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the given entity, or a new NOT_STARTED one, from a "learnedDialogLines" element; the
     * caller sets the status. Throws JSONException without "dialogLineID".
     */
    public static EcLearnedLine create(EcLearnedLine ecLearnedLine, JSONObject learnedLineJson, long activityProgressId) throws JSONException {
        // Only a new entity gets NOT_STARTED; an existing one keeps its stored status.
        if (ecLearnedLine == null) {
            ecLearnedLine = new EcLearnedLine();
            ecLearnedLine.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        }
        // getLong throws JSONException when "dialogLineID" is missing or not a number.
        ecLearnedLine.setLineId(learnedLineJson.getLong("dialogLineID"));
        ecLearnedLine.setActivityProgressId(activityProgressId);
        return ecLearnedLine;
    }

}
