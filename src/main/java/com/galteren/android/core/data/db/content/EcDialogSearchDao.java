/*
 * Maps EcDialogSearch objects to and from the EC_DIALOG_SEARCH table through greenDAO's
 * AbstractDao. The Properties ordinals, the CREATE TABLE order and the 1-based bindings share the
 * same column order. This DAO also keeps the DaoSession and hands it to each entity the base class
 * attaches. That lets an EcDialogSearch load its matches and run delete, update and refresh on
 * itself.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ec_dialog_search.
*/
public class EcDialogSearchDao extends AbstractDao<EcDialogSearch, Long> {

    public static final String TABLENAME = "EC_DIALOG_SEARCH";

    /**
     * Properties of entity EcDialogSearch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DialogSearchId = new Property(0, Long.class, "dialogSearchId", true, "DIALOG_SEARCH_ID");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property TimeToLiveTimestamp = new Property(2, Long.class, "timeToLiveTimestamp", false, "TIME_TO_LIVE_TIMESTAMP");
        public final static Property TimeFetchTimestamp = new Property(3, Long.class, "timeFetchTimestamp", false, "TIME_FETCH_TIMESTAMP");
    };

    /**
     * Null when the DAO is built with the one-argument constructor. Entities attached by such a
     * DAO stay detached, so their relation getter and active methods throw DaoException.
     */
    private DaoSession daoSession;


    public EcDialogSearchDao(DaoConfig config) {
        super(config);
    }
    
    public EcDialogSearchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY is UNIQUE, so a second row with an existing key fails with a constraint error; under
        // SQLite rules, NULL keys are not held to this. The index below uses the same ifNotExists
        // guard as the table.
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_SEARCH' (" + //
                "'DIALOG_SEARCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dialogSearchId
                "'KEY' TEXT UNIQUE ," + // 1: key
                "'TIME_TO_LIVE_TIMESTAMP' INTEGER," + // 2: timeToLiveTimestamp
                "'TIME_FETCH_TIMESTAMP' INTEGER);"); // 3: timeFetchTimestamp
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_SEARCH_KEY ON EC_DIALOG_SEARCH" +
                " (KEY);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_SEARCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogSearch entity) {
        // Clearing first means a null field skipped below binds as NULL, and a null id lets
        // AUTOINCREMENT choose the key.
        stmt.clearBindings();
 
        Long dialogSearchId = entity.getDialogSearchId();
        if (dialogSearchId != null) {
            stmt.bindLong(1, dialogSearchId);
        }
 
        String key = entity.getKey();
        if (key != null) {
            // The key is bound as text and read back with getString, so the key string round-trips
            // unchanged.
            stmt.bindString(2, key);
        }
 
        Long timeToLiveTimestamp = entity.getTimeToLiveTimestamp();
        if (timeToLiveTimestamp != null) {
            stmt.bindLong(3, timeToLiveTimestamp);
        }
 
        Long timeFetchTimestamp = entity.getTimeFetchTimestamp();
        if (timeFetchTimestamp != null) {
            stmt.bindLong(4, timeFetchTimestamp);
        }
    }

    @Override
    protected void attachEntity(EcDialogSearch entity) {
        // The base class runs first, then the session is set, so any entity this DAO attaches can
        // resolve its matches and call delete, update and refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity within the cursor row, and the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogSearch readEntity(Cursor cursor, int offset) {
        EcDialogSearch entity = new EcDialogSearch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogSearchId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // timeToLiveTimestamp
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // timeFetchTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogSearch entity, int offset) {
        // Every field is overwritten, with NULL columns becoming null, so no value from before the
        // refresh remains.
        entity.setDialogSearchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimeToLiveTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTimeFetchTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogSearch entity, long rowId) {
        // In an INTEGER PRIMARY KEY table the SQLite row id is the key, so it is written back to
        // the entity.
        entity.setDialogSearchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogSearch entity) {
        if(entity != null) {
            return entity.getDialogSearchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
