/*
 * Builds the "CompleteWord" event JSON: the activity-session fields plus the word's ids and
 * orthography, built by AbstractEvent.word.
 */
package com.galteren.android.core.data.events;

import com.galteren.android.core.data.models.InternalModels.BaseWord;

import org.json.JSONException;

public class CompleteWordEvent extends AbstractEvent {

	public CompleteWordEvent(String activitySessionId, int activityId, int activityTypeId, String eventTime, BaseWord word) throws JSONException {
		super("CompleteWord");
		activity(activitySessionId, activityId, activityTypeId, eventTime);
		// A null word still yields an empty object under "word".
		json.put("word", word(word));
	}
}
