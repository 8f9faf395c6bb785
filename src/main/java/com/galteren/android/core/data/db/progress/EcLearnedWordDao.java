/*
 * Maps EcLearnedWord entities to the EC_LEARNED_WORD SQLite table for the greenDAO framework.
 * createTable and dropTable manage the schema. For writes, bindValues turns an entity into
 * statement parameters; for reads, readKey and both readEntity variants turn a cursor row back
 * into an entity, and all of them rely on the column order that Properties records. After an
 * insert the framework passes the new row id to updateKeyAfterInsert, which stores it on the
 * entity. A lazily built, per-thread query returns the words that belong to one learned line.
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
 * DAO for table EC_LEARNED_WORD.
*/
public class EcLearnedWordDao extends AbstractDao<EcLearnedWord, Long> {

    public static final String TABLENAME = "EC_LEARNED_WORD";

    /**
     * Properties of entity EcLearnedWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the column order in createTable and the cursor offsets in
         * readEntity, and ordinal plus one gives the statement index in bindValues; all four must
         * change together.
         */
        public final static Property LearnedWordId = new Property(0, Long.class, "learnedWordId", true, "LEARNED_WORD_ID");
        public final static Property WordRootId = new Property(1, long.class, "wordRootId", false, "WORD_ROOT_ID");
        public final static Property WordHeadId = new Property(2, long.class, "wordHeadId", false, "WORD_HEAD_ID");
        public final static Property State = new Property(3, Integer.class, "state", false, "STATE");
        public final static Property IncorrectAnswer = new Property(4, String.class, "incorrectAnswer", false, "INCORRECT_ANSWER");
        public final static Property LearnedLineId = new Property(5, long.class, "learnedLineId", false, "LEARNED_LINE_ID");
    };

    /**
     * Built on first use and reused afterwards; its creation is guarded by this DAO's monitor.
     */
    private Query<EcLearnedWord> ecLearnedLine_LearnedWordsQuery;

    public EcLearnedWordDao(DaoConfig config) {
        super(config);
    }
    
    public EcLearnedWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to both CREATE INDEX statements, so with ifNotExists true the
        // whole method can run again on an existing schema without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_LEARNED_WORD' (" + //
                "'LEARNED_WORD_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: learnedWordId
                "'WORD_ROOT_ID' INTEGER NOT NULL ," + // 1: wordRootId
                "'WORD_HEAD_ID' INTEGER NOT NULL ," + // 2: wordHeadId
                "'STATE' INTEGER," + // 3: state
                "'INCORRECT_ANSWER' TEXT," + // 4: incorrectAnswer
                "'LEARNED_LINE_ID' INTEGER NOT NULL );"); // 5: learnedLineId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LEARNED_WORD_WORD_ROOT_ID_WORD_HEAD_ID ON EC_LEARNED_WORD" +
                " (WORD_ROOT_ID,WORD_HEAD_ID);");
        // This index serves the by-line lookup in _queryEcLearnedLine_LearnedWords; the previous
        // one covers lookups on the root and head pair.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LEARNED_WORD_LEARNED_LINE_ID ON EC_LEARNED_WORD" +
                " (LEARNED_LINE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LEARNED_WORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLearnedWord entity) {
        // Statements are reused across rows, and nullable fields are bound only when non-null.
        // Clearing first makes every skipped parameter bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long learnedWordId = entity.getLearnedWordId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the next key for the
        // AUTOINCREMENT primary key.
        if (learnedWordId != null) {
            stmt.bindLong(1, learnedWordId);
        }
        stmt.bindLong(2, entity.getWordRootId());
        stmt.bindLong(3, entity.getWordHeadId());
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(4, state);
        }
 
        String incorrectAnswer = entity.getIncorrectAnswer();
        if (incorrectAnswer != null) {
            stmt.bindString(5, incorrectAnswer);
        }
        stmt.bindLong(6, entity.getLearnedLineId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so the same mapping works when this entity's columns
        // do not start at position 0 of the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLearnedWord readEntity(Cursor cursor, int offset) {
        // NOT NULL columns are read directly. Nullable ones are checked with isNull first, so a
        // SQL NULL becomes a Java null rather than a default such as 0.
        EcLearnedWord entity = new EcLearnedWord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // learnedWordId
            cursor.getLong(offset + 1), // wordRootId
            cursor.getLong(offset + 2), // wordHeadId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // incorrectAnswer
            cursor.getLong(offset + 5) // learnedLineId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLearnedWord entity, int offset) {
        // Overwrites every field of an existing instance, including the key, from the same column
        // positions the other readEntity uses.
        entity.setLearnedWordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWordRootId(cursor.getLong(offset + 1));
        entity.setWordHeadId(cursor.getLong(offset + 2));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIncorrectAnswer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLearnedLineId(cursor.getLong(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLearnedWord entity, long rowId) {
        // Writes the generated row id into the entity so that later updates and deletes address
        // the inserted row.
        entity.setLearnedWordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLearnedWord entity) {
        return entity != null ? entity.getLearnedWordId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "learnedWords" to-many relationship of EcLearnedLine. */
    public List<EcLearnedWord> _queryEcLearnedLine_LearnedWords(long learnedLineId) {
        // Only building the shared query is locked, so callers that race here still create it just
        // once.
        synchronized (this) {
            if (ecLearnedLine_LearnedWordsQuery == null) {
                QueryBuilder<EcLearnedWord> queryBuilder = queryBuilder();
                // The null is a placeholder parameter that setParameter(0, ...) fills on each
                // call.
                queryBuilder.where(Properties.LearnedLineId.eq(null));
                ecLearnedLine_LearnedWordsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance owned by the calling thread, so setting the
        // parameter does not disturb other threads that use the same template.
        Query<EcLearnedWord> query = ecLearnedLine_LearnedWordsQuery.forCurrentThread();
        query.setParameter(0, learnedLineId);
        return query.list();
    }

}
