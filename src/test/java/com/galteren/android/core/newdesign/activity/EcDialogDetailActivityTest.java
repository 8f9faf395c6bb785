/*
 * Starts the lesson screen through a Robolectric ActivityController with the extras from open().
 * It waits out the background load by sleeping and idling the main looper, then drives the screen
 * by clicks, Back presses and EventBus events. The checks read views, progress loaded through
 * ProgressUtil, fragment arguments, toasts, started service intents and what StubServers recorded.
 * Every controller is kept in OPENED so closeAll can destroy it after each test and reset the
 * databases. Speak tests feed ShadowAudioRecord from a generated Tone.
 */
package com.galteren.android.core.newdesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.EcAudioRecorder;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcPurchaseManager;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.data.processor.EcContentDb;
import com.galteren.android.core.data.processor.EcProgressDb;
import com.galteren.android.core.data.processor.ProgressRulesTest;
import com.galteren.android.core.newdesign.events.EcKeyboardEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcVideoPostRollTriggerEvent;
import com.galteren.android.core.newdesign.server.PostSpeakResultServer;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.payment.PaymentMethod;
import com.galteren.android.core.payment.PaymentReceipt;
import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.StubServers;

/**
 * Opening a lesson as the app does (Play_SDK's extras) against the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class EcDialogDetailActivityTest {

    @Before
    public void setUp() {
        // Started before each test because the screen loads its lessons from these servers.
        StubServers.start();
    }

    /**
     * -1 is passed for course, task and status, so only the dialog id varies between tests.
     */
    static EcDialogDetailActivity_ open(long dialogId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcDialogDetailActivity_.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("courseId", -1L);
        intent.putExtra("taskId", -1);
        intent.putExtra("status", -1);
        intent.putExtra("playerOrigin", EcConstants.START_PLAYER_FROM_SELECTION);
        // setup() takes the screen through create, start and resume and makes it visible, so it is
        // showing while the load is still running.
        ActivityController<EcDialogDetailActivity_> controller =
                Robolectric.buildActivity(EcDialogDetailActivity_.class, intent).setup();
        // Recorded here so closeAll destroys the screen even if the test fails before closing it.
        OPENED.add(controller);
        return controller.get();
    }

    /** Screens still open stay subscribed to EventBus (a static) and would answer the next test's events. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() throws Exception {
        closeAll();
    }

    /** Closes the screens, and leaves fresh databases (no progress, no lessons recorded against the paywall). */
    static void closeAll() throws Exception {
        for (ActivityController<?> controller : OPENED) {
            try {
                // Pause, stop and destroy run in lifecycle order; a screen the test already
                // finished may throw, and that is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the test itself
            }
        }
        // Clearing the list keeps the next test from closing these controllers again.
        OPENED.clear();
        ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
    }

    /** Runs the main looper until the view is visible (the load runs on a worker thread). */
    static void waitVisible(View view) throws InterruptedException {
        // At most 1200 rounds of 25 ms, about 30 seconds; each round sleeps so the worker thread
        // can move on, then idles the main looper so posted UI work runs.
        for (int i = 0; i < 1200 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reports the actual visibility if time ran out.
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Waits for the lesson to be loaded and shown (the buttons also show while loading). */
    static void waitLoaded(final EcDialogDetailActivity activity) throws Exception {
        // The dialog is checked first because the mode buttons container alone can become visible
        // while loading.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return activity.getEcDialog() != null;
            }
        });
        waitVisible(activity.findViewById(R.id.ecVideoModeButtonsContainer));
    }

    private static String text(EcDialogDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openingALessonShowsItsHeaderAndTheThreeModes() throws Exception {
        // The expected title, the 00:24 duration and the beginner difficulty all come from lesson
        // 1101's data on StubServers.
        EcDialogDetailActivity_ activity = open(1101);
        waitLoaded(activity);

        assertEquals("Ordering Coffee", text(activity, R.id.ecVideoDetailTitle));
        assertEquals("00:24", text(activity, R.id.ecVideoDetailDuration));
        assertEquals(activity.getString(R.string.browse_beginner_tab), text(activity, R.id.ecVideoDetailDifficultyText));
        int[] buttons = {R.id.ecVideoModeButtonWatch, R.id.ecVideoModeButtonLearn, R.id.ecVideoModeButtonSpeak};
        String[] labels = {activity.getString(R.string.watch_video), activity.getString(R.string.learn_video),
                activity.getString(R.string.speak_video)};
        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(labels[i], ((TextView) button.findViewById(R.id.ecVideoModeButtonLabel)).getText().toString());
        }
        // The mode buttons only offer the choices; no player opens until one is clicked.
        assertFalse(activity.isPlayerShowing());
    }

    @Test
    public void aLoadErrorShowsRetryAndRetryLoads() throws Exception {
        // A lesson the library does not have: every load fails.
        EcDialogDetailActivity_ activity = open(424242);
        // The retry container appears once the load fails, and until then waitVisible keeps
        // idling.
        View retry = activity.findViewById(R.id.ecVideoModeButtonsRetryContainer);
        waitVisible(retry);
        assertTrue(activity.findViewById(R.id.ecVideoModeButtonsContainer).getVisibility() != View.VISIBLE);

        activity.findViewById(R.id.ecVideoModeButtonsRetryButton).performClick();
        // Loading again: the spinner instead of the retry button, until this load fails too.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ecVideoModeButtonsProgress).getVisibility());
        // Checked right after the click, before the looper runs, so the swap to the spinner
        // happens inside the click itself.
        assertTrue(retry.getVisibility() != View.VISIBLE);
        waitVisible(retry);
        // After the second failure no dialog has been set.
        assertEquals(null, activity.getEcDialog());
    }

    @Test
    public void choosingAModeShowsThePlayerAndBackReturnsToTheLesson() throws Exception {
        EcDialogDetailActivity_ activity = open(1101);
        waitLoaded(activity);

        activity.findViewById(R.id.ecVideoModeButtonLearn).performClick();
        // Idled so that work the click posts runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isPlayerShowing());
        assertEquals(EcConstants.ActivityType.DIALOG_LEARN, activity.getActivityType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ecDialogPlayerContainer).getVisibility());

        // The first Back closes the player and stays on the lesson; only the second finishes the
        // screen.
        activity.onBackPressed();
        assertFalse(activity.isPlayerShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Runs the main looper until the condition holds. */
    static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Same 1200 × 25 ms budget as waitVisible, and the condition is checked once more at the
        // end so a timeout fails the test.
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Opens the lesson, waits for it to load, clicks the given mode button and idles once so the
     * mode is in effect when the screen is returned.
     */
    private static EcDialogDetailActivity_ openMode(long dialogId, int button) throws Exception {
        EcDialogDetailActivity_ activity = open(dialogId);
        waitLoaded(activity);
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EcLine line(EcDialogDetailActivity activity, int index) {
        return activity.getEcDialog().getLines().get(index);
    }

    @Test
    public void watchingALineSavesItAsWatched() throws Exception {
        final EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonWatch);
        assertEquals(EcConstants.ActivityType.DIALOG_WATCH, activity.getActivityType());
        final EcLine first = line(activity, 0);

        // Idling runs any main-thread work the event causes before progress is read.
        EventBus.getDefault().post(new EcVideoLineEndEvent(first, 0));
        shadowOf(Looper.getMainLooper()).idle();

        EcActivityProgress watch = ProgressUtil.getActivityProgress(activity, activity.getEcDialog(),
                EcConstants.ActivityType.DIALOG_WATCH);
        boolean saved = false;
        for (EcWatchedLine watched : watch.getWatchedLines()) {
            // |= keeps the flag true once any entry has the first line's id and is completed.
            saved |= watched.getLineId() == first.getLineId() && watched.isCompleted();
        }
        assertTrue(saved);
    }

    @Test
    public void typingTheFeaturedWordAtALinesEndSavesTheAnswer() throws Exception {
        final EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonLearn);
        final EcLine first = line(activity, 0);
        // Waits for the transcript view, so the learn player is laid out before the line-end event
        // arrives.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.ecLineTranscriptText) != null;
            }
        });
        // The line ends: the keyboard opens for its featured word ("morning").
        EventBus.getDefault().post(new EcVideoLineEndEvent(first, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ecKeyboardContainer).getVisibility());

        // The word is typed in capitals one key at a time and is still graded CORRECT against
        // "morning".
        for (char c : "MORNING".toCharArray()) {
            EventBus.getDefault().post(new EcKeyboardEvent(c));
        }
        // Code 10, the line-feed character, comes after the letters and ends the answer.
        EventBus.getDefault().post(new EcKeyboardEvent(10));
        shadowOf(Looper.getMainLooper()).idle();

        EcActivityProgress learn = ProgressUtil.getActivityProgress(activity, activity.getEcDialog(),
                EcConstants.ActivityType.DIALOG_LEARN);
        EcLearnedWord answer = null;
        for (EcLearnedLine learned : learn.getLearnedLines()) {
            if (learned.getLineId() == first.getLineId()) {
                // The matching line's first learned word is taken as the typed answer.
                answer = learned.getLearnedWords().get(0);
            }
        }
        assertEquals(Integer.valueOf(EcConstants.LearnedWordState.CORRECT.getValue()), answer.getState());

        // The keyboard is up again for the next line; Back to the header closes it, and Speak opens without it.
        EventBus.getDefault().post(new EcVideoLineEndEvent(line(activity, 1), 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ecKeyboardContainer).getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.ecKeyboardContainer).isShown());
        // The header's mode buttons must be visible again before Speak is clicked.
        waitLoaded(activity);
        activity.findViewById(R.id.ecVideoModeButtonSpeak).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.ecKeyboardContainer).isShown());
    }

    @Test
    public void watchingEveryLineEndsOnTheCompletedPostRoll() throws Exception {
        EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonWatch);
        // Every line gets its end event, so the watched and total counts should match.
        int lines = activity.getEcDialog().getLines().size();
        for (int i = 0; i < lines; i++) {
            EventBus.getDefault().post(new EcVideoLineEndEvent(line(activity, i), i));
        }
        EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
        // Run the queued work one step at a time and look at the post-roll as soon as it is added
        // (a completed post-roll closes itself again).
        Fragment postRoll = null;
        for (int i = 0; i < 200 && postRoll == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // executePendingTransactions makes an added fragment findable at once, instead of
            // after a later looper pass.
            activity.getSupportFragmentManager().executePendingTransactions();
            postRoll = activity.getSupportFragmentManager().findFragmentByTag("post_roll");
        }
        // The arguments hold the watch mode, all lines watched out of all lines, and a completed
        // activity.
        Bundle bundle = postRoll.getArguments();
        assertEquals(EcConstants.ActivityType.DIALOG_WATCH, bundle.getSerializable("activityType"));
        assertEquals(lines, bundle.getInt("numberOfLinesWatched"));
        assertEquals(lines, bundle.getInt("totalNumberOfLines"));
        assertTrue(bundle.getBoolean("activityCompleted"));
    }

    /**
     * The paywall in front of Learn and Speak, for a learner signed in to the library (purchases
     * belong to an account): past the free lessons Learn closes the screen with result code 2, Watch
     * still plays, a lesson already started still plays Learn, and a validated purchase lifts it.
     */
    @Test
    public void learnPastTheFreeLessonsClosesTheScreenUntilAPurchase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turns login on for this test by setting Config's disableLogin to false through
        // reflection before signing in.
        Field disableLogin = Config.class.getDeclaredField("disableLogin");
        disableLogin.setAccessible(true);
        disableLogin.set(null, Boolean.FALSE);
        try {
            // The password for the address is taken from StubServers.
            EcAccountManager.getInstance().loginByEmail(app, "anna@example.com", StubServers.libraryPassword("anna@example.com"));
            // Signed in, the lesson screen binds the sync service.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                    Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
            // Each free lesson, 1101 up to 1101 + free − 1, plays Learn and counts against the
            // allowance.
            int free = app.getResources().getInteger(R.integer.paywall_free_dialog_count);
            for (int i = 0; i < free; i++) {
                assertTrue(openMode(1101 + i, R.id.ecVideoModeButtonLearn).isPlayerShowing());
            }
            // The first lesson past the allowance; with free = 3 it would be 1104.
            long beyond = 1101 + free;
            EcDialogDetailActivity_ closed = openMode(beyond, R.id.ecVideoModeButtonLearn);
            assertTrue(closed.isFinishing());
            assertEquals(2, shadowOf(closed).getResultCode());
            assertFalse(closed.isPlayerShowing());
            assertTrue(openMode(beyond, R.id.ecVideoModeButtonWatch).isPlayerShowing());
            assertTrue(openMode(1101, R.id.ecVideoModeButtonLearn).isPlayerShowing());

            // The store has the subscription; the library validates its receipt with the server.
            String sku = "com.galteren.mobile.80003";
            // StubServers is told which product token tok-1 belongs to before the receipt is
            // validated.
            StubServers.setPurchase("tok-1", sku);
            // The receipt carries the same token and product id, with the current time as the
            // purchase time.
            String receipt = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.tortator.ngl\",\"productId\":\"" + sku
                    + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"tok-1\"}";
            // Validated as a subscription, after which the same lesson past the allowance plays
            // Learn.
            EcPurchaseManager.getInstance().validateInAppPurchase(app,
                    new PaymentReceipt("1.0", "GPA.1", PaymentMethod.Name.GOOGLE, receipt), EcConstants.PurchaseType.SUBSCRIPTION);
            assertTrue(openMode(beyond, R.id.ecVideoModeButtonLearn).isPlayerShowing());
        } finally {
            // Back to no login and an unpaid store for the next test.
            EcAccountManager.getInstance().logout(app);
            StubServers.clearPurchases();
        }
    }

    /** Hears the grades the lesson screen shows for a scored line. */
    public static class Results {
        /**
         * Every EcRecordResultEvent received while registered, in arrival order.
         */
        final List<EcRecordResultEvent> events = new ArrayList<EcRecordResultEvent>();

        /**
         * EventBus finds this handler by its onEvent name and parameter type.
         */
        public void onEvent(EcRecordResultEvent event) {
            events.add(event);
        }
    }

    /**
     * A voice: a second of 220 Hz tone of the given amplitude (clipped at full scale) between quiet,
     * delivered as fast as a microphone would.
     */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        private final double amplitude;
        /**
         * Index of the next 16-bit sample, kept across reads so the tone continues where the last
         * read stopped.
         */
        private long sample;

        Tone(double amplitude) {
            this.amplitude = amplitude;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            // 16000 * 3 / 2 = 24000 samples at 16000 a second; after that each read pauses 10 ms
            // and returns 0 bytes.
            if (sample >= 16000 * 3 / 2) {
                // A second and a half said; then nothing more comes, as from a stopped microphone.
                sleep(10);
                return 0;
            }
            // Each sample takes two bytes, so the loop stops before an odd trailing byte; samples
            // are written low byte first.
            for (int i = 0; i + 1 < size; i += 2, sample++) {
                // A 220 Hz sine at 16000 samples a second, zero outside the voiced stretch.
                double a = voiced(sample) ? amplitude * Math.sin(2 * Math.PI * 220 * sample / 16000.0) : 0;
                // Clipped to the 16-bit range, so Tone(90000) gives flat-topped peaks at 32767 and
                // −32768, while Tone(0) is silent throughout.
                short v = (short) Math.max(-32768, Math.min(32767, a));
                data[offset + i] = (byte) v;
                data[offset + i + 1] = (byte) (v >> 8);
            }
            // size / 32 ms keeps real time: 32 bytes are 16 samples, one millisecond at 16 kHz, so
            // 3200 bytes sleep 100 ms.
            sleep(size / 32);
            return size;
        }

        /** Quiet before and after the line, as a speaker draws breath. */
        private static boolean voiced(long sample) {
            // Voiced from sample 4800 up to 20799, that is 0.3 s to 1.3 s, giving one second of
            // tone with quiet before and after it.
            return sample >= 16000 * 3 / 10 && sample < 16000 * 13 / 10;
        }

        private static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the calling thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void aSpokenLineIsScoredGradedAndUploaded() throws Exception {
        final EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonSpeak);
        EcLine first = line(activity, 0);
        final Results results = new Results();
        // The number of speak results recorded so far, so the one this recording adds is found at
        // this index.
        int before = StubServers.speakResults().size();
        // Registered only around the recording and unregistered in finally, so the listener cannot
        // pick up events from a later test.
        EventBus.getDefault().register(results);
        try {
            // Amplitude 9000 lies inside the 16-bit range, neither silent nor clipped, and the
            // wait ends when the first result event arrives.
            speak(activity, first, new Tone(9000), () -> !results.events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(results);
        }
        // The recording is kept under the dialog, then the line.
        assertTrue(StubServers.speakResults().get(before).contains("_1101_" + first.getLineId() + "</streamName>"));
        EcRecordResultEvent result = results.events.get(0);
        assertFalse(result.getLineLetterGrade().isEmpty());
        assertFalse(result.getAccumulatedLetterGrade().isEmpty());

        Intent upload = null;
        // Drains every started service intent in order and keeps the last one aimed at
        // PostSpeakResultServer.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (PostSpeakResultServer.class.getName().equals(started.getComponent().getClassName())) {
                upload = started;
            }
        }
        assertEquals(3, upload.getIntExtra("typecode", 0));
        assertEquals(1101L, upload.getLongExtra("dialogid", 0));
        assertEquals(first.getLineId().longValue(), upload.getLongExtra("dialogLineId", 0));
    }

    /** Records a line from the voice as the speak mode does, then runs the main looper until the condition holds. */
    private static void speak(EcDialogDetailActivity activity, EcLine line, Tone voice,
            java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Set before the recorder starts and cleared in finally, so a later recording cannot read
        // a leftover source.
        ShadowAudioRecord.setSource(voice);
        try {
            // Built with the recognizer URL from Config and the language en.
            EcAudioRecorder recorder = new EcAudioRecorder(Config.getRecognizerUrl(activity), 0, "en", false);
            // The raw file goes under the cache directory's speakmode folder, named by line id,
            // and mkdirs creates the folder on first use.
            File file = new File(activity.getCacheDir(), "speakmode/" + line.getLineId() + ".raw.temp");
            file.getParentFile().mkdirs();
            assertTrue(recorder.start(file, activity.getEcDialog().getDialogId().intValue(), line,
                    System.currentTimeMillis(), "en", 20000));
            // 1.8 s covers the Tone's 1.5 s of samples, so the whole second of voice is read
            // before stopping.
            Thread.sleep(1800);
            recorder.stopRecording(false);
            // The outcome arrives after recording stops, so the condition is polled with the main
            // looper running.
            waitUntil(condition);
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    /** The message the lesson shows for a rejected recording. */
    private static String rejectionShown(EcDialogDetailActivity activity, Tone voice) throws Exception {
        // The toast count is taken before recording, so a toast from this recording can be told
        // apart from earlier ones.
        final int shown = ShadowToast.shownToastCount();
        speak(activity, line(activity, 0), voice, () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aSilentRecordingIsToldTooQuietAndAClippedOneTooLoud() throws Exception {
        EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonSpeak);
        // Both recordings run one after the other on the same open speak screen: Tone(0) is all
        // zeros, and Tone(90000) clips every voiced peak at full scale.
        assertEquals(activity.getString(R.string.too_quiet), rejectionShown(activity, new Tone(0)));
        assertEquals(activity.getString(R.string.too_loud), rejectionShown(activity, new Tone(90000)));
    }
}
