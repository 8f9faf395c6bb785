/*
 * Pages backward through the server's recent dialog macro progress, 25 entries per page, for as
 * long as ContinueWorkCondition holds. The newest fetched entry is compared with the newest cached
 * entry to detect a new macro. After each page a micro sync worker is submitted. Preferences
 * record how far the initial sync has reached, so an unfinished sync resumes where it stopped.
 * Progress is reported through the client messenger, and the finished message is sent on every
 * exit.
 */
package com.galteren.android.core.service.sync;

import android.util.Log;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

class SyncDialogProgressMacroRunnable extends BaseWorker {

	private SyncService syncService;
	private Preferences preferences;
	private ContinueWorkCondition continueWorkCondition;

	public SyncDialogProgressMacroRunnable(SyncService syncService){
		this.syncService = syncService;
		this.preferences = new Preferences(syncService);
		continueWorkCondition = new ContinueWorkCondition(syncService);
	}
	
	/**
	 * Delegates to BaseWorker's lookup keyed by this class's simple name.
	 */
	public static boolean hasWorkerRunning(){
		return hasWorkerRunning(SyncDialogProgressMacroRunnable.class.getSimpleName());
	}

	@Override
	public void startWork() {
		//look for other dialog macro progresses greater or less than this
		startPullingMacroProgress();
	}
	
	private void startPullingMacroProgress(){
		int page = 0;
		List<EcDialogProgress> ecDialogProgresses = null;
		int pageSize = 25;
		boolean hasNewMacro = false;
		List<EcDialogProgress> latestDialogProgressesFromCache = new ArrayList<EcDialogProgress>();
		try {
			// If the cache read fails, the list stays empty and the run behaves as if there were
			// no cache.
			latestDialogProgressesFromCache = EcProgressManager.getInstance().loadDialogProgressMacroRecentFromCache(syncService, 0, 25);
		} catch (EcException e1) {
			e1.printStackTrace();
		}
		try{
			Date syncStartingFrom = getStartDateToSync();
			while(continueWorkCondition.canContinue()){
				ecDialogProgresses = EcProgressManager.getInstance().loadDialogProgressMacroRecent(syncService, syncStartingFrom, page, pageSize);
				// page + 1 == 1 holds only on the first page. A new macro means the cached newest
				// entry has an earlier session time key or a different dialog id than the fetched
				// newest entry.
				if(!hasNewMacro && ecDialogProgresses.size() != 0 && latestDialogProgressesFromCache.size() != 0 && page + 1 == 1){
					hasNewMacro = latestDialogProgressesFromCache.get(0).getSessionTimeKey().before(ecDialogProgresses.get(0).getSessionTimeKey());
					hasNewMacro |= latestDialogProgressesFromCache.get(0).getDialogId() != ecDialogProgresses.get(0).getDialogId();
				}else if(latestDialogProgressesFromCache.size() == 0){ //there is no cache yet
					syncService.getClientMessengerHandler().send(EcConstants.ServiceMessage.DIALOG_PROGRESS_MACRO_LIST_UPDATED.getValue());
				}
				Log.i(SyncDialogProgressMacroRunnable.class.getSimpleName(), "fetching: " + syncStartingFrom);
				Thread.yield(); //give way for other threads
				// A micro worker is submitted for every page. The micro worker's own static guard
				// keeps extra submissions from running at the same time.
				startDialogMicroProgressWorker();
				Thread.yield(); //give way for other threads
				if(continueWorkCondition.canContinue() && ecDialogProgresses != null && ecDialogProgresses.size() > 0 ){
					++page;
					
					// Once initial sync is finished, paging stops at the first page holding an
					// entry at or before the latest synced key. Before that, paging continues
					// until an empty page arrives.
					if(reachedLatestDialogSync(ecDialogProgresses) && preferences.getInitialSyncFinished()) break; //to prevent going to max page when there is nothing to sync anymore.
				}else{
					// Ends on an empty page, on a null page, or when the work condition fails.
					break;
				}	
			}
		}catch(EcException ex){
			ex.printStackTrace();
		}
		
		if(continueWorkCondition.canContinue()){
			if(!preferences.getInitialSyncFinished()){
				if(ecDialogProgresses != null && ecDialogProgresses.size() > 0){
					// Initial sync stays unfinished, and the last entry's key on the final page is
					// saved as the resume point that getStartDateToSync reads next time. The flag
					// becomes true only when the final page fetched was empty.
					preferences.setInitialSyncFinished(false);
					preferences.setLastSyncDialogMacroSessionTimeKey(ecDialogProgresses.get(ecDialogProgresses.size() - 1).getSessionTimeKey().getTime());
				}else{
					preferences.setInitialSyncFinished(true);
				}
			}

			if(hasNewMacro){
				syncService.getClientMessengerHandler().send(EcConstants.ServiceMessage.DIALOG_PROGRESS_MACRO_LIST_UPDATED.getValue());
			}
		}
		// Sent even after an exception or a lost login, so the client always learns that this pass
		// ended.
		syncService.getClientMessengerHandler().send(EcConstants.ServiceMessage.FINISHED_SYNCING_DIALOG_MACRO_PROGRESS.getValue());
	}
	
	/**
	 * Returns true if any entry is not after the stored latest key. A stored key of 0 means
	 * nothing has been synced yet, so the result is false.
	 */
	private boolean reachedLatestDialogSync(List<EcDialogProgress> ecDialogProgresses){
		boolean reached = false;
		
		long latestSyncDialogSessionTimeKey = preferences.getLatestSyncDialogSessionTimeKey();
		if(latestSyncDialogSessionTimeKey != 0){
			Date latestSyncDialogDate = new Date(latestSyncDialogSessionTimeKey);
			for(EcDialogProgress ecDialogProgress: ecDialogProgresses){
				if(!ecDialogProgress.getSessionTimeKey().after(latestSyncDialogDate)){
					reached = true;
					break;
				}
			}
		}

		return reached;
	}

	private Date getStartDateToSync() {
		Date startDate;
		// A partial initial sync resumes from the saved key. Otherwise the sync starts from the
		// current time.
		if(!preferences.getInitialSyncFinished() && preferences.getLastSyncDialogMacroSessionTimeKey() != 0){
			startDate = new Date(preferences.getLastSyncDialogMacroSessionTimeKey());
		}else{
			startDate = new Date();
		}
		return startDate;
	}

	private void startDialogMicroProgressWorker()  {
		ExecutorService es = syncService.getExecutorService();
		// No worker is submitted to an executor that is shut down or terminated, or when work may
		// not continue.
		if(!es.isShutdown() && !es.isTerminated()){
			if(continueWorkCondition.canContinue()){
				es.submit(new SyncDialogProgressMicroRunnable(syncService));
			}
		}
	}
}
