package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table EC_COURSE_COURSE_UNIT_MATCH.
*/
public class EcCourseCourseUnitMatchDao extends AbstractDao<EcCourseCourseUnitMatch, Long> {

    public static final String TABLENAME = "EC_COURSE_COURSE_UNIT_MATCH";

    /**
     * Properties of entity EcCourseCourseUnitMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * All three link columns are nullable, so bindValues skips null values and readEntity maps
         * NULL back to null.
         */
        public final static Property CourseId = new Property(1, Long.class, "courseId", false, "COURSE_ID");
        public final static Property CourseUnitId = new Property(2, Long.class, "courseUnitId", false, "COURSE_UNIT_ID");
        public final static Property Sequence = new Property(3, Integer.class, "sequence", false, "SEQUENCE");
    };

    private DaoSession daoSession;

    /**
     * Built lazily and reused by _queryEcCourse_CourseCourseUnitMatches, under this DAO's monitor.
     */
    private Query<EcCourseCourseUnitMatch> ecCourse_CourseCourseUnitMatchesQuery;

    /**
     * Leaves daoSession null, so loaded entities get a null session and the deep-loading methods
     * cannot reach EcCourseUnitDao.
     */
    public EcCourseCourseUnitMatchDao(DaoConfig config) {
        super(config);
    }
    
    public EcCourseCourseUnitMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row; the other columns carry
        // no NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_COURSE_UNIT_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'COURSE_ID' INTEGER," + // 1: courseId
                "'COURSE_UNIT_ID' INTEGER," + // 2: courseUnitId
                "'SEQUENCE' INTEGER);"); // 3: sequence
        // COURSE_ID is indexed for the courseCourseUnitMatches lookup, COURSE_UNIT_ID for the join
        // to EC_COURSE_UNIT.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_COURSE_UNIT_MATCH_COURSE_ID ON EC_COURSE_COURSE_UNIT_MATCH (COURSE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_COURSE_UNIT_MATCH_COURSE_UNIT_ID ON EC_COURSE_COURSE_UNIT_MATCH (COURSE_UNIT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also drops both of its indexes.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_COURSE_UNIT_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseCourseUnitMatch entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(2, courseId);
        }
 
        Long courseUnitId = entity.getCourseUnitId();
        if (courseUnitId != null) {
            stmt.bindLong(3, courseUnitId);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            // The Integer sequence is widened to long for binding and read back with getInt.
            stmt.bindLong(4, sequence);
        }
    }

    @Override
    protected void attachEntity(EcCourseCourseUnitMatch entity) {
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
    public EcCourseCourseUnitMatch readEntity(Cursor cursor, int offset) {
        EcCourseCourseUnitMatch entity = new EcCourseCourseUnitMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // courseId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // courseUnitId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // sequence
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseCourseUnitMatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCourseUnitId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSequence(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseCourseUnitMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseCourseUnitMatch entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "courseCourseUnitMatches" to-many relationship of EcCourse. */
    public List<EcCourseCourseUnitMatch> _queryEcCourse_CourseCourseUnitMatches(Long courseId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecCourse_CourseCourseUnitMatchesQuery == null) {
                QueryBuilder<EcCourseCourseUnitMatch> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CourseId.eq(null));
                // Ascending SEQUENCE gives the course's units in order; SQLite sorts rows with a
                // NULL sequence first, and ties have no defined order.
                queryBuilder.orderRaw("SEQUENCE ASC");
                ecCourse_CourseCourseUnitMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcCourseCourseUnitMatch> query = ecCourse_CourseCourseUnitMatchesQuery.forCurrentThread();
        query.setParameter(0, courseId);
        return query.list();
    }

    private String selectDeep;

    /**
     * Not synchronized; concurrent first calls each build the same string, and one of them is
     * kept.
     */
    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcCourseUnitDao().getAllColumns());
            builder.append(" FROM EC_COURSE_COURSE_UNIT_MATCH T");
            // LEFT JOIN keeps a match whose unit row is missing; its T0 columns come back NULL.
            builder.append(" LEFT JOIN EC_COURSE_UNIT T0 ON T.'COURSE_UNIT_ID'=T0.'COURSE_UNIT_ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcCourseCourseUnitMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        EcCourseCourseUnitMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        // This table has four columns, so the EC_COURSE_UNIT columns start at cursor index 4.
        EcCourseUnit ecCourseUnit = loadCurrentOther(daoSession.getEcCourseUnitDao(), cursor, offset);
        entity.setEcCourseUnit(ecCourseUnit);

        return entity;    
    }

    public EcCourseCourseUnitMatch loadDeep(Long key) {
        // Throws unless the entity has exactly one key column, since only one value is bound
        // below.
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as text; the integer affinity of ID converts it for the comparison.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. ID is the primary key, so more than one row can only come from
            // several EC_COURSE_UNIT rows sharing the COURSE_UNIT_ID.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true so the identity scope is locked for this single row, since no outer lock
            // is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the not-unique exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcCourseCourseUnitMatch objects. */
    public List<EcCourseCourseUnitMatch> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes both the list and the identity scope reservation.
        int count = cursor.getCount();
        List<EcCourseCourseUnitMatch> list = new ArrayList<EcCourseCourseUnitMatch>(count);
        
        // An empty cursor returns an empty list without ever locking the scope.
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, with room reserved for the count.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes false because the scope is already locked above.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if a row fails to load, so the scope is not left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * The cursor is closed even when loading throws, so callers must not reuse it.
     */
    protected List<EcCourseCourseUnitMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcCourseCourseUnitMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // where is appended verbatim, e.g. queryDeep("WHERE T.'COURSE_ID'=? ORDER BY
        // T.'SEQUENCE'", "7"), with the arguments filling the ? placeholders; the cursor is closed
        // before returning.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
