package com.galteren.android.core.service.sync;

/**
 * Sizes the sync pool by the device's processors: one worker per processor, and never fewer than
 * two, so a long sync cannot hold up every other job.
 */
class WorkerThreadCountProcessorBased {

    private static final int MIN_WORKER_THREADS = 2;

    /**
     * E.g. a one-processor device gets 2 workers, and an eight-processor device gets 8.
     */
    int getNumberOfWorkerThreads() {
        return Math.max(MIN_WORKER_THREADS, Runtime.getRuntime().availableProcessors());
    }
}
