/*
 * Stand-in for Baidu Frontia's social share com.baidu.frontia.api.FrontiaSocialShare (not served by
 * any registry). No share service is reachable here: show() logs the content and reports a failure
 * to the listener; nothing is sent.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class FrontiaSocialShare {
    private static final String TAG = "FrontiaSocialShare(stand-in)";
    /** Error code reported when no share service is available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    public enum FrontiaTheme {
        LIGHT, DARK
    }

    public void setContext(Context context) {
        Log.d(TAG, "setContext");
    }

    public void setClientId(String mediaType, String clientId) {
        Log.d(TAG, "setClientId " + mediaType + " " + clientId);
    }

    public void setParentView(View parent) {
        Log.d(TAG, "setParentView");
    }

    public void show(View parent, FrontiaSocialShareContent content, FrontiaTheme theme,
            FrontiaSocialShareListener listener) {
        Log.i(TAG, "share not sent (no share service): " + content);
        if (listener != null) {
            listener.onFailure(ERROR_NOT_AVAILABLE, "share service not available");
        }
    }
}
