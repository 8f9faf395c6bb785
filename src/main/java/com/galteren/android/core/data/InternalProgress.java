package com.galteren.android.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.db.ProgressDB;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels.ProgressEntry;

import java.util.List;

/**
 * The learner's progress in the old progress store: one ProgressEntry per model and progress
 * name (e.g. "ActivityState" of an ECActivity, "LineWatchState" of a Line), keyed by the model's
 * id and class name, holding the value as text.
 */
public class InternalProgress {

	/**
	 * The raw update and insert below write straight to this table, so it must match the table
	 * ReflectionDB makes for ProgressEntry.
	 */
	static final String TABLE = "progressentrys";

	public static ProgressEntry getProgressEntry(Context context, AbstractModel model, String name) {
		ReflectionDB progressDB = ProgressDB.getInstance(context);
		SQLiteDatabase db = progressDB.openDB();
		try {
			return getProgressEntry(progressDB, db, context, model, name);
		} finally {
			// The database is closed after each call. Callers that hold their own database use the
			// overload below.
			db.close();
		}
	}

	/**
	 * @return the entry, or null when the model has no progress of that name
	 */
	public static ProgressEntry getProgressEntry(ReflectionDB reflectionDB, SQLiteDatabase db, Context context, AbstractModel model,
			String name) {
		List<ProgressEntry> entries = reflectionDB.retrieveAll(db, ProgressEntry.class, new String[] { "objectId", "objectType", "name" },
				new String[] { String.valueOf(model.getId()), model.getClass().getSimpleName(), name }, "id", false);
		// Only the first matching row is returned.
		return entries.isEmpty() ? null : entries.get(0);
	}

	/**
	 * Stores the value, replacing the one the model had under that name.
	 */
	public static void setProgress(Context context, AbstractModel model, String name, String value) {
		ReflectionDB progressDB = ProgressDB.getInstance(context);
		SQLiteDatabase db = progressDB.openDB();
		try {
			// creates the table on first use
			getProgressEntry(progressDB, db, context, model, name);
			ContentValues cv = new ContentValues();
			cv.put("progressDetail", value);
			// The key must match the lookup's: model id, simple class name and progress name.
			// Models are told apart by id and simple class name only.
			String[] key = { String.valueOf(model.getId()), model.getClass().getSimpleName(), name };
			// The update runs first and a row is inserted only when none matched, so one key keeps
			// a single row.
			int n = db.update(TABLE, cv, "objectId=? AND objectType=? AND name=?", key);
			if (n == 0) {
				// cv still holds progressDetail, so the inserted row gets the value too.
				cv.put("objectId", model.getId());
				cv.put("objectType", model.getClass().getSimpleName());
				cv.put("name", name);
				db.insert(TABLE, null, cv);
			}
		} finally {
			db.close();
		}
	}
}
