package com.galteren.android.core.data.db;

import android.content.Context;

/**
 * The old progress store: a ReflectionDB of its own that keeps the learner's progress entries
 * (InternalModels.ProgressEntry, table progressentrys) and the course units whose activity events
 * were sent.
 */
public class ProgressDB extends ReflectionDB {

	/**
	 * A separate file from the event queue, so reset here leaves queued events alone.
	 */
	private static final String DB_NAME = "galteren-progress.db";

	private static ProgressDB instance;

	private ProgressDB(Context context) {
		super(context, DB_NAME);
	}

	/**
	 * Synchronized so concurrent callers get one instance. It is replaced when isFor rejects the
	 * context.
	 */
	public static synchronized ReflectionDB getInstance(Context context) {
		if (instance == null || !instance.isFor(context)) {
			instance = new ProgressDB(context);
		}
		return instance;
	}

	/**
	 * Empties the progress store.
	 */
	public static void reset(Context context) {
		((ProgressDB) getInstance(context)).dropAll();
	}
}
