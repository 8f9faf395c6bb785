/*
 * Builds the "SessionLearn" progress event for a learn session on a dialog, including whether
 * learning finished and which learn activity it was.
 */
package com.galteren.android.core.data.events;

import org.json.JSONException;

public class SessionLearnEvent extends AbstractProgressEvent {

	public SessionLearnEvent(String sessionTimeKey, int sessionTypeId, int accountId, int dialogId, boolean learningComplete,
			int learnActivityId, int[] classIds, int[] classGroupIds) throws JSONException {
		super("SessionLearn");
		json.put("sessionTimeKey", sessionTimeKey);
		json.put("sessionTypeID", sessionTypeId);
		json.put("accountID", accountId);
		json.put("dialogID", dialogId);
		json.put("learningComplete", learningComplete);
		json.put("learnActivityID", learnActivityId);
		// ints turns a null array into an empty JSON array, so both class lists are always
		// present.
		json.put("classIDs", ints(classIds));
		json.put("classGroupIDs", ints(classGroupIds));
	}
}
