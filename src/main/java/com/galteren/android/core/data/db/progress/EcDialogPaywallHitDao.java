/*
 * Maps EcDialogPaywallHit rows between SQLite and entity objects for the greenDAO AbstractDao base
 * class. Besides the dialog and account ids, each row holds a boolean active flag and an optional
 * creation date. createTable builds the table with indexes on the account and the flag, plus a
 * unique index on the dialog and account pair. bindValues and the readEntity methods convert each
 * field in the column order set by the Properties ordinals, and attachEntity passes the session to
 * each entity so its delete, update and refresh calls can reach this DAO.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EC_DIALOG_PAYWALL_HIT".
*/
public class EcDialogPaywallHitDao extends AbstractDao<EcDialogPaywallHit, Long> {

    public static final String TABLENAME = "EC_DIALOG_PAYWALL_HIT";

    /**
     * Properties of entity EcDialogPaywallHit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DialogPaywallHitId = new Property(0, Long.class, "dialogPaywallHitId", true, "DIALOG_PAYWALL_HIT_ID");
        public final static Property DialogId = new Property(1, long.class, "dialogId", false, "DIALOG_ID");
        public final static Property AccountId = new Property(2, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Active = new Property(3, boolean.class, "active", false, "ACTIVE");
        public final static Property DateCreated = new Property(4, java.util.Date.class, "dateCreated", false, "DATE_CREATED");
    };

    /**
     * Null when built with only a DaoConfig; entities then receive no DAO, and their delete,
     * update and refresh throw DaoException.
     */
    private DaoSession daoSession;


    public EcDialogPaywallHitDao(DaoConfig config) {
        super(config);
    }

    public EcDialogPaywallHitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_PAYWALL_HIT' (" + //
                "'DIALOG_PAYWALL_HIT_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dialogPaywallHitId
                "'DIALOG_ID' INTEGER NOT NULL ," + // 1: dialogId
                "'ACCOUNT_ID' INTEGER NOT NULL ," + // 2: accountId
                "'ACTIVE' INTEGER NOT NULL ," + // 3: active
                "'DATE_CREATED' INTEGER);"); // 4: dateCreated
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PAYWALL_HIT_ACCOUNT_ID ON EC_DIALOG_PAYWALL_HIT" +
                " (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PAYWALL_HIT_ACTIVE ON EC_DIALOG_PAYWALL_HIT" +
                " (ACTIVE);");
        // At most one hit per dialog and account; a plain insert for a pair already stored fails
        // with a constraint error rather than adding a second row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_DIALOG_PAYWALL_HIT_DIALOG_ID_ACCOUNT_ID ON EC_DIALOG_PAYWALL_HIT" +
                " (DIALOG_ID,ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_PAYWALL_HIT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogPaywallHit entity) {
        stmt.clearBindings();
 
        Long dialogPaywallHitId = entity.getDialogPaywallHitId();
        if (dialogPaywallHitId != null) {
            stmt.bindLong(1, dialogPaywallHitId);
        }
        stmt.bindLong(2, entity.getDialogId());
        stmt.bindLong(3, entity.getAccountId());
        // SQLite has no boolean type, so true is stored as 1 and false as 0 in the NOT NULL ACTIVE
        // column.
        stmt.bindLong(4, entity.getActive() ? 1L : 0L);
 
        // Dates are stored as epoch milliseconds; a null date leaves parameter 5 unbound, so the
        // cleared statement writes NULL.
        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            stmt.bindLong(5, dateCreated.getTime());
        }
    }

    @Override
    protected void attachEntity(EcDialogPaywallHit entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogPaywallHit readEntity(Cursor cursor, int offset) {
        EcDialogPaywallHit entity = new EcDialogPaywallHit( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogPaywallHitId
            cursor.getLong(offset + 1), // dialogId
            cursor.getLong(offset + 2), // accountId
            cursor.getShort(offset + 3) != 0, // active
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // dateCreated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogPaywallHit entity, int offset) {
        // Overwrites every field of an existing entity in place, as used when refreshing it from
        // the database.
        entity.setDialogPaywallHitId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.getLong(offset + 1));
        entity.setAccountId(cursor.getLong(offset + 2));
        entity.setActive(cursor.getShort(offset + 3) != 0);
        entity.setDateCreated(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogPaywallHit entity, long rowId) {
        // Sets the AUTOINCREMENT row id on the entity, so a hit inserted without an id carries its
        // key for later updates.
        entity.setDialogPaywallHitId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogPaywallHit entity) {
        if(entity != null) {
            return entity.getDialogPaywallHitId();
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
