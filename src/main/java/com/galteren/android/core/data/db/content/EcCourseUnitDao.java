package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table EC_COURSE_UNIT.
*/
public class EcCourseUnitDao extends AbstractDao<EcCourseUnit, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "EC_COURSE_UNIT";

    /**
     * Properties of entity EcCourseUnit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property CourseUnitId = new Property(0, Long.class, "courseUnitId", true, "COURSE_UNIT_ID");
        public final static Property CourseId = new Property(1, Long.class, "courseId", false, "COURSE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property MediaLink = new Property(3, String.class, "mediaLink", false, "MEDIA_LINK");
    };

    private DaoSession daoSession;

    /**
     * Template for the per-course query, built on first use and then shared.
     */
    private Query<EcCourseUnit> ecCourse_CourseUnitsQuery;

    /**
     * Without a session, attachEntity hands loaded entities null, so their relation getters and
     * delete, update and refresh throw.
     */
    public EcCourseUnitDao(DaoConfig config) {
        super(config);
    }
    
    public EcCourseUnitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The INTEGER PRIMARY KEY has no AUTOINCREMENT, so SQLite may reuse the highest id after
        // that row is deleted. Ids set by the caller are stored as given.
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_UNIT' (" + //
                "'COURSE_UNIT_ID' INTEGER PRIMARY KEY ," + // 0: courseUnitId
                "'COURSE_ID' INTEGER," + // 1: courseId
                "'NAME' TEXT," + // 2: name
                "'MEDIA_LINK' TEXT);"); // 3: mediaLink
        // Serves the per-course relation query.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_UNIT_COURSE_ID ON EC_COURSE_UNIT (COURSE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_UNIT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseUnit entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // Bind positions are 1-based: each position is the Property ordinal plus one, in the same
        // order as the columns in createTable.
        Long courseUnitId = entity.getCourseUnitId();
        if (courseUnitId != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, courseUnitId);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(2, courseId);
        }
 
        String name = entity.getName();
        if (name != null) {
            // The text columns use bindString; a null value stays unbound and is written as NULL.
            stmt.bindString(3, name);
        }
 
        String mediaLink = entity.getMediaLink();
        if (mediaLink != null) {
            stmt.bindString(4, mediaLink);
        }
    }

    @Override
    protected void attachEntity(EcCourseUnit entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity its session so relation getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcCourseUnit readEntity(Cursor cursor, int offset) {
        EcCourseUnit entity = new EcCourseUnit( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseUnitId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // courseId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // mediaLink
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseUnit entity, int offset) {
        // Overwrites every field of an existing entity, turning NULL columns into null fields.
        // Used when refreshing.
        entity.setCourseUnitId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMediaLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseUnit entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setCourseUnitId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseUnit entity) {
        return entity != null ? entity.getCourseUnitId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // true lets readEntity write into an existing instance instead of always creating a new
        // one.
        return true;
    }
    
    /** Internal query to resolve the "courseUnits" to-many relationship of EcCourse. */
    public List<EcCourseUnit> _queryEcCourse_CourseUnits(Long courseId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecCourse_CourseUnitsQuery == null) {
                QueryBuilder<EcCourseUnit> queryBuilder = queryBuilder();
                // No ORDER BY is added, so units come back in no guaranteed order.
                queryBuilder.where(Properties.CourseId.eq(null));
                ecCourse_CourseUnitsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcCourseUnit> query = ecCourse_CourseUnitsQuery.forCurrentThread();
        // Index 0 is the single placeholder created by the where clause above.
        query.setParameter(0, courseId);
        return query.list();
    }

}
