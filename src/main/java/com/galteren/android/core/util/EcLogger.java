package com.galteren.android.core.util;

import android.util.Log;

/**
 * Log wrapper: the tag is the simple name of the source, given either as a Class or as the
 * object that logs.
 */
public final class EcLogger {

	private EcLogger() {
	}

	private static String tag(Object source) {
		if (source == null) {
			// A null source still logs, under this fixed tag.
			return "EcLogger";
		}
		Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
		String name = type.getSimpleName();
		// Anonymous classes have an empty simple name, so they fall back to the full name, e.g.
		// "a.b.Foo$1".
		return name.length() > 0 ? name : type.getName();
	}

	public static void debug(Object source, String message) {
		Log.d(tag(source), message);
	}

	public static void debug(Object source, String message, Throwable throwable) {
		Log.d(tag(source), message, throwable);
	}

	public static void warn(Object source, String message) {
		Log.w(tag(source), message);
	}

	public static void warn(Object source, String message, Throwable throwable) {
		Log.w(tag(source), message, throwable);
	}

	public static void error(Object source, String message) {
		Log.e(tag(source), message);
	}

	public static void error(Object source, String message, Throwable throwable) {
		Log.e(tag(source), message, throwable);
	}
}
