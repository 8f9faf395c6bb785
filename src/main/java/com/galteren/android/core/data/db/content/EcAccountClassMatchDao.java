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
 * DAO for table EC_ACCOUNT_CLASS_MATCH.
*/
public class EcAccountClassMatchDao extends AbstractDao<EcAccountClassMatch, Long> {

    /**
     * Must match the table name in the SQL text of createTable, dropTable and getSelectDeep;
     * changing one alone breaks the others.
     */
    public static final String TABLENAME = "EC_ACCOUNT_CLASS_MATCH";

    /**
     * Properties of entity EcAccountClassMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * The bind index is the ordinal plus one, so AccountId (1) binds at 2 and ClassId (2) at 3
         * in bindValues.
         */
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ClassId = new Property(2, Long.class, "classId", false, "CLASS_ID");
    };

    private DaoSession daoSession;

    /**
     * Built lazily and shared by all threads; only written inside synchronized (this).
     */
    private Query<EcAccountClassMatch> ecAccount_AccountClassMatchesQuery;

    public EcAccountClassMatchDao(DaoConfig config) {
        // Leaves daoSession null, so attached entities get no session and the deep queries cannot
        // build their joins.
        super(config);
    }
    
    public EcAccountClassMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACCOUNT_CLASS_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ACCOUNT_ID' INTEGER," + // 1: accountId
                "'CLASS_ID' INTEGER);"); // 2: classId
        // Serves the accountId lookup in _queryEcAccount_AccountClassMatches.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_CLASS_MATCH_ACCOUNT_ID ON EC_ACCOUNT_CLASS_MATCH (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_CLASS_MATCH_CLASS_ID ON EC_ACCOUNT_CLASS_MATCH (CLASS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACCOUNT_CLASS_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcAccountClassMatch entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        Long classId = entity.getClassId();
        if (classId != null) {
            stmt.bindLong(3, classId);
        }
    }

    @Override
    protected void attachEntity(EcAccountClassMatch entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at offset; a NULL id reads as null, not as a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcAccountClassMatch readEntity(Cursor cursor, int offset) {
        // Columns are read in Properties order, and each NULL stays null instead of becoming a
        // number.
        EcAccountClassMatch entity = new EcAccountClassMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // classId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcAccountClassMatch entity, int offset) {
        // Overwrites every field in place, id included, using the same column order as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setClassId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcAccountClassMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcAccountClassMatch entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "accountClassMatches" to-many relationship of EcAccount. */
    public List<EcAccountClassMatch> _queryEcAccount_AccountClassMatches(Long accountId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            // Checked inside the lock, so concurrent first calls build only one query.
            if (ecAccount_AccountClassMatchesQuery == null) {
                QueryBuilder<EcAccountClassMatch> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.AccountId.eq(null));
                ecAccount_AccountClassMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcAccountClassMatch> query = ecAccount_AccountClassMatchesQuery.forCurrentThread();
        query.setParameter(0, accountId);
        return query.list();
    }

    /**
     * Not synchronized; two threads may both build it on first use, and both produce the same
     * text.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            // This table's columns come first, then T0's; loadCurrentDeep reads them at those
            // offsets.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcClassDao().getAllColumns());
            builder.append(" FROM EC_ACCOUNT_CLASS_MATCH T");
            // LEFT JOIN keeps match rows whose CLASS_ID finds no class; the T0 columns are then
            // NULL.
            builder.append(" LEFT JOIN EC_CLASS T0 ON T.'CLASS_ID'=T0.'CLASS_ID'");
            // The trailing space separates the joins from the WHERE text that callers append.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcAccountClassMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this table's columns from position 0.
        EcAccountClassMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        EcClass ecClass = loadCurrentOther(daoSession.getEcClassDao(), cursor, offset);
        entity.setEcClass(ecClass);

        return entity;    
    }

    public EcAccountClassMatch loadDeep(Long key) {
        // keyArray below carries one value, so the table must have exactly one key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Locks per entity here; the list loader passes false because it already holds the
            // scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcAccountClassMatch objects. */
    public List<EcAccountClassMatch> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor gives an empty list, and the identity scope is never locked.
        int count = cursor.getCount();
        List<EcAccountClassMatch> list = new ArrayList<EcAccountClassMatch>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, with room reserved for the count.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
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
    
    protected List<EcAccountClassMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed even when loading a row throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcAccountClassMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // The where text is appended straight after the trailing space, so it must start with
        // WHERE itself.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
