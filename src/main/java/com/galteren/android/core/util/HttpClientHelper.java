package com.galteren.android.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Opens, runs and closes the AndroidHttpClient used for downloads and the recognizer.
 */
public final class HttpClientHelper {

	private static final String TAG = "HttpClientHelper";
	/** Attempts made by {@link #executeWithRetries} before the last failure is thrown. */
	public static final int MAX_ATTEMPTS = 3;
	private static final long RETRY_DELAY_MS = 500;

	private HttpClientHelper() {
	}

	/**
	 * A new client; its user agent names the app and its version when a Context is given.
	 */
	public static AndroidHttpClient open(Context context) {
		String userAgent = "Android";
		if (context != null) {
			userAgent = context.getPackageName();
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				userAgent += "/" + info.versionName;
			} catch (Exception e) {
				// the package name alone
			}
			userAgent += " (Android)";
		}
		// The caller owns the client and must hand it to close() when done.
		return AndroidHttpClient.newInstance(userAgent);
	}

	/**
	 * Runs the request, trying again (up to {@link #MAX_ATTEMPTS} in all) after an I/O failure. A
	 * timeout or interruption is not retried, nor is a request whose body cannot be sent twice.
	 */
	public static HttpResponse executeWithRetries(AndroidHttpClient client, HttpUriRequest request) throws IOException {
		IOException last = null;
		for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
			try {
				return client.execute(request);
			} catch (InterruptedIOException e) {
				throw e;
			} catch (IOException e) {
				last = e;
				// The last attempt and a request that cannot be resent both end the loop, and the
				// failure is thrown below.
				if (attempt == MAX_ATTEMPTS || !canRepeat(request)) {
					break;
				}
				Log.w(TAG, "Attempt " + attempt + " failed for " + request.getURI() + ": " + e);
				try {
					// The delay grows with each attempt: 500 ms after the first failure, 1000 ms
					// after the second.
					Thread.sleep(RETRY_DELAY_MS * attempt);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag for the caller and throws the last I/O failure
					// instead of waiting.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		// last is never null here: the loop is left only by a break, and a break always comes
		// after an exception has been stored.
		throw last;
	}

	private static boolean canRepeat(HttpUriRequest request) {
		if (request.isAborted()) {
			return false;
		}
		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			// A streamed body is used up by the first send, so only a repeatable entity (or none)
			// can go out again.
			return entity == null || entity.isRepeatable();
		}
		return true;
	}

	/** Closes the client; null is ignored. */
	public static void close(AndroidHttpClient client) {
		if (client != null) {
			client.close();
		}
	}
}
