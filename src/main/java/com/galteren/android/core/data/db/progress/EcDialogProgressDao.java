/*
 * Maps EcDialogProgress rows, one per dialog and account, between SQLite and entity objects for
 * the greenDAO AbstractDao base class. Four of the seven columns are nullable, so bindValues binds
 * them only when set and the readEntity methods turn NULL back into null; this keeps absent
 * progress, status, hash and session time distinct from zero. createTable adds lookup indexes and
 * a unique index on the dialog and account pair. attachEntity gives each entity the session it
 * uses to load its activity progress links lazily through EcDialogActivityProgressMatchDao.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EC_DIALOG_PROGRESS".
*/
public class EcDialogProgressDao extends AbstractDao<EcDialogProgress, Long> {

    public static final String TABLENAME = "EC_DIALOG_PROGRESS";

    /**
     * Properties of entity EcDialogProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DialogProgressId = new Property(0, Long.class, "dialogProgressId", true, "DIALOG_PROGRESS_ID");
        public final static Property DialogId = new Property(1, long.class, "dialogId", false, "DIALOG_ID");
        public final static Property AccountId = new Property(2, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Progress = new Property(3, Double.class, "progress", false, "PROGRESS");
        public final static Property ProgressStatus = new Property(4, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property Hash = new Property(5, Long.class, "hash", false, "HASH");
        public final static Property SessionTimeKey = new Property(6, java.util.Date.class, "sessionTimeKey", false, "SESSION_TIME_KEY");
    };

    /**
     * Null when constructed without a session; attached entities then get none, and
     * getDialogActivityProgressMatches on them throws DaoException.
     */
    private DaoSession daoSession;


    public EcDialogProgressDao(DaoConfig config) {
        super(config);
    }

    public EcDialogProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Reused for the table and all five indexes, so a repeat call with ifNotExists true
        // changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_PROGRESS' (" + //
                "'DIALOG_PROGRESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dialogProgressId
                "'DIALOG_ID' INTEGER NOT NULL ," + // 1: dialogId
                "'ACCOUNT_ID' INTEGER NOT NULL ," + // 2: accountId
                "'PROGRESS' REAL," + // 3: progress
                "'PROGRESS_STATUS' INTEGER," + // 4: progressStatus
                "'HASH' INTEGER," + // 5: hash
                "'SESSION_TIME_KEY' INTEGER);"); // 6: sessionTimeKey
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PROGRESS_DIALOG_ID ON EC_DIALOG_PROGRESS" +
                " (DIALOG_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PROGRESS_ACCOUNT_ID ON EC_DIALOG_PROGRESS" +
                " (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PROGRESS_PROGRESS_STATUS ON EC_DIALOG_PROGRESS" +
                " (PROGRESS_STATUS);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_PROGRESS_SESSION_TIME_KEY ON EC_DIALOG_PROGRESS" +
                " (SESSION_TIME_KEY);");
        // Enforces one progress row per dialog and account; a plain insert for an existing pair
        // fails with a constraint error, so a second row for the pair cannot be added.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_DIALOG_PROGRESS_DIALOG_ID_ACCOUNT_ID ON EC_DIALOG_PROGRESS" +
                " (DIALOG_ID,ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_PROGRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogProgress entity) {
        // Clearing first matters because the statement is reused: a nullable field left null is
        // then not bound at all and is written as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long dialogProgressId = entity.getDialogProgressId();
        if (dialogProgressId != null) {
            stmt.bindLong(1, dialogProgressId);
        }
        stmt.bindLong(2, entity.getDialogId());
        stmt.bindLong(3, entity.getAccountId());
 
        // Progress goes in as a REAL; null stays NULL rather than 0.0.
        Double progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(4, progress);
        }
 
        // A null status is kept as NULL; the entity's isNotStarted treats that the same as the
        // not-started value.
        Integer progressStatus = entity.getProgressStatus();
        if (progressStatus != null) {
            stmt.bindLong(5, progressStatus);
        }
 
        Long hash = entity.getHash();
        if (hash != null) {
            stmt.bindLong(6, hash);
        }
 
        // Session time is stored as epoch milliseconds, the same form the SESSION_TIME_KEY index
        // orders by.
        java.util.Date sessionTimeKey = entity.getSessionTimeKey();
        if (sessionTimeKey != null) {
            stmt.bindLong(7, sessionTimeKey.getTime());
        }
    }

    @Override
    protected void attachEntity(EcDialogProgress entity) {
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
    public EcDialogProgress readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, from offset + 0 to offset + 6; for a joined cursor where
        // this table starts at column 4, the session time is read from column 10.
        EcDialogProgress entity = new EcDialogProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogProgressId
            cursor.getLong(offset + 1), // dialogId
            cursor.getLong(offset + 2), // accountId
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // progress
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // progressStatus
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // hash
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // sessionTimeKey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogProgress entity, int offset) {
        // Overwrites every field of an existing entity in place, as refresh does, calling the
        // setters in the same column order as the constructor above.
        entity.setDialogProgressId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.getLong(offset + 1));
        entity.setAccountId(cursor.getLong(offset + 2));
        entity.setProgress(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setProgressStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setHash(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSessionTimeKey(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogProgress entity, long rowId) {
        // The new row id becomes the key, so getKey returns it and later update or delete calls
        // reach the inserted row.
        entity.setDialogProgressId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogProgress entity) {
        if(entity != null) {
            return entity.getDialogProgressId();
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
