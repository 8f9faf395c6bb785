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
 * DAO for table EC_CLASS_COURSE_MATCH.
*/
public class EcClassCourseMatchDao extends AbstractDao<EcClassCourseMatch, Long> {

    public static final String TABLENAME = "EC_CLASS_COURSE_MATCH";

    /**
     * Properties of entity EcClassCourseMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * The primitive link properties match NOT NULL columns and are read without null checks.
         */
        public final static Property ClassId = new Property(1, long.class, "classId", false, "CLASS_ID");
        public final static Property CourseId = new Property(2, long.class, "courseId", false, "COURSE_ID");
    };

    private DaoSession daoSession;

    private Query<EcClassCourseMatch> ecClass_ClassCourseMatchesQuery;

    /**
     * This leaves daoSession null, so entities are attached with a null session and the deep
     * select methods cannot run.
     */
    public EcClassCourseMatchDao(DaoConfig config) {
        super(config);
    }
    
    public EcClassCourseMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_CLASS_COURSE_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CLASS_ID' INTEGER NOT NULL," + // 1: classId
                "'COURSE_ID' INTEGER NOT NULL);"); // 2: courseId
        // The CLASS_ID index serves _queryEcClass_ClassCourseMatches, and the COURSE_ID index
        // serves lookups by course.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_CLASS_COURSE_MATCH_CLASS_ID ON EC_CLASS_COURSE_MATCH (CLASS_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_CLASS_COURSE_MATCH_COURSE_ID ON EC_CLASS_COURSE_MATCH (COURSE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's indexes together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_CLASS_COURSE_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcClassCourseMatch entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        // The link ids are always bound because a primitive cannot be null, so an unset id is
        // written as 0.
        stmt.bindLong(2, entity.getClassId());
 
        stmt.bindLong(3, entity.getCourseId());
    }

    @Override
    protected void attachEntity(EcClassCourseMatch entity) {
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
    public EcClassCourseMatch readEntity(Cursor cursor, int offset) {
        // classId and courseId are read without null checks because their columns are NOT NULL.
        EcClassCourseMatch entity = new EcClassCourseMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // classId
            cursor.getLong(offset + 2) // courseId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcClassCourseMatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClassId(cursor.getLong(offset + 1));
        entity.setCourseId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcClassCourseMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcClassCourseMatch entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "classCourseMatches" to-many relationship of EcClass. */
    public List<EcClassCourseMatch> _queryEcClass_ClassCourseMatches(long classId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecClass_ClassCourseMatchesQuery == null) {
                QueryBuilder<EcClassCourseMatch> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ClassId.eq(null));
                ecClass_ClassCourseMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcClassCourseMatch> query = ecClass_ClassCourseMatchesQuery.forCurrentThread();
        // classId is a primitive and is boxed here, so the filter never binds NULL.
        query.setParameter(0, classId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcCourseDao().getAllColumns());
            builder.append(" FROM EC_CLASS_COURSE_MATCH T");
            // LEFT JOIN keeps match rows whose course is missing; their T0 columns are then all
            // NULL.
            builder.append(" LEFT JOIN EC_COURSE T0 ON T.'COURSE_ID'=T0.'COURSE_ID'");
            // The trailing space lets loadDeep and queryDeep append their clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcClassCourseMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        // This table's columns start at position 0 of each joined row.
        EcClassCourseMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        EcCourse ecCourse = loadCurrentOther(daoSession.getEcCourseDao(), cursor, offset);
        // The key column is NOT NULL, so a missing row is left unset rather than set to null.
        if(ecCourse != null) {
            entity.setEcCourse(ecCourse);
        }

        return entity;    
    }

    public EcClassCourseMatch loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key goes in as a bound argument, not as text in the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no identity-scope lock is held here; loadAllDeepFromCursor
            // passes false since it already holds the lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcClassCourseMatch objects. */
    public List<EcClassCourseMatch> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list and never locks the identity scope.
        int count = cursor.getCount();
        List<EcClassCourseMatch> list = new ArrayList<EcClassCourseMatch>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, with room reserved for the count.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<EcClassCourseMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed even when loading throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcClassCourseMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
