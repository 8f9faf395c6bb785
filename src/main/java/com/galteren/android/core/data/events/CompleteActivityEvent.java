/*
 * Builds the "CompleteActivity" event JSON: the shared activity-session fields, then the correct
 * and total counts, the grade and the time on task.
 */
package com.galteren.android.core.data.events;

import org.json.JSONException;

public class CompleteActivityEvent extends AbstractEvent {

	public CompleteActivityEvent(String activitySessionId, int activityId, int activityTypeId, String eventTime, int correct, int total,
			String grade, long timeOnTask) throws JSONException {
		super("CompleteActivity");
		// Runs after super, which has already put "type" into the same JSON object.
		activity(activitySessionId, activityId, activityTypeId, eventTime);
		json.put("correct", correct);
		json.put("total", total);
		json.put("grade", grade);
		json.put("timeOnTask", timeOnTask);
	}
}
