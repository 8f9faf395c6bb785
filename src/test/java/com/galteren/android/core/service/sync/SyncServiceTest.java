/*
 * Drives SyncService through its Messenger interface the way a bound screen would, then waits for
 * both finished-sync replies. The client's handler runs on the main looper, which Robolectric only
 * runs when the test idles it. The wait loop therefore idles and sleeps in turn while the
 * service's workers talk to the stub server.
 */
package com.galteren.android.core.service.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.galteren.android.core.access.EcAccountAccess;
import com.galteren.android.core.util.EcConstants.ServiceMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServers;

/**
 * The sync service as a screen uses it: bound, a client registered, the sync started; its workers
 * pull the account's recent dialog and course progress from the report card server and tell the
 * client when each pass has finished.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		EcAccountAccess.loginAnonymous(RuntimeEnvironment.getApplication());
	}

	/** The next test opens its own databases (the managers keep them in static fields). */
	@After
	public void tearDown() throws Exception {
		com.galteren.android.core.data.processor.ProgressRulesTest.openDatabases(
			com.galteren.android.core.data.processor.EcContentDb.class,
			com.galteren.android.core.data.processor.EcProgressDb.class);
	}

	@Test
	public void aBoundServiceSyncsProgressAndTellsItsClient() throws Exception {
		// create() runs onCreate only, and the binder is taken straight from onBind, so no bind
		// through a context is needed.
		ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
		Messenger service = new Messenger(controller.get().onBind(new Intent()));
		// Holds the what code of each reply in arrival order, and the failure messages print it to
		// show which replies did come.
		final List<Integer> received = new CopyOnWriteArrayList<Integer>();
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(msg.what);
			}
		});

		// Registration is sent first and carries the client in replyTo, so the service has a
		// Messenger to answer before the sync starts.
		Message register = Message.obtain(null, ServiceMessage.REGISTER_CLIENT.getValue());
		register.replyTo = client;
		service.send(register);
		service.send(Message.obtain(null, ServiceMessage.START_SYNC_COURSE_PROGRESS.getValue()));

		// The loop allows up to 30 s for both passes, and either finished message on its own keeps
		// it going.
		long end = System.currentTimeMillis() + 30000;
		while (!(received.contains(ServiceMessage.FINISHED_SYNCING_DIALOG_MACRO_PROGRESS.getValue())
				&& received.contains(ServiceMessage.FINISHED_SYNCING_COURSE_MACRO_PROGRESS.getValue()))
				&& System.currentTimeMillis() < end) {
			// Delivers any replies posted to the client's handler since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("dialog progress pass: " + received,
				received.contains(ServiceMessage.FINISHED_SYNCING_DIALOG_MACRO_PROGRESS.getValue()));
		assertTrue("course progress pass: " + received,
				received.contains(ServiceMessage.FINISHED_SYNCING_COURSE_MACRO_PROGRESS.getValue()));
		// Destroying the service ends its lifecycle before the next test runs.
		controller.destroy();
	}
}
