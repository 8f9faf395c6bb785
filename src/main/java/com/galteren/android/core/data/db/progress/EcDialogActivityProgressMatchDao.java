/*
 * Maps EcDialogActivityProgressMatch rows between SQLite and entity objects for the greenDAO
 * AbstractDao base class; each row links one dialog progress id to one activity progress id.
 * createTable and dropTable manage the table and its indexes. bindValues writes an entity into a
 * prepared statement by column position, and readKey and readEntity read it back from a cursor in
 * the order set by the Properties ordinals. EcDialogProgress.getDialogActivityProgressMatches
 * calls _queryEcDialogProgress_DialogActivityProgressMatches to load the links for one dialog
 * progress, and attachEntity gives each entity the session its delete, update and refresh calls
 * need.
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
 * DAO for table "EC_DIALOG_ACTIVITY_PROGRESS_MATCH".
*/
public class EcDialogActivityProgressMatchDao extends AbstractDao<EcDialogActivityProgressMatch, Long> {

    public static final String TABLENAME = "EC_DIALOG_ACTIVITY_PROGRESS_MATCH";

    /**
     * Properties of entity EcDialogActivityProgressMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DialogActivityProgressMatchId = new Property(0, Long.class, "dialogActivityProgressMatchId", true, "DIALOG_ACTIVITY_PROGRESS_MATCH_ID");
        public final static Property DialogProgressId = new Property(1, long.class, "dialogProgressId", false, "DIALOG_PROGRESS_ID");
        public final static Property ActivityProgressId = new Property(2, long.class, "activityProgressId", false, "ACTIVITY_PROGRESS_ID");
    };

    /**
     * Null when the single-argument constructor is used; attachEntity then passes null on, so the
     * entity's delete, update and refresh throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared; each caller takes a thread-local copy of it, so
     * setting the parameter on one thread does not leak into another.
     */
    private Query<EcDialogActivityProgressMatch> ecDialogProgress_DialogActivityProgressMatchesQuery;

    public EcDialogActivityProgressMatchDao(DaoConfig config) {
        super(config);
    }

    public EcDialogActivityProgressMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and every index, so a second call with ifNotExists
        // true does nothing, while with false it fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EC_DIALOG_ACTIVITY_PROGRESS_MATCH' (" + //
                "'DIALOG_ACTIVITY_PROGRESS_MATCH_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dialogActivityProgressMatchId
                "'DIALOG_PROGRESS_ID' INTEGER NOT NULL ," + // 1: dialogProgressId
                "'ACTIVITY_PROGRESS_ID' INTEGER NOT NULL );"); // 2: activityProgressId
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_ACTIVITY_PROGRESS_MATCH_DIALOG_PROGRESS_ID ON EC_DIALOG_ACTIVITY_PROGRESS_MATCH" +
                " (DIALOG_PROGRESS_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EC_DIALOG_ACTIVITY_PROGRESS_MATCH_ACTIVITY_PROGRESS_ID ON EC_DIALOG_ACTIVITY_PROGRESS_MATCH" +
                " (ACTIVITY_PROGRESS_ID);");
        // Each dialog progress can link a given activity progress only once; a plain insert of a
        // repeated pair fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EC_DIALOG_ACTIVITY_PROGRESS_MATCH_DIALOG_PROGRESS_ID_ACTIVITY_PROGRESS_ID ON EC_DIALOG_ACTIVITY_PROGRESS_MATCH" +
                " (DIALOG_PROGRESS_ID,ACTIVITY_PROGRESS_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EC_DIALOG_ACTIVITY_PROGRESS_MATCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EcDialogActivityProgressMatch entity) {
        // The statement is reused across inserts, so old values are cleared first. A null id then
        // stays unbound, is written as NULL, and SQLite assigns the next AUTOINCREMENT key. For
        // example, an entity with no id, dialog progress 7 and activity progress 12 binds only
        // parameters 2 and 3.
        stmt.clearBindings();
 
        Long dialogActivityProgressMatchId = entity.getDialogActivityProgressMatchId();
        if (dialogActivityProgressMatchId != null) {
            stmt.bindLong(1, dialogActivityProgressMatchId);
        }
        stmt.bindLong(2, entity.getDialogProgressId());
        stmt.bindLong(3, entity.getActivityProgressId());
    }

    @Override
    protected void attachEntity(EcDialogActivityProgressMatch entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code reads a
        // plain row at 0 or a joined row at a later position.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcDialogActivityProgressMatch readEntity(Cursor cursor, int offset) {
        EcDialogActivityProgressMatch entity = new EcDialogActivityProgressMatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dialogActivityProgressMatchId
            cursor.getLong(offset + 1), // dialogProgressId
            cursor.getLong(offset + 2) // activityProgressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcDialogActivityProgressMatch entity, int offset) {
        entity.setDialogActivityProgressMatchId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogProgressId(cursor.getLong(offset + 1));
        entity.setActivityProgressId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EcDialogActivityProgressMatch entity, long rowId) {
        // Writes the SQLite row id back as the key, so the entity used for the insert can be
        // updated or deleted by id afterwards.
        entity.setDialogActivityProgressMatchId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcDialogActivityProgressMatch entity) {
        if(entity != null) {
            return entity.getDialogActivityProgressMatchId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "dialogActivityProgressMatches" to-many relationship of EcDialogProgress. */
    public List<EcDialogActivityProgressMatch> _queryEcDialogProgress_DialogActivityProgressMatches(long dialogProgressId) {
        // Locking on the DAO keeps two threads from building the query at the same time.
        synchronized (this) {
            if (ecDialogProgress_DialogActivityProgressMatchesQuery == null) {
                QueryBuilder<EcDialogActivityProgressMatch> queryBuilder = queryBuilder();
                // eq(null) only reserves the first parameter slot; the real id is set on each call
                // below.
                queryBuilder.where(Properties.DialogProgressId.eq(null));
                ecDialogProgress_DialogActivityProgressMatchesQuery = queryBuilder.build();
            }
        }
        Query<EcDialogActivityProgressMatch> query = ecDialogProgress_DialogActivityProgressMatchesQuery.forCurrentThread();
        query.setParameter(0, dialogProgressId);
        return query.list();
    }

}
