package com.galteren.android.core.data.events;

import com.galteren.android.core.data.models.InternalModels.BaseWord;

import org.json.JSONException;

/**
 * The learner marked a word as known (markAs true) or not known.
 */
public class KnownWordEvent extends AbstractEvent {

	public KnownWordEvent(int activityId, int activityTypeId, String eventTime, BaseWord word, boolean markAs) throws JSONException {
		super("KnownWord");
		// This event has no activitySessionID, so activity() is not used and the three shared
		// fields are put by hand.
		json.put("activityID", activityId);
		json.put("activityTypeID", activityTypeId);
		json.put("eventTime", eventTime);
		json.put("word", word(word));
		json.put("known", markAs);
	}
}
