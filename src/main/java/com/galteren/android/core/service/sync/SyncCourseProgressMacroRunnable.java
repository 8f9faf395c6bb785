package com.galteren.android.core.service.sync;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.util.EcConstants;

import java.util.Date;
import java.util.List;

/**
 * Pages back from now through the account's recent course (macro) progress on the server, which
 * stores each page in the cache, until a page is empty or reaches what the last sync already
 * brought; then records the newest session time as synced and tells the clients it finished.
 */
class SyncCourseProgressMacroRunnable extends BaseWorker {

    private static final int PAGE_SIZE = 25;

    private SyncService syncService;
    private Preferences preferences;
    private ContinueWorkCondition continueWorkCondition;

    public SyncCourseProgressMacroRunnable(SyncService syncService) {
        this.syncService = syncService;
        this.preferences = new Preferences(syncService);
        continueWorkCondition = new ContinueWorkCondition(syncService);
    }

    public static boolean hasWorkerRunning() {
        return hasWorkerRunning(SyncCourseProgressMacroRunnable.class.getSimpleName());
    }

    @Override
    public void startWork() {
        // Fixed once, so every page is counted back from the same instant and entries added during
        // the sync do not shift later pages.
        Date syncStartingFrom = new Date();
        Date newestSessionTimeKey = null;
        int page = 0;
        try {
            while (continueWorkCondition.canContinue()) {
                List<EcCourseProgress> ecCourseProgresses = EcProgressManager.getInstance()
                        .loadRecentCourseProgressMacro(syncService, syncStartingFrom, page, PAGE_SIZE);
                if (ecCourseProgresses == null || ecCourseProgresses.isEmpty()) {
                    break;
                }
                // Taken from the first entry of the first page, which holds only if pages come
                // newest first.
                if (newestSessionTimeKey == null) {
                    newestSessionTimeKey = ecCourseProgresses.get(0).getSessionTimeKey();
                }
                // The page that reaches the last sync has already been stored by the load; paging
                // just stops after it.
                if (reachedLatestCourseSync(ecCourseProgresses)) {
                    break;
                }
                ++page;
                Thread.yield(); //give way for other threads
            }
            // Saved only while work may continue and when the key is newer than the stored one, so
            // the mark never moves back.
            if (newestSessionTimeKey != null && continueWorkCondition.canContinue()
                    && newestSessionTimeKey.getTime() > preferences.getLatestSyncCourseSessionTimeKey()) {
                preferences.setLatestSyncCourseSessionTimeKey(newestSessionTimeKey.getTime());
            }
        } catch (EcException e) {
            // A failed page leaves the stored key unchanged, so the next sync pages over the same
            // entries again.
            e.printStackTrace();
        }
        // Sent on every exit so clients always learn the sync ended
        syncService.getClientMessengerHandler().send(
                EcConstants.ServiceMessage.FINISHED_SYNCING_COURSE_MACRO_PROGRESS.getValue());
    }

    /**
     * True when the page holds an entry no newer than the last synced session; nothing counts as
     * reached before the first sync.
     */
    private boolean reachedLatestCourseSync(List<EcCourseProgress> ecCourseProgresses) {
        long latestSyncCourseSessionTimeKey = preferences.getLatestSyncCourseSessionTimeKey();
        if (latestSyncCourseSessionTimeKey == 0) {
            return false;
        }
        Date latestSyncCourseDate = new Date(latestSyncCourseSessionTimeKey);
        for (EcCourseProgress ecCourseProgress : ecCourseProgresses) {
            // after() is strict, so an entry with exactly the last synced time counts as reached:
            // with a stored key of 1000 ms, an entry at 1000 ms stops the paging.
            if (!ecCourseProgress.getSessionTimeKey().after(latestSyncCourseDate)) {
                return true;
            }
        }
        return false;
    }
}
