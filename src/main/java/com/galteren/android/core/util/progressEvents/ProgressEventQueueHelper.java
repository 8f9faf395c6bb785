package com.galteren.android.core.util.progressEvents;

import android.content.Context;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.events.ProgressEventQueue;
import com.galteren.android.core.data.models.Models.Account;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Queues the progress events the old player screens send, filling in the session key, the
 * current account and its language.
 */
public class ProgressEventQueueHelper {

	/**
	 * The player was closed: keyed by the time (yyyyMMddHHmmssSSS), for the current account (0
	 * when none) in the site language.
	 */
	public static void queueSessionPlayerClosed(Context context) {
		// Locale.US keeps the key ASCII digits whatever the device locale. The key is 17 digits
		// with millisecond resolution, so two calls in the same millisecond share a key.
		String sessionLineTimeKey = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		Account account = AccountAccess.getCurrentAccount(context);
		// Without a signed-in account the event is queued for account 0.
		int accountId = account == null ? 0 : account.getId();
		ProgressEventQueue.queuePlayerClosed(context, sessionLineTimeKey, accountId, new Preferences(context).getSiteLanguage());
	}
}
