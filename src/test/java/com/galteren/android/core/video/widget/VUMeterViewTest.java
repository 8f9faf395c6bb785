package com.galteren.android.core.video.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recording level meter: a rise fills the bars, which then fall back to the meter's floor.
 */
@RunWith(RobolectricTestRunner.class)
public class VUMeterViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aMeterAboveZeroFillsAndFallsBackToItsFloor() {
		VUMeterView meter = new VUMeterView(activity, 10, 10, 100, 1);

		meter.update(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Nothing is left posted once the floor is reached
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void aNewBarCountRebuildsTheBars() {
		VUMeterView meter = new VUMeterView(activity, 10, 0, 100, 1);

		meter.setBarCount(12);
		meter.update(100);

		assertEquals(12, meter.getChildCount());
	}
}
