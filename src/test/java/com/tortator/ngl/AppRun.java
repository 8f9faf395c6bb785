package com.tortator.ngl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Runs the app's screens against the replacement servers: start, wait, click, follow. */
public final class AppRun {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private AppRun() {
	}

	/** Fresh servers and a fresh start: nothing logged in, the first run already done or not. */
	public static void setUp() {
		// Start comes before reset, so reset acts on servers that are running.
		StubServers.start();
		StubServers.reset();
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, its clock keeping step with real time, until cond holds (the app's
	 * work runs on pool and OkHttp threads and its handlers post with delays).
	 */
	public static void await(Callable<Boolean> cond) {
		// The deadline is wall-clock time (15 s), because the condition usually depends on pool or
		// OkHttp threads that run in real time.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Only 20 ms of looper time passes per round, matching the 20 ms sleep below. The
				// looper clock therefore advances at roughly the pace of real time, and delayed
				// handler posts fire about when they would on a device.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
				if (cond.call()) {
					return;
				}
				// The deadline is checked after the condition, so a condition that becomes true on
				// the last round still passes.
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which is not an Exception, so the catch below
					// lets it through unwrapped.
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions thrown by cond, and an interrupted sleep, are rethrown unchecked so
			// callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Waits for the next activity the given one starts. */
	public static Intent next(final Activity a) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		// get removes the intent that peek saw, so the next call waits for the activity started
		// after it.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for the next activity started from a non-activity context (a service). */
	public static Intent nextFromApp() {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Activities started from a service go through the application context, so they
				// are recorded on the application's shadow and not on any activity.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the latest toast says text, then forgets the toasts shown. */
	public static void toast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Without this, a later toast() call for the same text would match this old toast straight
		// away.
		ShadowToast.reset();
	}

	/** Starts the activity an intent names, through its whole start. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, post-create and resume, and makes it
		// visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app(), cls));
	}

	/** Opens the activity that an intent started by another one names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent started) throws ClassNotFoundException {
		// The intent must name an explicit component; an implicit one such as ACTION_VIEW has
		// none. The unchecked cast is checked only where the result is assigned to the caller's
		// type.
		Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
		return open(cls, started);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		// idle() runs only tasks already due. Work on other threads or delayed posts still needs
		// await.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app as one that has run before (optionally logged in): splash, then the main screen. */
	public static com.tortator.ngl.ui.NewMain main(long userId) throws Exception {
		// The preferences are written before the splash is built, because the splash reads them to
		// choose its next screen. An id of 0 runs the app as a guest.
		login(userId);
		com.tortator.ngl.ui.SplashActivity splash = Robolectric
				.buildActivity(com.tortator.ngl.ui.SplashActivity.class).setup().get();
		return follow(next(splash));
	}

	/** From the main screen to the user centre. */
	public static com.tortator.ngl.ui.UserCenterActivity userCenter(long userId) throws Exception {
		com.tortator.ngl.ui.NewMain main = main(userId);
		click(main, com.tortator.ngl.R.id.iv_set_dialog);
		return follow(next(main));
	}

	public static long userId() {
		// Returns 0 when no id is stored, and the tests read 0 as not logged in.
		return app().getSharedPreferences("userinfo", 0).getLong("userId", 0);
	}

	public static void login(long userId) {
		app().getSharedPreferences("userinfo", 0).edit().putLong("userId", userId)
				.putBoolean("is_first", true).commit();
	}
}
