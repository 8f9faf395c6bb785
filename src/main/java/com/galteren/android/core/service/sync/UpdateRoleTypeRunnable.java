/*
 * Worker that refreshes account info through EcAccountManager; the handler queues it for
 * UPDATE_ROLE_TYPE. Unlike the account-and-purchase worker, it checks no ContinueWorkCondition,
 * and an EcException is only reported to Crashlytics.
 */
package com.galteren.android.core.service.sync;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;

public class UpdateRoleTypeRunnable extends BaseWorker {
    private SyncService syncService = null;

    public UpdateRoleTypeRunnable(SyncService syncService){
        this.syncService = syncService;
    }

    @Override
    public void startWork() {
        try {
            EcAccountManager.getInstance().updateAccountInfo(syncService);
        } catch (EcException e) {
        	Crashlytics.logException(e);
        	e.printStackTrace();
        }
    }

    public static boolean hasWorkerRunning() {
        return hasWorkerRunning(UpdateRoleTypeRunnable.class.getSimpleName());
    }
}
