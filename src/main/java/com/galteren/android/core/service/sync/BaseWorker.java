package com.galteren.android.core.service.sync;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A sync worker of which at most one per kind runs at a time. The kind is the worker's simple
 * class name: run() marks it busy, does the work, then clears the mark, and a worker started
 * while another of its kind is running does nothing.
 */
public abstract class BaseWorker implements Runnable {

    private static final Set<String> runningWorkers = Collections.synchronizedSet(new HashSet<String>());

    public abstract void startWork();

    protected static boolean hasWorkerRunning(String workerName) {
        return runningWorkers.contains(workerName);
    }

    @Override
    public final void run() {
        String workerName = getClass().getSimpleName();
        // add returns false when a worker of this kind is already running, so the check and the
        // mark are one synchronized step. Two classes with the same simple name share one mark.
        if (!runningWorkers.add(workerName)) {
            return;
        }
        try {
            startWork();
        } finally {
            // Cleared in finally, so a throwing startWork does not block its kind for good.
            runningWorkers.remove(workerName);
        }
    }
}
