package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EC_PARTNER.
*/
public class EcPartnerDao extends AbstractDao<EcPartner, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name in quotes; a rename has to change all
     * three places.
     */
    public static final String TABLENAME = "EC_PARTNER";

    /**
     * Properties of entity EcPartner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property PartnerId = new Property(0, Long.class, "partnerId", true, "PARTNER_ID");
    };

    public EcPartnerDao(DaoConfig config) {
        super(config);
    }
    
    public EcPartnerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The only column is an INTEGER PRIMARY KEY, so it aliases the SQLite rowid and an insert
        // without a key gets the next row id.
        db.execSQL("CREATE TABLE " + constraint + "'EC_PARTNER' (" + //
                "'PARTNER_ID' INTEGER PRIMARY KEY );"); // 0: partnerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_PARTNER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcPartner entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long partnerId = entity.getPartnerId();
        if (partnerId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, partnerId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a joined row can be read
        // from a later position. isNull is checked first so a NULL key comes back as null, not a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcPartner readEntity(Cursor cursor, int offset) {
        EcPartner entity = new EcPartner( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // partnerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcPartner entity, int offset) {
        entity.setPartnerId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcPartner entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setPartnerId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcPartner entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getPartnerId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the base DAO update existing rows of this table in place.
        return true;
    }
    
}
