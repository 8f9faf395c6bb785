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
 * DAO for table EC_ACTIVITY_CHILD_MATCH.
*/
public class EcActivityChildMatchDao extends AbstractDao<EcActivityChildMatch, Long> {

    /**
     * The to-one EcActivity of a match row is found through ACTIVITY_CHILD_ID, while the to-many
     * query and the index use ACTIVITY_ID.
     */
    public static final String TABLENAME = "EC_ACTIVITY_CHILD_MATCH";

    /**
     * Properties of entity EcActivityChildMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are column positions; bindValues and readEntity depend on this order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Both link columns are nullable, so a match row can exist with either side unset.
         */
        public final static Property ActivityId = new Property(1, Long.class, "activityId", false, "ACTIVITY_ID");
        public final static Property ActivityChildId = new Property(2, Long.class, "activityChildId", false, "ACTIVITY_CHILD_ID");
    };

    private DaoSession daoSession;

    private Query<EcActivityChildMatch> ecActivity_ActivityChildMatchesQuery;

    /**
     * This leaves daoSession null, so attached entities get a null session and the deep select
     * methods cannot run.
     */
    public EcActivityChildMatchDao(DaoConfig config) {
        super(config);
    }
    
    public EcActivityChildMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_ACTIVITY_CHILD_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ACTIVITY_ID' INTEGER," + // 1: activityId
                "'ACTIVITY_CHILD_ID' INTEGER);"); // 2: activityChildId
        // This index serves the lookup by ACTIVITY_ID in _queryEcActivity_ActivityChildMatches.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_ACTIVITY_CHILD_MATCH_ACTIVITY_ID ON EC_ACTIVITY_CHILD_MATCH (ACTIVITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's indexes together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_ACTIVITY_CHILD_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcActivityChildMatch entity) {
        // Clears earlier bindings so a null field is written as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving the key unbound on insert lets SQLite assign a new row id.
            stmt.bindLong(1, id);
        }
 
        Long activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindLong(2, activityId);
        }
 
        Long activityChildId = entity.getActivityChildId();
        if (activityChildId != null) {
            stmt.bindLong(3, activityChildId);
        }
    }

    @Override
    protected void attachEntity(EcActivityChildMatch entity) {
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
    public EcActivityChildMatch readEntity(Cursor cursor, int offset) {
        EcActivityChildMatch entity = new EcActivityChildMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // activityId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // activityChildId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcActivityChildMatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setActivityChildId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcActivityChildMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcActivityChildMatch entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "activityChildMatches" to-many relationship of EcActivity. */
    public List<EcActivityChildMatch> _queryEcActivity_ActivityChildMatches(Long activityId) {
        // Built once under the lock; the null placeholder is replaced per call through setParameter.
        synchronized (this) {
            if (ecActivity_ActivityChildMatchesQuery == null) {
                QueryBuilder<EcActivityChildMatch> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ActivityId.eq(null));
                ecActivity_ActivityChildMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter does not race.
        Query<EcActivityChildMatch> query = ecActivity_ActivityChildMatchesQuery.forCurrentThread();
        // A null activityId binds NULL, and ACTIVITY_ID = NULL is never true in SQL, so the list
        // comes back empty.
        query.setParameter(0, activityId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; needs daoSession, so this DAO must be created with the two-argument constructor.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcActivityDao().getAllColumns());
            builder.append(" FROM EC_ACTIVITY_CHILD_MATCH T");
            // LEFT JOIN keeps match rows that have no such activity; their T0 columns are then all
            // NULL.
            builder.append(" LEFT JOIN EC_ACTIVITY T0 ON T.'ACTIVITY_CHILD_ID'=T0.'ACTIVITY_ID'");
            // The trailing space lets loadDeep and queryDeep append their clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EcActivityChildMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        // This table's columns start at position 0 of each joined row.
        EcActivityChildMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        // When the join found no activity the T0 key is NULL and this yields null, which is passed
        // on unchecked because ACTIVITY_CHILD_ID may be NULL.
        EcActivity ecActivity = loadCurrentOther(daoSession.getEcActivityDao(), cursor, offset);
        entity.setEcActivity(ecActivity);

        return entity;    
    }

    public EcActivityChildMatch loadDeep(Long key) {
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
    
    /** Reads all available rows from the given cursor and returns a list of new EcActivityChildMatch objects. */
    public List<EcActivityChildMatch> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list and never locks the identity scope.
        int count = cursor.getCount();
        List<EcActivityChildMatch> list = new ArrayList<EcActivityChildMatch>(count);
        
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
    
    protected List<EcActivityChildMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed even when loading throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcActivityChildMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
