package com.galteren.android.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;

/**
 * Null-safe readers for server JSON with boxed defaults. A key that is missing or holds JSON null
 * gives the default (which may be null); a key whose value cannot be read as the asked type throws
 * JSONException, as the JSONObject getters do.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	private static boolean isAbsent(JSONObject json, String key) {
		// isNull is needed too, because has() is true for a key that holds JSON null.
		return !json.has(key) || json.isNull(key);
	}

	public static String optString(JSONObject json, String key, String defaultValue) throws JSONException {
		return isAbsent(json, key) ? defaultValue : json.getString(key);
	}

	public static Integer optInt(JSONObject json, String key, Integer defaultValue) throws JSONException {
		// getInt coerces numbers and numeric strings. Other text throws JSONException instead of
		// giving the default.
		return isAbsent(json, key) ? defaultValue : Integer.valueOf(json.getInt(key));
	}

	public static Long optLong(JSONObject json, String key, Long defaultValue) throws JSONException {
		return isAbsent(json, key) ? defaultValue : Long.valueOf(json.getLong(key));
	}

	public static Double optDouble(JSONObject json, String key, Double defaultValue) throws JSONException {
		return isAbsent(json, key) ? defaultValue : Double.valueOf(json.getDouble(key));
	}

	public static Boolean optBoolean(JSONObject json, String key, Boolean defaultValue) throws JSONException {
		return isAbsent(json, key) ? defaultValue : Boolean.valueOf(json.getBoolean(key));
	}

	/**
	 * Reads a server date (see {@link DateHelper#parseServerDate(String)}); an empty string counts as
	 * absent.
	 *
	 * @throws ParseException when the value is text in no server date form
	 */
	public static Date optDate(JSONObject json, String key, Date defaultValue) throws JSONException, ParseException {
		if (isAbsent(json, key)) {
			return defaultValue;
		}
		String text = json.getString(key);
		// Checked before parsing, since an empty string matches no server date form and would
		// throw ParseException.
		if (text.length() == 0) {
			return defaultValue;
		}
		return DateHelper.getInstance().parseServerDate(text);
	}
}
