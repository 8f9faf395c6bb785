/*
 * Maps EcDialogAccess objects to and from the EC_DIALOG_ACCESS SQLite table through greenDAO's
 * AbstractDao, which calls the overrides here: bindValues when writing, readKey and readEntity
 * when loading rows, and updateKeyAfterInsert after an insert. Three things share the column
 * positions: the Properties ordinals, the CREATE TABLE order and the 1-based binding indexes. A
 * column that is added or moved must therefore change all three together. createTable and
 * dropTable are static and run against a raw database, apart from any DAO instance.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ec_dialog_access.
*/
public class EcDialogAccessDao extends AbstractDao<EcDialogAccess, Long> {

    public static final String TABLENAME = "EC_DIALOG_ACCESS";

    /**
     * Properties of entity EcDialogAccess.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DialogAccessId = new Property(0, Long.class, "dialogAccessId", true, "DIALOG_ACCESS_ID");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property DialogId = new Property(2, Long.class, "dialogId", false, "DIALOG_ID");
        public final static Property HasAccess = new Property(3, Boolean.class, "hasAccess", false, "HAS_ACCESS");
        public final static Property SubjectToPaywall = new Property(4, Boolean.class, "subjectToPaywall", false, "SUBJECT_TO_PAYWALL");
        public final static Property DateCreated = new Property(5, java.util.Date.class, "dateCreated", false, "DATE_CREATED");
        public final static Property DateExpires = new Property(6, java.util.Date.class, "dateExpires", false, "DATE_EXPIRES");
    };


    public EcDialogAccessDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the base class only. Unlike the search DAO this one keeps no
     * reference to it, because EcDialogAccess has no relation or session to attach.
     */
    public EcDialogAccessDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the same prefix guards the table and all three indexes, so running
        // this against an existing schema does nothing. With false, any existing object makes
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_ACCESS' (" + //
                "'DIALOG_ACCESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dialogAccessId
                "'ACCOUNT_ID' INTEGER," + // 1: accountId
                "'DIALOG_ID' INTEGER," + // 2: dialogId
                "'HAS_ACCESS' INTEGER," + // 3: hasAccess
                "'SUBJECT_TO_PAYWALL' INTEGER," + // 4: subjectToPaywall
                "'DATE_CREATED' INTEGER," + // 5: dateCreated
                "'DATE_EXPIRES' INTEGER);"); // 6: dateExpires
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_ACCESS_ACCOUNT_ID ON EC_DIALOG_ACCESS" +
                " (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_ACCESS_DIALOG_ID ON EC_DIALOG_ACCESS" +
                " (DIALOG_ID);");
        // At most one row may exist per account and dialog pair, and inserting a second one fails
        // with a constraint error. Under SQLite rules, rows where either column is NULL are not
        // held to this.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_DIALOG_ACCESS_ACCOUNT_ID_DIALOG_ID ON EC_DIALOG_ACCESS" +
                " (ACCOUNT_ID,DIALOG_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_ACCESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogAccess entity) {
        // Clearing first means a field skipped below binds as NULL instead of keeping a value from
        // an earlier use of the statement.
        stmt.clearBindings();
 
        Long dialogAccessId = entity.getDialogAccessId();
        if (dialogAccessId != null) {
            // A null id is left unbound so AUTOINCREMENT assigns the next key on insert.
            stmt.bindLong(1, dialogAccessId);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(3, dialogId);
        }
 
        Boolean hasAccess = entity.getHasAccess();
        if (hasAccess != null) {
            // Booleans are stored as 1 or 0, matching the getShort(...) != 0 test in readEntity.
            stmt.bindLong(4, hasAccess ? 1l: 0l);
        }
 
        Boolean subjectToPaywall = entity.getSubjectToPaywall();
        if (subjectToPaywall != null) {
            stmt.bindLong(5, subjectToPaywall ? 1l: 0l);
        }
 
        java.util.Date dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            // Dates go in as epoch milliseconds and come back through new Date(long).
            stmt.bindLong(6, dateCreated.getTime());
        }
 
        java.util.Date dateExpires = entity.getDateExpires();
        if (dateExpires != null) {
            stmt.bindLong(7, dateExpires.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so joined queries can
        // place several entities side by side; the key is the first column of that block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogAccess readEntity(Cursor cursor, int offset) {
        EcDialogAccess entity = new EcDialogAccess( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogAccessId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // dialogId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // hasAccess
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // subjectToPaywall
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // dateCreated
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // dateExpires
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogAccess entity, int offset) {
        // Overwrites every field of an existing instance from the row, setting a field to null for
        // each NULL column, so no earlier value survives a refresh.
        entity.setDialogAccessId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDialogId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setHasAccess(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setSubjectToPaywall(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDateCreated(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDateExpires(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogAccess entity, long rowId) {
        // In a table with an INTEGER PRIMARY KEY the SQLite row id is the key itself, so copying
        // it in leaves the entity matching its row.
        entity.setDialogAccessId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogAccess entity) {
        if(entity != null) {
            return entity.getDialogAccessId();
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
