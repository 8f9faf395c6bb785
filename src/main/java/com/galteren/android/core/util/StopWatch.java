package com.galteren.android.core.util;

import android.os.SystemClock;

/**
 * Measures time on task: start() resumes counting, pause() stops it; the time of every running
 * stretch adds up.
 */
public class StopWatch {
    private long accumulatedMs;
    /**
     * -1 means paused. Any value of 0 or more is the elapsedRealtime at which the running stretch
     * began.
     */
    private long startedAt = -1;

    public synchronized void start() {
        // A second start while running is ignored, so the running stretch is not restarted.
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void pause() {
        if (startedAt >= 0) {
            accumulatedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    public synchronized void reset() {
        accumulatedMs = 0;
        startedAt = -1;
    }

    public synchronized long getElapsedMs() {
        // Includes the running stretch, so reading the time does not pause the watch.
        long running = startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0;
        return accumulatedMs + running;
    }

    public long getElapsedSec() {
        // Rounds down; for example, 1999 ms gives 1.
        return getElapsedMs() / 1000;
    }
}
