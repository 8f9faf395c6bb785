/*
 * Stand-in for the New Relic Android agent's com.newrelic.agent.android.metric.MetricUnit (not
 * served by any registry): the units the library names.
 */
package com.newrelic.agent.android.metric;

public enum MetricUnit {
    PERCENT, BYTES, SECONDS, BYTES_PER_SECOND, OPERATIONS
}
