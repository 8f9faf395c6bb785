/*
 * Immutable event that carries one EcConstants.ActivityType, fixed at construction and exposed
 * only through its getter.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.util.EcConstants;

public class EcDialogNextActivityEvent extends EcBaseEvent {
	
	private EcConstants.ActivityType activityType;
	
	public EcDialogNextActivityEvent(EcConstants.ActivityType activityType) {
		this.activityType = activityType;
	}
	
	public  EcConstants.ActivityType getActivityType() {
		return activityType;
	}
}
