package com.galteren.android.core.data.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galteren.android.core.util.ContextRunnable;

/**
 * Opens the video player for one dialog activity in the mode the subclass names (WATCH, LEARN or
 * SPEAK). From an Activity the player is started for result with request code 1, which
 * DialogDetailActivity.onActivityResult reads back together with the "playerMode" extra.
 */
public abstract class AbstractDialogAction implements ContextRunnable {

	public static final String EXTRA_ACTIVITY_ID = "activityId";
	public static final String EXTRA_PLAYER_MODE = "playerMode";
	public static final int PLAYER_REQUEST_CODE = 1;
	// Named, not referenced, so this class does not depend on the player's generated subclass.
	static final String PLAYER_ACTIVITY = "com.galteren.android.core.video.VideoPlayerActivity_";

	private final int activityId;

	public AbstractDialogAction(int activityId) {
		this.activityId = activityId;
	}

	public int getActivityId() {
		return activityId;
	}

	public abstract String getPlayerMode();

	@Override
	public void run(Context context) {
		Intent intent = new Intent();
		// The class is resolved by name only when the intent is started, so renaming the player
		// fails at run time, not at compile time.
		intent.setClassName(context, PLAYER_ACTIVITY);
		intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
		intent.putExtra(EXTRA_PLAYER_MODE, getPlayerMode());
		// Only an Activity can get a result back; any other context starts the player with
		// NEW_TASK, which Android needs outside an Activity.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, PLAYER_REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
