package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EC_ROLE_TYPE.
*/
public class EcRoleTypeDao extends AbstractDao<EcRoleType, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name in quotes; a rename has to change all
     * three places.
     */
    public static final String TABLENAME = "EC_ROLE_TYPE";

    /**
     * Properties of entity EcRoleType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property RoleTypeId = new Property(0, Long.class, "roleTypeId", true, "ROLE_TYPE_ID");
    };

    public EcRoleTypeDao(DaoConfig config) {
        super(config);
    }
    
    public EcRoleTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The single INTEGER PRIMARY KEY column aliases the SQLite rowid, so an insert that leaves
        // it unbound gets the next row id.
        db.execSQL("CREATE TABLE " + constraint + "'EC_ROLE_TYPE' (" + //
                "'ROLE_TYPE_ID' INTEGER PRIMARY KEY );"); // 0: roleTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping an absent table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ROLE_TYPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcRoleType entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long roleTypeId = entity.getRoleTypeId();
        if (roleTypeId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, roleTypeId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so a joined row can be read
        // from a later position. A NULL key comes back as null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcRoleType readEntity(Cursor cursor, int offset) {
        EcRoleType entity = new EcRoleType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // roleTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcRoleType entity, int offset) {
        entity.setRoleTypeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcRoleType entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setRoleTypeId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcRoleType entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getRoleTypeId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Allows the base DAO to update existing rows of this table in place.
        return true;
    }
    
}
