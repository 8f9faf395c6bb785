/*
 * Maps EcCourseLineFeaturedWordMatch rows, which hold course, unit, dialog, line and three word
 * ids plus a sequence, with the same ordinal, bind-index and offset scheme as EcCourseDao. It also
 * loads rows deeply. getSelectDeep builds, once, a SELECT that left-joins EC_COURSE, EC_DIALOG and
 * EC_LINE, and loadCurrentDeep splits each result row into this entity and its three related ones.
 * loadDeep, queryDeep and loadAllDeepFromCursor run that query and collect the results. The deep
 * methods reach the other DAOs through the DaoSession given to the two-argument constructor.
 */
package com.galteren.android.core.data.db.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table EC_COURSE_LINE_FEATURED_WORD_MATCH.
*/
public class EcCourseLineFeaturedWordMatchDao extends AbstractDao<EcCourseLineFeaturedWordMatch, Long> {

    public static final String TABLENAME = "EC_COURSE_LINE_FEATURED_WORD_MATCH";

    /**
     * Properties of entity EcCourseLineFeaturedWordMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ID is ordinal 0 and the only key. The other id columns are plain INTEGERs with no
         * REFERENCES clause, so SQLite does not check that the rows they name exist.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property CourseId = new Property(1, Long.class, "courseId", false, "COURSE_ID");
        public final static Property CourseUnitId = new Property(2, Long.class, "courseUnitId", false, "COURSE_UNIT_ID");
        public final static Property DialogId = new Property(3, Long.class, "dialogId", false, "DIALOG_ID");
        public final static Property LineId = new Property(4, Long.class, "lineId", false, "LINE_ID");
        public final static Property WordRootId = new Property(5, Long.class, "wordRootId", false, "WORD_ROOT_ID");
        public final static Property WordHeadId = new Property(6, Long.class, "wordHeadId", false, "WORD_HEAD_ID");
        public final static Property WordId = new Property(7, Long.class, "wordId", false, "WORD_ID");
        public final static Property Sequence = new Property(8, Integer.class, "sequence", false, "SEQUENCE");
    };

    /**
     * Used by attachEntity and by every deep method to reach the related DAOs; it stays null after
     * the one-argument constructor.
     */
    private DaoSession daoSession;

    public EcCourseLineFeaturedWordMatchDao(DaoConfig config) {
        super(config);
    }
    
    public EcCourseLineFeaturedWordMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept for attachEntity, which hands the session to every loaded entity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the indexes, so a repeated call with ifNotExists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike EC_COURSE, ID uses AUTOINCREMENT, so SQLite never reuses an id, even after the
        // highest row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "'EC_COURSE_LINE_FEATURED_WORD_MATCH' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'COURSE_ID' INTEGER," + // 1: courseId
                "'COURSE_UNIT_ID' INTEGER," + // 2: courseUnitId
                "'DIALOG_ID' INTEGER," + // 3: dialogId
                "'LINE_ID' INTEGER," + // 4: lineId
                "'WORD_ROOT_ID' INTEGER," + // 5: wordRootId
                "'WORD_HEAD_ID' INTEGER," + // 6: wordHeadId
                "'WORD_ID' INTEGER," + // 7: wordId
                "'SEQUENCE' INTEGER);"); // 8: sequence
        // Gives each of the seven id columns its own index, covering the join columns COURSE_ID,
        // DIALOG_ID and LINE_ID on this side, so a lookup by any one of them avoids a full scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_COURSE_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH (COURSE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_COURSE_UNIT_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH (COURSE_UNIT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_DIALOG_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH (DIALOG_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_LINE_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH (LINE_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_WORD_ROOT_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH (WORD_ROOT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_WORD_HEAD_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH (WORD_HEAD_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_COURSE_LINE_FEATURED_WORD_MATCH_WORD_ID ON EC_COURSE_LINE_FEATURED_WORD_MATCH (WORD_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also removes its seven indexes; without ifExists, a missing table
        // makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_COURSE_LINE_FEATURED_WORD_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcCourseLineFeaturedWordMatch entity) {
        // Clears old bindings so that nulls skipped below are bound as NULL rather than as values
        // left over from a reused statement.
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
 
        Long dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindLong(4, dialogId);
        }
 
        Long lineId = entity.getLineId();
        if (lineId != null) {
            stmt.bindLong(5, lineId);
        }
 
        Long wordRootId = entity.getWordRootId();
        if (wordRootId != null) {
            stmt.bindLong(6, wordRootId);
        }
 
        Long wordHeadId = entity.getWordHeadId();
        if (wordHeadId != null) {
            stmt.bindLong(7, wordHeadId);
        }
 
        Long wordId = entity.getWordId();
        if (wordId != null) {
            stmt.bindLong(8, wordId);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(9, sequence);
        }
    }

    @Override
    protected void attachEntity(EcCourseLineFeaturedWordMatch entity) {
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
    public EcCourseLineFeaturedWordMatch readEntity(Cursor cursor, int offset) {
        // Offset lets this code read the nine columns out of a joined cursor; in loadCurrentDeep
        // these columns start at 0.
        EcCourseLineFeaturedWordMatch entity = new EcCourseLineFeaturedWordMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // courseId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // courseUnitId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // dialogId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // lineId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // wordRootId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // wordHeadId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // wordId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // sequence
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcCourseLineFeaturedWordMatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCourseUnitId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDialogId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLineId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setWordRootId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setWordHeadId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setWordId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSequence(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcCourseLineFeaturedWordMatch entity, long rowId) {
        // The key is the INTEGER PRIMARY KEY, so the row id SQLite used is the key.
        entity.setId(rowId);
        // With AUTOINCREMENT, an entity inserted with a null id after rows 1 to 5 gets id 6, and 6
        // is returned. This holds even if row 5 has since been deleted.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcCourseLineFeaturedWordMatch entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Cached text of the deep SELECT, built on first use and reused by every deep query.
     */
    private String selectDeep;

    /**
     * The column lists come from each DAO's getAllColumns, in the order T, T0, T1, T2.
     * loadCurrentDeep computes its offsets from that same order, so the two must change together.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEcCourseDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getEcDialogDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getEcLineDao().getAllColumns());
            // LEFT JOIN keeps a row even when its course, dialog or line id has no match; the
            // joined columns for that table are then NULL.
            builder.append(" FROM EC_COURSE_LINE_FEATURED_WORD_MATCH T");
            builder.append(" LEFT JOIN EC_COURSE T0 ON T.'COURSE_ID'=T0.'COURSE_ID'");
            builder.append(" LEFT JOIN EC_DIALOG T1 ON T.'DIALOG_ID'=T1.'DIALOG_ID'");
            builder.append(" LEFT JOIN EC_LINE T2 ON T.'LINE_ID'=T2.'LINE_ID'");
            // The trailing space lets callers append WHERE or any other clause directly without it
            // running into the last ON clause.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Worked offsets: this table has nine columns, so EC_COURSE's 19 columns start at 9 and
     * EC_DIALOG's start at 28. lock is passed on to loadCurrent for this entity only.
     */
    protected EcCourseLineFeaturedWordMatch loadCurrentDeep(Cursor cursor, boolean lock) {
        EcCourseLineFeaturedWordMatch entity = loadCurrent(cursor, 0, lock);
        // The joined columns of each related table follow this table's columns, in join order.
        int offset = getAllColumns().length;

        EcCourse ecCourse = loadCurrentOther(daoSession.getEcCourseDao(), cursor, offset);
        entity.setEcCourse(ecCourse);
        // Offset must advance by the full column count of the DAO just read, or the next slice
        // would start inside EC_COURSE's columns.
        offset += daoSession.getEcCourseDao().getAllColumns().length;

        EcDialog ecDialog = loadCurrentOther(daoSession.getEcDialogDao(), cursor, offset);
        entity.setEcDialog(ecDialog);
        offset += daoSession.getEcDialogDao().getAllColumns().length;

        EcLine ecLine = loadCurrentOther(daoSession.getEcLineDao(), cursor, offset);
        entity.setEcLine(ecLine);

        return entity;    
    }

    /**
     * Loads one entity together with its course, dialog and line by primary key; a null key
     * returns null without any query.
     */
    public EcCourseLineFeaturedWordMatch loadDeep(Long key) {
        // Requires a key of exactly one column, since the WHERE clause below compares one value,
        // key.toString(), against T's key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null, and more than one row throws before any entity is built; the
            // finally block closes the cursor in every case.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no caller holds the identity-scope lock, unlike the loop
            // in loadAllDeepFromCursor, which passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EcCourseLineFeaturedWordMatch objects. */
    public List<EcCourseLineFeaturedWordMatch> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor gives an empty list and skips locking. Reading starts from the first row
        // whatever the cursor's position, and the cursor is left open for the caller.
        int count = cursor.getCount();
        List<EcCourseLineFeaturedWordMatch> list = new ArrayList<EcCourseLineFeaturedWordMatch>(count);
        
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
    
    /**
     * Owns the cursor and closes it after reading, even if loading throws.
     */
    protected List<EcCourseLineFeaturedWordMatch> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EcCourseLineFeaturedWordMatch> queryDeep(String where, String... selectionArg) {
        // The where text follows the joins, so it must use the T alias for this table's columns.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // For example, queryDeep("WHERE T.'COURSE_ID'=?", "7") returns every row for course 7 with
        // its related entities, and an empty where returns all rows.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
