package com.galteren.android.core.data.events;

import com.galteren.android.core.data.models.InternalModels.BaseWord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity event for the report card's event API: a JSON object with its "type" and
 * fields, built when the event is made. refId names the word the event is about, so the queue can
 * tell which words still have events waiting (EventQueue.shouldForceLocalSleepOnWord).
 */
public abstract class AbstractEvent {

	/**
	 * toJson returns this object itself, so a put after ModelHelper.buildEvent is not in the
	 * queued text, which is taken at that call.
	 */
	protected final JSONObject json = new JSONObject();
	/**
	 * Null when the event is about no word; buildEvent then sets neither refId nor knownId on the
	 * entry.
	 */
	private Integer refId;
	private boolean knownOrUnknown;

	protected AbstractEvent(String eventType) throws JSONException {
		json.put("type", eventType);
	}

	public JSONObject toJson() {
		return json;
	}

	public Integer getRefId() {
		return refId;
	}

	public void setRefId(Integer refId) {
		this.refId = refId;
	}

	/**
	 * Whether the event marks its word known or unknown (then it is also queued under the
	 * word's known id).
	 */
	public boolean isKnownOrUnknown() {
		return knownOrUnknown;
	}

	public void setKnownOrUnknown(boolean knownOrUnknown) {
		this.knownOrUnknown = knownOrUnknown;
	}

	/**
	 * A null word gives an empty object, so "word" is never left out.
	 */
	static JSONObject word(BaseWord word) throws JSONException {
		JSONObject w = new JSONObject();
		if (word != null) {
			w.put("wordInstanceID", word.getWordInstanceId());
			w.put("wordRootID", word.getWordRootId());
			w.put("wordHeadID", word.getWordHeadId());
			w.put("wordRootDefinitionID", word.getWordDefinitionId());
			w.put("orthography", word.getName());
		}
		return w;
	}

	/**
	 * A null array gives an empty JSON array, never JSON null.
	 */
	static JSONArray ints(int[] values) {
		JSONArray a = new JSONArray();
		if (values != null) {
			for (int v : values) {
				a.put(v);
			}
		}
		return a;
	}

	/** The fields shared by the events of one activity session. */
	void activity(String activitySessionId, int activityId, int activityTypeId, String eventTime) throws JSONException {
		json.put("activitySessionID", activitySessionId);
		json.put("activityID", activityId);
		json.put("activityTypeID", activityTypeId);
		json.put("eventTime", eventTime);
	}
}
