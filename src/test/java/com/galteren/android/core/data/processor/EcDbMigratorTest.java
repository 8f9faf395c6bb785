/*
 * Checks the two schema migrators at the 9 to 10 step, first on bare in-memory databases and then
 * on a real progress database file written at version 9. The in-memory test calls
 * startMigrationChain directly and inspects sqlite_master and row counts. The file test writes
 * version 9 with a throwaway SQLiteOpenHelper and then lets EcProgressDb open the file, so the
 * app's own upgrade path runs on it.
 */
package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galteren.android.core.data.db.progress.DaoMaster;
import com.galteren.android.core.data.db.progress.EcDialogProgress;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcDbMigratorTest {

    /**
     * Asks sqlite_master for a table with exactly this name and reports whether a row came back.
     * The cursor is closed in finally even if moveToFirst throws.
     */
    private static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** An upgrade from 9 runs the version-10 steps: content gains its new tables, progress keeps its rows. */
    @Test
    public void upgradeFromNineRunsVersionTenSteps() {
        // The database starts with no tables at all, so the step must create the new ones without
        // depending on any others.
        SQLiteDatabase content = SQLiteDatabase.create(null);
        assertFalse(hasTable(content, "EC_PREFERENCE"));
        new EcContentDbMigrator().startMigrationChain(content, 9, 10);
        assertTrue(hasTable(content, "EC_PREFERENCE"));
        assertTrue(hasTable(content, "EC_COURSE_LINE_FEATURED_WORD_MATCH"));
        content.execSQL("INSERT INTO EC_PREFERENCE (ACCOUNT_ID, KEY, VALUE) VALUES (1, 'k', 'v')");
        // Running the step again is harmless and keeps the data.
        new EcContentDbMigrator().startMigrationChain(content, 9, 10);
        // The row written between the two runs is still there, so the step does not drop and
        // recreate EC_PREFERENCE.
        Cursor c = content.rawQuery("SELECT VALUE FROM EC_PREFERENCE WHERE ACCOUNT_ID=1", null);
        assertTrue(c.moveToFirst());
        assertEquals("v", c.getString(0));
        c.close();

        SQLiteDatabase progress = SQLiteDatabase.create(null);
        // A bare EC_EVENT table with one row is enough to check that the progress step keeps
        // existing rows.
        progress.execSQL("CREATE TABLE EC_EVENT (EVENT_ID INTEGER PRIMARY KEY, PAYLOAD TEXT)");
        progress.execSQL("INSERT INTO EC_EVENT (PAYLOAD) VALUES ('{}')");
        new EcProgressDbMigrator().startMigrationChain(progress, 9, 10);
        c = progress.rawQuery("SELECT COUNT(*) FROM EC_EVENT", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    /** The app's progress database written at schema 9 opens at 10 through the migrators, keeping its rows. */
    @Test
    public void progressDbFromVersionNineKeepsItsRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the app's progress file at version 9. onCreate builds the tables with the progress
        // DaoMaster and adds one dialog progress row; onUpgrade stays empty because the file is
        // new here, so only onCreate runs.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "ec-progress-db", null, 9) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DaoMaster.createAllTables(db, false);
                db.execSQL("INSERT INTO EC_DIALOG_PROGRESS (DIALOG_ID, ACCOUNT_ID, PROGRESS, PROGRESS_STATUS) VALUES (100, 7, 0.5, 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Creates the file and stamps it as version 9; closing it lets the app's helper open it
        // next.
        old.getWritableDatabase();
        old.close();

        ProgressRulesTest.openDatabases(EcProgressDb.class);
        EcProgressDb db = EcProgressDb.getInstance();
        // init opens ec-progress-db, which it finds at version 9, so the upgrade runs before the
        // row is read.
        db.init(context);

        // Dialog 100 for account 7 is the row written at version 9.
        EcDialogProgress kept = db.loadDialogProgress(100, 7);
        assertEquals(0.5d, kept.getProgress(), 0d);
        assertEquals(0, (int) kept.getProgressStatus());
        SQLiteDatabase reopened = context.openOrCreateDatabase("ec-progress-db", Context.MODE_PRIVATE, null);
        // After init, the file's stored version equals the progress schema's current version.
        assertEquals(DaoMaster.SCHEMA_VERSION, reopened.getVersion());
        reopened.close();
    }
}
