/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served by any registry).
 * Reports are written to the log; nothing is sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics(stand-in)";

    public static void start(Context context) {
        Log.i(TAG, "start");
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, key + "=" + value);
    }
}
