/*
 * Immutable event that carries the activity type for starting the player plus a flag. The
 * one-argument constructor leaves useLogicBasedActivity at its default of false, the same as
 * passing false.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

public class EcDialogStartPlayerEvent extends EcBaseEvent {
	
	private EcConstants.ActivityType activityType;
	
	private boolean useLogicBasedActivity;
	
	public EcDialogStartPlayerEvent(EcConstants.ActivityType activityType) {
		this.activityType = activityType;
	}
	
	public EcDialogStartPlayerEvent(EcConstants.ActivityType activityType, boolean useLogicBasedActivity) {
		this.activityType = activityType;
		this.useLogicBasedActivity = useLogicBasedActivity;
	}
	
	public EcConstants.ActivityType getActivityType() {
		return activityType;
	}

	public boolean isUseLogicBasedActivity() {
		return useLogicBasedActivity;
	}
}
