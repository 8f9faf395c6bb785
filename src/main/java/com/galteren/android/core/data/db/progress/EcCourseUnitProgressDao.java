/*
 * Maps EcCourseUnitProgress objects to the EC_COURSE_UNIT_PROGRESS table through AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into a statement, and
 * readKey and the two readEntity methods read it back from a cursor. All of them rely on one
 * column order, from 0 for the key to 5 for the status, fixed by the Properties ordinals.
 * Attaching an entity passes it the DaoSession, so its to-many match list and its own delete,
 * update and refresh can reach the database.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EC_COURSE_UNIT_PROGRESS".
*/
public class EcCourseUnitProgressDao extends AbstractDao<EcCourseUnitProgress, Long> {

    public static final String TABLENAME = "EC_COURSE_UNIT_PROGRESS";

    /**
     * Properties of entity EcCourseUnitProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals fix the column positions shared by createTable, bindValues (ordinal plus one)
         * and readEntity (offset plus ordinal).
         */
        public final static Property CourseUnitProgressId = new Property(0, Long.class, "courseUnitProgressId", true, "COURSE_UNIT_PROGRESS_ID");
        public final static Property CourseId = new Property(1, long.class, "courseId", false, "COURSE_ID");
        public final static Property UnitId = new Property(2, long.class, "unitId", false, "UNIT_ID");
        public final static Property AccountId = new Property(3, long.class, "accountId", false, "ACCOUNT_ID");
        /**
         * The only nullable non-key column: it is a Double here and REAL without NOT NULL in the
         * table, so a missing progress value is stored and read back as null, not 0.
         */
        public final static Property Progress = new Property(4, Double.class, "progress", false, "PROGRESS");
        public final static Property ProgressStatus = new Property(5, int.class, "progressStatus", false, "PROGRESS_STATUS");
    };

    /**
     * Null when this DAO is built with the config-only constructor; entities it attaches then
     * cannot resolve relations.
     */
    private DaoSession daoSession;


    public EcCourseUnitProgressDao(DaoConfig config) {
        super(config);
    }

    public EcCourseUnitProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The optional IF NOT EXISTS prefix goes on the table and on every index, so running this
        // again on an existing database creates nothing new.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_UNIT_PROGRESS' (" + //
                "'COURSE_UNIT_PROGRESS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: courseUnitProgressId
                "'COURSE_ID' INTEGER NOT NULL ," + // 1: courseId
                "'UNIT_ID' INTEGER NOT NULL ," + // 2: unitId
                "'ACCOUNT_ID' INTEGER NOT NULL ," + // 3: accountId
                "'PROGRESS' REAL," + // 4: progress
                "'PROGRESS_STATUS' INTEGER NOT NULL );"); // 5: progressStatus
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_UNIT_PROGRESS_COURSE_ID ON EC_COURSE_UNIT_PROGRESS" +
                " (COURSE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_UNIT_PROGRESS_UNIT_ID ON EC_COURSE_UNIT_PROGRESS" +
                " (UNIT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_UNIT_PROGRESS_ACCOUNT_ID ON EC_COURSE_UNIT_PROGRESS" +
                " (ACCOUNT_ID);");
        // Allows at most one progress row per course, unit and account; inserting a second row
        // with the same three ids fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_COURSE_UNIT_PROGRESS_COURSE_ID_UNIT_ID_ACCOUNT_ID ON EC_COURSE_UNIT_PROGRESS" +
                " (COURSE_ID,UNIT_ID,ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_UNIT_PROGRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseUnitProgress entity) {
        // Reused statements keep their old bindings, so clearing them is what turns the skipped
        // null parameters into NULL.
        stmt.clearBindings();
 
        Long courseUnitProgressId = entity.getCourseUnitProgressId();
        if (courseUnitProgressId != null) {
            stmt.bindLong(1, courseUnitProgressId);
        }
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getUnitId());
        stmt.bindLong(4, entity.getAccountId());
 
        Double progress = entity.getProgress();
        // A null progress leaves parameter 5 unbound and so stores NULL. Example: progress 0.75
        // binds to parameter 5, and the status always binds to parameter 6.
        if (progress != null) {
            stmt.bindDouble(5, progress);
        }
        stmt.bindLong(6, entity.getProgressStatus());
    }

    @Override
    protected void attachEntity(EcCourseUnitProgress entity) {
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
    public EcCourseUnitProgress readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because getLong and getDouble would turn
        // NULL into 0.
        EcCourseUnitProgress entity = new EcCourseUnitProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseUnitProgressId
            cursor.getLong(offset + 1), // courseId
            cursor.getLong(offset + 2), // unitId
            cursor.getLong(offset + 3), // accountId
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // progress
            cursor.getInt(offset + 5) // progressStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseUnitProgress entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column layout as
        // the constructor-based readEntity.
        entity.setCourseUnitProgressId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.getLong(offset + 1));
        entity.setUnitId(cursor.getLong(offset + 2));
        entity.setAccountId(cursor.getLong(offset + 3));
        entity.setProgress(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setProgressStatus(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseUnitProgress entity, long rowId) {
        // Writes the SQLite rowid back so the entity's key matches its new row.
        entity.setCourseUnitProgressId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseUnitProgress entity) {
        if(entity != null) {
            // Returns null for a null entity and also for one not yet inserted, since the id is
            // set only after the insert.
            return entity.getCourseUnitProgressId();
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
