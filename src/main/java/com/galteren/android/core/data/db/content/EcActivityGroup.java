/*
 * Holds a list of activities that belong together and derives one group kind for them, mapping
 * each activity's type through fromActivityType and requiring every activity to map to the same
 * kind. The derived kind is cached in type unless it was passed to the constructor or to setType,
 * and it decides whether the group counts as a dialog, which is then loaded through the content
 * manager. Progress is summed over each activity and its child matches by asking the progress
 * manager for every id. A course id is kept alongside, defaulting to -1.
 */
package com.galteren.android.core.data.db.content;

import android.content.Context;
import android.util.Log;

import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.List;

public class EcActivityGroup {

	public enum ActivityGroupType {
		DIALOG,
		CLIPLIST_NAMED,
		CLIPLIST_PRONUNCIATION,
		CLIPLIST_VOCABULARY,
		WORD_QUIZ_COURSE,
		SIMPLE_PRONUNCIATION_ANIMATION,
		SIMPLE_PRONUNCIATION_PROGRESS,
		SIMPLE_VIDEO,
		COMPOSITE;

		/**
		 * Several activity types collapse into one group kind, for example DIALOG_WATCH,
		 * DIALOG_LEARN and DIALOG_SPEAK all give DIALOG; any type not listed throws an UNHANDLED
		 * EcException instead of returning null.
		 */
		public static ActivityGroupType fromActivityType(EcConstants.ActivityType type) throws EcException {
			ActivityGroupType groupType = null;
			switch (type) {
			case CLIPLIST_NAMED_WATCH:
			case CLIPLIST_NAMED_LEARN:
			case CLIPLIST_NAMED_SPEAK:
				groupType = ActivityGroupType.CLIPLIST_NAMED;
				break;
			case CLIPLIST_PRONUNCIATION_WATCH:
			case CLIPLIST_PRONUNCIATION_SPEAK:
				groupType = ActivityGroupType.CLIPLIST_PRONUNCIATION;
				break;
			case CLIPLIST_VOCABULARY_WATCH:
			case CLIPLIST_VOCABULARY_LEARN:
			case CLIPLIST_VOCABULARY_SPEAK:
				groupType = ActivityGroupType.CLIPLIST_VOCABULARY;
				break;
			case DIALOG_WATCH:
			case DIALOG_LEARN:
			case DIALOG_SPEAK:
				groupType = ActivityGroupType.DIALOG;
				break;
			case SIMPLE_PRONUNCIATION_ANIMATION :
				groupType = ActivityGroupType.SIMPLE_PRONUNCIATION_ANIMATION;
				break;
			case SIMPLE_PRONUNCIATION_PROGRESS :
				groupType = ActivityGroupType.SIMPLE_PRONUNCIATION_PROGRESS;
				break;
			case SIMPLE_VIDEO :
				groupType = ActivityGroupType.SIMPLE_VIDEO;
				break;
			case WORDQUIZ_COURSE :
				groupType = ActivityGroupType.WORD_QUIZ_COURSE;
				break;
			case COMPOSITE :
				groupType = ActivityGroupType.COMPOSITE;
				break;
			default:
				throw new EcException(EcException.Code.UNHANDLED, "ActivityType: " + type + " is currently not supported for activity group.");
			}
			return groupType;
		}

	}
	
	private List<EcActivity> ecActivities;
	private ActivityGroupType type = null;
	private long courseId = -1;
	
	/**
	 * Starts with an empty, mutable list and no type, so the type is derived on the first getType
	 * call.
	 */
	public EcActivityGroup() {
		this.ecActivities = new ArrayList<EcActivity>();
	}

	/**
	 * The given list is kept by reference, so later changes by the caller are seen here; the
	 * explicit type is returned by getType without being checked against the activities.
	 */
	public EcActivityGroup(ActivityGroupType type, 
			List<EcActivity> ecActivities) {
		this.type = type;
		this.ecActivities = ecActivities;
	}

	public List<EcActivity> getEcActivities() {
		return ecActivities;
	}

	public void setEcActivities(List<EcActivity> ecActivities) {
		this.ecActivities = ecActivities;
	}

	public ActivityGroupType getType() throws EcException {
		
		// Derives the type only while it is null; with an empty list nothing is derived, null is
		// returned, and the loop runs again on the next call.
		if (type == null) { // Lazy loading of type
			for (EcActivity activity : ecActivities) {
				EcConstants.ActivityType activityType = EcConstants.ActivityType.fromInt(activity.getTypeId());
				if (type == null) {
					type = ActivityGroupType.fromActivityType(activityType);
				}
				else if (type != ActivityGroupType.fromActivityType(activityType)) {
					// Clears the partly derived type before throwing, so a later call derives it
					// again rather than returning the first activity's kind; for example
					// DIALOG_WATCH followed by SIMPLE_VIDEO gives DIALOG, then SIMPLE_VIDEO, and
					// fails here.
					type = null;
					throw new EcException(EcException.Code.ASSERT, "ActivityGroup contains different type of activities that can belong to a different activity group type.");
				}
			}
		}
		
		return type;
	}

	public void setType(ActivityGroupType type) {
		this.type = type;
	}
	
	public boolean isDialog() {
		boolean dialog = false; 
		try {
			if (getType() == ActivityGroupType.DIALOG) {
				dialog = true;
			}
		} catch (EcException e) {
			e.printStackTrace();
		}
		return dialog;
	}
	
	public EcDialog getEcDialog(Context context) throws EcException {
		if (!isDialog()) {
			throw new EcException(EcException.Code.ASSERT, "ActivityGroup is not dialog based.");
		}
		
		// Only the first activity's id is used to find the dialog in the cache.
		return EcContentManager.getInstance().loadDialogFromCacheUsingActivityId(context, ecActivities.get(0).getActivityId());
	}
	
	public EcConstants.ProgressStatus getProgressStatus(Context context) throws EcException {
		EcConstants.ProgressStatus status = EcConstants.ProgressStatus.NOT_STARTED;
		EcActivityProgress activityProgress;
		
		int totalProgress = 0;
		int totalCompleteProgress = 0;
		for (EcActivity activity : ecActivities) {
			activityProgress = EcProgressManager.getInstance().loadActivityProgress(context, activity.getActivityId());
			// Every activity and every child match adds one to this count, whether or not progress
			// was stored for it.
			totalCompleteProgress ++;
			if (activityProgress != null) {
				totalProgress += activityProgress.getProgressStatus();
			}
			else {
				totalProgress--;
			}
			
			for (EcActivityChildMatch match : activity.getActivityChildMatches()) {
				EcActivityProgress childActivityProgress = EcProgressManager.getInstance().loadActivityProgress(context, match.getEcActivity().getActivityId());
				totalCompleteProgress ++;
				if (childActivityProgress != null) {
					totalProgress += childActivityProgress.getProgressStatus();
				}
				else {
					totalProgress--;
				}
			}
		}
		
		// Every activity without progress counts as -1, so -total means nothing was started
		if (totalProgress == totalCompleteProgress) {
			status = EcConstants.ProgressStatus.COMPLETED;
		}
		else if (totalProgress != totalCompleteProgress * -1) {
			status = EcConstants.ProgressStatus.STARTED;
		}
		
		return status;
	}
	
	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		// Zero only triggers a warning log; the value is still stored, unlike the default of -1.
		if (courseId == 0) {
			Log.w(EcActivityGroup.class.getSimpleName(), "CourseID was set to 0.");
		}
		this.courseId = courseId;
	}
}
