package com.galteren.android.core.util.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galteren.android.core.data.db.ProgressDB;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.data.processor.ProgressMigrationV0ToV1;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the progress of the old stores (ReflectionDB content, ProgressDB progress) into the new
 * progress database with ProgressMigrationV0ToV1, on a background thread. Listeners hear
 * onStarted, then onProgress (0 to 1) per migrated activity, then onSuccess or onError. A
 * migration that succeeded is remembered and not run again; an old store without progress has
 * nothing to migrate and succeeds at once.
 */
public class MigrationV0ToV1 {

	/**
	 * PREFERENCES and DONE_KEY name the stored flag. Renaming either makes installed apps run the
	 * migration again.
	 */
	private static final String TAG = "MigrationV0ToV1";
	static final String PREFERENCES = "migration";
	static final String DONE_KEY = "progressV0ToV1Done";

	public interface MigrationStatusListener {
		void onStarted();

		void onProgress(double progress);

		void onSuccess();

		void onError();
	}

	private final Context context;
	private final List<MigrationStatusListener> listeners = new ArrayList<MigrationStatusListener>();
	// Held here because the processor keeps its listeners only weakly.
	private final ProgressMigrationV0ToV1.MigrationProgressListener progressListener = new ProgressMigrationV0ToV1.MigrationProgressListener() {
		@Override
		public void onProgress(double percent) {
			for (MigrationStatusListener l : listeners()) {
				l.onProgress(percent);
			}
		}
	};

	public MigrationV0ToV1(Context context) {
		// The application context is kept so the background thread does not hold on to an
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public MigrationV0ToV1 addMigrationStatusListener(MigrationStatusListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		return this;
	}

	/**
	 * Listeners are notified from a copy taken under the lock. Listeners can then be added while
	 * others are being called.
	 */
	private List<MigrationStatusListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<MigrationStatusListener>(listeners);
		}
	}

	/**
	 * Every call starts a new thread. All listener calls arrive on that thread, not on the UI
	 * thread.
	 */
	public void startMigration() {
		new Thread(TAG) {
			@Override
			public void run() {
				migrate();
			}
		}.start();
	}

	/**
	 * Runs synchronously on the caller's thread. An exception becomes onError, and the done flag
	 * stays unset, so the next run tries again.
	 */
	void migrate() {
		for (MigrationStatusListener l : listeners()) {
			l.onStarted();
		}
		boolean ok;
		try {
			ok = runMigration();
		} catch (Exception e) {
			Log.e(TAG, "migration failed", e);
			ok = false;
		}
		for (MigrationStatusListener l : listeners()) {
			if (ok) {
				l.onSuccess();
			} else {
				l.onError();
			}
		}
	}

	private boolean runMigration() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Once done, listeners hear onStarted and then onSuccess, with no onProgress and without
		// the databases being opened.
		if (prefs.getBoolean(DONE_KEY, false)) {
			return true;
		}
		ReflectionDB oldContent = ReflectionDB.getInstance(context);
		ReflectionDB oldProgress = ProgressDB.getInstance(context);
		SQLiteDatabase progressDb = oldProgress.openDB();
		SQLiteDatabase contentDb = oldContent.openDB();
		try {
			// Without the old "progressentrys" table there is nothing to migrate, and the
			// migration is still marked done.
			if (hasTable(progressDb, "progressentrys")) {
				// The processor reads these old tables directly; make sure the empty ones exist.
				for (Class<?> c : new Class<?>[] { Models.ECActivity.class, Models.Dialog.class, InternalModels.Line.class,
						InternalModels.LineWord.class, InternalModels.BaseWord.class, InternalModels.FeaturedWord.class }) {
					oldContent.retrieveAll(contentDb, c, "rowid", "1");
				}
				oldContent.getLinks(new Models.Dialog(), 0);
				ProgressMigrationV0ToV1 migration = new ProgressMigrationV0ToV1(context, progressDb, contentDb);
				migration.addOnProgressListener(progressListener);
				// Both databases are closed as soon as this returns, so the processor must finish
				// with them before then.
				migration.startMigration();
			}
		} finally {
			// Both databases are closed on failure too.
			progressDb.close();
			contentDb.close();
		}
		// The flag is written only after the work above succeeded. commit() writes it before
		// onSuccess is sent.
		prefs.edit().putBoolean(DONE_KEY, true).commit();
		return true;
	}

	private static boolean hasTable(SQLiteDatabase db, String table) {
		// The table name is bound as an argument. The check is true when any matching table row
		// exists.
		Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
