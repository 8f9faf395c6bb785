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
 * DAO for table EC_ACCOUNT_ROLE_TYPE_MATCH.
*/
public class EcAccountRoleTypeMatchDao extends AbstractDao<EcAccountRoleTypeMatch, Long> {

    /**
     * Also written out literally in the SQL below; a rename must change both.
     */
    public static final String TABLENAME = "EC_ACCOUNT_ROLE_TYPE_MATCH";

    /**
     * Properties of entity EcAccountRoleTypeMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property RoleTypeId = new Property(2, long.class, "roleTypeId", false, "ROLE_TYPE_ID");
    };

    /**
     * Null with the one-argument constructor; attachEntity then gives every entity a null session,
     * leaving it detached.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and reused for every accountId.
     */
    private Query<EcAccountRoleTypeMatch> ecAccount_AccountRoleTypeMatchesQuery;

    public EcAccountRoleTypeMatchDao(DaoConfig config) {
        super(config);
    }
    
    public EcAccountRoleTypeMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACCOUNT_ROLE_TYPE_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ACCOUNT_ID' INTEGER NOT NULL," + // 1: accountId
                "'ROLE_TYPE_ID' INTEGER NOT NULL);"); // 2: roleTypeId
        // Indexes ACCOUNT_ID, the column the to-many lookup from EcAccount filters on.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_ROLE_TYPE_MATCH_ACCOUNT_ID ON EC_ACCOUNT_ROLE_TYPE_MATCH (ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's indexes with it, so the ACCOUNT_ID index needs no separate
        // drop.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACCOUNT_ROLE_TYPE_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcAccountRoleTypeMatch entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        // SQLite bind positions start at 1, one above the Property ordinal: accountId is ordinal
        // 1, position 2.
        stmt.bindLong(2, entity.getAccountId());
 
        stmt.bindLong(3, entity.getRoleTypeId());
    }

    @Override
    protected void attachEntity(EcAccountRoleTypeMatch entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this read from a joined cursor whose columns for this table start later.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcAccountRoleTypeMatch readEntity(Cursor cursor, int offset) {
        EcAccountRoleTypeMatch entity = new EcAccountRoleTypeMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // accountId
            cursor.getLong(offset + 2) // roleTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcAccountRoleTypeMatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setRoleTypeId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcAccountRoleTypeMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcAccountRoleTypeMatch entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "accountRoleTypeMatches" to-many relationship of EcAccount. */
    public List<EcAccountRoleTypeMatch> _queryEcAccount_AccountRoleTypeMatches(long accountId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecAccount_AccountRoleTypeMatchesQuery == null) {
                QueryBuilder<EcAccountRoleTypeMatch> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.AccountId.eq(null));
                ecAccount_AccountRoleTypeMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcAccountRoleTypeMatch> query = ecAccount_AccountRoleTypeMatchesQuery.forCurrentThread();
        // Index 0 is the only placeholder, the accountId from the where clause.
        query.setParameter(0, accountId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The role type columns come right after this table's, which is the offset
            // loadCurrentDeep reads them from.
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcRoleTypeDao().getAllColumns());
            builder.append(" FROM EC_ACCOUNT_ROLE_TYPE_MATCH T");
            // A LEFT JOIN keeps match rows with no role type row; their T0 columns are then all
            // NULL.
            builder.append(" LEFT JOIN EC_ROLE_TYPE T0 ON T.'ROLE_TYPE_ID'=T0.'ROLE_TYPE_ID'");
            // The trailing space lets callers append a clause such as WHERE directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcAccountRoleTypeMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        // loadDeep passes lock true; the loop in loadAllDeepFromCursor passes false because it
        // already holds the identity scope lock.
        EcAccountRoleTypeMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        EcRoleType ecRoleType = loadCurrentOther(daoSession.getEcRoleTypeDao(), cursor, offset);
        // The key column is NOT NULL, so a missing row is left unset rather than set to null.
        if(ecRoleType != null) {
            entity.setEcRoleType(ecRoleType);
        }

        return entity;    
    }

    public EcAccountRoleTypeMatch loadDeep(Long key) {
        // loadDeep only works with a single-column primary key.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as a string argument to the one placeholder added by
        // appendColumnsEqValue.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcAccountRoleTypeMatch objects. */
    public List<EcAccountRoleTypeMatch> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor yields an empty list, never null.
        int count = cursor.getCount();
        List<EcAccountRoleTypeMatch> list = new ArrayList<EcAccountRoleTypeMatch>(count);
        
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
    
    protected List<EcAccountRoleTypeMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcAccountRoleTypeMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
