/*
 * Builds the "Watch" progress event for viewing one line of a dialog, keyed by sessionLineTimeKey,
 * with the count of lines viewed and whether viewing finished.
 */
package com.galteren.android.core.data.events;

import org.json.JSONException;

public class WatchEvent extends AbstractProgressEvent {

	public WatchEvent(String sessionLineTimeKey, int sessionTypeId, int accountId, int dialogId, int dialogLineId, int viewingLineCount,
			boolean viewingComplete, int[] classIds, int[] classGroupIds) throws JSONException {
		super("Watch");
		json.put("sessionLineTimeKey", sessionLineTimeKey);
		json.put("sessionTypeID", sessionTypeId);
		json.put("accountID", accountId);
		json.put("dialogID", dialogId);
		json.put("dialogLineID", dialogLineId);
		json.put("viewingLineCount", viewingLineCount);
		json.put("viewingComplete", viewingComplete);
		// A null array here yields an empty JSON array, never a missing key.
		json.put("classIDs", ints(classIds));
		json.put("classGroupIDs", ints(classGroupIds));
	}
}
