/*
 * Seeds the old stores, meaning ReflectionDB rows built from JSON through ModelHelper plus
 * InternalProgress entries. It then runs MigrationV0ToV1 and reads the outcome from the progress
 * database that EcProgressManager exposes. migrate() registers a listener that logs each callback
 * as a string in calls and releases the done latch on success or error. Tests can therefore assert
 * the exact callback sequence once the wait ends. The latch lets the test wait whether the
 * listener is called on another thread or before startMigration returns.
 */
package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.InternalProgress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.models.InternalModels.Line;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.data.models.Models.ECActivity;
import com.galteren.android.core.util.migration.MigrationV0ToV1;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Progress kept by the old version (ReflectionDB content, ProgressDB progress entries) moves to
 * the new progress database, and the listener hears how it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationV0ToV1Test {

	private Context ctx;
	/**
	 * Callback log in arrival order; progress values are appended in their double text form, so a
	 * single full step reads "progress 1.0".
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * A count of one means the first of onSuccess or onError releases migrate(); a later terminal
	 * callback would still be logged but not waited for.
	 */
	private final CountDownLatch done = new CountDownLatch(1);

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	private void migrate() throws InterruptedException {
		MigrationV0ToV1 migration = new MigrationV0ToV1(ctx);
		migration.addMigrationStatusListener(new MigrationV0ToV1.MigrationStatusListener() {
			public void onStarted() {
				calls.add("started");
			}

			public void onProgress(double progress) {
				calls.add("progress " + progress);
			}

			public void onSuccess() {
				calls.add("success");
				done.countDown();
			}

			public void onError() {
				calls.add("error");
				done.countDown();
			}
		});
		migration.startMigration();
		// Thirty seconds bounds the wait, and the assertion fails the test instead of hanging if
		// neither terminal callback arrives in time.
		assertTrue("migration finished", done.await(30, TimeUnit.SECONDS));
	}

	@Test
	public void oldWatchProgressMovesToTheNewStore() throws Exception {
		ReflectionDB content = ReflectionDB.getInstance(ctx);
		// The new store is later queried by this activity's ids, 501 and type 9, and its dialog 77
		// is built next.
		ECActivity watch = ModelHelper.buildActivity(new JSONObject("{\"activityID\":501,\"activityTypeID\":9,\"dialogID\":77}"));
		content.insert(watch);
		Dialog dialog = ModelHelper.buildDialog(new JSONObject("{\"dialogID\":77,\"title\":\"At the station\"}"));
		content.insert(dialog);
		Line[] lines = new Line[2];
		for (int i = 0; i < 2; i++) {
			lines[i] = ModelHelper.buildLine(new JSONObject().put("dialogLineID", 1001 + i).put("cueStart", 1000 * i));
			content.insert(lines[i]);
			content.addLink(dialog, 77, 1001 + i);
		}
		InternalProgress.setProgress(ctx, watch, "ActivityState", "COMPLETE");
		InternalProgress.setProgress(ctx, lines[0], Line.WATCH_STATE_PROGRESS_NAME, "COMPLETE");

		migrate();

		// Exactly one progress callback, at 1.0, comes between start and success.
		assertEquals(Arrays.asList("started", "progress 1.0", "success"), calls);
		EcProgressDb progressDb = EcProgressManager.getInstance().getProgressDb();
		// The same trailing 0L is used for the dialog progress lookup below, and the watched lines
		// are then found through this activity progress's id.
		EcActivityProgress activityProgress = progressDb.loadActivityProgress(501L, 9, 0L);
		assertNotNull(activityProgress);
		assertNotNull(progressDb.loadWatchedLine(1001L, activityProgress.getActivityProgressId()));
		assertNull("an unwatched line is not watched", progressDb.loadWatchedLine(1002L, activityProgress.getActivityProgressId()));
		assertNotNull(progressDb.loadDialogProgress(77L, 0L));
	}

	@Test
	public void progressOfAnActivityTheOldStoreLacksIsAnError() throws Exception {
		ECActivity orphan = ModelHelper.buildActivity(new JSONObject("{\"activityID\":999,\"activityTypeID\":9,\"dialogID\":5}"));
		// Progress is recorded for activity 999, but no content row is inserted for it or for
		// dialog 5.
		InternalProgress.setProgress(ctx, orphan, "ActivityState", "COMPLETE");

		migrate();

		// No progress callback comes before the error.
		assertEquals(Arrays.asList("started", "error"), calls);
	}
}
