/*
 * Picks the app's language on the first call, caches it in a static field and saves it to
 * Preferences; later calls return the cached value.
 */
package com.tortator.ngl.api;

import android.content.Context;

import com.galteren.android.core.account.Preferences;

import java.util.Locale;

public class CustomLocale
{
	private static String locale = null;

	/**
	 * True only when this class's package name equals the fixed string.
	 */
	public static boolean isCTApp(){
		String pkgname = CustomLocale.class.getPackage().getName();
		String tmppkg = "com.iosopen.englishapp.api";
		return tmppkg.equals(pkgname);
	}

	public static String getLocale(Context ctx)
	{
		if (locale == null)
		{
			String tempLocale = null;
			Preferences pref = new Preferences(ctx);
			if (isCTApp()) {
				tempLocale = "zh";
			}
			else {
				tempLocale = Locale.getDefault().getLanguage();
			}

			// Only zh and ja pass; any other code, e.g. fr, becomes en.
			if (tempLocale.equals("zh") || tempLocale.equals("ja")) {
				locale = tempLocale;
				pref.setLanguage(tempLocale);
			}
			else {
				locale = "en";
				pref.setLanguage("en");
			}

		}
		return locale;
	}

}
