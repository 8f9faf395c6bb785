/*
 * Maps EcAccountContactInformation objects to and from the EC_ACCOUNT_CONTACT_INFORMATION table in
 * SQLite, on top of greenDAO's AbstractDao. Column positions 0 to 4 are shared by Properties,
 * createTable, bindValues and both readEntity methods, so each must change in step with the
 * others. The deep methods build one cached SELECT that left-joins EC_ACCOUNT and read the entity
 * columns first, then the account columns after them. The account is handed to the entity through
 * setEcAccount. Attached entities receive this DAO's session, so their own relation and update
 * calls work.
 */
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
 * DAO for table "EC_ACCOUNT_CONTACT_INFORMATION".
*/
public class EcAccountContactInformationDao extends AbstractDao<EcAccountContactInformation, Long> {

    public static final String TABLENAME = "EC_ACCOUNT_CONTACT_INFORMATION";

    /**
     * Properties of entity EcAccountContactInformation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position in a row, which the cursor offsets in
         * readKey and readEntity rely on. The true flag marks the primary key.
         */
        public final static Property AccountContactInformationId = new Property(0, Long.class, "accountContactInformationId", true, "ACCOUNT_CONTACT_INFORMATION_ID");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ContactType = new Property(2, Integer.class, "contactType", false, "CONTACT_TYPE");
        public final static Property ContactValue = new Property(3, String.class, "contactValue", false, "CONTACT_VALUE");
        public final static Property ApplicationVersion = new Property(4, Integer.class, "applicationVersion", false, "APPLICATION_VERSION");
    };

    /**
     * Set only by the session constructor. With the config-only constructor, attached entities get
     * a null session and the deep queries cannot reach the account DAO.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT text. getSelectDeep builds it on first use and reuses it afterwards.
     */
    private String selectDeep;

    public EcAccountContactInformationDao(final DaoConfig config) {
        super(config);
    }
    
    public EcAccountContactInformationDao(final DaoConfig config, final DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(final SQLiteDatabase db, final boolean ifNotExists) {
        // The same IF NOT EXISTS prefix goes on the table and both indexes. A repeat call with
        // true therefore leaves existing objects in place.
        final String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT makes the id an alias of SQLite's rowid, so
        // the row id an insert returns is the key itself.
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACCOUNT_CONTACT_INFORMATION' (" + //
                "'ACCOUNT_CONTACT_INFORMATION_ID' INTEGER PRIMARY KEY ," + // 0: accountContactInformationId
                "'ACCOUNT_ID' INTEGER," + // 1: accountId
                "'CONTACT_TYPE' INTEGER," + // 2: contactType
                "'CONTACT_VALUE' TEXT," + // 3: contactValue
                "'APPLICATION_VERSION' INTEGER);"); // 4: applicationVersion
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_CONTACT_INFORMATION_ACCOUNT_ID ON EC_ACCOUNT_CONTACT_INFORMATION (ACCOUNT_ID);");
        // The composite index serves queries filtering by account and contact type together. The
        // single-column index serves account-only queries.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACCOUNT_CONTACT_INFORMATION_ACCOUNT_ID_CONTACT_TYPE ON EC_ACCOUNT_CONTACT_INFORMATION (ACCOUNT_ID,CONTACT_TYPE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(final SQLiteDatabase db, final boolean ifExists) {
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACCOUNT_CONTACT_INFORMATION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(final SQLiteStatement stmt, final EcAccountContactInformation entity) {
        // Clearing first means a null field is bound as SQL NULL rather than keeping a value from
        // the previous entity that used this statement.
        stmt.clearBindings();
 
        final Long accountContactInformationId = entity.getAccountContactInformationId();
        if (accountContactInformationId != null) {
            // Bind indexes are 1-based, so each is the Properties position plus one. A null id is
            // left unbound, so SQLite assigns the rowid on insert.
            stmt.bindLong(1, accountContactInformationId);
        }
 
        final Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        final Integer contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindLong(3, contactType);
        }
 
        final String contactValue = entity.getContactValue();
        if (contactValue != null) {
            stmt.bindString(4, contactValue);
        }
 
        final Integer applicationVersion = entity.getApplicationVersion();
        if (applicationVersion != null) {
            stmt.bindLong(5, applicationVersion);
        }
    }

    @Override
    protected void attachEntity(final EcAccountContactInformation entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO attaches the session, so getEcAccount, delete, update and
        // refresh work on it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(final Cursor cursor, final int offset) {
        // offset is where this table's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcAccountContactInformation readEntity(final Cursor cursor, final int offset) {
        // SQL NULL in any column becomes a Java null rather than 0 or an empty string.
        final EcAccountContactInformation entity = new EcAccountContactInformation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // accountContactInformationId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // contactType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contactValue
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // applicationVersion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(final Cursor cursor, final EcAccountContactInformation entity, final int offset) {
        entity.setAccountContactInformationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContactType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setContactValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setApplicationVersion(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(final EcAccountContactInformation entity, final long rowId) {
        // Because the key is the rowid alias, the insert's row id is exactly the new key, and it
        // is written back into the entity.
        entity.setAccountContactInformationId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(final EcAccountContactInformation entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getAccountContactInformationId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces SELECT T columns, T0 columns FROM this table LEFT JOIN EC_ACCOUNT, ending
            // in a space so callers can append a WHERE clause directly. The left join keeps
            // contact rows whose account row is missing.
            final StringBuilder builder = new StringBuilder("SELECT ");
            // This table's columns come first under alias T, and the account's columns follow
            // under T0. loadCurrentDeep reads them in that same order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcAccountDao().getAllColumns());
            builder.append(" FROM EC_ACCOUNT_CONTACT_INFORMATION T");
            builder.append(" LEFT JOIN EC_ACCOUNT T0 ON T.'ACCOUNT_ID'=T0.'ACCOUNT_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcAccountContactInformation loadCurrentDeep(final Cursor cursor, final boolean lock) {
        // The entity's own five columns start at index 0. lock is passed on to greenDAO's
        // identity-scope handling.
        final EcAccountContactInformation entity = loadCurrent(cursor, 0, lock);
        // The account columns begin right after this entity's own columns, which is index 5 here.
        int offset = getAllColumns().length;

        final EcAccount ecAccount = loadCurrentOther(daoSession.getEcAccountDao(), cursor, offset);
        // setEcAccount also sets accountId from the loaded account and marks it resolved, so
        // getEcAccount will not query again.
        entity.setEcAccount(ecAccount);

        return entity;    
    }

    public EcAccountContactInformation loadDeep(final Long key) {
        // Deep loading by key works only for a single-column primary key.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        final StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test on T's primary key column with a placeholder, which the key fills
        // as a string argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        final String sql = builder.toString();
        
        final String[] keyArray = new String[] { key.toString() };
        final Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            final boolean available = cursor.moveToFirst();
            // No row gives null. More than one row for a single key is treated as an error.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Called with lock true, since this single load does not already hold the
            // identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcAccountContactInformation objects. */
    public List<EcAccountContactInformation> loadAllDeepFromCursor(final Cursor cursor) {
        final int count = cursor.getCount();
        final List<EcAccountContactInformation> list = new ArrayList<EcAccountContactInformation>(count);
        
        // An empty cursor skips the loop and returns the empty list without touching the identity
        // scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole batch and sized for count entries, so
                // loadCurrentDeep is called with lock false. The finally block releases the lock
                // even if reading a row fails.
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
    
    protected List<EcAccountContactInformation> loadDeepAllAndCloseCursor(final Cursor cursor) {
        try {
            // The cursor is closed whether reading succeeds or throws, so callers must not use it
            // afterwards.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcAccountContactInformation> queryDeep(final String where, final String... selectionArg) {
        // where is appended right after the deep SELECT, so it must begin with a clause keyword
        // such as WHERE. Shared column names such as ACCOUNT_ID must be qualified with T or T0.
        // selectionArg fills the ? placeholders in order.
        final Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
