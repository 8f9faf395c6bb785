package com.galteren.android.core.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.ModelHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The language settings the app reads and writes through Preferences: the site language (kept
 * with the account preferences) and the user's language (the device setting, unless the stored
 * account names one).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Each check builds a new Preferences, so values must persist beyond one object.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void siteLanguageIsKeptAndReadBack() {
		assertEquals("nothing stored: the device language", Locale.getDefault().getLanguage(), new Preferences(ctx).getSiteLanguage());
		new Preferences(ctx).setSiteLanguage("ja");
		assertEquals("ja", new Preferences(ctx).getSiteLanguage());
		new Preferences(ctx).setSiteLanguage("zh");
		assertEquals("zh", new Preferences(ctx).getSiteLanguage());
	}

	@Test
	public void theAccountLanguageWinsOverTheDeviceSetting() throws Exception {
		Preferences prefs = new Preferences(ctx);
		// With no account stored, the device language is used, which is "en" under the test
		// locale.
		assertEquals("en", prefs.getLanguage());
		prefs.setLanguage("zh");
		assertEquals("zh", prefs.getLanguage());
		// A stored account with siteLanguage "ko" overrides the "zh" set just before.
		ReflectionDB.getInstance(ctx).insert(ModelHelper.buildAccount(new JSONObject("{\"accountID\":7,\"siteLanguage\":\"ko\"}")));
		assertEquals("ko", prefs.getLanguage());
	}
}
