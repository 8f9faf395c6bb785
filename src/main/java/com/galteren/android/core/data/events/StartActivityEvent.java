/*
 * Builds the "StartActivity" event, whose JSON holds only the type and the four shared
 * activity-session fields.
 */
package com.galteren.android.core.data.events;

import org.json.JSONException;

public class StartActivityEvent extends AbstractEvent {

	public StartActivityEvent(String activitySessionId, int activityId, int activityTypeId, String eventTime) throws JSONException {
		super("StartActivity");
		activity(activitySessionId, activityId, activityTypeId, eventTime);
	}
}
