/*
 * Maps EcInAppPurchase objects to rows of the EC_IN_APP_PURCHASE SQLite table through greenDAO's
 * AbstractDao, which calls these overrides. createTable and dropTable manage the schema, and
 * bindValues copies an entity's fields into a prepared insert or update statement. The two
 * readEntity methods build a new entity from cursor columns or refill an existing one.
 * updateKeyAfterInsert and getKey move the generated key between the row and the entity. Column
 * positions must agree in four places: the Properties ordinals, the CREATE TABLE column list, the
 * 1-based bind indexes and the 0-based cursor offsets, so adding a column means editing all four.
 * Dates are stored as INTEGER milliseconds since the epoch.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table EC_IN_APP_PURCHASE.
*/
public class EcInAppPurchaseDao extends AbstractDao<EcInAppPurchase, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "EC_IN_APP_PURCHASE";

    /**
     * Properties of entity EcInAppPurchase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used for cursor reads, and true marks the only
         * primary key column.
         */
        public final static Property InAppPurchaseId = new Property(0, Long.class, "inAppPurchaseId", true, "IN_APP_PURCHASE_ID");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ProductId = new Property(2, Long.class, "productId", false, "PRODUCT_ID");
        public final static Property InvoiceNumber = new Property(3, String.class, "invoiceNumber", false, "INVOICE_NUMBER");
        public final static Property PaymentMethod = new Property(4, String.class, "paymentMethod", false, "PAYMENT_METHOD");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property ValidationStatus = new Property(6, Integer.class, "validationStatus", false, "VALIDATION_STATUS");
        public final static Property VersionName = new Property(7, String.class, "versionName", false, "VERSION_NAME");
        public final static Property OriginalReceipt = new Property(8, String.class, "originalReceipt", false, "ORIGINAL_RECEIPT");
        /**
         * Declared as Date but held in an INTEGER column as milliseconds since the epoch, written
         * with getTime and read back with new Date.
         */
        public final static Property PurchaseDate = new Property(9, Date.class, "purchaseDate", false, "PURCHASE_DATE");
        public final static Property ExpirationDate = new Property(10, Date.class, "expirationDate", false, "EXPIRATION_DATE");
    };

    public EcInAppPurchaseDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class. The entity has no session field, so purchases
     * loaded here are not attached to it.
     */
    public EcInAppPurchaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row, so an old key cannot
        // come back for a new purchase.
        db.execSQL("CREATE TABLE " + constraint + "'EC_IN_APP_PURCHASE' (" + //
                "'IN_APP_PURCHASE_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: inAppPurchaseId
                "'ACCOUNT_ID' INTEGER," + // 1: accountId
                "'PRODUCT_ID' INTEGER," + // 2: productId
                "'INVOICE_NUMBER' TEXT," + // 3: invoiceNumber
                "'PAYMENT_METHOD' TEXT," + // 4: paymentMethod
                "'TYPE' INTEGER," + // 5: type
                "'VALIDATION_STATUS' INTEGER," + // 6: validationStatus
                "'VERSION_NAME' TEXT," + // 7: versionName
                "'ORIGINAL_RECEIPT' TEXT," + // 8: originalReceipt
                "'PURCHASE_DATE' INTEGER," + // 9: purchaseDate
                "'EXPIRATION_DATE' INTEGER);"); // 10: expirationDate
        // Indexes ACCOUNT_ID so that lookups of one account's purchases avoid a full table scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_IN_APP_PURCHASE_ACCOUNT_ID ON EC_IN_APP_PURCHASE (ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_IN_APP_PURCHASE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcInAppPurchase entity) {
        // The statement is reused between entities, so clearing it first makes a null field leave
        // its slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long inAppPurchaseId = entity.getInAppPurchaseId();
        if (inAppPurchaseId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, inAppPurchaseId);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        Long productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(3, productId);
        }
 
        String invoiceNumber = entity.getInvoiceNumber();
        if (invoiceNumber != null) {
            stmt.bindString(4, invoiceNumber);
        }
 
        String paymentMethod = entity.getPaymentMethod();
        if (paymentMethod != null) {
            stmt.bindString(5, paymentMethod);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer columns are bound with bindLong, which widens the value. Values written here
            // come from Integer, so getInt reads them back unchanged.
            stmt.bindLong(6, type);
        }
 
        Integer validationStatus = entity.getValidationStatus();
        if (validationStatus != null) {
            stmt.bindLong(7, validationStatus);
        }
 
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(8, versionName);
        }
 
        String originalReceipt = entity.getOriginalReceipt();
        if (originalReceipt != null) {
            stmt.bindString(9, originalReceipt);
        }
 
        Date purchaseDate = entity.getPurchaseDate();
        if (purchaseDate != null) {
            // Stored as getTime milliseconds: a date 1500 ms after the epoch is bound as 1500 and
            // read back by readEntity as new Date(1500).
            stmt.bindLong(10, purchaseDate.getTime());
        }
 
        Date expirationDate = entity.getExpirationDate();
        if (expirationDate != null) {
            stmt.bindLong(11, expirationDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index when this table's columns do not start at column 0 of
        // the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcInAppPurchase readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a SQL NULL becomes a null field rather than
        // whatever getLong or getInt would give for NULL.
        EcInAppPurchase entity = new EcInAppPurchase( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // inAppPurchaseId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // productId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // invoiceNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // paymentMethod
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // validationStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // versionName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // originalReceipt
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // purchaseDate
            cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)) // expirationDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcInAppPurchase entity, int offset) {
        // Overwrites every field of an existing object in place, including the key, so callers
        // holding that object see the row's current values. A NULL column sets its field to null.
        entity.setInAppPurchaseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProductId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setInvoiceNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPaymentMethod(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setValidationStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setVersionName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOriginalReceipt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPurchaseDate(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setExpirationDate(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcInAppPurchase entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setInAppPurchaseId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcInAppPurchase entity) {
        // Returns null both for a null entity and for one not yet inserted, so the result alone
        // cannot tell those cases apart.
        return entity != null ? entity.getInAppPurchaseId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update on these entities, so rows can be changed
        // in place and not only inserted.
        return true;
    }
    
}
