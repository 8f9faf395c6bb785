/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (not served by any registry). No push
 * service is contacted: calls are logged.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface(stand-in)";

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    /**
     * This only logs, and no push registration starts, unlike the SDK.
     */
    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }
}
