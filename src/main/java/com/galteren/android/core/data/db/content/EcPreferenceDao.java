/*
 * Maps EcPreference objects to the EC_PREFERENCE table for greenDAO's AbstractDao: createTable
 * builds the table and its indexes, bindValues writes an entity's four fields into a prepared
 * statement, and readKey and the readEntity overloads turn a cursor row back into an entity.
 * Column order is the shared contract, since the Properties ordinals, the CREATE TABLE columns,
 * the bind indexes and the cursor offsets all follow preferenceId, accountId, key, value. After an
 * insert, updateKeyAfterInsert stores the new row id in the entity.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EC_PREFERENCE.
*/
public class EcPreferenceDao extends AbstractDao<EcPreference, Long> {

    public static final String TABLENAME = "EC_PREFERENCE";

    /**
     * Properties of entity EcPreference.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, used as the cursor offset; the boolean marks
         * the primary key.
         */
        public final static Property PreferenceId = new Property(0, Long.class, "preferenceId", true, "PREFERENCE_ID");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    };

    public EcPreferenceDao(DaoConfig config) {
        super(config);
    }
    
    public EcPreferenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_PREFERENCE' (" + //
                "'PREFERENCE_ID' INTEGER PRIMARY KEY ," + // 0: preferenceId
                "'ACCOUNT_ID' INTEGER," + // 1: accountId
                "'KEY' TEXT," + // 2: key
                "'VALUE' TEXT);"); // 3: value
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_PREFERENCE_ACCOUNT_ID ON EC_PREFERENCE (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_PREFERENCE_KEY ON EC_PREFERENCE (KEY);");
        // Unique over the pair, so inserting a second row with the same non-null account and key
        // fails with a constraint error; SQLite treats NULLs as distinct here, so rows with a null
        // account or key are not blocked.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_PREFERENCE_ACCOUNT_ID_KEY ON EC_PREFERENCE (ACCOUNT_ID,KEY);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is named; SQLite removes its indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_PREFERENCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcPreference entity) {
        // The statement is reused and null fields below are skipped rather than bound, so clearing
        // first is what makes them NULL; without it a value left from the previous entity would be
        // written into this row.
        stmt.clearBindings();
 
        Long preferenceId = entity.getPreferenceId();
        if (preferenceId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, preferenceId);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            // Statement parameters are one-based, so each bind index is the column ordinal plus
            // one.
            stmt.bindLong(2, accountId);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcPreference readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so values come from offset
        // through offset + 3; each isNull check keeps SQL NULL as Java null instead of the 0 that
        // getLong would return.
        EcPreference entity = new EcPreference( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // preferenceId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcPreference entity, int offset) {
        entity.setPreferenceId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcPreference entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setPreferenceId(rowId);
        // The returned value is the key greenDAO uses for this entity; a row id of 42 sets
        // preferenceId to 42 and returns 42.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcPreference entity) {
        return entity != null ? entity.getPreferenceId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
