package com.galteren.android.core.service.sync;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;

/**
 * Preloads the content the account has access to (courses and dialogs with their metadata and
 * macro progress), handing the follow-up loads to the service's pool.
 */
class LoadContentCourseAccessRunnable extends BaseWorker {

    private SyncService syncService;
    private ContinueWorkCondition continueWorkCondition;

    public LoadContentCourseAccessRunnable(SyncService syncService) {
        this.syncService = syncService;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    public static boolean hasWorkerRunning() {
        return hasWorkerRunning(LoadContentCourseAccessRunnable.class.getSimpleName());
    }

    @Override
    public void startWork() {
        try {
            if (continueWorkCondition.canContinue()) {
                // The service's executor is handed on so the follow-up loads run on its pool
                // instead of inside this worker.
                EcContentManager.getInstance().loadContentAccess(syncService, syncService.getExecutorService());
            }
        } catch (EcException e) {
            // The error is reported and swallowed; BaseWorker.run still clears the running mark
            // afterwards.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
