/*
 * Stand-in for Baidu Frontia's entry class com.baidu.frontia.Frontia (not served by any registry).
 * Only the members the app calls. Nothing is sent anywhere: calls are logged.
 */
package com.baidu.frontia;

import android.content.Context;
import android.util.Log;

import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaStatistics;

public class Frontia {
    private static final String TAG = "Frontia(stand-in)";
    private static final FrontiaStatistics STATISTICS = new FrontiaStatistics();
    private static final FrontiaSocialShare SOCIAL_SHARE = new FrontiaSocialShare();
    private static boolean initialized;

    /** Returns true once an api key is given, as the SDK does after a successful init. */
    public static boolean init(Context context, String apiKey) {
        Log.i(TAG, "init apiKey=" + apiKey);
        initialized = context != null && apiKey != null && apiKey.length() > 0;
        return initialized;
    }

    public static FrontiaStatistics getStatistics() {
        return STATISTICS;
    }

    public static FrontiaSocialShare getSocialShare() {
        return SOCIAL_SHARE;
    }
}
