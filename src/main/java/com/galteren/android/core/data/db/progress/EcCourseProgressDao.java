/*
 * Maps EcCourseProgress objects to rows of EC_COURSE_PROGRESS for greenDAO. It follows the same
 * path as the activity-progress DAO: creating and dropping the schema, binding an entity into a
 * statement, reading it back from a cursor and handling the Long row id. Unlike that table,
 * progress, status and the session time key are NOT NULL. The Date is stored as epoch milliseconds
 * in an INTEGER column. Property ordinals, statement parameters (ordinal+1) and cursor columns
 * (offset+ordinal) must stay in step.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "EC_COURSE_PROGRESS".
*/
public class EcCourseProgressDao extends AbstractDao<EcCourseProgress, Long> {

    public static final String TABLENAME = "EC_COURSE_PROGRESS";

    /**
     * Properties of entity EcCourseProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the id and hash are boxed and nullable; the other properties map to NOT NULL
         * columns.
         */
        public final static Property CourseProgressId = new Property(0, Long.class, "courseProgressId", true, "COURSE_PROGRESS_ID");
        public final static Property CourseId = new Property(1, long.class, "courseId", false, "COURSE_ID");
        public final static Property AccountId = new Property(2, long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Progress = new Property(3, double.class, "progress", false, "PROGRESS");
        public final static Property ProgressStatus = new Property(4, int.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property Hash = new Property(5, Long.class, "hash", false, "HASH");
        public final static Property SessionTimeKey = new Property(6, Date.class, "sessionTimeKey", false, "SESSION_TIME_KEY");
    };

    /**
     * Set only by the two-argument constructor; otherwise attachEntity passes null and the entity
     * stays detached.
     */
    private DaoSession daoSession;


    public EcCourseProgressDao(DaoConfig config) {
        super(config);
    }
    
    public EcCourseProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_PROGRESS' (" + //
                "'COURSE_PROGRESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: courseProgressId
                "'COURSE_ID' INTEGER NOT NULL ," + // 1: courseId
                "'ACCOUNT_ID' INTEGER NOT NULL ," + // 2: accountId
                "'PROGRESS' REAL NOT NULL ," + // 3: progress
                "'PROGRESS_STATUS' INTEGER NOT NULL ," + // 4: progressStatus
                "'HASH' INTEGER," + // 5: hash
                "'SESSION_TIME_KEY' INTEGER NOT NULL );"); // 6: sessionTimeKey
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_PROGRESS_COURSE_ID ON EC_COURSE_PROGRESS" +
                " (COURSE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_PROGRESS_PROGRESS ON EC_COURSE_PROGRESS" +
                " (PROGRESS);");
        // At most one row per course and account, so a second record for the same pair has to go
        // through an update of the existing row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_COURSE_PROGRESS_COURSE_ID_ACCOUNT_ID ON EC_COURSE_PROGRESS" +
                " (COURSE_ID,ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_PROGRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseProgress entity) {
        // After clearing, unbound parameters are NULL, which lets SQLite assign an AUTOINCREMENT
        // key for a null id and stores NULL for a null hash.
        stmt.clearBindings();
 
        Long courseProgressId = entity.getCourseProgressId();
        if (courseProgressId != null) {
            stmt.bindLong(1, courseProgressId);
        }
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getAccountId());
        stmt.bindDouble(4, entity.getProgress());
        stmt.bindLong(5, entity.getProgressStatus());
 
        Long hash = entity.getHash();
        if (hash != null) {
            stmt.bindLong(6, hash);
        }
        // getSessionTimeKey must not return null here, since its getTime() milliseconds are bound
        // directly into the NOT NULL column.
        stmt.bindLong(7, entity.getSessionTimeKey().getTime());
    }

    @Override
    protected void attachEntity(EcCourseProgress entity) {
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
    public EcCourseProgress readEntity(Cursor cursor, int offset) {
        // Only id and hash are checked with isNull; the time key's stored milliseconds are rebuilt
        // into a new Date.
        EcCourseProgress entity = new EcCourseProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseProgressId
            cursor.getLong(offset + 1), // courseId
            cursor.getLong(offset + 2), // accountId
            cursor.getDouble(offset + 3), // progress
            cursor.getInt(offset + 4), // progressStatus
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // hash
            new java.util.Date(cursor.getLong(offset + 6)) // sessionTimeKey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseProgress entity, int offset) {
        // Refreshes an existing instance in place, field by field, in the same column order as the
        // constructor path.
        entity.setCourseProgressId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.getLong(offset + 1));
        entity.setAccountId(cursor.getLong(offset + 2));
        entity.setProgress(cursor.getDouble(offset + 3));
        entity.setProgressStatus(cursor.getInt(offset + 4));
        entity.setHash(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSessionTimeKey(new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseProgress entity, long rowId) {
        // Writes the generated row id back so the entity can be updated or deleted afterwards.
        entity.setCourseProgressId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseProgress entity) {
        // Returns null for a null entity and for one that has never been inserted.
        if(entity != null) {
            return entity.getCourseProgressId();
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
