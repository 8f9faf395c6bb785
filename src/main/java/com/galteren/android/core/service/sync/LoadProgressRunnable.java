/*
 * Metadata is fetched first because the EcDialog that call returns is what loadDialogProgress
 * takes. Unlike the metadata runnables, this task sends no message to clients when it finishes.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;

import java.lang.ref.WeakReference;

/**
 * Pulls one dialog's detailed (micro) progress from the server into the cache. It holds the
 * service weakly and does nothing once the service is gone.
 */
class LoadProgressRunnable implements Runnable {

    private final long dialogId;
    /**
     * A weak reference lets the service be collected even while this task waits in a queue.
     */
    private final WeakReference<SyncService> syncServiceReference;

    /**
     * The int dialog id is widened to long for storage.
     */
    public LoadProgressRunnable(int dialogId, WeakReference<SyncService> syncServiceReference) {
        this.dialogId = dialogId;
        this.syncServiceReference = syncServiceReference;
    }

    @Override
    public void run() {
        SyncService syncService = syncServiceReference.get();
        // The condition is built fresh on each run because the service, and so the condition's
        // input, may be gone by then.
        if (syncService == null || !new ContinueWorkCondition(syncService).canContinue()) {
            return;
        }
        try {
            EcDialog ecDialog = EcContentManager.getInstance().loadDialogMetadata(syncService, dialogId,
                    syncService.getPreferences().getSiteLanguage());
            // Only runs if the metadata load did not throw; an EcException in either call ends the
            // task silently.
            EcProgressManager.getInstance().loadDialogProgress(syncService, ecDialog);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }
}
