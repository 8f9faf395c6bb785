/*
 * Drives the static EventQueue with the Robolectric application context and checks how entries
 * move between states. Queued events start as pending, getNextEventBatch hands out up to ten of
 * them, retry moves a batch to the retry list, and remove deletes entries. The second test checks
 * two questions other code asks of the queue: whether a word must stay asleep locally while its
 * events wait, and whether a known-word event is pending for a head id.
 */
package com.galteren.android.core.data.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.data.models.InternalModels.BaseWord;
import com.galteren.android.core.data.models.InternalModels.EventLogEntry;
import com.galteren.android.core.data.models.ModelHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The old activity event queue (events database): events wait as pending, go out in batches of
 * the ten oldest, failed ones wait for a retry, and a word with waiting events is kept asleep.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

	private Context ctx;
	private BaseWord word;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Built with instance 11, root 22 and head 33; the tests query the queue by 22 and 33.
		word = ModelHelper.buildBaseWord(new JSONObject("{\"wordInstanceID\":11,\"wordRootID\":22,\"wordHeadID\":33,\"orthography\":\"hello\"}"));
	}

	@Test
	public void eventsAreSentOldestFirstInBatchesAndFailedOnesWaitForRetry() throws Exception {
		// Twelve events are queued, two more than a batch holds, with ref ids 900 to 911. The
		// timestamp digit wraps at i = 10, so session10 and session11 reuse the first two
		// timestamps. The final assertion expects session10 right after the first ten, which shows
		// batches follow queue order rather than this string.
		for (int i = 0; i < 12; i++) {
			EventQueue.queueStartWordEvent(ctx, "session" + i, 500, 10, "2014-01-01T00:00:0" + (i % 10), word, 900 + i);
		}
		List<EventLogEntry> batch = EventQueue.getNextEventBatch(ctx);
		assertEquals(10, batch.size());
		JSONObject first = new JSONObject(batch.get(0).getJson());
		assertEquals("StartWord", first.getString("type"));
		assertEquals("session0", first.getString("activitySessionID"));
		assertEquals(22, first.getJSONObject("word").getInt("wordRootID"));
		// The last argument of queueStartWordEvent comes back as the entry's ref id.
		assertEquals(900, batch.get(0).getRefId());

		// Moves the whole batch out of pending, so only the two remaining events are handed out
		// next.
		EventQueue.retry(ctx, batch);
		assertEquals(2, EventQueue.getNextEventBatch(ctx).size());
		assertEquals(10, EventQueue.getEventsToRetry(ctx).size());

		// Removing the retried entries empties the retry list and leaves the two pending events
		// untouched.
		EventQueue.remove(ctx, EventQueue.getEventsToRetry(ctx));
		assertEquals(0, EventQueue.getEventsToRetry(ctx).size());
		assertEquals("session10", new JSONObject(EventQueue.getNextEventBatch(ctx).get(0).getJson()).getString("activitySessionID"));
	}

	@Test
	public void aWordWithWaitingEventsIsKeptAsleep() throws Exception {
		// 22 is the root id of the word built in setUp, and nothing has been queued yet.
		assertFalse(EventQueue.shouldForceLocalSleepOnWord(ctx, 22));
		EventQueue.queueCompleteWordEvent(ctx, "s", 500, 10, "t", word, 22);
		assertTrue(EventQueue.shouldForceLocalSleepOnWord(ctx, 22));
		// Sending the batch back for retry does not release the word.
		EventQueue.retry(ctx, EventQueue.getNextEventBatch(ctx));
		assertTrue("a word waiting for a retry still sleeps", EventQueue.shouldForceLocalSleepOnWord(ctx, 22));

		// Marking known: only an event given a ref id counts for the known word.
		EventQueue.queueKnownWordEvent(ctx, 500, 10, "t", word, true, null);
		// Head id 33 matches the word, but with a null ref id the event is not found for 33.
		assertFalse(EventQueue.areAnyKnownEventsPending(ctx, 33));
		EventQueue.queueKnownWordEvent(ctx, 500, 10, "t", word, true, 33);
		assertTrue(EventQueue.areAnyKnownEventsPending(ctx, 33));
		// Id 21 has no event, so a neighbouring id is not caught.
		assertFalse(EventQueue.shouldForceLocalSleepOnWord(ctx, 21));
	}
}
