/*
 * Builds the "StartWord" event: the activity-session fields plus the word object, the same fields
 * CompleteWordEvent sends under "CompleteWord".
 */
package com.galteren.android.core.data.events;

import com.galteren.android.core.data.models.InternalModels.BaseWord;

import org.json.JSONException;

public class StartWordEvent extends AbstractEvent {

	public StartWordEvent(String activitySessionId, int activityId, int activityTypeId, String eventTime, BaseWord word) throws JSONException {
		super("StartWord");
		activity(activitySessionId, activityId, activityTypeId, eventTime);
		json.put("word", word(word));
	}
}
