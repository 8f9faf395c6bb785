package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EC_CLASS.
*/
public class EcClassDao extends AbstractDao<EcClass, Long> {

    /**
     * createTable and dropTable quote this name as 'EC_CLASS' in their SQL.
     */
    public static final String TABLENAME = "EC_CLASS";

    /**
     * Properties of entity EcClass.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property ClassId = new Property(0, Long.class, "classId", true, "CLASS_ID");
        /**
         * NAME has no NOT NULL constraint, so bindValues leaves it unbound when null and both
         * readEntity methods turn a NULL column back into null.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    };

    private DaoSession daoSession;

    /**
     * Leaves daoSession null, so attachEntity hands every loaded or inserted entity a null
     * session.
     */
    public EcClassDao(DaoConfig config) {
        super(config);
    }
    
    public EcClassDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CLASS_ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid and SQLite may
        // reuse the id of a deleted highest row.
        db.execSQL("CREATE TABLE " + constraint + "'EC_CLASS' (" + //
                "'CLASS_ID' INTEGER PRIMARY KEY ," + // 0: classId
                "'NAME' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_CLASS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcClass entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long classId = entity.getClassId();
        if (classId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, classId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected void attachEntity(EcClass entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; a NULL key column reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcClass readEntity(Cursor cursor, int offset) {
        EcClass entity = new EcClass( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // classId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcClass entity, int offset) {
        entity.setClassId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcClass entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setClassId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcClass entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getClassId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for this entity.
        return true;
    }
    
}
