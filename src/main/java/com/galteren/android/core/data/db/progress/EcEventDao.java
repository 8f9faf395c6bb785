/*
 * Maps EcEvent objects to rows of the EC_EVENT table for greenDAO's AbstractDao, which calls the
 * overrides here while inserting, loading and updating. Properties fixes each field's column
 * position. bindValues writes a field to statement parameter position plus one, and readEntity
 * reads cursor column offset plus position, so these and the CREATE TABLE column list must keep
 * the same order. createTable must have run on the database before the DAO touches the table, and
 * updateKeyAfterInsert copies each new row id back into the entity.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EC_EVENT".
*/
public class EcEventDao extends AbstractDao<EcEvent, Long> {

    public static final String TABLENAME = "EC_EVENT";

    /**
     * Properties of entity EcEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag, and readKey, getKey and updateKeyAfterInsert all
         * work on this column.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", true, "EVENT_ID");
        public final static Property AccountId = new Property(1, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Payload = new Property(2, String.class, "payload", false, "PAYLOAD");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
    };

    /**
     * Stays null when the one-argument constructor is used, so entities attached through that DAO
     * receive a null session.
     */
    private DaoSession daoSession;


    public EcEventDao(DaoConfig config) {
        super(config);
    }

    public EcEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement starts "CREATE TABLE IF NOT EXISTS 'EC_EVENT' (", and the same
        // prefix goes on both indexes so a repeated call does not fail on them either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_EVENT' (" + //
                "'EVENT_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: eventId
                "'ACCOUNT_ID' INTEGER NOT NULL ," + // 1: accountId
                "'PAYLOAD' TEXT," + // 2: payload
                "'STATUS' INTEGER NOT NULL );"); // 3: status
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_EVENT_ACCOUNT_ID ON EC_EVENT" +
                " (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_EVENT_STATUS ON EC_EVENT" +
                " (STATUS);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcEvent entity) {
        // The statement is reused across entities, so clearing comes first: a null eventId or
        // payload is skipped below and must bind as NULL, not as the previous entity's value, and
        // a NULL EVENT_ID lets AUTOINCREMENT choose the key.
        stmt.clearBindings();
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
        stmt.bindLong(2, entity.getAccountId());
 
        String payload = entity.getPayload();
        if (payload != null) {
            stmt.bindString(3, payload);
        }
        stmt.bindLong(4, entity.getStatus());
    }

    @Override
    protected void attachEntity(EcEvent entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so a NULL key comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcEvent readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so with offset 0 ACCOUNT_ID is
        // column 1; the NOT NULL columns are read without an isNull check.
        EcEvent entity = new EcEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // payload
            cursor.getInt(offset + 3) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcEvent entity, int offset) {
        // Overwrites every field of an existing instance in place, so code holding this object
        // sees the row's current values.
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getLong(offset + 1));
        entity.setPayload(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcEvent entity, long rowId) {
        // After inserting with a null eventId, a row id of 42 from SQLite becomes eventId 42 and
        // is also returned as the key.
        entity.setEventId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcEvent entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getEventId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update and refresh on these entities.
        return true;
    }
    
}
