/*
 * Sends queued progress events to SQS on a background thread in two phases. First it drains
 * ProgressEventQueue batch by batch: a sent batch is removed and a failed one is passed to retry.
 * Then it resends the retry entries one at a time, with the same exponential backoff and four-hour
 * cap as EventService. An SqsException in either phase hands the affected entries back to retry
 * and ends the thread. A static flag, separate from EventService's, lets only one worker of this
 * class run at a time.
 */
package com.galteren.android.core.service;

import android.content.Context;
import android.util.Log;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.events.ProgressEventQueue;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.exception.SqsException;
import com.galteren.android.core.server.ProgressEventServer;
import com.galteren.android.core.util.ContextRunnable;
import com.galteren.android.core.util.NetworkHelper;

import java.util.Collections;
import java.util.List;

public class ProgressEventService implements ContextRunnable
{
	/**
	 * Static and shared by every instance of this class only, so this service and EventService can
	 * run workers at the same time.
	 */
	private static boolean running = false;

	@Override
	public void run(Context context)
	{
		if (!running) //only allow one event servide to be run at a time
		{
			running = true;
			final Context appContext = context.getApplicationContext();

			//check if we are connected to the internet
			if(NetworkHelper.verifyConnection(appContext) && AccountAccess.getCurrentAccount(appContext) != null)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						// Phase one loops until getNextEventBatch returns an empty list.
						List<InternalModels.ProgressEventLogEntry> eles = ProgressEventQueue.getNextEventBatch(appContext);
						while(eles.size() > 0)
						{
							boolean retCode;
							try
							{
								retCode = ProgressEventServer.sendEventToSQS(appContext, eles);
								if(retCode)
								{
									ProgressEventQueue.remove(appContext, eles);
								}
								else
								{
									// A rejected batch is passed to retry instead of being
									// removed, leaving it for the retry phase's getEventsToRetry
									// lookups.
									ProgressEventQueue.retry(appContext, eles);
								}
							}
							catch (SqsException e)
							{
								e.printStackTrace();
								running = false;
								// The failed batch is requeued and the thread returns, so the
								// retry phase is skipped for this run.
								ProgressEventQueue.retry(appContext, eles);
								return;
							}
							eles = ProgressEventQueue.getNextEventBatch(appContext);
						}
						
						int c = 0;
						int maxRetryToDecay = 8;
						long tsec = 1000;
						long tmin = tsec*60;
						long thour = tmin*60;
						long maxResendTime = thour*4; // (milliseconds) 
						long initTime = System.currentTimeMillis();
						eles = ProgressEventQueue.getEventsToRetry(appContext);
						while(eles != null && eles.size() > 0)
						{
							long timeElapsed = System.currentTimeMillis() - initTime;
							if(timeElapsed < maxResendTime)
							{
								for(InternalModels.ProgressEventLogEntry ele : eles)
								{
									boolean retCode = false;
									try
									{
										// Unlike the batch call above, this overload sends one
										// entry's JSON serialized as a string.
										retCode = ProgressEventServer.sendEventToSQS(appContext, ele.getJson().toString());

										if(retCode)
										{
											ProgressEventQueue.remove(appContext, ele);
											c = 0;
											continue;
										}
										else
										{
											Log.d(getName(), "retryCounter: "+c);
											// Trace: c=0 waits 1 s, c=2 waits 4 s. Because of the
											// cap at 8, the wait never exceeds 256 s.
											long waitTime = (long)Math.pow(2d, c) * tsec;
											Log.d(getName(), "waitTime: "+waitTime);
											Thread.sleep(waitTime);
											if(c < maxRetryToDecay)
											{
												c++;
											}
										}
									}
									catch (SqsException e)
									{
										e.printStackTrace();
										running = false;
										// An SQS error requeues the single entry for retry, as
										// the batch path does, then stops the thread.
										ProgressEventQueue.retry(appContext, Collections.singletonList(ele));
										return;
									}
									catch ( InterruptedException e1 )
									{
										// An interrupted sleep is logged and treated like a failed
										// send.
										e1.printStackTrace();
									}
									// Reached after a failure or an interrupt. It leaves the for
									// loop so the queue is reloaded and the four-hour limit is
									// checked again.
									break;
								}
							}
							else
							{
								break;
							}
							eles = ProgressEventQueue.getEventsToRetry(appContext);
						}
						running = false;

					}
				}.start();
			}
			else
			{
				running = false;
			}
		}
	}

}
