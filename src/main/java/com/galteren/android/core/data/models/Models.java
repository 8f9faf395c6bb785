package com.galteren.android.core.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.Progress;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.Actions.LearnAction;
import com.galteren.android.core.data.models.Actions.QuizAction;
import com.galteren.android.core.data.models.Actions.SpeakAction;
import com.galteren.android.core.data.models.Actions.WatchAction;
import com.galteren.android.core.data.models.InternalModels.Line;
import com.galteren.android.core.util.ContextRunnable;
import com.galteren.android.core.util.EcConstants.ActivityType;

import java.util.ArrayList;
import java.util.List;

/**
 * The content models of the old (ReflectionDB) data layer. Each one is stored in a table named
 * after its class, its fields being the columns, and parents reach their children through the
 * link table that ReflectionDB keeps per parent and child class.
 */
public class Models {

	/**
	 * The signed-in account. Only the first stored row counts (AccountAccess.getCurrentAccount).
	 */
	public static class Account extends AbstractNameModel {

		private String email;
		private String language;
		private String nativeLanguage;
		/**
		 * 1 or 0, as buildAccount sets it.
		 */
		private int teacher;
		// The ids of the account's classes, comma separated.
		private String classIds;

		public Account() {
			super();
		}

		public String getEmail() {
			return email;
		}

		/**
		 * Package-private, so code outside this package cannot change it; ModelHelper fills it
		 * from JSON.
		 */
		void setEmail(String email) {
			this.email = email;
		}

		public String getLanguage() {
			return language;
		}

		void setLanguage(String language) {
			this.language = language;
		}

		public String getNativeLanguage() {
			return nativeLanguage;
		}

		void setNativeLanguage(String nativeLanguage) {
			this.nativeLanguage = nativeLanguage;
		}

		/**
		 * @return 1 for a teacher account, 0 otherwise
		 */
		public int isTeacher() {
			return teacher;
		}

		void setTeacher(int teacher) {
			this.teacher = teacher;
		}

		void setClassIds(String classIds) {
			this.classIds = classIds;
		}

		/**
		 * @return the class ids in stored order, or null when the account has none
		 */
		public List<Integer> getClassList() {
			// Both a missing and an empty list give null, never an empty list, so callers must
			// check for null.
			if (classIds == null || classIds.length() == 0) {
				return null;
			}
			List<Integer> list = new ArrayList<Integer>();
			// Blank parts are skipped: "3,,7" gives [3, 7]; a non-number throws
			// NumberFormatException.
			for (String s : classIds.split(",")) {
				if (s.trim().length() > 0) {
					list.add(Integer.valueOf(s.trim()));
				}
			}
			return list;
		}
	}

	public static class Course extends AbstractNameDescModel {

		private String thumbnailURL;

		public Course() {
			super();
			// Units are its children, reached through the Course and Unit link table.
			setChildClass(Unit.class);
		}

		public String getThumbnailURL() {
			return thumbnailURL;
		}

		void setThumbnailURL(String thumbnailURL) {
			this.thumbnailURL = thumbnailURL;
		}

		public List<AbstractModel> getUnits(Context context) {
			return getChildren(context);
		}
	}

	/**
	 * A course unit. The progress store keeps its own copy of each unit to remember when the
	 * start and complete activity events were sent.
	 */
	public static class Unit extends AbstractNameDescModel {

		private int sequence;
		private String startActivityEventDate;
		private String completeActivityEventDate;

		public Unit() {
			super();
			setChildClass(ECActivity.class);
		}

		public int getSequence() {
			return sequence;
		}

		void setSequence(int sequence) {
			this.sequence = sequence;
		}

		public List<AbstractModel> getActivities(Context context) {
			return getChildren(context);
		}

		public String getStartActivityEventDate() {
			return startActivityEventDate;
		}

		public void setStartActivityEventDate(String startActivityEventDate) {
			this.startActivityEventDate = startActivityEventDate;
		}

		public String getCompleteActivityEventDate() {
			return completeActivityEventDate;
		}

		public void setCompleteActivityEventDate(String completeActivityEventDate) {
			this.completeActivityEventDate = completeActivityEventDate;
		}
	}

	/**
	 * An activity of a course or dialog. For dialog activities (watch, learn, speak) childId is
	 * the dialog id; typeId is an EcConstants.ActivityType value.
	 */
	public static class ECActivity extends AbstractNameModel {

		private int typeId;
		private int childId;
		private int points;

		public ECActivity() {
			super();
		}

		public int getTypeId() {
			return typeId;
		}

		void setTypeId(int typeId) {
			this.typeId = typeId;
		}

		public int getChildId() {
			return childId;
		}

		void setChildId(int childId) {
			this.childId = childId;
		}

		public int getPoints() {
			return points;
		}

		void setPoints(int points) {
			this.points = points;
		}

		public boolean isDialogWatch(Context context) {
			// The context is not used; the type id alone decides.
			return typeId == ActivityType.DIALOG_WATCH.getValue();
		}

		public boolean isDialogLearn(Context context) {
			return typeId == ActivityType.DIALOG_LEARN.getValue();
		}

		public boolean isDialogSpeak(Context context) {
			return typeId == ActivityType.DIALOG_SPEAK.getValue();
		}

		public boolean isDialog(Context context) {
			return isDialogWatch(context) || isDialogLearn(context) || isDialogSpeak(context);
		}

		public boolean isQuiz(Context context) {
			return typeId == ActivityType.WORDQUIZ_DIALOG.getValue()
					|| typeId == ActivityType.WORDQUIZ_COURSE.getValue()
					|| typeId == ActivityType.WORDQUIZ.getValue();
		}

		/**
		 * @return the action that plays this activity, or null for a type no player handles
		 */
		public ContextRunnable getAction(Context context) {
			// QuizAction is built for all three word quiz types.
			if (isDialogWatch(context)) {
				return new WatchAction(getId());
			} else if (isDialogLearn(context)) {
				return new LearnAction(getId());
			} else if (isDialogSpeak(context)) {
				return new SpeakAction(getId());
			} else if (isQuiz(context)) {
				return new QuizAction(getId());
			}
			return null;
		}

		/**
		 * A speak activity is graded by the mean score of its dialog's spoken lines.
		 */
		@Override
		double getNumericGrade(Context ctx) {
			// No type check: childId is looked up as a dialog id whatever the activity type.
			ReflectionDB content = ReflectionDB.getInstance(ctx);
			Dialog dialog = (Dialog) content.retrieveById(Dialog.class, childId);
			if (dialog == null) {
				return 0.0;
			}
			double sum = 0;
			int count = 0;
			for (AbstractModel line : dialog.getLines(ctx)) {
				// Only lines with a stored speak score count, so unspoken lines do not lower the
				// mean. Example: scores 80 and 60 with a third line unspoken give 70.
				if (line != null && Progress.getProgress(ctx, line, Line.SPEAK_LINE_SCORE_PROGRESS_NAME) != null) {
					sum += line.getNumericGrade(ctx);
					count++;
				}
			}
			// No spoken line gives 0.0 rather than dividing by zero.
			return count == 0 ? 0.0 : sum / count;
		}

		@Override
		double getNumericGrade(Context ctx, SQLiteDatabase db, ReflectionDB reflectionDB) {
			// The database arguments are ignored; the grade always comes from the shared
			// ReflectionDB instance.
			return getNumericGrade(ctx);
		}
	}

	/**
	 * A dialog (one video). dialogStatus is local: -1 untouched, 0 in progress, 1 completed; the
	 * thumbnail, video and audio paths are set once the media are cached on the device.
	 */
	public static class Dialog extends AbstractNameDescModel {

		private int difficulty;
		private int viewCountsTotal;
		private int goalId;
		private String duration;
		private String thumbnailURL;
		private String thumbnailPath;
		private String dialogURL;
		private String videoPath;
		private String audioURL;
		private String audioPath;
		/**
		 * A newly built dialog starts at -1, untouched.
		 */
		private int dialogStatus = -1;
		private String dateLastAccessed;
		/**
		 * Eviction order: the dialogs with the lowest values lose their media first.
		 */
		private long cacheAccessTime;
		// How long the server lets the dialog be cached, and when it was fetched (both ms).
		private long maxAge;
		private long fetchTime;

		public Dialog() {
			super();
			setChildClass(Line.class);
		}

		public List<AbstractModel> getLines(Context context) {
			return getChildren(context);
		}

		/**
		 * Stale once its max age has passed since it was fetched.
		 */
		public static boolean isStale(Context context, Dialog dialog) {
			// Example: fetched at 1,000,000 with maxAge 60,000 it turns stale after 1,060,000; a
			// maxAge of 0 makes it stale right after its fetch. The context is not used.
			return System.currentTimeMillis() > dialog.fetchTime + dialog.maxAge;
		}

		public int getDifficulty() {
			return difficulty;
		}

		void setDifficulty(int difficulty) {
			this.difficulty = difficulty;
		}

		public int getViewCountsTotal() {
			return viewCountsTotal;
		}

		void setViewCountsTotal(int viewCountsTotal) {
			this.viewCountsTotal = viewCountsTotal;
		}

		public int getGoalId() {
			return goalId;
		}

		void setGoalId(int goalId) {
			this.goalId = goalId;
		}

		public String getDuration() {
			return duration;
		}

		void setDuration(String duration) {
			this.duration = duration;
		}

		public String getThumbnailURL() {
			return thumbnailURL;
		}

		void setThumbnailURL(String thumbnailURL) {
			this.thumbnailURL = thumbnailURL;
		}

		/**
		 * The cached thumbnail file, or the URL while it is not cached.
		 */
		public String getThumbnailPath() {
			// Use getCachedThumbnailPath to know whether the file is cached.
			return thumbnailPath != null ? thumbnailPath : thumbnailURL;
		}

		void setThumbnailPath(String thumbnailPath) {
			this.thumbnailPath = thumbnailPath;
		}

		public String getDialogURL() {
			return dialogURL;
		}

		void setDialogURL(String dialogURL) {
			this.dialogURL = dialogURL;
		}

		/**
		 * The cached video file, or the URL while it is not cached.
		 */
		public String getVideoPath() {
			return videoPath != null ? videoPath : dialogURL;
		}

		void setVideoPath(String videoPath) {
			this.videoPath = videoPath;
		}

		public String getAudioURL() {
			return audioURL;
		}

		void setAudioURL(String audioURL) {
			this.audioURL = audioURL;
		}

		public String getAudioPath() {
			return audioPath != null ? audioPath : audioURL;
		}

		void setAudioPath(String audioPath) {
			this.audioPath = audioPath;
		}

		/**
		 * Null while not cached, unlike getThumbnailPath.
		 */
		String getCachedThumbnailPath() {
			return thumbnailPath;
		}

		String getCachedVideoPath() {
			return videoPath;
		}

		String getCachedAudioPath() {
			return audioPath;
		}

		public int getDialogStatus() {
			return dialogStatus;
		}

		public void setDialogStatus(int dialogStatus) {
			this.dialogStatus = dialogStatus;
		}

		public String getDateLastAccessed() {
			return dateLastAccessed;
		}

		public void setDateLastAccessed(String dateLastAccessed) {
			this.dateLastAccessed = dateLastAccessed;
		}

		long getCacheAccessTime() {
			return cacheAccessTime;
		}

		void setCacheAccessTime(long cacheAccessTime) {
			this.cacheAccessTime = cacheAccessTime;
		}

		public long getMaxAge() {
			return maxAge;
		}

		void setMaxAge(long maxAge) {
			this.maxAge = maxAge;
		}

		public long getFetchTime() {
			return fetchTime;
		}

		void setFetchTime(long fetchTime) {
			this.fetchTime = fetchTime;
		}
	}

	/**
	 * The header of a dialog (id, title, description and media), kept apart from its lines.
	 */
	public static class DialogMetaData extends AbstractNameDescModel {

		private int difficulty;
		private String duration;
		private String thumbnailURL;
		private String dialogURL;

		public int getDifficulty() {
			return difficulty;
		}

		void setDifficulty(int difficulty) {
			this.difficulty = difficulty;
		}

		public String getDuration() {
			return duration;
		}

		void setDuration(String duration) {
			this.duration = duration;
		}

		public String getThumbnailURL() {
			return thumbnailURL;
		}

		void setThumbnailURL(String thumbnailURL) {
			this.thumbnailURL = thumbnailURL;
		}

		public String getDialogURL() {
			return dialogURL;
		}

		void setDialogURL(String dialogURL) {
			this.dialogURL = dialogURL;
		}
	}

	/**
	 * A stored dialog query: its key is the request (Content.createServiceKey) and its children
	 * are the dialogs the server answered, in answer order. It expires after the max age the
	 * server sent in Cache-Control.
	 */
	public static class ServiceKey extends AbstractModel {

		private String key;
		// Kept as strings as ContentService sets them: the max age and the fetch time, in ms.
		private String maxAge;
		private String fetchTime;

		public ServiceKey() {
			super();
			// Its children are dialogs, through the ServiceKey and Dialog link table.
			setChildClass(Dialog.class);
		}

		/**
		 * Takes the next free id of the stored service keys.
		 */
		public void generateId(Context context) {
			ReflectionDB db = ReflectionDB.getInstance(context);
			List<ServiceKey> keys = db.retrieveAll(ServiceKey.class, null, null, "id DESC", false);
			// Highest stored id plus one; 1 when none are stored.
			setId(keys == null || keys.isEmpty() ? 1 : keys.get(0).getId() + 1);
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getMaxAge() {
			return maxAge;
		}

		public void setMaxAge(String maxAge) {
			this.maxAge = maxAge;
		}

		public String getFetchTime() {
			return fetchTime;
		}

		public void setFetchTime(String fetchTime) {
			this.fetchTime = fetchTime;
		}

		/**
		 * Expired when never fetched, or when the max age has passed since the fetch.
		 */
		public boolean hasExpired() {
			long fetched, age;
			try {
				// A null or non-numeric string makes parseLong throw, and the key then counts as
				// expired.
				fetched = Long.parseLong(fetchTime);
				age = Long.parseLong(maxAge);
			} catch (Exception e) {
				return true;
			}
			// Example: fetchTime "1000" and maxAge "500" expire once the clock passes 1500 ms.
			return System.currentTimeMillis() > fetched + age;
		}

		public List<AbstractModel> getDialogs(Context context) {
			// Always read from the links: the loader replaces them when the key is refreshed.
			invalidateChildren();
			return getChildren(context);
		}
	}

	/**
	 * A named list of dialogs the app keeps under its own key.
	 */
	public static class DialogServiceKey extends AbstractModel {

		private String key;

		public DialogServiceKey() {
			super();
			setChildClass(Dialog.class);
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public List<AbstractModel> getDialogs(Context context) {
			// Does not call invalidateChildren, unlike ServiceKey.getDialogs.
			return getChildren(context);
		}
	}

	/**
	 * A topic (goal) dialogs are grouped by; the id is the goal id, -1 standing for all topics.
	 */
	public static class Topic extends AbstractNameModel {

		public static final int ALL_TOPICS_ID = -1;

		/**
		 * Set from the static topicMaxAge when built; unlike Dialog, no fetch time is kept.
		 */
		private long maxAge;

		public long getMaxAge() {
			return maxAge;
		}

		void setMaxAge(long maxAge) {
			this.maxAge = maxAge;
		}
	}

	/**
	 * A tutor time slot.
	 */
	public static class TutorSchedule extends AbstractModel {

		private String startTime;
		private String endTime;
		private String tutorName;

		public String getStartTime() {
			return startTime;
		}

		void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getTutorName() {
			return tutorName;
		}

		void setTutorName(String tutorName) {
			this.tutorName = tutorName;
		}
	}
}
