package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcDbMigratorTest {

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
        SQLiteDatabase content = SQLiteDatabase.create(null);
        assertFalse(hasTable(content, "EC_PREFERENCE"));
        new EcContentDbMigrator().startMigrationChain(content, 9, 10);
        assertTrue(hasTable(content, "EC_PREFERENCE"));
        assertTrue(hasTable(content, "EC_COURSE_LINE_FEATURED_WORD_MATCH"));
        content.execSQL("INSERT INTO EC_PREFERENCE (ACCOUNT_ID, KEY, VALUE) VALUES (1, 'k', 'v')");
        // Running the step again is harmless and keeps the data.
        new EcContentDbMigrator().startMigrationChain(content, 9, 10);
        Cursor c = content.rawQuery("SELECT VALUE FROM EC_PREFERENCE WHERE ACCOUNT_ID=1", null);
        assertTrue(c.moveToFirst());
        assertEquals("v", c.getString(0));
        c.close();

        SQLiteDatabase progress = SQLiteDatabase.create(null);
        progress.execSQL("CREATE TABLE EC_EVENT (EVENT_ID INTEGER PRIMARY KEY, PAYLOAD TEXT)");
        progress.execSQL("INSERT INTO EC_EVENT (PAYLOAD) VALUES ('{}')");
        new EcProgressDbMigrator().startMigrationChain(progress, 9, 10);
        c = progress.rawQuery("SELECT COUNT(*) FROM EC_EVENT", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
