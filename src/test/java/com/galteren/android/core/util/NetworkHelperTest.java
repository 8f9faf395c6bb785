/*
 * Gives NetworkHelper three states of the shadowed ConnectivityManager's active network in turn:
 * connected Wi-Fi, disconnected mobile and none at all. Each setActiveNetworkInfo replaces the one
 * before, so the assertions after it see only that state.
 */
package com.galteren.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
// Plain application: these rules need none of the app's start-up.
@Config(application = Application.class)
public class NetworkHelperTest {

	/**
	 * NetworkInfo and its state types are deprecated platform APIs, hence the suppression.
	 */
	@Test
	@SuppressWarnings("deprecation")
	public void followsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkHelper.verifyConnection(context));
		assertEquals("WIFI", NetworkHelper.getConnectivityType(context));

		// A mobile network that is disconnected gives NO_CONNECTION rather than its type, so the
		// reported type depends on the connection state too.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetworkHelper.verifyConnection(context));
		assertEquals(NetworkHelper.NO_CONNECTION, NetworkHelper.getConnectivityType(context));

		// With no active network at all, verifyConnection returns false rather than failing.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(NetworkHelper.verifyConnection(context));
	}
}
