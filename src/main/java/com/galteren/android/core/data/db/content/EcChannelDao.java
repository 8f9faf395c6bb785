/*
 * Maps EcChannel entities to the single-column table EC_CHANNEL through greenDAO's AbstractDao,
 * whose only column CHANNEL_ID is also the primary key. Static methods create and drop the table;
 * the overrides bind an entity's id into prepared statements, rebuild or refill entities from a
 * cursor at a given column offset, and write the row id SQLite assigns on insert back into the
 * entity.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table EC_CHANNEL.
*/
public class EcChannelDao extends AbstractDao<EcChannel, Long> {

    public static final String TABLENAME = "EC_CHANNEL";

    /**
     * Properties of entity EcChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 matches the bind index 1 and cursor offset 0 used below; the true flag marks
         * the column as the primary key.
         */
        public final static Property ChannelId = new Property(0, Long.class, "channelId", true, "CHANNEL_ID");
    };


    public EcChannelDao(DaoConfig config) {
        super(config);
    }
    
    public EcChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so a row inserted with a null id
        // receives a generated one.
        db.execSQL("CREATE TABLE " + constraint + "'EC_CHANNEL' (" + //
                "'CHANNEL_ID' INTEGER PRIMARY KEY );"); // 0: channelId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_CHANNEL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EcChannel entity) {
        // Clears values left from an earlier use of the same statement; a null id then stays
        // unbound and binds as NULL, letting SQLite pick the key.
        stmt.clearBindings();
 
        Long channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindLong(1, channelId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the column be read from a cursor whose entity columns do not start at
        // index 0.
        return cursor.isNull(offset + 0) ? null :  cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcChannel readEntity(Cursor cursor, int offset) {
        EcChannel entity = new EcChannel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // channelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcChannel entity, int offset) {
        entity.setChannelId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcChannel entity, long rowId) {
        // Copies the generated row id into the entity so it can later be updated or deleted by
        // key.
        entity.setChannelId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcChannel entity) {
        if(entity != null) {
            return entity.getChannelId();
        } else {
            return null;
        }
       
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on rows of this table.
        return true;
    }
}
