/*
 * Works out a percentage for one activity by picking a path in order: the stored whole-activity
 * state first, then the quiz bucket counts for a quiz, then the dialog's line states for watch,
 * learn and speak. For dialogs it builds a line list with lines(), trims it to featured lines for
 * learn, and counts the lines that isLineDone accepts. The three has-progress checks share
 * anyLineHas, which reports whether any line has a stored value under one progress name.
 */
package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels.FeaturedWord;
import com.galteren.android.core.data.models.InternalModels.Line;
import com.galteren.android.core.data.models.InternalModels.VocabQuiz;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.data.models.Models.ECActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Progress of the old activities, in percent, from the old progress store:
 * <ul>
 * <li>an activity whose "ActivityState" is COMPLETE is at 100;</li>
 * <li>watch: the share of the dialog's lines whose LineWatchState is COMPLETE;</li>
 * <li>learn: the share of the activity's featured lines (all lines when it has none) whose
 * LineLearnState is COMPLETE;</li>
 * <li>speak: the share of lines spoken with a status other than REJECTED;</li>
 * <li>a vocabulary quiz: its completed buckets over its total buckets.</li>
 * </ul>
 * Shares are rounded down, so 100 means every line is done.
 */
public class ProgressUtils {

	private static final String ACTIVITY_STATE = "ActivityState";

	public static int getProgress(Context context, ECActivity activity) {
		if (activity == null) {
			return 0;
		}
		// The activity-level state wins over the line count, so a completed activity reads 100
		// even when some line states were never stored.
		if (Progress.States.COMPLETE.equals(Progress.getProgress(context, activity, ACTIVITY_STATE))) {
			return 100;
		}
		if (activity.isQuiz(context)) {
			return quizProgress(context, activity.getId());
		}
		// An activity that is neither a quiz nor a dialog has no progress to count and reads 0.
		if (!activity.isDialog(context)) {
			return 0;
		}
		Dialog dialog = (Dialog) ReflectionDB.getInstance(context).retrieveById(Dialog.class, activity.getChildId());
		if (dialog == null) {
			return 0;
		}
		List<Line> lines = lines(context, dialog);
		if (activity.isDialogLearn(context)) {
			Set<Integer> featured = new HashSet<Integer>();
			for (FeaturedWord fw : ReflectionDB.getInstance(context).retrieveAll(FeaturedWord.class, new String[] { "activityId" },
					new String[] { String.valueOf(activity.getId()) }, null, false)) {
				featured.add(fw.getLineId());
			}
			if (!featured.isEmpty()) {
				// Walking backward lets removal by index skip no line; if no line is featured the
				// list empties and the result is 0.
				for (int i = lines.size() - 1; i >= 0; i--) {
					if (!featured.contains(lines.get(i).getId())) {
						lines.remove(i);
					}
				}
			}
		}
		// Guards the division below against zero lines.
		if (lines.isEmpty()) {
			return 0;
		}
		int done = 0;
		for (Line line : lines) {
			if (isLineDone(context, activity, line)) {
				done++;
			}
		}
		// Integer division rounds down: 2 lines done of 3 gives 200 / 3 = 66.
		return done * 100 / lines.size();
	}

	private static boolean isLineDone(Context context, ECActivity activity, Line line) {
		// Watch and learn are checked first, so any other dialog activity is counted as speak.
		if (activity.isDialogWatch(context)) {
			return Progress.States.COMPLETE.equals(Progress.getProgress(context, line, Line.WATCH_STATE_PROGRESS_NAME));
		} else if (activity.isDialogLearn(context)) {
			return Progress.States.COMPLETE.equals(Progress.getProgress(context, line, Line.LEARN_STATE_PROGRESS_NAME));
		}
		// A missing speak status means the line was never spoken and is not done.
		String status = Progress.getProgress(context, line, Line.SPEAK_STATUS_PROGRESS_NAME);
		return status != null && !Progress.States.REJECTED.equals(status);
	}

	private static int quizProgress(Context context, int quizId) {
		VocabQuiz quiz = (VocabQuiz) ReflectionDB.getInstance(context).retrieveById(VocabQuiz.class, quizId);
		if (quiz == null) {
			return 0;
		}
		try {
			// A missing total makes parseInt throw NumberFormatException, which is caught below
			// and gives 0.
			int total = Integer.parseInt(Progress.getProgress(context, quiz, VocabQuiz.TOTAL_BUCKETS));
			String done = Progress.getProgress(context, quiz, VocabQuiz.COMPLETED_BUCKETS);
			if (total <= 0 || done == null) {
				return 0;
			}
			// The cap keeps a stored count above the total at 100: 5 of 4 buckets gives 125,
			// returned as 100.
			return Math.min(100, Integer.parseInt(done) * 100 / total);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<Line> lines(Context context, Dialog dialog) {
		// A fresh list is returned, so getProgress may remove lines from it; null entries are
		// skipped.
		List<Line> lines = new java.util.ArrayList<Line>();
		dialog.invalidateChildren();
		for (AbstractModel m : dialog.getLines(context)) {
			if (m != null) {
				lines.add((Line) m);
			}
		}
		return lines;
	}

	private static boolean anyLineHas(Context context, Dialog dialog, String progressName) {
		if (dialog == null) {
			return false;
		}
		for (Line line : lines(context, dialog)) {
			// Any stored value counts, even a REJECTED or incomplete one; a null dialog gives
			// false.
			if (Progress.getProgress(context, line, progressName) != null) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWatchHasProgress(Context context, Dialog dialog) {
		return anyLineHas(context, dialog, Line.WATCH_STATE_PROGRESS_NAME);
	}

	public static boolean isLearnHasProgress(Context context, Dialog dialog) {
		return anyLineHas(context, dialog, Line.LEARN_STATE_PROGRESS_NAME);
	}

	public static boolean isSpeakHasProgress(Context context, Dialog dialog) {
		return anyLineHas(context, dialog, Line.SPEAK_STATUS_PROGRESS_NAME);
	}
}
