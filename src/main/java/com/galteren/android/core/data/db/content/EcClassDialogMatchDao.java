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
 * DAO for table EC_CLASS_DIALOG_MATCH.
*/
public class EcClassDialogMatchDao extends AbstractDao<EcClassDialogMatch, Long> {

    public static final String TABLENAME = "EC_CLASS_DIALOG_MATCH";

    /**
     * Properties of entity EcClassDialogMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * ClassId and DialogId are primitive long properties; readEntity reads them without null
         * checks because their columns are NOT NULL.
         */
        public final static Property ClassId = new Property(1, long.class, "classId", false, "CLASS_ID");
        public final static Property DialogId = new Property(2, long.class, "dialogId", false, "DIALOG_ID");
    };

    private DaoSession daoSession;

    /**
     * Built lazily and reused by _queryEcClass_ClassDialogMatches, under this DAO's monitor.
     */
    private Query<EcClassDialogMatch> ecClass_ClassDialogMatchesQuery;

    /**
     * Leaves daoSession null, so loaded entities get a null session and the deep-loading methods
     * cannot reach EcDialogDao.
     */
    public EcClassDialogMatchDao(DaoConfig config) {
        super(config);
    }
    
    public EcClassDialogMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row, at the cost of
        // maintaining the sqlite_sequence table.
        db.execSQL("CREATE TABLE " + constraint + "'EC_CLASS_DIALOG_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CLASS_ID' INTEGER NOT NULL," + // 1: classId
                "'DIALOG_ID' INTEGER NOT NULL);"); // 2: dialogId
        // CLASS_ID is indexed for the classDialogMatches lookup, DIALOG_ID for the join to
        // EC_DIALOG.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_CLASS_DIALOG_MATCH_CLASS_ID ON EC_CLASS_DIALOG_MATCH (CLASS_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_CLASS_DIALOG_MATCH_DIALOG_ID ON EC_CLASS_DIALOG_MATCH (DIALOG_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also drops both of its indexes.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_CLASS_DIALOG_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcClassDialogMatch entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        // Both ids are always bound; an entity whose ids were never set writes 0 for them.
        stmt.bindLong(2, entity.getClassId());
 
        stmt.bindLong(3, entity.getDialogId());
    }

    @Override
    protected void attachEntity(EcClassDialogMatch entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcClassDialogMatch readEntity(Cursor cursor, int offset) {
        EcClassDialogMatch entity = new EcClassDialogMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // classId
            cursor.getLong(offset + 2) // dialogId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcClassDialogMatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClassId(cursor.getLong(offset + 1));
        entity.setDialogId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcClassDialogMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcClassDialogMatch entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "classDialogMatches" to-many relationship of EcClass. */
    public List<EcClassDialogMatch> _queryEcClass_ClassDialogMatches(long classId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecClass_ClassDialogMatchesQuery == null) {
                QueryBuilder<EcClassDialogMatch> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ClassId.eq(null));
                ecClass_ClassDialogMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcClassDialogMatch> query = ecClass_ClassDialogMatchesQuery.forCurrentThread();
        // Index 0 is the single where condition built above.
        query.setParameter(0, classId);
        // The query has no ORDER BY, so the list order is whatever SQLite returns.
        return query.list();
    }

    private String selectDeep;

    /**
     * Not synchronized; concurrent first calls each build the same string, and one of them is
     * kept.
     */
    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcDialogDao().getAllColumns());
            builder.append(" FROM EC_CLASS_DIALOG_MATCH T");
            // LEFT JOIN keeps a match whose dialog row is missing; its T0 columns come back NULL.
            builder.append(" LEFT JOIN EC_DIALOG T0 ON T.'DIALOG_ID'=T0.'DIALOG_ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcClassDialogMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        EcClassDialogMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        // This table has three columns, so the EC_DIALOG columns start at cursor index 3.
        EcDialog ecDialog = loadCurrentOther(daoSession.getEcDialogDao(), cursor, offset);
        // The key column is NOT NULL, so a missing row is left unset rather than set to null.
        if(ecDialog != null) {
            entity.setEcDialog(ecDialog);
        }

        return entity;    
    }

    public EcClassDialogMatch loadDeep(Long key) {
        // Throws unless the entity has exactly one key column, since only one value is bound
        // below.
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as text; the integer affinity of ID converts it for the comparison.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. ID is the primary key, so more than one row can only come from
            // several EC_DIALOG rows sharing the DIALOG_ID.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true so the identity scope is locked for this single row, since no outer lock
            // is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the not-unique exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcClassDialogMatch objects. */
    public List<EcClassDialogMatch> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes both the list and the identity scope reservation.
        int count = cursor.getCount();
        List<EcClassDialogMatch> list = new ArrayList<EcClassDialogMatch>(count);
        
        // An empty cursor returns an empty list without ever locking the scope.
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, with room reserved for the count.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes false because the scope is already locked above.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if a row fails to load, so the scope is not left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * The cursor is closed even when loading throws, so callers must not reuse it.
     */
    protected List<EcClassDialogMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcClassDialogMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // where is appended verbatim, e.g. queryDeep("WHERE T.'CLASS_ID'=?", "5"), with the
        // arguments filling the ? placeholders; the cursor is closed before returning.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
