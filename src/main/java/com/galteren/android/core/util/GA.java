package com.galteren.android.core.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The old design's analytics: events and speed (timing) tracking. No analytics service is joined
 * to this build, so events and timings are written to the log.
 * <p>
 * Speed tracking: startSpeedTracking(name) starts a timer; stopSpeedTracking(category, name,
 * label) reports the time since that start and ends it; cancelSpeedTracking(name) ends it
 * without a report. A stop with no start reports nothing.
 */
public final class GA {

	private static final String TAG = "GA";
	/**
	 * Start times by timer name, guarded by their own monitor. A second start under the same name
	 * replaces the first start time.
	 */
	private static final Map<String, Long> TIMERS = new HashMap<String, Long>();

	private GA() {
	}

	public static void startSpeedTracking(String name) {
		synchronized (TIMERS) {
			// elapsedRealtime is monotonic and counts deep sleep, so a change to the wall clock
			// does not skew a timing.
			TIMERS.put(name, SystemClock.elapsedRealtime());
		}
	}

	/**
	 * @return the elapsed milliseconds reported, or -1 when no timer of that name was running
	 */
	public static long stopSpeedTracking(String category, String name, String label) {
		Long start;
		synchronized (TIMERS) {
			// The remove happens under the lock, so two stops of one timer report only once; the
			// second gets -1.
			start = TIMERS.remove(name);
		}
		if (start == null) {
			return -1;
		}
		long elapsed = SystemClock.elapsedRealtime() - start;
		Log.d(TAG, "timing " + category + " / " + name + " / " + label + ": " + elapsed + " ms");
		return elapsed;
	}

	public static void cancelSpeedTracking(String name) {
		synchronized (TIMERS) {
			TIMERS.remove(name);
		}
	}

	public static void trackEvent(String screenName, String category, String action, String label, long value) {
		// Boxed so that both overloads log in one format.
		trackEvent(screenName, category, action, label, Long.valueOf(value));
	}

	/**
	 * @param screenName the screen the event comes from, or null
	 * @param value      the event value, or null
	 */
	public static void trackEvent(String screenName, String category, String action, String label, Long value) {
		Log.d(TAG, "event " + (screenName == null ? "" : screenName + " ") + category + " / " + action + " / "
				+ label + (value == null ? "" : " = " + value));
	}
}
