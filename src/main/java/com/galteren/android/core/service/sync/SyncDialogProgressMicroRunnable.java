/*
 * Syncs one dialog progress entry per run and grows a synced window bounded by the earliest and
 * latest session time keys in Preferences. Entries later than the latest key are handled before
 * entries earlier than the earliest key. On a fresh install, both keys are seeded from the newest
 * cached entry before now. A static flag lets one instance work at a time. After a run that
 * synced, or that was skipped, it waits a second and submits a new instance, so the chain
 * continues until nothing is left, login fails, or the work condition fails.
 */
package com.galteren.android.core.service.sync;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcDialogProgress;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

class SyncDialogProgressMicroRunnable implements Runnable{

	private SyncService syncService;
	/**
	 * Static and shared by all instances. An instance that loses the compareAndSet returns without
	 * working or chaining.
	 */
	private static AtomicBoolean hasWorkerRunning = new AtomicBoolean(false);
	private Preferences preferences;
	private ContinueWorkCondition continueWorkCondition;


	public SyncDialogProgressMicroRunnable(SyncService syncService) {
		this.syncService = syncService;
		this.preferences = new Preferences(syncService);
		continueWorkCondition = new ContinueWorkCondition(syncService);
	}

	@Override
	public void run() {
		startWorkIfNoneIsWorking();
	}

	private void startWorkIfNoneIsWorking(){
		// Starts as true, so a run skipped because canContinue failed still calls startNewWorker,
		// whose own checks then stop the chain.
		boolean hadSync = true;
		if(hasWorkerRunning.compareAndSet(false, true))
		{

			try{
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				if(continueWorkCondition.canContinue()){
					hadSync = startWork();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
				// The flag is released before chaining, so the instance submitted by
				// startNewWorker can acquire it.
				hasWorkerRunning.set(false);
				if(hadSync){
					startNewWorker(syncService);
				}
			}
		}
	}
	
	public static void startNewWorker(SyncService service){
		ContinueWorkCondition continueWorkCondition = new ContinueWorkCondition(service);
		try {
			// The one-second sleep runs on the finishing worker's thread and paces the chain at no
			// more than one step per second.
			Thread.sleep(1000);
			ExecutorService es = service.getExecutorService();
			if(!es.isShutdown() && !es.isTerminated()){
				if(continueWorkCondition.canContinue()){
					es.submit(new SyncDialogProgressMicroRunnable(service));
				}
			}
		} catch (RejectedExecutionException e) {
			// Thrown if the executor shuts down between the state check and submit.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	protected boolean startWork() {
		boolean hadSync = true;
		try{
			// A latest key of 0 means no window exists yet, so one is seeded from the cache.
			if(preferences.getLatestSyncDialogSessionTimeKey() != 0){
				hadSync = syncWithServerIfNeeded();
			}else{
				hadSync = startWorkFromFreshInstall();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		} 
		return hadSync;
	}

	private boolean syncWithServerIfNeeded(){
		boolean hasSync = true;
		try{
			// A cached entry later than the latest key takes priority. Earlier entries are
			// backfilled only when nothing newer is waiting.
			EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadLaterDialogProgressMacroFromCache(syncService, new Date(preferences.getLatestSyncDialogSessionTimeKey()));
			Thread.yield(); //give way for other threads
			
			if(ecDialogProgress != null){
				syncLaterDialogProgress(ecDialogProgress);
			} else{
				ecDialogProgress = EcProgressManager.getInstance().loadEarlierDialogProgressMacroFromCache(syncService, new Date(preferences.getEarliestSyncDialogSessionTimeKey()));
				Thread.yield(); //give way for other threads
				if(ecDialogProgress != null){
					syncEarlierDialogProgress(ecDialogProgress);
				}else{
					// No cached entry exists on either side of the window, so false ends the
					// chain.
					hasSync = false;
				}
			}
			
			Thread.yield(); //give way for other threads
		}catch(EcException ex){
			if(ex.getCode() == EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN || ex.getCode() == EcException.Code.NO_ACTIVE_LOGIN){
				// Login and token errors end the chain. Other errors are logged and leave hasSync
				// true, so the chain goes on.
				hasSync = false;
			}else{
				ex.printStackTrace();
			}
		}
		
		return hasSync;
	}
	
	private void syncEarlierDialogProgress(EcDialogProgress ecDialogProgress){
		try {
			try {
				if(continueWorkCondition.canContinue()){
					// The entry is refreshed from the server through its dialog metadata in the
					// site language. If work may not continue, the cached entry's own key is used.
					ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(syncService, EcContentManager.getInstance().loadDialogMetadata(syncService, ecDialogProgress.getDialogId(), preferences.getSiteLanguage()));
				}

			} catch (EcException e) {
				//a server error still records the cached progress as synced
				if(e.getCode() != EcException.Code.HTTP_500_SERVER_ERROR){
					throw e;
				}
			}
			// Moves the window's earliest edge to this entry, so the next lookup reaches past it.
			// Errors other than HTTP 500 skip this step and leave the key unchanged.
			preferences.setEarliestSyncDialogSessionTimeKey(ecDialogProgress.getSessionTimeKey().getTime());
		} catch (EcException e) {
			e.printStackTrace();
		}
	}

	private void syncLaterDialogProgress(EcDialogProgress ecDialogProgress){
		try {
			try {
				if(continueWorkCondition.canContinue()){
					ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(syncService, EcContentManager.getInstance().loadDialogMetadata(syncService, ecDialogProgress.getDialogId(), preferences.getSiteLanguage()));
				}

			} catch (EcException e) {
				//a server error still records the cached progress as synced
				if(e.getCode() != EcException.Code.HTTP_500_SERVER_ERROR){
					throw e;
				}
			}
			// Moves the window's latest edge to this entry. Errors other than HTTP 500 leave the
			// key as it was, so the same entry is found again on the next step.
			preferences.setLatestSyncDialogSessionTimeKey(ecDialogProgress.getSessionTimeKey().getTime());
		} catch (EcException e) {
			e.printStackTrace();
		}
	}
	
	private boolean startWorkFromFreshInstall() {
		boolean hadSync = true;
		try {
			EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadEarlierDialogProgressMacroFromCache(syncService, new Date());
			// Needs a cached entry and a valid login. Otherwise false ends the chain.
			if(ecDialogProgress != null && syncService.hasValidActiveLogin()){
				ecDialogProgress = EcProgressManager.getInstance().loadDialogProgress(syncService, EcContentManager.getInstance().loadDialogMetadata(syncService, ecDialogProgress.getDialogId(), preferences.getSiteLanguage()));
				long startedFromSessionTimeKey = ecDialogProgress.getSessionTimeKey().getTime();
				// Both edges start at the same key, so the window starts as a single entry. On an
				// EcException both keys stay 0 while hadSync stays true, so the next worker tries
				// this seeding again.
				preferences.setEarliestSyncDialogSessionTimeKey(startedFromSessionTimeKey);
				preferences.setLatestSyncDialogSessionTimeKey(startedFromSessionTimeKey);
			}else{
				hadSync = false;
			}
		} catch (EcException e) {
			e.printStackTrace();
		}
		return hadSync;
	}

}
