/*
 * Persists EcSpokenPhoneme objects in EC_SPOKEN_PHONEME, one row per phoneme of a spoken word, and
 * lists a word's phonemes in position order. greenDAO's AbstractDao uses bindValues to write rows
 * and the readEntity methods to read them, both following the column order in Properties.
 * attachEntity hands each entity the session so its delete, update and refresh work. The per-word
 * query is built once under a lock, cached, and used through a per-thread copy.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "EC_SPOKEN_PHONEME".
*/
public class EcSpokenPhonemeDao extends AbstractDao<EcSpokenPhoneme, Long> {

    public static final String TABLENAME = "EC_SPOKEN_PHONEME";

    /**
     * Properties of entity EcSpokenPhoneme.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property SpokenPhonemeId = new Property(0, Long.class, "spokenPhonemeId", true, "SPOKEN_PHONEME_ID");
        public final static Property SpokenWordId = new Property(1, long.class, "spokenWordId", false, "SPOKEN_WORD_ID");
        /**
         * Position of the phoneme in its word; with SPOKEN_WORD_ID it forms the unique index, and
         * it sorts the per-word query.
         */
        public final static Property Sequence = new Property(2, Integer.class, "sequence", false, "SEQUENCE");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property Evaluation = new Property(5, Integer.class, "evaluation", false, "EVALUATION");
    };

    /**
     * Null with the one-argument constructor, in which case attached phonemes throw DaoException
     * on delete, update and refresh.
     */
    private DaoSession daoSession;

    /**
     * Cached per-word query, created on first use in _queryEcSpokenWord_SpokenPhonemes.
     */
    private Query<EcSpokenPhoneme> ecSpokenWord_SpokenPhonemesQuery;

    public EcSpokenPhonemeDao(DaoConfig config) {
        super(config);
    }

    public EcSpokenPhonemeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix also guards both indexes, so calling again with true does not fail on them.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_SPOKEN_PHONEME' (" + //
                "'SPOKEN_PHONEME_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: spokenPhonemeId
                "'SPOKEN_WORD_ID' INTEGER NOT NULL ," + // 1: spokenWordId
                "'SEQUENCE' INTEGER," + // 2: sequence
                "'LABEL' TEXT," + // 3: label
                "'STATUS' INTEGER," + // 4: status
                "'EVALUATION' INTEGER);"); // 5: evaluation
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_PHONEME_SPOKEN_WORD_ID ON EC_SPOKEN_PHONEME" +
                " (SPOKEN_WORD_ID);");
        // One phoneme per position in a word; SQLite treats NULLs as distinct in a unique index,
        // so only rows with a SEQUENCE are limited, and EcSpokenPhoneme.create always sets one.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_SPOKEN_PHONEME_SPOKEN_WORD_ID_SEQUENCE ON EC_SPOKEN_PHONEME" +
                " (SPOKEN_WORD_ID,SEQUENCE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_SPOKEN_PHONEME'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcSpokenPhoneme entity) {
        // Only SPOKEN_WORD_ID is always bound, so clearing stops five optional values from
        // carrying over the previous entity's bindings.
        stmt.clearBindings();
 
        Long spokenPhonemeId = entity.getSpokenPhonemeId();
        if (spokenPhonemeId != null) {
            stmt.bindLong(1, spokenPhonemeId);
        }
        stmt.bindLong(2, entity.getSpokenWordId());
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(3, sequence);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        // EcSpokenPhoneme.create keeps the old status when the recognizer gives none; a null here
        // is stored as NULL.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        Integer evaluation = entity.getEvaluation();
        if (evaluation != null) {
            stmt.bindLong(6, evaluation);
        }
    }

    @Override
    protected void attachEntity(EcSpokenPhoneme entity) {
        super.attachEntity(entity);
        // Gives the entity its session, from which it resolves the DAO that its delete, update and
        // refresh use.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcSpokenPhoneme readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns run 0 to 5 in Properties order; only SPOKEN_WORD_ID is read
        // without a NULL check.
        EcSpokenPhoneme entity = new EcSpokenPhoneme( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // spokenPhonemeId
            cursor.getLong(offset + 1), // spokenWordId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sequence
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // evaluation
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcSpokenPhoneme entity, int offset) {
        // Replaces every field of an existing instance in place, keeping the same object.
        entity.setSpokenPhonemeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpokenWordId(cursor.getLong(offset + 1));
        entity.setSequence(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setEvaluation(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcSpokenPhoneme entity, long rowId) {
        // Stores the SQLite row id as spokenPhonemeId, so the entity can then be updated or
        // deleted by key.
        entity.setSpokenPhonemeId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcSpokenPhoneme entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getSpokenPhonemeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these phonemes.
        return true;
    }
    
    /** Internal query to resolve the "spokenPhonemes" to-many relationship of EcSpokenWord. */
    public List<EcSpokenPhoneme> _queryEcSpokenWord_SpokenPhonemes(long spokenWordId) {
        synchronized (this) {
            // Built once; the lock keeps two threads from both creating and storing a query.
            if (ecSpokenWord_SpokenPhonemesQuery == null) {
                QueryBuilder<EcSpokenPhoneme> queryBuilder = queryBuilder();
                // eq(null) is a placeholder that becomes parameter 0, filled with the word id on
                // each call.
                queryBuilder.where(Properties.SpokenWordId.eq(null));
                // Raw SQL, so the column name must match the table; stored sequences 2, 0, 1 come
                // back as 0, 1, 2.
                queryBuilder.orderRaw("SEQUENCE ASC");
                ecSpokenWord_SpokenPhonemesQuery = queryBuilder.build();
            }
        }
        // A thread-bound copy, so setting the parameter here does not alter a run on another
        // thread.
        Query<EcSpokenPhoneme> query = ecSpokenWord_SpokenPhonemesQuery.forCurrentThread();
        query.setParameter(0, spokenWordId);
        // Returns the word's phonemes by position, or an empty list when the word has none.
        return query.list();
    }

}
