/*
 * Sets up the SQLite progress database through greenDAO. The same fifteen table DAOs are created,
 * dropped and registered here. An OpenHelper subclass opens the database file at SCHEMA_VERSION,
 * and Android calls onCreate for a new file or onUpgrade for a file stored at an older version.
 * DaoMaster is then built on the opened database and hands out DaoSession objects that share that
 * database and the per-DAO config map its constructor fills. A schema change needs a higher
 * SCHEMA_VERSION before existing installs reach onUpgrade.
 */
package com.galteren.android.core.data.db.progress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster. A database file stored with a lower
     * version triggers onUpgrade when opened, so with DevOpenHelper raising this from 10 to 11
     * wipes every progress table once.
     */
    public static final int SCHEMA_VERSION = 10;

    /**
     * Passes the flag on to each DAO's createTable. onCreate passes false because a brand-new
     * database file has no tables yet.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        EcDialogProgressDao.createTable(db, ifNotExists);
        EcDialogActivityProgressMatchDao.createTable(db, ifNotExists);
        EcActivityProgressDao.createTable(db, ifNotExists);
        EcWatchedLineDao.createTable(db, ifNotExists);
        EcLearnedLineDao.createTable(db, ifNotExists);
        EcSpokenLineDao.createTable(db, ifNotExists);
        EcLearnedWordDao.createTable(db, ifNotExists);
        EcSpokenWordDao.createTable(db, ifNotExists);
        EcSpokenPhonemeDao.createTable(db, ifNotExists);
        EcCourseProgressDao.createTable(db, ifNotExists);
        EcCourseUnitProgressDao.createTable(db, ifNotExists);
        EcCourseUnitProgressMatchDao.createTable(db, ifNotExists);
        EcCourseUnitActivityProgressMatchDao.createTable(db, ifNotExists);
        EcEventDao.createTable(db, ifNotExists);
        EcDialogPaywallHitDao.createTable(db, ifNotExists);
    }
    
    /**
     * With ifExists true it also runs on a database where some tables are missing, which is how
     * DevOpenHelper calls it before recreating them.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        EcDialogProgressDao.dropTable(db, ifExists);
        EcDialogActivityProgressMatchDao.dropTable(db, ifExists);
        EcActivityProgressDao.dropTable(db, ifExists);
        EcWatchedLineDao.dropTable(db, ifExists);
        EcLearnedLineDao.dropTable(db, ifExists);
        EcSpokenLineDao.dropTable(db, ifExists);
        EcLearnedWordDao.dropTable(db, ifExists);
        EcSpokenWordDao.dropTable(db, ifExists);
        EcSpokenPhonemeDao.dropTable(db, ifExists);
        EcCourseProgressDao.dropTable(db, ifExists);
        EcCourseUnitProgressDao.dropTable(db, ifExists);
        EcCourseUnitProgressMatchDao.dropTable(db, ifExists);
        EcCourseUnitActivityProgressMatchDao.dropTable(db, ifExists);
        EcEventDao.dropTable(db, ifExists);
        EcDialogPaywallHitDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it leaves onUpgrade to subclasses. onCreate runs only when Android opens a
     * database file that has not been created yet.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /**
     * Upgrades by discarding all stored progress: every table is dropped and recreated empty at
     * the new version, so no rows survive a version change.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping must come first, because onCreate creates the tables without the
            // if-not-exists flag and would hit tables still present.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass builds a DaoConfig for that DAO class into daoConfigMap, which both
     * newSession methods hand to DaoSession. A DAO left out here would have no entry for
     * DaoSession to clone.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(EcDialogProgressDao.class);
        registerDaoClass(EcDialogActivityProgressMatchDao.class);
        registerDaoClass(EcActivityProgressDao.class);
        registerDaoClass(EcWatchedLineDao.class);
        registerDaoClass(EcLearnedLineDao.class);
        registerDaoClass(EcSpokenLineDao.class);
        registerDaoClass(EcLearnedWordDao.class);
        registerDaoClass(EcSpokenWordDao.class);
        registerDaoClass(EcSpokenPhonemeDao.class);
        registerDaoClass(EcCourseProgressDao.class);
        registerDaoClass(EcCourseUnitProgressDao.class);
        registerDaoClass(EcCourseUnitProgressMatchDao.class);
        registerDaoClass(EcCourseUnitActivityProgressMatchDao.class);
        registerDaoClass(EcEventDao.class);
        registerDaoClass(EcDialogPaywallHitDao.class);
    }
    
    /**
     * Uses a Session identity scope, so within one session, loading the same row key twice gives
     * back the same cached entity object.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller pick the cache mode, for example IdentityScopeType.None for a session that
     * keeps no entity cache.
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
