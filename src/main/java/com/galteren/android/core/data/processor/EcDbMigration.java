package com.galteren.android.core.data.processor;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

/**
 * One step of a migration chain: each step runs migrate() and then hands off to the step that
 * getNextChain returns, or stops on null.
 */
public abstract class EcDbMigration implements EcMigrationChain {

    protected SQLiteDatabase db;
    protected int oldVersion;
    protected int newVersion;

    public EcDbMigration(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.db = db;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    @Override
    public void executeChain() {
        try {
            // A SQLException here skips every later step; it reaches the open helper, which rolls
            // the upgrade back and keeps the old version.
            migrate();

            EcMigrationChain nextChain = getNextChain();
            if (nextChain != null) nextChain.executeChain();
        } catch (SQLException e) {
            Crashlytics.setInt("oldVersion", oldVersion);
            Crashlytics.setInt("newVersion", newVersion);
            // The exception is logged and rethrown, so the caller sees that the chain
            // stopped early.
            Crashlytics.logException(e);
            throw e;
        }
    }
}
