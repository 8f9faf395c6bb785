/*
 * Maps EcSpokenWord objects to rows of the EC_SPOKEN_WORD SQLite table for greenDAO's AbstractDao,
 * which calls the overrides here to write and read rows. Each column has one fixed position, and
 * that position must agree in four places: the Properties ordinal, the column order in
 * createTable, the bind index minus one in bindValues, and the cursor offset in both readEntity
 * forms. Adding or moving a column therefore means changing all four together. Entities the base
 * class attaches receive this DAO's session through attachEntity, which lets them delete, update,
 * refresh and load their phonemes. The one query here lists a spoken line's words in sequence
 * order.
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
 * DAO for table "EC_SPOKEN_WORD".
*/
public class EcSpokenWordDao extends AbstractDao<EcSpokenWord, Long> {

    public static final String TABLENAME = "EC_SPOKEN_WORD";

    /**
     * Properties of entity EcSpokenWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key (the true flag). Wrapper types mark columns that may hold NULL,
         * while primitive long columns are NOT NULL in createTable.
         */
        public final static Property SpokenWordId = new Property(0, Long.class, "spokenWordId", true, "SPOKEN_WORD_ID");
        public final static Property SpokenLineId = new Property(1, long.class, "spokenLineId", false, "SPOKEN_LINE_ID");
        public final static Property Sequence = new Property(2, Integer.class, "sequence", false, "SEQUENCE");
        public final static Property WordInstanceId = new Property(3, long.class, "wordInstanceId", false, "WORD_INSTANCE_ID");
        public final static Property WordRootId = new Property(4, long.class, "wordRootId", false, "WORD_ROOT_ID");
        public final static Property WordHeadId = new Property(5, long.class, "wordHeadId", false, "WORD_HEAD_ID");
        public final static Property SpeakResultWordId = new Property(6, Long.class, "speakResultWordId", false, "SPEAK_RESULT_WORD_ID");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property Evaluation = new Property(8, Integer.class, "evaluation", false, "EVALUATION");
        public final static Property Score = new Property(9, Double.class, "score", false, "SCORE");
        public final static Property StartTime = new Property(10, Long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(11, Long.class, "endTime", false, "END_TIME");
    };

    /**
     * This is null when the config-only constructor is used. attachEntity then passes null to
     * entities, so their delete, update and refresh, and any not yet loaded getSpokenPhonemes,
     * throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryEcSpokenLine_SpokenWords and reused for every line id after
     * that.
     */
    private Query<EcSpokenWord> ecSpokenLine_SpokenWordsQuery;

    public EcSpokenWordDao(DaoConfig config) {
        super(config);
    }

    public EcSpokenWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, every statement below gets IF NOT EXISTS, so running this on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_SPOKEN_WORD' (" + //
                "'SPOKEN_WORD_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: spokenWordId
                "'SPOKEN_LINE_ID' INTEGER NOT NULL ," + // 1: spokenLineId
                "'SEQUENCE' INTEGER," + // 2: sequence
                "'WORD_INSTANCE_ID' INTEGER NOT NULL ," + // 3: wordInstanceId
                "'WORD_ROOT_ID' INTEGER NOT NULL ," + // 4: wordRootId
                "'WORD_HEAD_ID' INTEGER NOT NULL ," + // 5: wordHeadId
                "'SPEAK_RESULT_WORD_ID' INTEGER," + // 6: speakResultWordId
                "'STATUS' INTEGER," + // 7: status
                "'EVALUATION' INTEGER," + // 8: evaluation
                "'SCORE' REAL," + // 9: score
                "'START_TIME' INTEGER," + // 10: startTime
                "'END_TIME' INTEGER);"); // 11: endTime
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_WORD_SPOKEN_LINE_ID ON EC_SPOKEN_WORD" +
                " (SPOKEN_LINE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_WORD_SEQUENCE ON EC_SPOKEN_WORD" +
                " (SEQUENCE);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_WORD_WORD_INSTANCE_ID ON EC_SPOKEN_WORD" +
                " (WORD_INSTANCE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_WORD_WORD_ROOT_ID ON EC_SPOKEN_WORD" +
                " (WORD_ROOT_ID);");
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_SPOKEN_WORD_SPOKEN_LINE_ID_WORD_INSTANCE_ID_WORD_ROOT_ID_SEQUENCE ON EC_SPOKEN_WORD" +
                " (SPOKEN_LINE_ID,WORD_INSTANCE_ID,WORD_ROOT_ID,SEQUENCE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_SPOKEN_WORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcSpokenWord entity) {
        // The compiled statement is reused across entities, and null fields below are left
        // unbound. Without clearing, a NULL column would keep the previous entity's value.
        stmt.clearBindings();
 
        // A null id stays unbound, so on insert SQLite assigns one, which updateKeyAfterInsert
        // copies back to the entity.
        Long spokenWordId = entity.getSpokenWordId();
        if (spokenWordId != null) {
            stmt.bindLong(1, spokenWordId);
        }
        // Primitive columns are always bound, so an entity built with the no-arg constructor
        // writes 0 here, not NULL.
        stmt.bindLong(2, entity.getSpokenLineId());
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(3, sequence);
        }
        stmt.bindLong(4, entity.getWordInstanceId());
        stmt.bindLong(5, entity.getWordRootId());
        stmt.bindLong(6, entity.getWordHeadId());
 
        Long speakResultWordId = entity.getSpeakResultWordId();
        if (speakResultWordId != null) {
            stmt.bindLong(7, speakResultWordId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        Integer evaluation = entity.getEvaluation();
        if (evaluation != null) {
            stmt.bindLong(9, evaluation);
        }
 
        Double score = entity.getScore();
        if (score != null) {
            stmt.bindDouble(10, score);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(11, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(12, endTime);
        }
    }

    @Override
    protected void attachEntity(EcSpokenWord entity) {
        super.attachEntity(entity);
        // Hands the session to the entity after the base class has registered it; see the
        // daoSession field for the null case.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcSpokenWord readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first because getInt, getLong and getDouble
        // return primitives and cannot give back null.
        EcSpokenWord entity = new EcSpokenWord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // spokenWordId
            cursor.getLong(offset + 1), // spokenLineId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sequence
            cursor.getLong(offset + 3), // wordInstanceId
            cursor.getLong(offset + 4), // wordRootId
            cursor.getLong(offset + 5), // wordHeadId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // speakResultWordId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // evaluation
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // score
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // startTime
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // endTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcSpokenWord entity, int offset) {
        // Uses the same column order and null handling as the constructor form, but fills an
        // existing instance, such as one being refreshed.
        entity.setSpokenWordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpokenLineId(cursor.getLong(offset + 1));
        entity.setSequence(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setWordInstanceId(cursor.getLong(offset + 3));
        entity.setWordRootId(cursor.getLong(offset + 4));
        entity.setWordHeadId(cursor.getLong(offset + 5));
        entity.setSpeakResultWordId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setEvaluation(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setScore(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setStartTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setEndTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcSpokenWord entity, long rowId) {
        // rowId is the row id returned by the insert. Because SPOKEN_WORD_ID is INTEGER PRIMARY
        // KEY, the two are equal, so the entity now holds its assigned id.
        entity.setSpokenWordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcSpokenWord entity) {
        if(entity != null) {
            return entity.getSpokenWordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "spokenWords" to-many relationship of EcSpokenLine. */
    public List<EcSpokenWord> _queryEcSpokenLine_SpokenWords(long spokenLineId) {
        // Locking on the DAO stops two threads from building the query at once; only the first
        // caller builds it.
        synchronized (this) {
            if (ecSpokenLine_SpokenWordsQuery == null) {
                QueryBuilder<EcSpokenWord> queryBuilder = queryBuilder();
                // eq(null) only reserves a placeholder in the WHERE clause; the real line id is
                // set on each call below.
                queryBuilder.where(Properties.SpokenLineId.eq(null));
                // Returns words in recorded order; for example, sequences 3, 1, 2 come back as 1,
                // 2, 3. SQLite sorts NULL sequences first.
                queryBuilder.orderRaw("SEQUENCE ASC");
                ecSpokenLine_SpokenWordsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here cannot
        // change another thread's query. A line with no words yields an empty list.
        Query<EcSpokenWord> query = ecSpokenLine_SpokenWordsQuery.forCurrentThread();
        query.setParameter(0, spokenLineId);
        return query.list();
    }

}
