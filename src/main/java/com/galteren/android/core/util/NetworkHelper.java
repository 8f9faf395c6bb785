package com.galteren.android.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks through the system ConnectivityManager.
 */
public final class NetworkHelper {

	/** Returned by {@link #getConnectivityType(Context)} when there is no connected network. */
	public static final String NO_CONNECTION = "NONE";

	private NetworkHelper() {
	}

	/**
	 * NetworkInfo and getActiveNetworkInfo are deprecated on newer APIs; the warnings are
	 * suppressed where they are used.
	 */
	@SuppressWarnings("deprecation")
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager there is no network info, and that counts as no
		// connection.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * True when the device has an active network that is connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean verifyConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// An active network may still be connecting; only isConnected counts as a connection.
		return info != null && info.isConnected();
	}

	/**
	 * The type of the connected network as the system names it ("WIFI", "MOBILE", ...), or
	 * {@link #NO_CONNECTION}.
	 */
	@SuppressWarnings("deprecation")
	public static String getConnectivityType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NO_CONNECTION;
		}
		// The system's own name is preferred. The switch below is used only when that name is
		// null.
		if (info.getTypeName() != null) {
			return info.getTypeName();
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "MOBILE";
		case ConnectivityManager.TYPE_ETHERNET:
			return "ETHERNET";
		default:
			return "OTHER";
		}
	}
}
