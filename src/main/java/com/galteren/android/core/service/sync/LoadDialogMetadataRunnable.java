/*
 * Not a BaseWorker, so loads for any number of dialogs, or repeats of one dialog, may run side by
 * side. After ContinueWorkCondition agrees, it loads the dialog's metadata in the site language
 * and then broadcasts to the bound clients.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.EcConstants.ServiceMessage;

/**
 * Loads one dialog's metadata in the site language into the cache, then tells the clients.
 */
class LoadDialogMetadataRunnable implements Runnable {

    private SyncService syncService;
    private long dialogId;
    private ContinueWorkCondition continueWorkCondition;

    public LoadDialogMetadataRunnable(SyncService syncService, long dialogId) {
        this.syncService = syncService;
        this.dialogId = dialogId;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    @Override
    public void run() {
        try {
            // A single check before the work; once the load has started it is not interrupted.
            if (continueWorkCondition.canContinue()) {
                EcContentManager.getInstance().loadDialogMetadata(syncService, dialogId,
                        syncService.getPreferences().getSiteLanguage());
                // Skipped when loadDialogMetadata throws, so clients are notified only of dialogs
                // that actually loaded.
                syncService.getClientMessengerHandler().send(
                        ServiceMessage.LOADED_DIALOG_METADATA_FROM_CONTENT_ACCESS.getValue());
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }
}
