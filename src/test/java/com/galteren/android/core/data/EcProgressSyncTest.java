package com.galteren.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galteren.android.core.access.EcProgressAccess;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.processor.EcContentDb;
import com.galteren.android.core.data.processor.EcProgressDb;
import com.galteren.android.core.data.processor.ProgressRulesTest;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * Progress events are queued and posted in batches of ten (the rest on a flush); the report card
 * server turns them into dialog and course progress, which the client loads into its progress DB.
 */
@RunWith(RobolectricTestRunner.class)
public class EcProgressSyncTest {

	private static final String EMAIL = "ben@example.com";

	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		context = RuntimeEnvironment.getApplication();
		setDisableLogin(Boolean.FALSE);
		EcAccountManager.getInstance().loginByEmail(context, EMAIL, StubServers.libraryPassword(EMAIL));
	}

	@After
	public void tearDown() throws Exception {
		EcAccountManager.getInstance().logout(context);
		// The next test's app start opens fresh databases, without this account's login
		ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
	}

	@Test
	public void queuedEventsArePostedInBatchesAndComeBackAsProgress() throws Exception {
		EcProgressManager manager = EcProgressManager.getInstance();
		long account = StubServers.libraryAccountId(EMAIL);
		int before = StubServers.eventCount(account);
		// Recent progress is read back from a time on, newest first
		Date now = new Date(System.currentTimeMillis() + 60000);
		long watchActivity = 11011;
		for (int i = 0; i < 11; i++) {
			manager.queueEvent(context, EcProgressManager.createDialogLineWatchEvent(context, 110101 + i % 4, 1.0,
					1, 4, watchActivity));
		}
		manager.queueEvent(context, EcProgressManager.createCompleteActivityWatchEvent(context, 24000, watchActivity));

		// Without a flush only a full batch of ten goes out
		assertTrue(manager.sendEvents(context));
		assertEquals(before + 10, StubServers.eventCount(account));
		assertTrue(manager.flushEvents(context));
		assertEquals(before + 12, StubServers.eventCount(account));

		EcDialog dialog = EcContentManager.getInstance().loadDialog(context, 1101, "en");
		EcDialogProgress macro = manager.loadDialogProgressMacro(context, Collections.singletonList(dialog)).get(dialog);
		assertTrue(macro.getProgress() > 0);
		// The row the macro inserts takes the server's session time key
		assertNotNull(macro.getSessionTimeKey());
		// Course 2001's own featured lines are not loaded, so the dialog's general ones stand in
		long line = dialog.getFeaturedLines().get(0).getLineId();
		List<EcWord> featured = dialog.getLineFeaturedWords(line, -1);
		assertFalse(featured.isEmpty());
		assertEquals(featured, dialog.getLineFeaturedWords(line, 2001));
		List<EcDialogProgress> recent = manager.loadDialogProgressMacroRecent(context, now, 0, 10);
		assertEquals(1101L, recent.get(0).getDialogId());
		EcDialogProgress cached = EcProgressAccess.loadDialogProgressFromCache(context, dialog);
		assertEquals(macro.getProgress(), cached.getProgress());
		// The dialog's own progress holds its activities: all lines watched and the watch completed
		manager.loadDialogProgress(context, dialog);
		assertEquals(EcConstants.ProgressStatus.COMPLETED.getValue(),
				EcProgressAccess.getDialogWatchActivityProgress(context, dialog).getProgressStatus().intValue());

		// Dialog 1101 is in course 2001, so the course has progress too, stored for offline use
		EcCourseProgress course = manager.loadCourseProgress(context, 2001);
		assertTrue(course.getProgress() > 0);
		assertEquals(course.getProgress(), manager.loadCourseProgressFromCache(context, 2001).getProgress(), 1e-9);
	}

	private static void setDisableLogin(Boolean value) throws Exception {
		Field disableLogin = Config.class.getDeclaredField("disableLogin");
		disableLogin.setAccessible(true);
		disableLogin.set(null, value);
	}
}
