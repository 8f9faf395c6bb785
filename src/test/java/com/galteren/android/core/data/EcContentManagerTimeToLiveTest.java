package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galteren.android.core.access.EcAccountAccess;
import com.galteren.android.core.data.db.content.EcDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServers;

/**
 * A loaded dialog is cached with a time to live of one day (the server's Cache-Control max-age is
 * not used), and offline the cache is served only while that time has not run out.
 */
@RunWith(RobolectricTestRunner.class)
public class EcContentManagerTimeToLiveTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long ONE_DAY = 86400000L;

	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		context = RuntimeEnvironment.getApplication();
		// Online before the anonymous login and the first load.
		setOnline(true);
		EcAccountAccess.loginAnonymous(context);
	}

	/** The next test opens its own databases (the managers keep them in static fields). */
	@After
	public void tearDown() throws Exception {
		com.galteren.android.core.data.processor.ProgressRulesTest.openDatabases(
			com.galteren.android.core.data.processor.EcContentDb.class,
			com.galteren.android.core.data.processor.EcProgressDb.class);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void aDialogIsServedFromTheCacheOfflineUntilItsTimeToLiveRunsOut() throws Exception {
		EcDialog dialog = EcContentManager.getInstance().loadDialog(context, 1101, "zh");
		// The server said max-age=3600; the client keeps every fetch for one day
		assertEquals(ONE_DAY, dialog.getTimeToLiveTimestamp().longValue());
		assertFalse(dialog.isStale());

		setOnline(false);
		// Offline and within a day of the fetch, the cached copy is returned.
		assertEquals(1101L, EcContentManager.getInstance().loadDialog(context, 1101, "zh").getDialogId().longValue());

		// Fetched two days ago: stale, so offline there is nothing to show
		dialog.setTimeFetchTimestamp(System.currentTimeMillis() - 2 * ONE_DAY);
		dialog.update();
		assertTrue(dialog.isStale());
		try {
			EcContentManager.getInstance().loadDialog(context, 1101, "zh");
			fail("a stale dialog must not be served offline");
		} catch (EcException e) {
			assertEquals(EcException.Code.OFFLINE, e.getCode());
		}
	}

	@SuppressWarnings("deprecation")
	private void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network's state changes; it is WIFI in both cases, connected or
		// disconnected.
		shadowOf(manager).setActiveNetworkInfo(online
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.DISCONNECTED));
	}
}
