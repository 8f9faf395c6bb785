/*
 * Stores EcSpokenLine objects in EC_SPOKEN_LINE, one row per line and activity progress with
 * optional status, score, points, max points, grade and progress status, and lists the rows that
 * belong to one activity progress. greenDAO's AbstractDao calls bindValues to write an entity and
 * the readEntity methods to read one, both following the column order in Properties. attachEntity
 * gives each entity the session, and the progress query is built once and then used through a
 * per-thread copy.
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
 * DAO for table "EC_SPOKEN_LINE".
*/
public class EcSpokenLineDao extends AbstractDao<EcSpokenLine, Long> {

    public static final String TABLENAME = "EC_SPOKEN_LINE";

    /**
     * Properties of entity EcSpokenLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only LINE_ID and ACTIVITY_PROGRESS_ID use primitive types and are NOT NULL; the other
         * seven use wrapper types so each may be absent.
         */
        public final static Property SpokenLineId = new Property(0, Long.class, "spokenLineId", true, "SPOKEN_LINE_ID");
        public final static Property LineId = new Property(1, long.class, "lineId", false, "LINE_ID");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
        /**
         * SCORE is the only REAL column, so bindValues uses bindDouble and readEntity uses
         * getDouble for it.
         */
        public final static Property Score = new Property(3, Double.class, "score", false, "SCORE");
        public final static Property Points = new Property(4, Integer.class, "points", false, "POINTS");
        public final static Property MaxPoints = new Property(5, Integer.class, "maxPoints", false, "MAX_POINTS");
        public final static Property Grade = new Property(6, String.class, "grade", false, "GRADE");
        public final static Property ProgressStatus = new Property(7, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property ActivityProgressId = new Property(8, long.class, "activityProgressId", false, "ACTIVITY_PROGRESS_ID");
    };

    /**
     * Null with the one-argument constructor, in which case attached entities receive no session.
     */
    private DaoSession daoSession;

    /**
     * Cached query for the progress relation, created lazily under this DAO's lock.
     */
    private Query<EcSpokenLine> ecActivityProgress_SpokenLinesQuery;

    public EcSpokenLineDao(DaoConfig config) {
        super(config);
    }

    public EcSpokenLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and all three indexes, so a repeated call with
        // true does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_SPOKEN_LINE' (" + //
                "'SPOKEN_LINE_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: spokenLineId
                "'LINE_ID' INTEGER NOT NULL ," + // 1: lineId
                "'STATUS' INTEGER," + // 2: status
                "'SCORE' REAL," + // 3: score
                "'POINTS' INTEGER," + // 4: points
                "'MAX_POINTS' INTEGER," + // 5: maxPoints
                "'GRADE' TEXT," + // 6: grade
                "'PROGRESS_STATUS' INTEGER," + // 7: progressStatus
                "'ACTIVITY_PROGRESS_ID' INTEGER NOT NULL );"); // 8: activityProgressId
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_LINE_LINE_ID ON EC_SPOKEN_LINE" +
                " (LINE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_SPOKEN_LINE_ACTIVITY_PROGRESS_ID ON EC_SPOKEN_LINE" +
                " (ACTIVITY_PROGRESS_ID);");
        // Only one spoken line may exist per line within one activity progress; a second insert
        // with the same pair is rejected by SQLite.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_SPOKEN_LINE_LINE_ID_ACTIVITY_PROGRESS_ID ON EC_SPOKEN_LINE" +
                " (LINE_ID,ACTIVITY_PROGRESS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_SPOKEN_LINE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcSpokenLine entity) {
        // Clearing matters because seven fields below are bound only when present, and a skipped
        // parameter must be NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long spokenLineId = entity.getSpokenLineId();
        if (spokenLineId != null) {
            stmt.bindLong(1, spokenLineId);
        }
        stmt.bindLong(2, entity.getLineId());
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
 
        // Each nullable field follows the same pattern, so a missing score is stored as NULL, not
        // 0.0, and reads back as null.
        Double score = entity.getScore();
        if (score != null) {
            stmt.bindDouble(4, score);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(5, points);
        }
 
        Integer maxPoints = entity.getMaxPoints();
        if (maxPoints != null) {
            stmt.bindLong(6, maxPoints);
        }
 
        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(7, grade);
        }
 
        Integer progressStatus = entity.getProgressStatus();
        if (progressStatus != null) {
            stmt.bindLong(8, progressStatus);
        }
        // Parameter 9 is ordinal 8 plus one; activityProgressId is primitive and always bound.
        stmt.bindLong(9, entity.getActivityProgressId());
    }

    @Override
    protected void attachEntity(EcSpokenLine entity) {
        super.attachEntity(entity);
        // Gives the entity the session after greenDAO attaches it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcSpokenLine readEntity(Cursor cursor, int offset) {
        // With offset 0, SCORE is column 3 and GRADE column 6; each nullable column is checked
        // with isNull so a NULL becomes null instead of a default number.
        EcSpokenLine entity = new EcSpokenLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // spokenLineId
            cursor.getLong(offset + 1), // lineId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // score
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // points
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // maxPoints
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // grade
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // progressStatus
            cursor.getLong(offset + 8) // activityProgressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcSpokenLine entity, int offset) {
        // Refills an existing instance in the same column order, so its identity is kept while
        // every field is replaced.
        entity.setSpokenLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLineId(cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setScore(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setPoints(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMaxPoints(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setGrade(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProgressStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setActivityProgressId(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcSpokenLine entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setSpokenLineId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcSpokenLine entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getSpokenLineId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these entities.
        return true;
    }
    
    /** Internal query to resolve the "spokenLines" to-many relationship of EcActivityProgress. */
    public List<EcSpokenLine> _queryEcActivityProgress_SpokenLines(long activityProgressId) {
        synchronized (this) {
            // Built once with a placeholder condition; the lock keeps concurrent first calls from
            // building two queries.
            if (ecActivityProgress_SpokenLinesQuery == null) {
                QueryBuilder<EcSpokenLine> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ActivityProgressId.eq(null));
                ecActivityProgress_SpokenLinesQuery = queryBuilder.build();
            }
        }
        // The per-thread copy lets parameter 0 be set here without affecting another thread's run
        // of the same query.
        Query<EcSpokenLine> query = ecActivityProgress_SpokenLinesQuery.forCurrentThread();
        query.setParameter(0, activityProgressId);
        // Returns all spoken lines of the given progress, or an empty list when none exist; no
        // order is set.
        return query.list();
    }

}
