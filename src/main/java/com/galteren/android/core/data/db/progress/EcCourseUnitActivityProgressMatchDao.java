/*
 * Maps EcCourseUnitActivityProgressMatch objects to the EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH
 * table through AbstractDao. The static createTable and dropTable manage the schema. bindValues,
 * readEntity and readKey translate between entity fields and column positions 0 to 2, which match
 * the Properties ordinals. Entities loaded or inserted here are attached, which gives them the
 * DaoSession they need for lazy relations and for their own delete, update and refresh. The
 * to-many query that EcCourseUnitProgress uses to list its matches is built once and reused.
 */
package com.galteren.android.core.data.db.progress;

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
 * DAO for table "EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH".
*/
public class EcCourseUnitActivityProgressMatchDao extends AbstractDao<EcCourseUnitActivityProgressMatch, Long> {

    public static final String TABLENAME = "EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH";

    /**
     * Properties of entity EcCourseUnitActivityProgressMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0, 1 and 2 must equal the column order in createTable and the cursor offsets in
         * readEntity; the true flag marks the primary key.
         */
        public final static Property CourseUnitActivityProgressMatchId = new Property(0, Long.class, "courseUnitActivityProgressMatchId", true, "COURSE_UNIT_ACTIVITY_PROGRESS_MATCH_ID");
        public final static Property CourseUnitProgressId = new Property(1, long.class, "courseUnitProgressId", false, "COURSE_UNIT_PROGRESS_ID");
        public final static Property ActivityProgressId = new Property(2, long.class, "activityProgressId", false, "ACTIVITY_PROGRESS_ID");
    };

    /**
     * Set only by the two-argument constructor; with the config-only constructor, attached
     * entities receive a null session and behave as detached.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use and shared by all threads; each call takes its own per-thread copy
     * before setting the parameter.
     */
    private Query<EcCourseUnitActivityProgressMatch> ecCourseUnitProgress_CourseUnitActivityProgressMatchesQuery;

    public EcCourseUnitActivityProgressMatchDao(DaoConfig config) {
        super(config);
    }

    public EcCourseUnitActivityProgressMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same optional IF NOT EXISTS prefix is applied to the table and to both indexes, so
        // the whole method can run against an existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH' (" + //
                "'COURSE_UNIT_ACTIVITY_PROGRESS_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: courseUnitActivityProgressMatchId
                "'COURSE_UNIT_PROGRESS_ID' INTEGER NOT NULL ," + // 1: courseUnitProgressId
                "'ACTIVITY_PROGRESS_ID' INTEGER NOT NULL );"); // 2: activityProgressId
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH_COURSE_UNIT_PROGRESS_ID ON EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH" +
                " (COURSE_UNIT_PROGRESS_ID);");
        // Allows at most one row per course unit progress and activity progress pair, so inserting
        // a duplicate link fails with a SQLite constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH_COURSE_UNIT_PROGRESS_ID_ACTIVITY_PROGRESS_ID ON EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH" +
                " (COURSE_UNIT_PROGRESS_ID,ACTIVITY_PROGRESS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_UNIT_ACTIVITY_PROGRESS_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseUnitActivityProgressMatch entity) {
        // Clearing is needed because statements are reused; without it, a null id would keep the
        // previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();
 
        Long courseUnitActivityProgressMatchId = entity.getCourseUnitActivityProgressMatchId();
        // Leaving parameter 1 unbound stores NULL, which lets AUTOINCREMENT assign the key.
        if (courseUnitActivityProgressMatchId != null) {
            stmt.bindLong(1, courseUnitActivityProgressMatchId);
        }
        stmt.bindLong(2, entity.getCourseUnitProgressId());
        stmt.bindLong(3, entity.getActivityProgressId());
    }

    @Override
    protected void attachEntity(EcCourseUnitActivityProgressMatch entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the key; offset shifts every column when this entity's columns start later
        // in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcCourseUnitActivityProgressMatch readEntity(Cursor cursor, int offset) {
        // Only the key is checked with isNull, because the other two columns are NOT NULL and map
        // to primitive longs.
        EcCourseUnitActivityProgressMatch entity = new EcCourseUnitActivityProgressMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseUnitActivityProgressMatchId
            cursor.getLong(offset + 1), // courseUnitProgressId
            cursor.getLong(offset + 2) // activityProgressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseUnitActivityProgressMatch entity, int offset) {
        entity.setCourseUnitActivityProgressMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseUnitProgressId(cursor.getLong(offset + 1));
        entity.setActivityProgressId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseUnitActivityProgressMatch entity, long rowId) {
        // Stores the generated rowid so the in-memory entity carries the same key as its new row.
        entity.setCourseUnitActivityProgressMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseUnitActivityProgressMatch entity) {
        if(entity != null) {
            return entity.getCourseUnitActivityProgressMatchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "courseUnitActivityProgressMatches" to-many relationship of EcCourseUnitProgress. */
    public List<EcCourseUnitActivityProgressMatch> _queryEcCourseUnitProgress_CourseUnitActivityProgressMatches(long courseUnitProgressId) {
        synchronized (this) {
            if (ecCourseUnitProgress_CourseUnitActivityProgressMatchesQuery == null) {
                QueryBuilder<EcCourseUnitActivityProgressMatch> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0; the real value is bound on each
                // call through setParameter.
                queryBuilder.where(Properties.CourseUnitProgressId.eq(null));
                ecCourseUnitProgress_CourseUnitActivityProgressMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so binding the parameter does
        // not clash with other threads using the shared one. Example: courseUnitProgressId 12
        // lists every row whose COURSE_UNIT_PROGRESS_ID is 12, or an empty list if there are none.
        Query<EcCourseUnitActivityProgressMatch> query = ecCourseUnitProgress_CourseUnitActivityProgressMatchesQuery.forCurrentThread();
        query.setParameter(0, courseUnitProgressId);
        return query.list();
    }

}
