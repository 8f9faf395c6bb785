/*
 * Worker that, when its ContinueWorkCondition allows, refreshes the account info and then
 * re-validates the last failed in-app purchase. If the refresh throws, the purchase step is
 * skipped. Any EcException is reported to Crashlytics.
 */
package com.galteren.android.core.service.sync;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcPurchaseManager;

class UpdateAccountInfoAndPurchaseRunnable extends BaseWorker {

    private SyncService syncService;
    private ContinueWorkCondition continueWorkCondition;

    public UpdateAccountInfoAndPurchaseRunnable(SyncService syncService) {
        this.syncService = syncService;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    /**
     * The handler checks this before submitting, so a second instance isn't queued while one runs.
     * The check is keyed by the class's simple name.
     */
    public static boolean hasWorkerRunning() {
        return hasWorkerRunning(UpdateAccountInfoAndPurchaseRunnable.class.getSimpleName());
    }

    @Override
    public void startWork() {
        try {
            if (continueWorkCondition.canContinue()) {
              EcAccountManager.getInstance().updateAccountInfo(syncService);
              // in app purchase
              	EcPurchaseManager.getInstance().validateLastFailedInAppPurchase(syncService);
            }
        } catch (EcException e) {
        	Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
