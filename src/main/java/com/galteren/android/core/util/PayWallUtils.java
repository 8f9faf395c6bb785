package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.Models.Dialog;

import java.util.List;

/**
 * The old video-count paywall. A learner whose account is not activated may study (learn and
 * speak) as many dialogs as FREE_DIALOG_COUNT; once they have started that many other dialogs,
 * the paywall is hit: its time is stored (Preferences paywall hit time) and from then on every
 * Learn and Speak is behind the wall until the account is activated. AccountAccess.isPayWallHit
 * checks the activation and the DisablePayWall switch before asking here.
 */
public class PayWallUtils {

	/** Dialogs a learner may start before the paywall. */
	static final int FREE_DIALOG_COUNT = 3;

	public static boolean isPayWallHit(Context context, int dialogId) {
		Preferences preferences = new Preferences(context);
		// Once the stamp is set, the wall stays up. Nothing here clears it, so fewer started
		// dialogs later does not open it again.
		if (preferences.getPayWallHitTimeStamp() != 0) {
			return true;
		}
		// The asked-for dialog is never counted. For example, with three other dialogs started the
		// count is 3, so this call hits the wall.
		if (countOtherStartedDialogs(context, dialogId) < FREE_DIALOG_COUNT) {
			return false;
		}
		// The stamp is set by the first call that finds the limit reached, not when a dialog is
		// started.
		preferences.setPayWallHitTimeStamp(System.currentTimeMillis());
		return true;
	}

	/**
	 * Dialogs other than this one that the learner started or completed (dialog status 0 or 1).
	 */
	private static int countOtherStartedDialogs(Context context, int dialogId) {
		ReflectionDB db = ReflectionDB.getInstance(context);
		int count = 0;
		// Each dialog holds one status, so it is counted at most once across the two queries.
		for (String status : new String[] { "0", "1" }) {
			List<Dialog> dialogs = db.retrieveAll(Dialog.class, new String[] { "dialogStatus" }, new String[] { status }, "id", false);
			for (Dialog d : dialogs) {
				if (d.getId() != dialogId) {
					count++;
				}
			}
		}
		return count;
	}
}
