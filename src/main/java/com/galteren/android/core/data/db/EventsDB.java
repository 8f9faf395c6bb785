package com.galteren.android.core.data.db;

import android.content.Context;

/**
 * The old event queue store: a ReflectionDB of its own holding the events waiting to be sent
 * (InternalModels.EventLogEntry and ProgressEventLogEntry), each with its json and status.
 */
public class EventsDB extends ReflectionDB {

	/**
	 * A separate file from the progress store, so emptying progress leaves queued events alone.
	 */
	private static final String DB_NAME = "galteren-events.db";

	private static EventsDB instance;

	private EventsDB(Context context) {
		super(context, DB_NAME);
	}

	public static synchronized ReflectionDB getInstance(Context context) {
		// The cached instance is replaced when isFor rejects the given context.
		if (instance == null || !instance.isFor(context)) {
			instance = new EventsDB(context);
		}
		return instance;
	}
}
