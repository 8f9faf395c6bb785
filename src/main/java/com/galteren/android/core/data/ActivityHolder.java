package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.models.Models.ECActivity;
import com.galteren.android.core.util.ProgressUtils;

/**
 * The watch, learn and speak activities of one dialog with their progress (0-100), read once
 * when the holder is made. A mode not asked for, or missing, is null with progress 0.
 */
public class ActivityHolder {

	private ECActivity watch, learn, speak;
	/**
	 * A progress stays 0 for a mode not asked for.
	 */
	private int watchProgress, learnProgress, speakProgress;

	public ActivityHolder(Context context, int dialogId, boolean loadWatch, boolean loadLearn, boolean loadSpeak) {
		if (loadWatch) {
			// A failed lookup counts as a missing activity, so the holder is still built.
			try {
				watch = Content.getWatchActivity(context, dialogId);
			} catch (Exception e) {
				watch = null;
			}
			watchProgress = ProgressUtils.getProgress(context, watch);
		}
		if (loadLearn) {
			try {
				learn = Content.getLearnActivity(context, dialogId);
			} catch (Exception e) {
				learn = null;
			}
			learnProgress = ProgressUtils.getProgress(context, learn);
		}
		if (loadSpeak) {
			try {
				speak = Content.getSpeakActivity(context, dialogId);
			} catch (Exception e) {
				speak = null;
			}
			speakProgress = ProgressUtils.getProgress(context, speak);
		}
	}

	public ECActivity getWatch() {
		return watch;
	}

	public ECActivity getLearn() {
		return learn;
	}

	public ECActivity getSpeak() {
		return speak;
	}

	public int getWatchProgress() {
		return watchProgress;
	}

	public int getLearnProgress() {
		return learnProgress;
	}

	public int getSpeakProgress() {
		return speakProgress;
	}

	/**
	 * A speak activity that was not loaded never counts as complete.
	 */
	public boolean isSpeakComplete() {
		return speak != null && speakProgress == 100;
	}

	/**
	 * The first activity after current (from the start when current is null), in watch, learn,
	 * speak order, that is not complete; null when all of them are.
	 */
	public ECActivity getNextIncompleteActivity(ECActivity current) {
		ECActivity[] order = { watch, learn, speak };
		int[] progress = { watchProgress, learnProgress, speakProgress };
		int start = 0;
		if (current != null) {
			for (int i = 0; i < order.length; i++) {
				// When current is none of the three, start stays 0 and the search begins at watch.
				if (current.equals(order[i])) {
					start = i + 1;
					break;
				}
			}
		}
		for (int i = start; i < order.length; i++) {
			// Modes that are null are skipped and 100 means complete. For example, progress {100,
			// 40, 0} with current null returns learn.
			if (order[i] != null && progress[i] < 100) {
				return order[i];
			}
		}
		return null;
	}
}
