/*
 * Maps EcActivityProgress objects to rows of EC_ACTIVITY_PROGRESS for greenDAO. createTable and
 * dropTable manage the schema, bindValues copies an entity into an insert or update statement, and
 * the readEntity overloads copy a cursor row back. readKey, getKey and updateKeyAfterInsert handle
 * the Long primary key. Each property's ordinal fixes its place in three spots: column position in
 * createTable, parameter ordinal+1 in bindValues and cursor column offset+ordinal when reading, so
 * a change to one must be made in all three. attachEntity hands the session to each entity it
 * attaches, and the entity's lazy relations and active calls depend on it.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EC_ACTIVITY_PROGRESS".
*/
public class EcActivityProgressDao extends AbstractDao<EcActivityProgress, Long> {

    public static final String TABLENAME = "EC_ACTIVITY_PROGRESS";

    /**
     * Properties of entity EcActivityProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the id is flagged as primary key; the boxed types mark exactly the columns created
         * without NOT NULL.
         */
        public final static Property ActivityProgressId = new Property(0, Long.class, "activityProgressId", true, "ACTIVITY_PROGRESS_ID");
        public final static Property ActivityId = new Property(1, long.class, "activityId", false, "ACTIVITY_ID");
        public final static Property TypeId = new Property(2, int.class, "typeId", false, "TYPE_ID");
        public final static Property AccountId = new Property(3, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Points = new Property(4, Integer.class, "points", false, "POINTS");
        public final static Property Progress = new Property(5, Double.class, "progress", false, "PROGRESS");
        public final static Property ProgressStatus = new Property(6, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attached entities get no session.
     */
    private DaoSession daoSession;


    public EcActivityProgressDao(DaoConfig config) {
        super(config);
    }
    
    public EcActivityProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on every index too, so with ifNotExists true the whole call can run
        // against an existing schema without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACTIVITY_PROGRESS' (" + //
                "'ACTIVITY_PROGRESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: activityProgressId
                "'ACTIVITY_ID' INTEGER NOT NULL ," + // 1: activityId
                "'TYPE_ID' INTEGER NOT NULL ," + // 2: typeId
                "'ACCOUNT_ID' INTEGER NOT NULL ," + // 3: accountId
                "'POINTS' INTEGER," + // 4: points
                "'PROGRESS' REAL," + // 5: progress
                "'PROGRESS_STATUS' INTEGER);"); // 6: progressStatus
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACTIVITY_PROGRESS_ACTIVITY_ID ON EC_ACTIVITY_PROGRESS" +
                " (ACTIVITY_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACTIVITY_PROGRESS_TYPE_ID ON EC_ACTIVITY_PROGRESS" +
                " (TYPE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACTIVITY_PROGRESS_ACCOUNT_ID ON EC_ACTIVITY_PROGRESS" +
                " (ACCOUNT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACTIVITY_PROGRESS_PROGRESS_STATUS ON EC_ACTIVITY_PROGRESS" +
                " (PROGRESS_STATUS);");
        // Allows at most one row per activity, type and account; inserting a second one for the
        // same triple fails with a constraint error, so it has to be written as an update of the
        // existing row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_ACTIVITY_PROGRESS_ACTIVITY_ID_TYPE_ID_ACCOUNT_ID ON EC_ACTIVITY_PROGRESS" +
                " (ACTIVITY_ID,TYPE_ID,ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACTIVITY_PROGRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcActivityProgress entity) {
        // Clearing first leaves every skipped parameter NULL. A null id then lets SQLite assign
        // the next AUTOINCREMENT key, and null optional fields are stored as NULL rather than an
        // earlier binding's value.
        stmt.clearBindings();
 
        Long activityProgressId = entity.getActivityProgressId();
        if (activityProgressId != null) {
            stmt.bindLong(1, activityProgressId);
        }
        stmt.bindLong(2, entity.getActivityId());
        stmt.bindLong(3, entity.getTypeId());
        stmt.bindLong(4, entity.getAccountId());
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(5, points);
        }
 
        Double progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(6, progress);
        }
 
        Integer progressStatus = entity.getProgressStatus();
        if (progressStatus != null) {
            stmt.bindLong(7, progressStatus);
        }
    }

    @Override
    protected void attachEntity(EcActivityProgress entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs to resolve its relations and to run delete, update
        // and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the entity's first column, so the same reader works when its
        // columns start partway through a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcActivityProgress readEntity(Cursor cursor, int offset) {
        // NOT NULL columns are read directly; the nullable ones are checked with isNull first
        // because getInt and getDouble return 0 for NULL.
        EcActivityProgress entity = new EcActivityProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // activityProgressId
            cursor.getLong(offset + 1), // activityId
            cursor.getInt(offset + 2), // typeId
            cursor.getLong(offset + 3), // accountId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // points
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // progress
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // progressStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcActivityProgress entity, int offset) {
        // Overwrites every persisted field of an existing instance; its cached relation lists are
        // not reset here.
        entity.setActivityProgressId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityId(cursor.getLong(offset + 1));
        entity.setTypeId(cursor.getInt(offset + 2));
        entity.setAccountId(cursor.getLong(offset + 3));
        entity.setPoints(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setProgress(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setProgressStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcActivityProgress entity, long rowId) {
        // Copies SQLite's generated row id into the entity, so later update, delete and relation
        // queries use it.
        entity.setActivityProgressId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcActivityProgress entity) {
        // A null entity and an entity that has not been inserted both give a null key.
        if(entity != null) {
            return entity.getActivityProgressId();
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
