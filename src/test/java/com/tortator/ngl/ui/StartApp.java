package com.tortator.ngl.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/**
 * The README's start command: does the host's part and no more. It starts the replacement servers,
 * lets Robolectric create ECApplication from the manifest and launch SplashActivity as a device
 * would, then prints the screen the app reaches and what it shows. Not a test (no assertion; run it
 * with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Unlike AppRun.setUp, the servers are not reset here.
		StubServers.start();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Started: " + splash.getClass().getName());
		Intent next = null;
		// The deadline is wall-clock time (20 s). Each round moves the looper 100 ms but sleeps
		// only 50 ms, so the looper clock runs ahead of real time.
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		if (next == null) {
			System.out.println("The splash screen opened no other screen.");
			return;
		}
		// asSubclass throws if the named class is not an Activity.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		// Gives the screen's delayed work 500 ms of looper time before its views are printed.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		System.out.println("Screen reached: " + screen.getName());
		System.out.println("It shows:");
		print(shown.getWindow().getDecorView());
	}

	private static void print(View view) {
		// INVISIBLE and GONE views are skipped together with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// A text view's hint is printed only when its text is empty.
			if (text != null && text.length() > 0) {
				System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
			} else if (hint != null && hint.length() > 0) {
				System.out.println("  [" + view.getClass().getSimpleName() + ", hint] " + hint);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
