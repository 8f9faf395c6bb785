package com.galteren.android.core.data.db.content;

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
 * DAO for table EC_LINE.
*/
public class EcLineDao extends AbstractDao<EcLine, Long> {

    /**
     * Must match the table name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "EC_LINE";

    /**
     * Properties of entity EcLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property LineId = new Property(0, Long.class, "lineId", true, "LINE_ID");
        /**
         * Foreign key to the dialog; _queryEcDialog_Lines filters on it and createTable indexes
         * it.
         */
        public final static Property DialogId = new Property(1, Long.class, "dialogId", false, "DIALOG_ID");
        public final static Property CharacterId = new Property(2, Integer.class, "characterId", false, "CHARACTER_ID");
        public final static Property CueStart = new Property(3, Integer.class, "cueStart", false, "CUE_START");
        public final static Property CueEnd = new Property(4, Integer.class, "cueEnd", false, "CUE_END");
        public final static Property Transcript = new Property(5, String.class, "transcript", false, "TRANSCRIPT");
        public final static Property Translation = new Property(6, String.class, "translation", false, "TRANSLATION");
    };

    private DaoSession daoSession;

    /**
     * Built lazily on first use and then shared by all callers; guarded by synchronized (this).
     */
    private Query<EcLine> ecDialog_LinesQuery;

    /**
     * Without a session, attachEntity hands each entity a null session, so entities from this DAO
     * stay detached.
     */
    public EcLineDao(DaoConfig config) {
        super(config);
    }
    
    public EcLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LINE_ID has no AUTOINCREMENT, so SQLite may reuse the id of a deleted row for a new one.
        db.execSQL("CREATE TABLE " + constraint + "'EC_LINE' (" + //
                "'LINE_ID' INTEGER PRIMARY KEY ," + // 0: lineId
                "'DIALOG_ID' INTEGER," + // 1: dialogId
                "'CHARACTER_ID' INTEGER," + // 2: characterId
                "'CUE_START' INTEGER," + // 3: cueStart
                "'CUE_END' INTEGER," + // 4: cueEnd
                "'TRANSCRIPT' TEXT," + // 5: transcript
                "'TRANSLATION' TEXT);"); // 6: translation
        // Serves the per-dialog lookup in _queryEcDialog_Lines.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LINE_DIALOG_ID ON EC_LINE (DIALOG_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also drops IDX_EC_LINE_DIALOG_ID, so no separate DROP INDEX is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LINE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLine entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // Statement parameters are 1-based: ordinal 0 (LINE_ID) binds at 1, ordinal 6
        // (TRANSLATION) at 7.
        Long lineId = entity.getLineId();
        if (lineId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, lineId);
        }
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(2, dialogId);
        }
 
        Integer characterId = entity.getCharacterId();
        if (characterId != null) {
            // Integer values are widened to long; SQLite stores both as INTEGER.
            stmt.bindLong(3, characterId);
        }
 
        Integer cueStart = entity.getCueStart();
        if (cueStart != null) {
            stmt.bindLong(4, cueStart);
        }
 
        Integer cueEnd = entity.getCueEnd();
        if (cueEnd != null) {
            stmt.bindLong(5, cueEnd);
        }
 
        String transcript = entity.getTranscript();
        if (transcript != null) {
            stmt.bindString(6, transcript);
        }
 
        String translation = entity.getTranslation();
        if (translation != null) {
            stmt.bindString(7, translation);
        }
    }

    @Override
    protected void attachEntity(EcLine entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor; 0 for a plain query, later for
        // a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLine readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order.
        EcLine entity = new EcLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // lineId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dialogId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // characterId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // cueStart
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cueEnd
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // transcript
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // translation
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLine entity, int offset) {
        entity.setLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCharacterId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCueStart(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCueEnd(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTranscript(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTranslation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLine entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setLineId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLine entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getLineId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "lines" to-many relationship of EcDialog. */
    public List<EcLine> _queryEcDialog_Lines(Long dialogId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecDialog_LinesQuery == null) {
                QueryBuilder<EcLine> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DialogId.eq(null));
                // LINE_ID breaks ties between lines with the same CUE_START, so the order is
                // stable; rows with a NULL CUE_START sort first in SQLite.
                queryBuilder.orderRaw("CUE_START ASC, LINE_ID ASC");
                ecDialog_LinesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcLine> query = ecDialog_LinesQuery.forCurrentThread();
        // Index 0 is the only placeholder, the DIALOG_ID condition.
        query.setParameter(0, dialogId);
        // Runs the query on every call; results are not cached here.
        return query.list();
    }

}
