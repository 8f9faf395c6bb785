/*
 * Times user actions and reports each elapsed time to New Relic as a metric. A caller starts a
 * metric with startRecord, which stores the current time in a static map keyed by the enum value.
 * Later, endRecord for the same value computes the elapsed seconds, sends them with
 * NewRelic.recordMetric and removes the entry. Starting a metric first drops every pending start
 * in the same category, so at most one metric per category is timed at a time. Overloads taking an
 * ActivityType map the three dialog types onto player metrics, and both paths do nothing when
 * Config reports New Relic as disabled.
 */
package com.galteren.android.core.newrelic.util;

import android.content.Context;

import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.metric.MetricUnit;

import java.util.HashMap;
import java.util.Map;

public class EcNewRelicManager {

    /**
     * Created lazily by getInstance on first use.
     */
    private static EcNewRelicManager instance;
    /**
     * Start time in milliseconds for each metric being timed; it is touched only from the
     * synchronized start and end methods and the private helpers they call.
     */
    private static Map<EcNewRelicMetric, Long> eventsMap = new HashMap<EcNewRelicMetric, Long>();

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private EcNewRelicManager() {
    }

    public static EcNewRelicManager getInstance() {
        if (instance == null) {
            instance = new EcNewRelicManager();
        }
        return instance;
    }

    /**
     * A null metric or disabled reporting leaves the map unchanged; starting a metric that is
     * already pending replaces its start time, because cleanRecords removes it along with the rest
     * of its category.
     */
    public synchronized void startRecord(Context context, EcNewRelicMetric newRelicEvent) {
        long currentTimeMillis = System.currentTimeMillis();
        if (!Config.getDisableNewRelic(context) && newRelicEvent != null) {
            //Makes sure we don't have any metrics under same category already recorded.
            cleanRecords(newRelicEvent.getCategoryName());
            eventsMap.put(newRelicEvent, currentTimeMillis);
        }
    }

    /**
     * Checks every enum value and removes those whose category matches, ignoring case; removing an
     * absent key does nothing, so an idle category is harmless. Example: starting LEARN_MODE
     * clears a pending WATCH_MODE, SPEAK_MODE or RECORDING.
     */
    private void cleanRecords(String categoryName) {
        for (EcNewRelicMetric metric : EcNewRelicMetric.values()) {
            if (metric.getCategoryName().equalsIgnoreCase(categoryName)) {
                removeRecord(metric);
            }
        }
    }

    public synchronized void endRecord(Context context, EcNewRelicMetric newRelicEvent) {
        Long currentTimeMillis = System.currentTimeMillis();
        if (!Config.getDisableNewRelic(context) && newRelicEvent != null) {
            Long timeMillis = eventsMap.get(newRelicEvent);
            // A metric that was never started, or was cleared by a later start in its category,
            // has no entry and is silently not sent.
            if (timeMillis != null) {
                // Converts milliseconds to seconds; a start at 10,000 ms and an end at 12,500 ms
                // gives 2.5.
                double total_time = (currentTimeMillis - timeMillis) / 1000.0;
                sendRecord(newRelicEvent, total_time);
                // Removed after sending, so a second endRecord without a new start sends nothing.
                removeRecord(newRelicEvent);
            }
        }
    }

    /**
     * Activity types other than the three dialog types map to null and are ignored.
     */
    public synchronized void startRecord(Context context, ActivityType activityType) {
        if (activityType != null) {
            EcNewRelicMetric metric = getNewRelicMetric(activityType);
            if (metric != null) {
                startRecord(context, metric);
            }
        }
    }

    /**
     * Must use the same activity type as the matching start call, since both resolve through
     * getNewRelicMetric to the same map key.
     */
    public synchronized void endRecord(Context context, ActivityType activityType) {
        if (activityType != null) {
            EcNewRelicMetric metric = getNewRelicMetric(activityType);
            if (metric != null) {
                endRecord(context, metric);
            }
        }
    }

    /**
     * Callers must pass a non-null type, because a switch on null throws NullPointerException;
     * both public overloads check this first. Unlisted types return null.
     */
    private EcNewRelicMetric getNewRelicMetric(ActivityType activityType) {
        EcNewRelicMetric eventType = null;

        switch (activityType) {
            case DIALOG_WATCH:
                eventType = EcNewRelicMetric.WATCH_MODE;
                break;
            case DIALOG_LEARN:
                eventType = EcNewRelicMetric.LEARN_MODE;
                break;
            case DIALOG_SPEAK:
                eventType = EcNewRelicMetric.SPEAK_MODE;
                break;
        }
        return eventType;
    }

    private void removeRecord(EcNewRelicMetric newRelicEvent) {
        eventsMap.remove(newRelicEvent);
    }

    /**
     * The metric name and category strings from the enum constant are passed straight to New Relic
     * with the elapsed seconds.
     */
    private void sendRecord(EcNewRelicMetric newRelicEvent, double value) {
        NewRelic.recordMetric(newRelicEvent.getMetricName(), newRelicEvent.getCategoryName(), value);
    }

    /**
     * Sends only constants built with a count unit, so REGISTRATION, the login metrics and
     * RECORDING are skipped; it does not use the timing map and needs no earlier start call.
     */
    public void recordCount(EcNewRelicMetric newRelicEvent) {
        if (newRelicEvent.getCountUnit() != null) {
            NewRelic.recordMetric(newRelicEvent.getMetricName(), newRelicEvent.getCategoryName(), 0);
        }
    }

    /**
     * Each constant pairs a category and metric name from EcNewRelicConstants with an optional
     * value unit and count unit.
     */
    public enum EcNewRelicMetric {

        LAUNCH(EcNewRelicConstants.APPLICATION_CATEGORY, EcNewRelicConstants.LAUNCH_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),

        REGISTRATION(EcNewRelicConstants.ACCOUNT_AUTH_CATEGORY, EcNewRelicConstants.REGISTRATION_METRIC, MetricUnit.SECONDS),
        LOGIN_EMAIL(EcNewRelicConstants.ACCOUNT_AUTH_CATEGORY, EcNewRelicConstants.LOGIN_EMAIL_METRIC, MetricUnit.SECONDS),
        LOGIN_FB(EcNewRelicConstants.ACCOUNT_AUTH_CATEGORY, EcNewRelicConstants.LOGIN_FB_METRIC, MetricUnit.SECONDS),

        BROWSE(EcNewRelicConstants.USER_INTERFACE_CATEGORY, EcNewRelicConstants.BROWSE_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        MYVIDEOS(EcNewRelicConstants.USER_INTERFACE_CATEGORY, EcNewRelicConstants.MYVIDEOS_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        MYCOURSES(EcNewRelicConstants.USER_INTERFACE_CATEGORY, EcNewRelicConstants.MYCOURSES_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        MYCLASS_COURSES(EcNewRelicConstants.USER_INTERFACE_CATEGORY, EcNewRelicConstants.MYCLASS_COURSES_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        MYCLASS_VIDEOS(EcNewRelicConstants.USER_INTERFACE_CATEGORY, EcNewRelicConstants.MYCLASS_VIDEOS_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        COURSE(EcNewRelicConstants.USER_INTERFACE_CATEGORY, EcNewRelicConstants.COURSE_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        VIDEO_THUMBNAIL(EcNewRelicConstants.USER_INTERFACE_CATEGORY, EcNewRelicConstants.VIDEO_THUMBNAIL_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),

        WATCH_MODE(EcNewRelicConstants.PLAYER_CATEGORY, EcNewRelicConstants.WATCH_MODE_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        LEARN_MODE(EcNewRelicConstants.PLAYER_CATEGORY, EcNewRelicConstants.LEARN_MODE_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        SPEAK_MODE(EcNewRelicConstants.PLAYER_CATEGORY, EcNewRelicConstants.SPEAK_MODE_METRIC, MetricUnit.SECONDS, MetricUnit.OPERATIONS),
        RECORDING(EcNewRelicConstants.PLAYER_CATEGORY, EcNewRelicConstants.RECORDING_METRIC, MetricUnit.SECONDS),

        /**
         * These paywall constants have a null value unit and a count unit, so recordCount sends
         * them.
         */
        HIT_PAYWALL(EcNewRelicConstants.PAYWALL_CATEGORY, EcNewRelicConstants.HIT_PAYWALL_METRIC, null, MetricUnit.OPERATIONS),
        SUBSCRIBE_BUTTON(EcNewRelicConstants.PAYWALL_CATEGORY, EcNewRelicConstants.SUBSCRIBE_BUTTON_METRIC, null, MetricUnit.OPERATIONS),
        CONTINUE_TO_WATCH(EcNewRelicConstants.PAYWALL_CATEGORY, EcNewRelicConstants.CONTINUE_TO_WATCH_METRIC, null, MetricUnit.OPERATIONS);

        private String categoryName;
        private String metricName;
        private MetricUnit valueUnit;
        /**
         * Null unless the four-argument constructor set it; recordCount checks this.
         */
        private MetricUnit countUnit;

        EcNewRelicMetric(String categoryName, String metricName) {
            this.categoryName = categoryName;
            this.metricName = metricName;
        }

        EcNewRelicMetric(String categoryName, String metricName, MetricUnit valueUnit) {
            this.categoryName = categoryName;
            this.metricName = metricName;
            this.valueUnit = valueUnit;
        }

        EcNewRelicMetric(String categoryName, String metricName, MetricUnit valueUnit, MetricUnit countUnit) {
            this.categoryName = categoryName;
            this.metricName = metricName;
            this.valueUnit = valueUnit;
            this.countUnit = countUnit;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getMetricName() {
            return metricName;
        }

        public MetricUnit getValueUnit() {
            return valueUnit;
        }

        public MetricUnit getCountUnit() {
            return countUnit;
        }
    }
}
