/*
 * Checks that the label built for the video player's show event names the dialog activity it is
 * given: watch, learn and speak for dialog 1101 each appear as "ActivityType = <name>".
 */
package com.galteren.android.core.ga.util;

import static org.junit.Assert.assertTrue;

import com.galteren.android.core.util.EcConstants.ActivityType;

import org.junit.Test;

/**
 * Analytics labels name the dialog activity the player shows.
 */
public class EcGaEventsUtilTest {

	@Test
	public void eachDialogActivityIsLabelledByItsOwnName() {
		assertTrue(EcGaEventsUtil.getGaVideoPlayerShowEvent(ActivityType.DIALOG_WATCH, 1101).contains("ActivityType = watch"));
		assertTrue(EcGaEventsUtil.getGaVideoPlayerShowEvent(ActivityType.DIALOG_LEARN, 1101).contains("ActivityType = learn"));
		assertTrue(EcGaEventsUtil.getGaVideoPlayerShowEvent(ActivityType.DIALOG_SPEAK, 1101).contains("ActivityType = speak"));
	}
}
