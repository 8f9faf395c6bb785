/*
 * Plain Runnable rather than BaseWorker, so nothing stops several loads running at once, even for
 * the same course. If ContinueWorkCondition allows, it asks EcContentManager for the course's
 * metadata in the preferred site language, then broadcasts a message to every bound client.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.EcConstants.ServiceMessage;

/**
 * Loads one course's metadata in the site language into the cache, then tells the clients.
 */
class LoadCourseMetadataRunnable implements Runnable {

    private SyncService syncService;
    private long courseId;
    private ContinueWorkCondition continueWorkCondition;

    public LoadCourseMetadataRunnable(SyncService syncService, long courseId) {
        this.syncService = syncService;
        this.courseId = courseId;
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    @Override
    public void run() {
        try {
            // Checked only once, at the start; if it fails, nothing is loaded and clients hear
            // nothing.
            if (continueWorkCondition.canContinue()) {
                EcContentManager.getInstance().loadCourseMetadata(syncService, courseId,
                        syncService.getPreferences().getSiteLanguage());
                // Reached only after the load returns; an EcException jumps past it, so a failed
                // course sends no message.
                syncService.getClientMessengerHandler().send(
                        ServiceMessage.LOADED_COURSE_METADATA_FROM_CONTENT_ACCESS.getValue());
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }
}
