/*
 * Sends queued events to the server on a background thread: one batch send first, then entries
 * from EventQueue are retried one at a time with exponential backoff. The retry phase stops when
 * the retry list is empty, on an authentication failure, or once four hours have passed since it
 * started. A static flag makes run() do nothing while a worker is still active, and each exit path
 * of the worker clears it.
 */
package com.galteren.android.core.service;

import android.content.Context;
import android.util.Log;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.events.EventQueue;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.server.EventServer;
import com.galteren.android.core.util.ContextRunnable;
import com.galteren.android.core.util.NetworkHelper;

import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

public class EventService implements ContextRunnable
{
	/**
	 * Shared by all instances and set before the thread starts, so a run() call that arrives while
	 * a worker is active returns at once.
	 */
	private static boolean running = false;
	
	@Override
	public void run(Context context)
	{
		if(!running) //only allow one event servide to be run at a time
		{
			running = true;
			// The thread captures the application context rather than the caller's context.
			final Context appContext = context.getApplicationContext();

			//check if we are connected to the internet
			if(NetworkHelper.verifyConnection(appContext) && AccountAccess.getCurrentAccount(appContext) != null)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						
						try
						{
							// A batch authentication failure ends the worker before the retry
							// phase and frees the flag for the next run().
							EventServer.sendBatchEvents(appContext);
						}
						catch (AuthenticationException e2)
						{
							e2.printStackTrace();
							running = false;
							return;
						}
						int c = 0;
						int maxRetryToDecay = 8;
						long tsec = 1000;
						long tmin = tsec*60;
						long thour = tmin*60;
						// Four hours is 14,400,000 ms. It is checked only at the top of each pass,
						// so a pass that is sleeping can run past the limit.
						long maxResendTime = thour*4; // (milliseconds) 
						long initTime = System.currentTimeMillis();
						List<InternalModels.EventLogEntry> eles = EventQueue.getEventsToRetry(appContext);
						retryloop:
						while(eles != null && eles.size() > 0)
						{
							  long timeElapsed = System.currentTimeMillis() - initTime; 
							  if(timeElapsed < maxResendTime)
							  {
								for(InternalModels.EventLogEntry ele : eles)
								{
									boolean retCode;
									try
									{
										retCode = EventServer.sendEvent(appContext, ele.getJson());
										if(retCode)
										{
											// A sent entry leaves the retry queue, and a success
											// resets the backoff so the next failure starts again
											// at one second.
											EventQueue.remove(appContext, ele);
											c = 0;
											continue;
										}
										else
										{
											Log.d(getName(), "retryCounter: "+c);
											// Trace: c=0 waits 1000 ms, c=3 waits 8000 ms. c stops
											// growing at 8, so the longest wait is 2^8 * 1000 =
											// 256,000 ms.
											long waitTime = (long)Math.pow(2d, c) * tsec;
											Log.d(getName(), "waitTime: "+waitTime);
											Thread.sleep(waitTime);
											if(c < maxRetryToDecay)
											{
												c++;
											}
										}
									}
									catch (JSONException e1)
									{
										e1.printStackTrace();
										// An entry whose JSON cannot be built is dropped rather
										// than retried.
										EventQueue.remove(appContext, ele);
										continue;
									}
									catch (AuthenticationException e1)
									{
										e1.printStackTrace();
										running = false;
										break retryloop;
									}
									catch ( InterruptedException e1 )
									{
										// An interrupted sleep is only logged. Control falls
										// through to the break below, so the queue is reloaded.
										e1.printStackTrace();
									}
									//after a failed send, reload the queue before retrying
									break;
								}
							  }
							  else
							  {
								  break;
							  }
							// Reloading after every pass picks up removed entries and any newly
							// queued ones before the time check runs again.
							eles = EventQueue.getEventsToRetry(appContext);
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
