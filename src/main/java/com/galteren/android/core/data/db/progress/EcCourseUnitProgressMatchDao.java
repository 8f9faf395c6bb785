/*
 * Maps EcCourseUnitProgressMatch objects, each linking a course progress id to a course unit
 * progress id, to the EC_COURSE_UNIT_PROGRESS_MATCH table through AbstractDao. Schema creation,
 * statement binding and cursor reading all use the column order 0 to 2 fixed by the Properties
 * ordinals. Attaching an entity gives it the DaoSession it needs for its own delete, update and
 * refresh.
 */
package com.galteren.android.core.data.db.progress;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EC_COURSE_UNIT_PROGRESS_MATCH".
*/
public class EcCourseUnitProgressMatchDao extends AbstractDao<EcCourseUnitProgressMatch, Long> {

    public static final String TABLENAME = "EC_COURSE_UNIT_PROGRESS_MATCH";

    /**
     * Properties of entity EcCourseUnitProgressMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a nullable Long, so new entities can be inserted without an id and get one
         * afterwards.
         */
        public final static Property CourseUnitProgressMatchId = new Property(0, Long.class, "courseUnitProgressMatchId", true, "COURSE_UNIT_PROGRESS_MATCH_ID");
        public final static Property CourseProgressId = new Property(1, long.class, "courseProgressId", false, "COURSE_PROGRESS_ID");
        public final static Property CourseUnitProgressId = new Property(2, long.class, "courseUnitProgressId", false, "COURSE_UNIT_PROGRESS_ID");
    };

    /**
     * Stays null when the config-only constructor is used, which leaves attached entities
     * detached.
     */
    private DaoSession daoSession;


    public EcCourseUnitProgressMatchDao(DaoConfig config) {
        super(config);
    }

    public EcCourseUnitProgressMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The optional IF NOT EXISTS prefix is applied to the table and to both indexes alike.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_UNIT_PROGRESS_MATCH' (" + //
                "'COURSE_UNIT_PROGRESS_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: courseUnitProgressMatchId
                "'COURSE_PROGRESS_ID' INTEGER NOT NULL ," + // 1: courseProgressId
                "'COURSE_UNIT_PROGRESS_ID' INTEGER NOT NULL );"); // 2: courseUnitProgressId
        // Indexing COURSE_PROGRESS_ID on its own speeds up lookups of all unit links for one
        // course progress row.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_UNIT_PROGRESS_MATCH_COURSE_PROGRESS_ID ON EC_COURSE_UNIT_PROGRESS_MATCH" +
                " (COURSE_PROGRESS_ID);");
        // Allows at most one link per course progress and course unit progress pair; inserting a
        // duplicate fails on this unique index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_COURSE_UNIT_PROGRESS_MATCH_COURSE_PROGRESS_ID_COURSE_UNIT_PROGRESS_ID ON EC_COURSE_UNIT_PROGRESS_MATCH" +
                " (COURSE_PROGRESS_ID,COURSE_UNIT_PROGRESS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_UNIT_PROGRESS_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseUnitProgressMatch entity) {
        // Clearing stops a reused statement from keeping the previous entity's id when this
        // entity's id is null.
        stmt.clearBindings();
 
        Long courseUnitProgressMatchId = entity.getCourseUnitProgressMatchId();
        // An unbound parameter 1 stores NULL, so AUTOINCREMENT chooses the key on insert.
        if (courseUnitProgressMatchId != null) {
            stmt.bindLong(1, courseUnitProgressMatchId);
        }
        stmt.bindLong(2, entity.getCourseProgressId());
        stmt.bindLong(3, entity.getCourseUnitProgressId());
    }

    @Override
    protected void attachEntity(EcCourseUnitProgressMatch entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in the cursor row, with the key at
        // offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcCourseUnitProgressMatch readEntity(Cursor cursor, int offset) {
        // Only column 0 can be NULL; columns 1 and 2 are NOT NULL and read straight into longs.
        EcCourseUnitProgressMatch entity = new EcCourseUnitProgressMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseUnitProgressMatchId
            cursor.getLong(offset + 1), // courseProgressId
            cursor.getLong(offset + 2) // courseUnitProgressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseUnitProgressMatch entity, int offset) {
        // Refills an existing instance field by field, in the same column order as the
        // constructor-based readEntity.
        entity.setCourseUnitProgressMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseProgressId(cursor.getLong(offset + 1));
        entity.setCourseUnitProgressId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseUnitProgressMatch entity, long rowId) {
        // Copies the SQLite rowid into the entity so its key matches the inserted row.
        entity.setCourseUnitProgressMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseUnitProgressMatch entity) {
        // Returns null for a null entity and also for one that has not been inserted yet.
        if(entity != null) {
            return entity.getCourseUnitProgressMatchId();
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
