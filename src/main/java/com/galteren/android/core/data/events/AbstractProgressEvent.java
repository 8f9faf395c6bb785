package com.galteren.android.core.data.events;

import org.json.JSONException;

/**
 * A progress event (watch, learn, speak, mode completion, word and session events), queued as a
 * ProgressEventLogEntry for the progress queue.
 */
public abstract class AbstractProgressEvent extends AbstractEvent {

	/**
	 * Progress events carry no activity session fields; each subclass puts its own.
	 */
	protected AbstractProgressEvent(String eventType) throws JSONException {
		super(eventType);
	}
}
