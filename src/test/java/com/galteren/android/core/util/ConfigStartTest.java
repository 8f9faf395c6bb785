package com.galteren.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcProgressManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: ECApplication.onCreate runs AppConfig.configure, which reads the manifest
 * settings, opens both databases and starts the managers and REST services.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigStartTest {

	@Test
	public void startReadsTheManifestAndOpensBothDatabases() throws Exception {
		// There is no @Config override here, so the app's own application class is used and its
		// onCreate has already run the configuration.
		Context context = RuntimeEnvironment.getApplication();

		// Manifest settings
		assertEquals(Config.Environment.PROD, Config.getEnvironment(context));
		// These values come from the test build's manifest settings.
		assertEquals("zh", Config.getSiteLanguage(context));
		assertEquals("GOOGLE", Config.getPaymentMethod(context));
		assertTrue(Config.getDisableLogin(context));
		assertTrue(Config.getOpenEndPoint(context));
		// Login and token endpoints use the default bridge URL; content goes to the open one
		assertEquals("https://127.0.0.1:9443/bridge/", Config.getBridgeApiDefaultUrl(context));
		assertEquals("https://127.0.0.1:9443/bridge-open/", Config.getBridgeApiUrl(context));
		assertEquals("https://127.0.0.1:9443/reportcard/", Config.getReportcardApiUrl(context));

		// Both databases are created at schema version 10 and the managers hold them
		assertSchema(context, "ec-content-db", "EC_LOGIN");
		assertSchema(context, "ec-progress-db", "EC_DIALOG_PROGRESS");
		// A fresh install has no stored anonymous login.
		assertNull(EcContentManager.getInstance().getContentDb().loadLoginTypeAnonymous());
		// Both managers must share one progress database instance, not open two.
		assertSame(EcContentManager.getInstance().getProgressDb(), EcProgressManager.getInstance().getProgressDb());
	}

	private static void assertSchema(Context context, String name, String table) {
		// Opening read-only fails if configure never created the file, and it cannot create or
		// upgrade the database itself.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			assertEquals(10, db.getVersion());
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {table});
			assertTrue(table, c.moveToFirst());
			// If an assertion fails, the cursor is left open, but the finally block still closes
			// the database.
			c.close();
		} finally {
			db.close();
		}
	}
}
