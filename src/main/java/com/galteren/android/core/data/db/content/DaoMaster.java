/*
 * Sets up the greenDAO side of the content database. The static helpers create or drop the 33
 * entity tables by calling each DAO class in turn. OpenHelper and DevOpenHelper attach those
 * helpers to SQLiteOpenHelper's create and upgrade callbacks. A DaoMaster built on an open
 * database registers a config for each of the same 33 DAO classes, and every session it makes
 * works over that one SQLiteDatabase. The create, drop and register lists name the same classes in
 * the same order, and DaoSession looks its configs up by these classes. A new entity therefore
 * needs an entry in all three lists and in DaoSession.
 */
package com.galteren.android.core.data.db.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the content schema (logins, accounts, classes, courses, dialogs, lines, words,
 * activities, access and purchases): creates its tables and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
     * EcContentDb upgrades through the migration chain (EcContentDbMigrationVersionN, up to 10).
     */
    public static final int SCHEMA_VERSION = 10;

    /**
     * The flag is passed unchanged to every DAO's createTable. onCreate below passes false,
     * because SQLiteOpenHelper runs it only on a database that has no schema version yet.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        EcLoginDao.createTable(db, ifNotExists);
        EcAccountDao.createTable(db, ifNotExists);
        EcRoleTypeDao.createTable(db, ifNotExists);
        EcAccountRoleTypeMatchDao.createTable(db, ifNotExists);
        EcPartnerDao.createTable(db, ifNotExists);
        EcAccountPartnerMatchDao.createTable(db, ifNotExists);
        EcClassDao.createTable(db, ifNotExists);
        EcAccountClassMatchDao.createTable(db, ifNotExists);
        EcDialogSearchDao.createTable(db, ifNotExists);
        EcDialogSearchDialogMatchDao.createTable(db, ifNotExists);
        EcDialogDao.createTable(db, ifNotExists);
        EcLineDao.createTable(db, ifNotExists);
        EcWordDao.createTable(db, ifNotExists);
        EcLineWordMatchDao.createTable(db, ifNotExists);
        EcLineFeaturedWordMatchDao.createTable(db, ifNotExists);
        EcActivityDao.createTable(db, ifNotExists);
        EcDialogActivityMatchDao.createTable(db, ifNotExists);
        EcAccountCourseMatchDao.createTable(db, ifNotExists);
        EcClassDialogMatchDao.createTable(db, ifNotExists);
        EcClassCourseMatchDao.createTable(db, ifNotExists);
        EcCourseDao.createTable(db, ifNotExists);
        EcCourseCourseUnitMatchDao.createTable(db, ifNotExists);
        EcCourseUnitDao.createTable(db, ifNotExists);
        EcCourseUnitActivityMatchDao.createTable(db, ifNotExists);
        EcCourseAccessDao.createTable(db, ifNotExists);
        EcDialogAccessDao.createTable(db, ifNotExists);
        EcActivityChildMatchDao.createTable(db, ifNotExists);
        EcInAppPurchaseDao.createTable(db, ifNotExists);
        EcCourseLineFeaturedWordMatchDao.createTable(db, ifNotExists);
        EcPreferenceDao.createTable(db, ifNotExists);
        EcAccountContactInformationDao.createTable(db, ifNotExists);
        EcChannelDao.createTable(db, ifNotExists);
        EcAccountCourseAccessDao.createTable(db, ifNotExists);
    }
    
    /**
     * Drops the same 33 tables in the same order that createAllTables makes them, passing ifExists
     * to each DAO, and every row in them is lost. DevOpenHelper passes true because it runs on
     * databases of an older schema, which may lack some of these tables.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        EcLoginDao.dropTable(db, ifExists);
        EcAccountDao.dropTable(db, ifExists);
        EcRoleTypeDao.dropTable(db, ifExists);
        EcAccountRoleTypeMatchDao.dropTable(db, ifExists);
        EcPartnerDao.dropTable(db, ifExists);
        EcAccountPartnerMatchDao.dropTable(db, ifExists);
        EcClassDao.dropTable(db, ifExists);
        EcAccountClassMatchDao.dropTable(db, ifExists);
        EcDialogSearchDao.dropTable(db, ifExists);
        EcDialogSearchDialogMatchDao.dropTable(db, ifExists);
        EcDialogDao.dropTable(db, ifExists);
        EcLineDao.dropTable(db, ifExists);
        EcWordDao.dropTable(db, ifExists);
        EcLineWordMatchDao.dropTable(db, ifExists);
        EcLineFeaturedWordMatchDao.dropTable(db, ifExists);
        EcActivityDao.dropTable(db, ifExists);
        EcDialogActivityMatchDao.dropTable(db, ifExists);
        EcAccountCourseMatchDao.dropTable(db, ifExists);
        EcClassDialogMatchDao.dropTable(db, ifExists);
        EcClassCourseMatchDao.dropTable(db, ifExists);
        EcCourseDao.dropTable(db, ifExists);
        EcCourseCourseUnitMatchDao.dropTable(db, ifExists);
        EcCourseUnitDao.dropTable(db, ifExists);
        EcCourseUnitActivityMatchDao.dropTable(db, ifExists);
        EcCourseAccessDao.dropTable(db, ifExists);
        EcDialogAccessDao.dropTable(db, ifExists);
        EcActivityChildMatchDao.dropTable(db, ifExists);
        EcInAppPurchaseDao.dropTable(db, ifExists);
        EcCourseLineFeaturedWordMatchDao.dropTable(db, ifExists);
        EcPreferenceDao.dropTable(db, ifExists);
        EcAccountContactInformationDao.dropTable(db, ifExists);
        EcChannelDao.dropTable(db, ifExists);
        EcAccountCourseAccessDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because SQLiteOpenHelper leaves onUpgrade to subclasses. This class fixes only the
     * version, SCHEMA_VERSION, and the create step.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION here makes SQLiteOpenHelper compare it with the version
            // stored in the database file when the database is first opened. It then chooses
            // onCreate when no version is stored and onUpgrade when a lower one is.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because the database is new, so none of its tables can exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Upgrades by wiping. Every table of the schema is dropped with ifExists true and
            // onCreate builds them again empty, so oldVersion and newVersion are only logged. For
            // example, going from 9 to 10 keeps no row at all.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // AbstractDaoMaster keeps db and the schema version. Each registerDaoClass call below then
        // builds one DaoConfig on that db and puts it into daoConfigMap under its DAO class; both
        // newSession methods hand that map to DaoSession.
        super(db, SCHEMA_VERSION);
        registerDaoClass(EcLoginDao.class);
        registerDaoClass(EcAccountDao.class);
        registerDaoClass(EcRoleTypeDao.class);
        registerDaoClass(EcAccountRoleTypeMatchDao.class);
        registerDaoClass(EcPartnerDao.class);
        registerDaoClass(EcAccountPartnerMatchDao.class);
        registerDaoClass(EcClassDao.class);
        registerDaoClass(EcAccountClassMatchDao.class);
        registerDaoClass(EcDialogSearchDao.class);
        registerDaoClass(EcDialogSearchDialogMatchDao.class);
        registerDaoClass(EcDialogDao.class);
        registerDaoClass(EcLineDao.class);
        registerDaoClass(EcWordDao.class);
        registerDaoClass(EcLineWordMatchDao.class);
        registerDaoClass(EcLineFeaturedWordMatchDao.class);
        registerDaoClass(EcActivityDao.class);
        registerDaoClass(EcDialogActivityMatchDao.class);
        registerDaoClass(EcAccountCourseMatchDao.class);
        registerDaoClass(EcClassDialogMatchDao.class);
        registerDaoClass(EcClassCourseMatchDao.class);
        registerDaoClass(EcCourseDao.class);
        registerDaoClass(EcCourseCourseUnitMatchDao.class);
        registerDaoClass(EcCourseUnitDao.class);
        registerDaoClass(EcCourseUnitActivityMatchDao.class);
        registerDaoClass(EcCourseAccessDao.class);
        registerDaoClass(EcDialogAccessDao.class);
        registerDaoClass(EcActivityChildMatchDao.class);
        registerDaoClass(EcInAppPurchaseDao.class);
        registerDaoClass(EcCourseLineFeaturedWordMatchDao.class);
        registerDaoClass(EcPreferenceDao.class);
        registerDaoClass(EcAccountContactInformationDao.class);
        registerDaoClass(EcChannelDao.class);
        registerDaoClass(EcAccountCourseAccessDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default scope is IdentityScopeType.Session, so the new session caches the entities
        // it loads. Each call makes a fresh session with empty caches over the same db.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Same as the default, but with the caller's choice of identity scope type, which
        // DaoSession applies to every one of its configs.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
