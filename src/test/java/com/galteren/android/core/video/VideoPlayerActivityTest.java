/*
 * Drives the player activity under Robolectric. Each test stores the dialog fixture, runs a dialog
 * action from a bare host activity, starts the player from the intent that action launched, then
 * seeks the video to each line's end and checks the transcript views, stored activity progress,
 * post-roll text and the result it finishes with. waitUntil mixes real sleeps with main-looper
 * idling because the player works on background threads as well as posted timers. The speak test
 * feeds the recorder a generated signal and checks what the stub server received and what progress
 * was stored.
 */
package com.galteren.android.core.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.Actions;
import com.galteren.android.core.data.models.DialogFixture;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.util.ProgressUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;

import stubserver.StubServers;

/**
 * The old player, started by the dialog's watch, learn and speak actions: it plays the dialog
 * line by line and stores what each mode did.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	/**
	 * Application context used for the fixture, string lookups and progress reads.
	 */
	private Context ctx;
	/**
	 * Set by startIntent; every view helper reads from it, so a test must start the player before
	 * using them.
	 */
	private VideoPlayerActivity_ player;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		ctx = RuntimeEnvironment.getApplication();
		// Stores the dialog the actions play; activity() later reads those activity rows back by
		// the same ids.
		DialogFixture.store(ctx);
	}

	@After
	public void tearDown() {
		// Removes the recorder source the speak test installs, so it cannot feed later tests.
		ShadowAudioRecord.clearSource();
	}

	private void start(com.galteren.android.core.data.models.AbstractDialogAction action) {
		startIntent(action);
	}

	private void startIntent(com.galteren.android.core.data.models.AbstractDialogAction action) {
		// The action starts the player for a result from this plain host; the shadow records that
		// intent so it can be replayed into a real player.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		action.run(host);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		// setup() runs create, start and resume; a non-empty transcript line shows the first line
		// has loaded.
		player = Robolectric.buildActivity(VideoPlayerActivity_.class, intent).setup().get();
		waitUntil(() -> line().length() > 0);
	}

	private interface Condition {
		boolean met();
	}

	/** Lets the player's threads and timers run until the condition holds (at most 10 s). */
	private void waitUntil(Condition condition) {
		// 200 passes of 50 ms cap real waiting at about 10 s, while each pass also moves the main
		// looper's clock 100 ms, about 20 s of player time in all.
		for (int i = 0; i < 200 && !condition.met(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of cutting the wait short.
				throw new AssertionError(e);
			}
			// Runs the main-thread tasks that fall due within the next 100 ms, such as the
			// player's timers and results posted from background threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// A condition still unmet after the last pass fails here rather than letting the test go
		// on.
		assertTrue(condition.met());
	}

	private String line() {
		return ((TextView) player.findViewById(R.id.transcript_line)).getText().toString();
	}

	private String counter() {
		return ((TextView) player.findViewById(R.id.transcript_counter)).getText().toString();
	}

	/** The video reaches the end of the line being played. */
	private void playToLineEnd() {
		// Seeking to the current line's end and idling 300 ms lets the player's timer see the
		// position past the line and move on, or open the learn or speak step.
		InternalModels.Line line = player.getPlayerPM().getCurrentLine();
		((VideoView) player.findViewById(R.id.videoView)).seekTo(line.getEndTime());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private Models.ECActivity activity(int id) {
		// The stored activity row, which ProgressUtils reads the percentage from.
		return (Models.ECActivity) ReflectionDB.getInstance(ctx).retrieveById(Models.ECActivity.class, id);
	}

	private String postRollText() {
		return ((TextView) player.findViewById(R.id.bigText)).getText().toString();
	}

	@Test
	public void watchPlaysEveryLineAndEndsWithThePostRoll() {
		start(new Actions.WatchAction(DialogFixture.WATCH));
		assertEquals("Good morning, what can I get for you?", line());
		// The counter reads "i/4" before each seek, so four seeks play the whole four-line dialog.
		for (int i = 1; i <= 4; i++) {
			assertEquals(i + "/4", counter());
			playToLineEnd();
		}
		waitUntil(() -> player.findViewById(R.id.playAgain).getVisibility() == View.VISIBLE);
		// Watching every line leaves the watch activity at 100.
		assertEquals(100, ProgressUtils.getProgress(ctx, activity(DialogFixture.WATCH)));
		assertEquals(ctx.getString(R.string.ec_old_postroll_complete, "watch"), postRollText());

		// Done finishes the player with RESULT_OK and a playerMode extra naming the mode that was
		// played.
		player.findViewById(R.id.doneButton).performClick();
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals("WATCH", shadowOf(player).getResultIntent().getStringExtra("playerMode"));
	}

	@Test
	public void learnAsksTheFeaturedWordsAndStoresTheAnswers() {
		startIntent(new Actions.LearnAction(DialogFixture.LEARN));
		playToLineEnd(); // line 1 has no featured word
		assertEquals("2/4", counter());
		playToLineEnd();
		waitUntil(() -> line().contains("_____"));
		assertEquals("I would like a large _____, please.", line());
		((EditText) player.findViewById(R.id.learn_entry)).setText("Coffee");
		player.findViewById(R.id.learn_submit).performClick();
		waitUntil(() -> counter().equals("3/4"));
		playToLineEnd();
		waitUntil(() -> line().contains("_____"));
		((EditText) player.findViewById(R.id.learn_entry)).setText("tea");
		player.findViewById(R.id.learn_submit).performClick();
		waitUntil(() -> counter().equals("4/4"));
		// Two blanks give two stored answers, one judged right and one wrong.
		assertEquals(2, player.getLearnAnswers().size());
		assertTrue(player.getLearnAnswers().containsValue(true));
		assertTrue(player.getLearnAnswers().containsValue(false));
		playToLineEnd();
		waitUntil(() -> player.findViewById(R.id.playAgain).getVisibility() == View.VISIBLE);
		assertEquals(100, ProgressUtils.getProgress(ctx, activity(DialogFixture.LEARN)));
		assertEquals(ctx.getString(R.string.ec_old_postroll_complete, "learn"), postRollText());

		// Play again finishes with its own result code instead of RESULT_OK.
		player.findViewById(R.id.playAgainButton).performClick();
		assertEquals(VideoPlayerActivity.RESULT_PLAY_AGAIN, shadowOf(player).getResultCode());
	}

	@Test
	public void speakRecordsALineAndTheRecognizerScoresIt() {
		// the microphone hears a voice after a short pause, in real time, until the recording is stopped
		final long[] heard = { 0 };
		// Returns no data unless the recorder is recording, so nothing is heard before the record
		// button is pressed.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					return 0;
				}
				// Fills 16-bit samples low byte first; i + 1 < size skips a trailing odd byte. t
				// counts samples at 16000 per second, so the first 6400 samples are 0.4 s of
				// silence, then a 180 Hz tone of amplitude 9000.
				for (int i = 0; i + 1 < size; i += 2) {
					long t = heard[0]++;
					// a short pause, then the voice
					short s = t < 6400 ? 0 : (short) (9000 * Math.sin(2 * Math.PI * 180 * t / 16000.0));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				try {
					// size bytes hold size / 2 samples, and at 16 samples per millisecond that
					// takes size / 32 ms; a 3200-byte read sleeps 100 ms, pacing reads like a live
					// microphone.
					Thread.sleep(size / 32);
				} catch (InterruptedException ignored) {
				}
				return size;
			}
		});
		startIntent(new Actions.SpeakAction(DialogFixture.SPEAK));
		playToLineEnd();
		assertEquals(View.VISIBLE, player.findViewById(R.id.recordButton).getVisibility());
		int before = StubServers.speakResults().size();

		player.findViewById(R.id.recordButton).performClick();
		// The record button hides once recording has started.
		waitUntil(() -> player.findViewById(R.id.recordButton).getVisibility() != View.VISIBLE);
		try {
			// About 2.5 s of real recording, well past the 0.4 s pause, so the tone is captured.
			Thread.sleep(2500);
		} catch (InterruptedException ignored) {
		}
		player.findViewById(R.id.stopRecordButton).performClick();
		// The grade view appears only after the recognizer's score has come back.
		waitUntil(() -> player.findViewById(R.id.speak_grade).getVisibility() == View.VISIBLE);

		// Exactly one result was posted for this recording.
		assertEquals(before + 1, StubServers.speakResults().size());
		// the recording is named after the dialog, then the line
		assertTrue(StubServers.speakResults().get(before).contains("_1101_110101</streamName>"));
		// the session is keyed in the 17-digit form the progress events use
		assertTrue(StubServers.speakResults().get(before).matches("(?s).*<sessionTimeKey>\\d{17}</sessionTimeKey>.*"));
		InternalModels.Line line = player.getPlayerPM().getCurrentLine();
		// The speak status stored for the line is also the text shown in the grade view.
		String status = Progress.getProgress(ctx, line, InternalModels.Line.SPEAK_STATUS_PROGRESS_NAME);
		assertNotNull(status);
		assertNotNull(Progress.getProgress(ctx, line, InternalModels.Line.SPEAK_LINE_SCORE_PROGRESS_NAME));
		assertTrue(((TextView) player.findViewById(R.id.speak_grade_text)).getText().toString().contains(status));
		// Only this one line was scored, and the speak activity reads 25.
		assertEquals(25, ProgressUtils.getProgress(ctx, activity(DialogFixture.SPEAK)));
	}
}
