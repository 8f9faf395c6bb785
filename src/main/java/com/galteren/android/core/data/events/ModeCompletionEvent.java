/*
 * Builds the "ModeCompletion" progress event, a flat JSON object telling whether a player mode was
 * completed, with its session key, arrival id, activity, points, action type, grade and account.
 */
package com.galteren.android.core.data.events;

import org.json.JSONException;

public class ModeCompletionEvent extends AbstractProgressEvent {

	public ModeCompletionEvent(boolean completed, String sessionTimeKey, String arrivalId, int activityId, int activityPoints,
			String actionType, String grade, int accountId) throws JSONException {
		super("ModeCompletion");
		json.put("completed", completed);
		json.put("sessionTimeKey", sessionTimeKey);
		json.put("arrivalID", arrivalId);
		json.put("activityID", activityId);
		json.put("activityPoints", activityPoints);
		json.put("actionType", actionType);
		json.put("grade", grade);
		json.put("accountID", accountId);
	}
}
