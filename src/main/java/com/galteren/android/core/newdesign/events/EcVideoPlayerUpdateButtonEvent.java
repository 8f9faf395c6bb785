/*
 * Immutable event that carries one activity type, set at construction, for updating the video
 * player's button.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

public class EcVideoPlayerUpdateButtonEvent extends EcBaseEvent {
	private EcConstants.ActivityType activityType;
	
	public EcVideoPlayerUpdateButtonEvent(EcConstants.ActivityType activityType) {
		this.activityType = activityType;
	}
	
	public EcConstants.ActivityType getActivityType() {
		return activityType;
	}
}
