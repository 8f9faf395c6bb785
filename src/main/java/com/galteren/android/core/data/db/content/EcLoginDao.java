package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table EC_LOGIN.
*/
public class EcLoginDao extends AbstractDao<EcLogin, Long> {

    /**
     * The SQL strings in this class spell the table name out, so renaming the table means changing
     * them as well.
     */
    public static final String TABLENAME = "EC_LOGIN";

    /**
     * Properties of entity EcLogin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property LoginId = new Property(0, Long.class, "loginId", true, "LOGIN_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property IdentityId = new Property(2, String.class, "identityId", false, "IDENTITY_ID");
        /**
         * The deep select joins on this column to EC_ACCOUNT.
         */
        public final static Property AccountId = new Property(3, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property AccessToken = new Property(4, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property AccessSecret = new Property(5, String.class, "accessSecret", false, "ACCESS_SECRET");
        public final static Property ArrivalId = new Property(6, String.class, "arrivalId", false, "ARRIVAL_ID");
        /**
         * This is stored as INTEGER 1 or 0.
         */
        public final static Property IsActive = new Property(7, Boolean.class, "isActive", false, "IS_ACTIVE");
    };

    private DaoSession daoSession;

    /**
     * This constructor leaves daoSession null, so logins it loads stay detached.
     */
    public EcLoginDao(DaoConfig config) {
        super(config);
    }
    
    public EcLoginDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted logins.
        db.execSQL("CREATE TABLE " + constraint + "'EC_LOGIN' (" + //
                "'LOGIN_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: loginId
                "'TYPE' INTEGER," + // 1: type
                "'IDENTITY_ID' TEXT," + // 2: identityId
                "'ACCOUNT_ID' INTEGER," + // 3: accountId
                "'ACCESS_TOKEN' TEXT," + // 4: accessToken
                "'ACCESS_SECRET' TEXT," + // 5: accessSecret
                "'ARRIVAL_ID' TEXT," + // 6: arrivalId
                "'IS_ACTIVE' INTEGER);"); // 7: isActive
        // These indexes serve lookups by account and by identity. Neither is unique, so several
        // logins may share an account or an identity.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LOGIN_ACCOUNT_ID ON EC_LOGIN (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LOGIN_IDENTITY_ID ON EC_LOGIN (IDENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops both indexes along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LOGIN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLogin entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long loginId = entity.getLoginId();
        if (loginId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, loginId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String identityId = entity.getIdentityId();
        if (identityId != null) {
            // Strings bind as text at ordinal plus one: identityId, ordinal 2, binds at 3.
            stmt.bindString(3, identityId);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(4, accountId);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(5, accessToken);
        }
 
        String accessSecret = entity.getAccessSecret();
        if (accessSecret != null) {
            stmt.bindString(6, accessSecret);
        }
 
        String arrivalId = entity.getArrivalId();
        if (arrivalId != null) {
            stmt.bindString(7, arrivalId);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // true is written as 1 and false as 0.
            stmt.bindLong(8, isActive ? 1L : 0L);
        }
    }

    @Override
    protected void attachEntity(EcLogin entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row where this table's columns do not start at
        // index zero.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLogin readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order 0 to 7 of Properties. For isActive, any nonzero
        // stored value reads back as true, not only 1.
        EcLogin entity = new EcLogin( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // loginId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // identityId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // accountId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // accessToken
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // accessSecret
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // arrivalId
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isActive
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLogin entity, int offset) {
        entity.setLoginId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setIdentityId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccountId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAccessToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAccessSecret(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArrivalId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLogin entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setLoginId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLogin entity) {
        return entity != null ? entity.getLoginId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Entities have setters, so the three-argument readEntity can refill an existing instance
        // in place.
        return true;
    }
    
    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Column layout: the 8 columns of this table, then those of EC_ACCOUNT.
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcAccountDao().getAllColumns());
            builder.append(" FROM EC_LOGIN T");
            // LEFT JOIN keeps logins that have no account row, and their T0 columns are then NULL.
            builder.append(" LEFT JOIN EC_ACCOUNT T0 ON T.'ACCOUNT_ID'=T0.'ACCOUNT_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcLogin loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is true for a single row. It is false inside loadAllDeepFromCursor, which already
        // holds the scope lock.
        EcLogin entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        // Example: EC_LOGIN has 8 columns, so the EC_ACCOUNT columns start at cursor index 8.
        EcAccount ecAccount = loadCurrentOther(daoSession.getEcAccountDao(), cursor, offset);
        // setEcAccount also overwrites accountId with the account's own id, or with null when
        // given null.
        entity.setEcAccount(ecAccount);

        return entity;    
    }

    public EcLogin loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key goes in as a bound argument and is not spliced into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows return null, and more than one row for the key throws rather than picking
            // one.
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
    
    /** Reads all available rows from the given cursor and returns a list of new EcLogin objects. */
    public List<EcLogin> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list without locking the identity scope.
        int count = cursor.getCount();
        List<EcLogin> list = new ArrayList<EcLogin>(count);
        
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
    
    protected List<EcLogin> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed even when reading a row throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcLogin> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // The where text comes right after the trailing space of the deep select, so it must start
        // with its own keyword such as WHERE. An empty string returns every login.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
