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
 * DAO for table EC_DIALOG_SEARCH_DIALOG_MATCH.
*/
public class EcDialogSearchDialogMatchDao extends AbstractDao<EcDialogSearchDialogMatch, Long> {

    /**
     * The table name is repeated literally in createTable, dropTable and getSelectDeep, so a
     * rename must change all of them.
     */
    public static final String TABLENAME = "EC_DIALOG_SEARCH_DIALOG_MATCH";

    /**
     * Properties of entity EcDialogSearchDialogMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property DialogSearchId = new Property(1, Long.class, "dialogSearchId", false, "DIALOG_SEARCH_ID");
        public final static Property DialogId = new Property(2, Long.class, "dialogId", false, "DIALOG_ID");
    };

    private DaoSession daoSession;

    private Query<EcDialogSearchDialogMatch> ecDialogSearch_DialogSearchDialogMatchesQuery;

    /**
     * Without a session, attachEntity hands null to entities and leaves them detached. The
     * deep-loading methods then fail because daoSession is null.
     */
    public EcDialogSearchDialogMatchDao(DaoConfig config) {
        super(config);
    }
    
    public EcDialogSearchDialogMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_SEARCH_DIALOG_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DIALOG_SEARCH_ID' INTEGER," + // 1: dialogSearchId
                "'DIALOG_ID' INTEGER);"); // 2: dialogId
        // This index serves the lookup by DIALOG_SEARCH_ID in
        // _queryEcDialogSearch_DialogSearchDialogMatches.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_SEARCH_DIALOG_MATCH_DIALOG_SEARCH_ID ON EC_DIALOG_SEARCH_DIALOG_MATCH (DIALOG_SEARCH_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_SEARCH_DIALOG_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogSearchDialogMatch entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        Long dialogSearchId = entity.getDialogSearchId();
        if (dialogSearchId != null) {
            // Statement indexes are 1-based, so each one is the property ordinal plus one.
            stmt.bindLong(2, dialogSearchId);
        }
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(3, dialogId);
        }
    }

    @Override
    protected void attachEntity(EcDialogSearchDialogMatch entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this reader work on joined cursors, where this table's columns do not
        // start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogSearchDialogMatch readEntity(Cursor cursor, int offset) {
        EcDialogSearchDialogMatch entity = new EcDialogSearchDialogMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dialogSearchId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // dialogId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogSearchDialogMatch entity, int offset) {
        // This overload fills an existing object, as refresh needs. Every field, including the
        // key, is overwritten from the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogSearchId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDialogId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogSearchDialogMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogSearchDialogMatch entity) {
        // A null entity yields a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "dialogSearchDialogMatches" to-many relationship of EcDialogSearch. */
    public List<EcDialogSearchDialogMatch> _queryEcDialogSearch_DialogSearchDialogMatches(Long dialogSearchId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecDialogSearch_DialogSearchDialogMatchesQuery == null) {
                QueryBuilder<EcDialogSearchDialogMatch> queryBuilder = queryBuilder();
                // The null value is only a placeholder. Parameter index 0 below refers to this
                // condition.
                queryBuilder.where(Properties.DialogSearchId.eq(null));
                ecDialogSearch_DialogSearchDialogMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcDialogSearchDialogMatch> query = ecDialogSearch_DialogSearchDialogMatchesQuery.forCurrentThread();
        query.setParameter(0, dialogSearchId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcDialogDao().getAllColumns());
            builder.append(" FROM EC_DIALOG_SEARCH_DIALOG_MATCH T");
            // The LEFT JOIN keeps matches whose dialog row is absent. The dialog columns of such a
            // row are then NULL.
            builder.append(" LEFT JOIN EC_DIALOG T0 ON T.'DIALOG_ID'=T0.'DIALOG_ID'");
            // The trailing space separates the select from the clause that callers append, such as
            // WHERE in loadDeep.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcDialogSearchDialogMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        // This reads this table's columns from position 0. The lock flag says whether this call
        // must take the identity scope lock itself.
        EcDialogSearchDialogMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        EcDialog ecDialog = loadCurrentOther(daoSession.getEcDialogDao(), cursor, offset);
        entity.setEcDialog(ecDialog);

        return entity;    
    }

    public EcDialogSearchDialogMatch loadDeep(Long key) {
        // This throws unless the entity has exactly one key column, since only one value is bound
        // below.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bound argument for the placeholder that appendColumnsEqValue
        // writes.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // The lock flag is true because this single load does not already hold the identity
            // scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and any exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcDialogSearchDialogMatch objects. */
    public List<EcDialogSearchDialogMatch> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is sized to the row count. An empty cursor returns it empty without touching
        // the identity scope.
        List<EcDialogSearchDialogMatch> list = new ArrayList<EcDialogSearchDialogMatch>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, with room reserved for the count.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // The lock flag is false because the loop already holds the identity scope
                    // lock.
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
    
    protected List<EcDialogSearchDialogMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcDialogSearchDialogMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // The called method closes the cursor whether or not loading succeeds. The where text is
        // appended as is, and selectionArg values fill its ? placeholders in order.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
