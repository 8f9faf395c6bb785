package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EC_ACTIVITY.
*/
public class EcActivityDao extends AbstractDao<EcActivity, Long> {

    public static final String TABLENAME = "EC_ACTIVITY";

    /**
     * Properties of entity EcActivity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property ActivityId = new Property(0, Long.class, "activityId", true, "ACTIVITY_ID");
        /**
         * TYPE_ID and POINTS are nullable Integers, written with bindLong and read back with
         * getInt.
         */
        public final static Property TypeId = new Property(1, Integer.class, "typeId", false, "TYPE_ID");
        public final static Property Points = new Property(2, Integer.class, "points", false, "POINTS");
    };

    private DaoSession daoSession;

    /**
     * This leaves daoSession null, so entities are attached with a null session.
     */
    public EcActivityDao(DaoConfig config) {
        super(config);
    }
    
    public EcActivityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT lets SQLite reuse the id of a deleted highest
        // row; the match tables use AUTOINCREMENT, which never reuses ids.
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACTIVITY' (" + //
                "'ACTIVITY_ID' INTEGER PRIMARY KEY ," + // 0: activityId
                "'TYPE_ID' INTEGER," + // 1: typeId
                "'POINTS' INTEGER);"); // 2: points
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACTIVITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcActivity entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long activityId = entity.getActivityId();
        if (activityId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, activityId);
        }
 
        Integer typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(2, typeId);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(3, points);
        }
    }

    @Override
    protected void attachEntity(EcActivity entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key yields null; when this DAO reads the T0 columns of a LEFT JOIN, that marks a
        // missing activity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcActivity readEntity(Cursor cursor, int offset) {
        EcActivity entity = new EcActivity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // activityId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // typeId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // points
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcActivity entity, int offset) {
        entity.setActivityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTypeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPoints(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcActivity entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setActivityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcActivity entity) {
        return entity != null ? entity.getActivityId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
