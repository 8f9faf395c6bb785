package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.db.content.DaoMaster;
import com.galteren.android.core.util.Config;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A device that still has the previous release's content database (schema 9, without the
 * preference and course featured-word tables) gets it upgraded by the migrators on start, keeping
 * its rows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class EcContentDbUpgradeTest {

	/** The next test's app start opens fresh databases, without this device's anonymous login. */
	@After
	public void tearDown() throws Exception {
		ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
	}

	@Test
	public void startUpgradesAnOlderContentDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("ec-content-db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Schema 9 is built as schema 10 without the two tables that version 10 adds.
		DaoMaster.createAllTables(old, false);
		old.execSQL("DROP TABLE EC_PREFERENCE");
		old.execSQL("DROP TABLE EC_COURSE_LINE_FEATURED_WORD_MATCH");
		ContentValues login = new ContentValues();
		// TYPE 0 is the login loadLoginTypeAnonymous is expected to return after the upgrade.
		login.put("TYPE", 0);
		login.put("ACCESS_TOKEN", "kept-token");
		old.insert("EC_LOGIN", null, login);
		// Version 9 makes the next open at schema 10 run the upgrade instead of onCreate.
		old.setVersion(9);
		old.close();
		// A new process: neither database has been opened yet
		ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);

		// After the reset above, this start is what opens the content database at schema 10.
		Config.configure(context, 1, "key", "secret");

		EcContentDb contentDb = EcContentDb.getInstance();
		assertEquals("kept-token", contentDb.loadLoginTypeAnonymous().getAccessToken());
		// The preference table exists only once the migration has run, so a working write shows it
		// did.
		contentDb.setPreference(7L, "SiteLanguage", "ja");
		assertEquals("ja", contentDb.getPreference(7L, "SiteLanguage", "en"));
		// A read-only reopen checks the version now stored in the file.
		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(10, upgraded.getVersion());
		upgraded.close();
	}
}
