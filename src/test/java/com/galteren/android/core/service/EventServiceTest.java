/*
 * Checks that the event service sends every queued event to the stub server and that the server
 * counts each event exactly once. The test puts one event in the retry queue and another in the
 * pending batch, then runs the service. It waits until both queues are empty and compares the
 * server's count with the count taken before queuing.
 */
package com.galteren.android.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.events.EventQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * Queued activity events reach the report card server: the pending batch first, then the events
 * waiting for a retry, each of them once.
 */
@RunWith(RobolectricTestRunner.class)
public class EventServiceTest {

	private Context ctx;

	@Before
	public void setUp() {
		StubServers.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void pendingAndRetriedEventsAreSentOnce() throws Exception {
		AccountAccess.logout(ctx, false);
		assertNotNull(AccountAccess.login(ctx, "anna@example.com", StubServers.libraryPassword("anna@example.com")));
		long account = StubServers.libraryAccountId("anna@example.com");
		// The count is taken before queuing so the final check is relative, and events the account
		// already had on the server don't matter.
		int before = StubServers.eventCount(account);
		EventQueue.queueStartActivityEvent(ctx, "s1", 110109, 9, "2026-12-01T10:00:00.000Z");
		// The current batch is handed to retry, which leaves the start event waiting for a retry
		// and the pending batch free for the complete event queued next.
		EventQueue.retry(ctx, EventQueue.getNextEventBatch(ctx));
		EventQueue.queueCompleteActivityEvent(ctx, "s1", 110109, 9, "2026-12-01T10:05:00.000Z", 4, 4, "A", 300000L);

		new EventService().run(ctx);

		long end = System.currentTimeMillis() + 15000;
		// The queues empty after run returns, so the test polls every 100 ms for up to 15 s.
		while (System.currentTimeMillis() < end && (!EventQueue.getEventsToRetry(ctx).isEmpty() || !EventQueue.getNextEventBatch(ctx).isEmpty())) {
			Thread.sleep(100);
		}
		assertEquals(0, EventQueue.getNextEventBatch(ctx).size());
		assertEquals("a sent event leaves the retry queue", 0, EventQueue.getEventsToRetry(ctx).size());
		// The extra pause gives a second send time to arrive, so the exact count of two more
		// catches any event that was sent twice.
		Thread.sleep(1500);
		assertEquals("each event reached the server once", before + 2, StubServers.eventCount(account));
	}
}
