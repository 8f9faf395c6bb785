/*
 * As a BaseWorker, a second instance started while one is syncing returns at once, and
 * hasWorkerRunning lets callers check that before scheduling.
 */
package com.galteren.android.core.service.sync;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcPurchaseManager;

/**
 * Refreshes the account's latest in-app purchase from the server (its product and role), while
 * ContinueWorkCondition allows.
 */
class UpdatePurchaseListRunnable extends BaseWorker {

    private SyncService syncService;
    private ContinueWorkCondition continueWorkCondition;

    public UpdatePurchaseListRunnable(SyncService syncService) {
        this.syncService = syncService;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    public static boolean hasWorkerRunning() {
        return hasWorkerRunning(UpdatePurchaseListRunnable.class.getSimpleName());
    }

    @Override
    public void startWork() {
        try {
            // Checked once, before the sync starts; clients are sent no message either way.
            if (continueWorkCondition.canContinue()) {
                EcPurchaseManager.getInstance().syncLastInAppPurchase(syncService);
            }
        } catch (EcException e) {
            // A failed sync is reported to Crashlytics and printed, then startWork returns and
            // BaseWorker clears the running mark.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
