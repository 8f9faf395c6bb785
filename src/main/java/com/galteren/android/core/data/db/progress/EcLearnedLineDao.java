/*
 * Maps EcLearnedLine objects to EC_LEARNED_LINE rows and loads the learned lines of one activity
 * progress. The column order set in Properties is shared by bindValues, both readEntity methods
 * and the CREATE TABLE statement, so a change must be made in all of them. attachEntity hands the
 * session to each loaded or inserted entity, and its getLearnedWords, delete, update and refresh
 * depend on that. The progress query is built once, kept in a field, and used through a per-thread
 * copy on each call.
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
 * DAO for table "EC_LEARNED_LINE".
*/
public class EcLearnedLineDao extends AbstractDao<EcLearnedLine, Long> {

    public static final String TABLENAME = "EC_LEARNED_LINE";

    /**
     * Properties of entity EcLearnedLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property LearnedLineId = new Property(0, Long.class, "learnedLineId", true, "LEARNED_LINE_ID");
        public final static Property LineId = new Property(1, long.class, "lineId", false, "LINE_ID");
        /**
         * Integer rather than int, so PROGRESS_STATUS may be NULL; EcLearnedLine.isNotStarted
         * counts null as not started.
         */
        public final static Property ProgressStatus = new Property(2, Integer.class, "progressStatus", false, "PROGRESS_STATUS");
        public final static Property ActivityProgressId = new Property(3, long.class, "activityProgressId", false, "ACTIVITY_PROGRESS_ID");
    };

    /**
     * Null with the one-argument constructor; an attached line that already has an id then throws
     * DaoException from getLearnedWords.
     */
    private DaoSession daoSession;

    /**
     * Cached query for the progress relation, created lazily under this DAO's lock in
     * _queryEcActivityProgress_LearnedLines.
     */
    private Query<EcLearnedLine> ecActivityProgress_LearnedLinesQuery;

    public EcLearnedLineDao(DaoConfig config) {
        super(config);
    }

    public EcLearnedLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is reused for the table and all three indexes, so a repeated call with true
        // succeeds.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_LEARNED_LINE' (" + //
                "'LEARNED_LINE_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: learnedLineId
                "'LINE_ID' INTEGER NOT NULL ," + // 1: lineId
                "'PROGRESS_STATUS' INTEGER," + // 2: progressStatus
                "'ACTIVITY_PROGRESS_ID' INTEGER NOT NULL );"); // 3: activityProgressId
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LEARNED_LINE_LINE_ID ON EC_LEARNED_LINE" +
                " (LINE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_LEARNED_LINE_ACTIVITY_PROGRESS_ID ON EC_LEARNED_LINE" +
                " (ACTIVITY_PROGRESS_ID);");
        // Allows one learned line per dialog line within one activity progress; inserting a second
        // row with the same LINE_ID and ACTIVITY_PROGRESS_ID fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_LEARNED_LINE_LINE_ID_ACTIVITY_PROGRESS_ID ON EC_LEARNED_LINE" +
                " (LINE_ID,ACTIVITY_PROGRESS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_LEARNED_LINE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcLearnedLine entity) {
        // Clearing stops a null id or status from carrying over the previous entity's value on
        // this reused statement; a NULL id lets AUTOINCREMENT assign one.
        stmt.clearBindings();
 
        Long learnedLineId = entity.getLearnedLineId();
        if (learnedLineId != null) {
            stmt.bindLong(1, learnedLineId);
        }
        stmt.bindLong(2, entity.getLineId());
 
        Integer progressStatus = entity.getProgressStatus();
        // A null status stays unbound and is stored as NULL, which readEntity turns back into
        // null.
        if (progressStatus != null) {
            stmt.bindLong(3, progressStatus);
        }
        stmt.bindLong(4, entity.getActivityProgressId());
    }

    @Override
    protected void attachEntity(EcLearnedLine entity) {
        super.attachEntity(entity);
        // Passes the session to the entity, which resolves its own DAO from it; detached entities
        // throw on delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcLearnedLine readEntity(Cursor cursor, int offset) {
        // LINE_ID and ACTIVITY_PROGRESS_ID are NOT NULL, so they are read directly;
        // PROGRESS_STATUS is checked for NULL.
        EcLearnedLine entity = new EcLearnedLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // learnedLineId
            cursor.getLong(offset + 1), // lineId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // progressStatus
            cursor.getLong(offset + 3) // activityProgressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcLearnedLine entity, int offset) {
        entity.setLearnedLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLineId(cursor.getLong(offset + 1));
        entity.setProgressStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setActivityProgressId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcLearnedLine entity, long rowId) {
        // Writes the assigned row id into the entity, so a later update or delete on it targets
        // the new row.
        entity.setLearnedLineId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcLearnedLine entity) {
        if(entity != null) {
            return entity.getLearnedLineId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "learnedLines" to-many relationship of EcActivityProgress. */
    public List<EcLearnedLine> _queryEcActivityProgress_LearnedLines(long activityProgressId) {
        synchronized (this) {
            // Built once, with eq(null) as a placeholder that becomes parameter 0 and is filled on
            // each call; the lock keeps two threads from both building it.
            if (ecActivityProgress_LearnedLinesQuery == null) {
                QueryBuilder<EcLearnedLine> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ActivityProgressId.eq(null));
                ecActivityProgress_LearnedLinesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy bound to this thread, so setting parameter 0 here cannot
        // change a query running on another thread with a different id.
        Query<EcLearnedLine> query = ecActivityProgress_LearnedLinesQuery.forCurrentThread();
        query.setParameter(0, activityProgressId);
        // For progress id 7 this returns every row whose ACTIVITY_PROGRESS_ID is 7, or an empty
        // list when there are none; the query sets no sort order.
        return query.list();
    }

}
