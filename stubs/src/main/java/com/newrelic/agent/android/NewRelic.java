/*
 * Stand-in for the New Relic Android agent's com.newrelic.agent.android.NewRelic (not served by
 * any registry). Metrics and interaction names are logged; nothing is sent.
 */
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public final class NewRelic {
    private static final String TAG = "NewRelic(stand-in)";
    private final String token;

    private NewRelic(String token) {
        this.token = token;
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic(token);
    }

    public void start(Context context) {
        Log.i(TAG, "start (token " + (token == null ? "none" : "set") + ")");
    }

    public static void setInteractionName(String name) {
        Log.d(TAG, "interaction " + name);
    }

    public static void recordMetric(String name, String category, double value) {
        Log.d(TAG, "metric " + category + "/" + name + "=" + value);
    }
}
