package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table EC_LINE_FEATURED_WORD_MATCH.
*/
public class EcLineFeaturedWordMatchDao extends AbstractDao<EcLineFeaturedWordMatch, Long> {

    /**
     * Must match the table name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "EC_LINE_FEATURED_WORD_MATCH";

    /**
     * Properties of entity EcLineFeaturedWordMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property LineId = new Property(1, Long.class, "lineId", false, "LINE_ID");
        public final static Property WordId = new Property(2, Long.class, "wordId", false, "WORD_ID");
        public final static Property Sequence = new Property(3, Integer.class, "sequence", false, "SEQUENCE");
    };

    private DaoSession daoSession;

    /**
     * Built lazily on first use and shared; guarded by synchronized (this).
     */
    private Query<EcLineFeaturedWordMatch> ecLine_LineFeaturedWordMatchesQuery;

    /**
     * Leaves daoSession null, so getSelectDeep and loadCurrentDeep throw NullPointerException and
     * entities stay detached.
     */
    public EcLineFeaturedWordMatchDao(DaoConfig config) {
        super(config);
    }
    
    public EcLineFeaturedWordMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, ids of deleted rows are never handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'EC_LINE_FEATURED_WORD_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LINE_ID' INTEGER," + // 1: lineId
                "'WORD_ID' INTEGER," + // 2: wordId
                "'SEQUENCE' INTEGER);"); // 3: sequence
        // Serves the per-line lookup in _queryEcLine_LineFeaturedWordMatches.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LINE_FEATURED_WORD_MATCH_LINE_ID ON EC_LINE_FEATURED_WORD_MATCH (LINE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LINE_FEATURED_WORD_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLineFeaturedWordMatch entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // Statement parameters are 1-based: ordinal 0 (ID) binds at 1, ordinal 3 (SEQUENCE) at 4.
        Long id = entity.getId();
        if (id != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        Long lineId = entity.getLineId();
        if (lineId != null) {
            stmt.bindLong(2, lineId);
        }
 
        Long wordId = entity.getWordId();
        if (wordId != null) {
            stmt.bindLong(3, wordId);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(4, sequence);
        }
    }

    @Override
    protected void attachEntity(EcLineFeaturedWordMatch entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start; loadCurrentDeep reads them from 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLineFeaturedWordMatch readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order.
        EcLineFeaturedWordMatch entity = new EcLineFeaturedWordMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // lineId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // wordId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // sequence
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLineFeaturedWordMatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLineId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWordId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSequence(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLineFeaturedWordMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLineFeaturedWordMatch entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "lineFeaturedWordMatches" to-many relationship of EcLine. */
    public List<EcLineFeaturedWordMatch> _queryEcLine_LineFeaturedWordMatches(Long lineId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecLine_LineFeaturedWordMatchesQuery == null) {
                QueryBuilder<EcLineFeaturedWordMatch> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LineId.eq(null));
                // Matches with equal SEQUENCE come back in no defined order.
                queryBuilder.orderRaw("SEQUENCE ASC");
                ecLine_LineFeaturedWordMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcLineFeaturedWordMatch> query = ecLine_LineFeaturedWordMatchesQuery.forCurrentThread();
        // Index 0 is the only placeholder, the LINE_ID condition.
        query.setParameter(0, lineId);
        return query.list();
    }

    /**
     * Unsynchronized cache; concurrent first calls each build the same text.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcWordDao().getAllColumns());
            builder.append(" FROM EC_LINE_FEATURED_WORD_MATCH T");
            // LEFT JOIN keeps matches whose WORD_ID has no EC_WORD row; their T0 columns are NULL.
            builder.append(" LEFT JOIN EC_WORD T0 ON T.'WORD_ID'=T0.'WORD_ID'");
            // The trailing space separates the joins from the WHERE or where text appended by
            // callers.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcLineFeaturedWordMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        EcLineFeaturedWordMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        // Example: this table has 4 columns, so the EC_WORD columns start at cursor index 4.
        EcWord ecWord = loadCurrentOther(daoSession.getEcWordDao(), cursor, offset);
        // setEcWord also overwrites wordId; if the loaded word is null, wordId is cleared on the
        // returned entity.
        entity.setEcWord(ecWord);

        return entity;    
    }

    public EcLineFeaturedWordMatch loadDeep(Long key) {
        // Only valid for a single-column primary key; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only string arguments, so the key is passed as its decimal text.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null; more than one row means the key matched several rows, which
            // throws rather than picking one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load runs outside the bulk lock taken in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcLineFeaturedWordMatch objects. */
    public List<EcLineFeaturedWordMatch> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes both the list and the identity-scope reservation.
        int count = cursor.getCount();
        List<EcLineFeaturedWordMatch> list = new ArrayList<EcLineFeaturedWordMatch>(count);
        
        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, with room reserved for the count.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // lock is false since the scope is already held for the whole loop.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even when reading fails; the caller must not use it afterwards.
     */
    protected List<EcLineFeaturedWordMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcLineFeaturedWordMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // Each ? in where is bound from selectionArg in order.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
