/*
 * Sends pending progress events through EcProgressManager, with a static flag letting only one
 * instance work at a time. When repeating, each run schedules the next one with
 * syncService.sendMessageDelayed. The delay is two minutes times a multiplier that grows on each
 * run that finds nothing to send. An invalid token or a missing login stops the rescheduling.
 * Other errors are reported to Crashlytics, and scheduling continues.
 */
package com.galteren.android.core.service.sync;

import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.util.EcConstants;

import java.util.concurrent.atomic.AtomicBoolean;

class SendEventsRunnable implements Runnable {
	private SyncService syncService;
	private boolean repeating = false;
	/**
	 * Ranges from 1 to 6, so the delay to the next run is 2 to 12 minutes.
	 */
	private int eventDecayMultiplier = 1;
	private static final int DECAY_MULTIPLIER_CEIL = 6;
	/**
	 * Static, so instances created for different messages share it. An instance that loses the
	 * compareAndSet does no work and schedules nothing.
	 */
	private static AtomicBoolean hasWorkerWorking = new AtomicBoolean(false);
	
	public SendEventsRunnable(SyncService syncService, boolean repeating){
		this.syncService = syncService;
		this.repeating = repeating;
	}
	
	@Override
	public void run() {
		Thread thread = Thread.currentThread(); 
		// Priority is lowered only for the duration of the work and then restored, because the
		// thread may be reused for other tasks.
		thread.setPriority(Thread.MIN_PRIORITY);
		startWorkIfNoneIsWorking();
		thread.setPriority(Thread.NORM_PRIORITY);

	}

	private void startWorkIfNoneIsWorking() {
		//only start work if no other send event worker is working
		if(hasWorkerWorking.compareAndSet(false, true))
		{
			try {
				startWork();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			// Cleared after the catch, so a failed send does not block every later worker.
			hasWorkerWorking.set(false);
		}
	}

	private void startWork() throws EcException{
		try {
			boolean hasEvents = EcProgressManager.getInstance().sendEvents(syncService);
			// Trace with no events: the multiplier goes 1, 2, 3, 4, 5, 6 (delays of 2 to 12
			// minutes). The next idle run meets the ceiling and resets to 1. Any run that sends
			// events resets it to 1 at once.
			if(hasEvents || eventDecayMultiplier >= DECAY_MULTIPLIER_CEIL)
			{
				// send with interval of 2 minutes
				eventDecayMultiplier = 1;
			}
			else 
			{
				eventDecayMultiplier++; // nothing to send, check again a bit later increase 2 minutes one notch
			}
		} catch (EcException e) {
			if(e.getCode() == EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN || e.getCode() == EcException.Code.NO_ACTIVE_LOGIN){
				// This instance stops repeating, so the finally block schedules nothing. Other
				// codes are rethrown, but the finally block still reschedules before
				// startWorkIfNoneIsWorking logs them.
				repeating = false;
			}else{
				throw e;
			}
		} finally {
			if(repeating){
				// The delay in ms is 120,000 times the multiplier, for example 360,000 ms when the
				// multiplier is 3.
				this.syncService.sendMessageDelayed(Message.obtain(null, EcConstants.ServiceMessage.START_SEND_EVENTS_TIME_OUTS.getValue()), (2*60*1000) * eventDecayMultiplier);
			}
		}
	}
}
