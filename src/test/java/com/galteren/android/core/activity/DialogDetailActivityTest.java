/*
 * Tests the dialog detail screen by letting a library action open it from a host activity, then
 * checking what the screen shows and which player intents its mode buttons start. setUp starts the
 * stub servers, clears the paywall hit timestamp and stores the fixture dialog, and tearDown
 * clears the timestamp again. open() is the shared path: it runs the action, takes the intent it
 * started for a result, and builds and sets up the screen from that intent. The first test writes
 * line watch progress before opening, and the second sets a paywall hit first.
 */
package com.galteren.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.InternalProgress;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.Actions;
import com.galteren.android.core.data.models.DialogFixture;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.video.VideoPlayerActivity;
import com.galteren.android.core.video.VideoPlayerActivity_;
import com.galteren.android.core.video.widget.PlayerModeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import stubserver.StubServers;

/**
 * The old dialog detail screen, opened the way the library opens it (OneTwoThreeFourAction): the
 * dialog's thumbnail, title and the progress of each mode, and the mode buttons that start the
 * player, with Learn and Speak behind the paywall.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogDetailActivityTest {

	private static final int DIALOG = DialogFixture.DIALOG;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		StubServers.start();
		// the account's settings outlive a test's application: no wall hit yet
		new Preferences(ctx).setPayWallHitTimeStamp(0);
		// Stores the fixture dialog, which the first test reads back with retrieveById before the
		// screen is opened.
		DialogFixture.store(ctx);
	}

	@After
	public void tearDown() {
		new Preferences(ctx).setPayWallHitTimeStamp(0);
	}

	private DialogDetailActivity_ open() {
		// A plain Activity serves only as the host that the action starts from; Robolectric
		// records what the host starts instead of launching it, so the intent can be taken back.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Actions.OneTwoThreeFourAction action = new Actions.OneTwoThreeFourAction(DIALOG);
		action.run(host);
		assertTrue(action.isActionSuccessful());
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		// Request code 1 is the one the tests later pass to onActivityResult by hand.
		assertEquals(1, started.requestCode);
		assertEquals(DialogDetailActivity_.class.getName(), started.intent.getComponent().getClassName());
		// Building from the captured intent gives the screen exactly the extras the action put in
		// it.
		ActivityController<DialogDetailActivity_> controller = Robolectric.buildActivity(DialogDetailActivity_.class,
				started.intent);
		DialogDetailActivity_ screen = controller.setup().get();
		// Runs the work the screen posted to the main looper during setup, so views are filled
		// before any assertion reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private PlayerModeLayout button(Activity a, int id) {
		return (PlayerModeLayout) a.findViewById(id);
	}

	@Test
	public void showsTheDialogAndItsModeProgressAndTheButtonsStartThePlayer() throws Exception {
		// half of the dialog watched before
		Models.Dialog dialog = (Models.Dialog) ReflectionDB.getInstance(ctx).retrieveById(Models.Dialog.class, DIALOG);
		List<AbstractModel> lines = dialog.getLines(ctx);
		// Marks the first two lines watched; the watch progress of 50 asserted below rests on
		// these two being half of the fixture's lines.
		for (int i = 0; i < 2; i++) {
			InternalProgress.setProgress(ctx, lines.get(i), InternalModels.Line.WATCH_STATE_PROGRESS_NAME, "COMPLETE");
		}

		DialogDetailActivity_ screen = open();
		assertEquals(DIALOG, screen.getDialogId());
		assertEquals("Ordering Coffee", ((TextView) screen.findViewById(R.id.video_title)).getText().toString());
		// the thumbnail comes from the media server
		ImageView thumbnail = (ImageView) screen.findViewById(R.id.video_thumbnail);
		// Polls for at most 100 rounds: the real sleep gives the stub server and any background
		// loading time to answer, and idleFor moves the virtual clock 50 ms so callbacks posted to
		// the main looper run, which allows about five seconds in all.
		for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertNotNull(thumbnail.getDrawable());
		assertEquals(50, button(screen, R.id.watch_only).getProgress());
		assertEquals(0, button(screen, R.id.learn_only).getProgress());
		// The speak button is checked by its points, not by a progress percentage.
		assertEquals(30, button(screen, R.id.speak_only).getPoints());
		// The static watchProgress on the activity class is expected to hold the same 50 as the
		// watch button.
		assertEquals(50, DialogDetailActivity.watchProgress);

		// Watch starts the player in watch mode for the dialog's watch activity
		button(screen, R.id.watch_only).performClick();
		// getNextStartedActivityForResult takes the intent off the recorded queue, so each later
		// call sees the next player start.
		ShadowActivity.IntentForResult player = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(VideoPlayerActivity_.class.getName(), player.intent.getComponent().getClassName());
		assertEquals("WATCH", player.intent.getStringExtra("playerMode"));
		assertEquals(DialogFixture.WATCH, player.intent.getIntExtra("activityId", 0));

		// the player's "done" for watch goes on to learn by itself
		screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("playerMode", "WATCH"));
		player = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("LEARN", player.intent.getStringExtra("playerMode"));

		// the player's "play again" replays the same mode, with its preroll
		screen.onActivityResult(1, VideoPlayerActivity.RESULT_PLAY_AGAIN, new Intent().putExtra("playerMode", "SPEAK"));
		player = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("SPEAK", player.intent.getStringExtra("playerMode"));
		assertTrue(VideoPlayerActivity.FORCE_NEXT_PREROLL);
	}

	@Test
	public void learnAndSpeakStayBehindThePaywall() {
		// A nonzero timestamp of now marks the wall as hit for this test.
		new Preferences(ctx).setPayWallHitTimeStamp(System.currentTimeMillis());
		DialogDetailActivity_ screen = open();

		button(screen, R.id.learn_only).performClick();
		// Learn starts no player; instead the screen finishes with result code 2.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());

		// watch stays free
		DialogDetailActivity_ again = open();
		button(again, R.id.watch_only).performClick();
		assertEquals("WATCH", shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("playerMode"));
		assertFalse(again.isFinishing());
	}
}
