/*
 * Stand-in for Baidu Frontia's statistics API com.baidu.frontia.api.FrontiaStatistics (not served
 * by any registry). Only the members the app calls; page views and settings are logged, nothing is sent.
 */
package com.baidu.frontia.api;

import android.util.Log;

import com.baidu.mobstat.SendStrategyEnum;

public class FrontiaStatistics {
    private static final String TAG = "FrontiaStatistics(stand-in)";

    public void setAppDistributionChannel(String channel, boolean withEveryEvent) {
        Log.d(TAG, "setAppDistributionChannel " + channel + " " + withEveryEvent);
    }

    public void setSessionTimeout(int seconds) {
        Log.d(TAG, "setSessionTimeout " + seconds);
    }

    public void enableExceptionLog() {
        Log.d(TAG, "enableExceptionLog");
    }

    public void setReportId(String reportId) {
        Log.d(TAG, "setReportId " + reportId);
    }

    public void start(SendStrategyEnum strategy, int delay, int interval, boolean wifiOnly) {
        Log.d(TAG, "start " + strategy + " delay=" + delay + " interval=" + interval + " wifiOnly=" + wifiOnly);
    }

    public void pageviewStart(Object page, String name) {
        Log.d(TAG, "pageviewStart " + name);
    }

    public void pageviewEnd(Object page, String name) {
        Log.d(TAG, "pageviewEnd " + name);
    }
}
