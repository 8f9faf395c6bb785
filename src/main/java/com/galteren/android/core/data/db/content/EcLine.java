package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * A line of a dialog: who speaks it, when (cue start and end in milliseconds of the video),
 * its transcript and translation.
 * Entity mapped to table EC_LINE.
 */
public class EcLine implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize. The
     * session fields are transient, so a deserialized line stays detached until a session is set
     * again.
     */
    private static final long serialVersionUID = 4304484815424861349L;

    private Long lineId;
    private Long dialogId;
    private Integer characterId;
    private Integer cueStart;
    private Integer cueEnd;
    private String transcript;
    private String translation;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcLineDao myDao;

    /**
     * These cached lists are not transient, so serialization carries them. Null means not loaded
     * yet. They take no part in equals or hashCode.
     */
    private List<EcLineWordMatch> lineWordMatches;
    private List<EcLineFeaturedWordMatch> lineFeaturedWordMatches;

    public EcLine() {
    }

    public EcLine(Long lineId) {
        this.lineId = lineId;
    }

    public EcLine(Long lineId, Long dialogId, Integer characterId, Integer cueStart, Integer cueEnd, String transcript, String translation) {
        this.lineId = lineId;
        this.dialogId = dialogId;
        this.characterId = characterId;
        this.cueStart = cueStart;
        this.cueEnd = cueEnd;
        this.transcript = transcript;
        this.translation = translation;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcLineDao() : null;
    }

    public Long getLineId() {
        return lineId;
    }

    public void setLineId(Long lineId) {
        this.lineId = lineId;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getCharacterId() {
        return characterId;
    }

    public void setCharacterId(Integer characterId) {
        this.characterId = characterId;
    }

    public Integer getCueStart() {
        return cueStart;
    }

    public void setCueStart(Integer cueStart) {
        this.cueStart = cueStart;
    }

    public Integer getCueEnd() {
        return cueEnd;
    }

    public void setCueEnd(Integer cueEnd) {
        this.cueEnd = cueEnd;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcLineWordMatch> getLineWordMatches() {
        // Only null triggers a query. Once set, the list is reused until a reset, so rows added or
        // removed later are not seen.
        if (lineWordMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLineWordMatchDao targetDao = daoSession.getEcLineWordMatchDao();
            // The query runs outside the lock, so two threads may both query; only the first result is kept.
            List<EcLineWordMatch> lineWordMatchesNew = targetDao._queryEcLine_LineWordMatches(lineId);
            synchronized (this) {
                if(lineWordMatches == null) {
                    lineWordMatches = lineWordMatchesNew;
                }
            }
        }
        return lineWordMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLineWordMatches() {
        // The reset is locked like the assignment in the getter, so the two cannot interleave.
        lineWordMatches = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcLineFeaturedWordMatch> getLineFeaturedWordMatches() {
        if (lineFeaturedWordMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLineFeaturedWordMatchDao targetDao = daoSession.getEcLineFeaturedWordMatchDao();
            // The query runs outside the lock, so two threads may both query; only the first result is kept.
            List<EcLineFeaturedWordMatch> lineFeaturedWordMatchesNew = targetDao._queryEcLine_LineFeaturedWordMatches(lineId);
            synchronized (this) {
                if(lineFeaturedWordMatches == null) {
                    lineFeaturedWordMatches = lineFeaturedWordMatchesNew;
                }
            }
        }
        return lineFeaturedWordMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLineFeaturedWordMatches() {
        lineFeaturedWordMatches = null;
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
     * Returns the words this line features in the given course, in their order in the line. Not
     * cached: every call queries again.
     */
    public List<EcCourseLineFeaturedWordMatch> getCourseLineFeaturedWords(long courseId) {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        QueryBuilder<EcCourseLineFeaturedWordMatch> qb = daoSession.getEcCourseLineFeaturedWordMatchDao().queryBuilder();
        // All three conditions must hold. dialogId and lineId come from this line's current
        // fields.
        qb.where(EcCourseLineFeaturedWordMatchDao.Properties.CourseId.eq(courseId),
                EcCourseLineFeaturedWordMatchDao.Properties.DialogId.eq(dialogId),
                EcCourseLineFeaturedWordMatchDao.Properties.LineId.eq(lineId));
        // Sequence gives each word's position within the line.
        qb.orderAsc(EcCourseLineFeaturedWordMatchDao.Properties.Sequence);
        // Each call returns a new list, and changes to that list are not persisted.
        return qb.list();
    }
    // KEEP METHODS END

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcLine && o.getClass() == getClass()) {
                final EcLine that = (EcLine) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.lineId, that.lineId)
                    .append(this.dialogId, that.dialogId)
                    .append(this.characterId, that.characterId)
                    .append(this.cueStart, that.cueStart)
                    .append(this.cueEnd, that.cueEnd)
                    .append(this.transcript, that.transcript)
                    .append(this.translation, that.translation)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * Every hashed field is mutable, including lineId, which insert fills in. A line used as a
     * hash key before insert or before a setter call is no longer found afterwards.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.lineId)
            .append(this.dialogId)
            .append(this.characterId)
            .append(this.cueStart)
            .append(this.cueEnd)
            .append(this.transcript)
            .append(this.translation)
            .toHashCode();
    }

}
