/*
 * Holds one account's progress on one activity as a greenDAO entity, and derives that progress in
 * two ways. create merges a server JSON record into a new or loaded instance; it only ever raises
 * the stored progress and moves the status along with it. computeProgress instead works out a
 * ratio from the lines of an EcDialog and from the watched, learned or spoken line records. The
 * relation getters load those records lazily through the DaoSession that the DAO sets. delete,
 * update, refresh and the first read of each relation all need that session, so an instance built
 * with new must be attached by the DAO first.
 */
package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;
import com.galteren.android.core.util.JsonUtil;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EcActivityProgress implements Serializable {
	private static final long serialVersionUID = -6256903861744609210L;

	/**
	 * Null until the row is inserted, when the DAO writes the auto-increment row id back here; the
	 * relation queries filter on this value.
	 */
	private Long activityProgressId;

	private long activityId;

	private int typeId;

	private long accountId;

	private Integer points;

	private Double progress;

	private Integer progressStatus;

	/**
	 * Null means not loaded yet, so the next getter call runs the query.
	 */
	private List<EcWatchedLine> watchedLines;

	private List<EcLearnedLine> learnedLines;

	private List<EcSpokenLine> spokenLines;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient EcActivityProgressDao myDao;

	public EcActivityProgress() {
	}

	public EcActivityProgress(Long activityProgressId) {
		this.activityProgressId = activityProgressId;
	}

	/**
	 * Full constructor used by the DAO's readEntity, which passes null for columns stored as NULL;
	 * the relation lists stay null until first read.
	 */
	public EcActivityProgress(Long activityProgressId, long activityId, int typeId, long accountId, Integer points, Double progress, Integer progressStatus) {
		this.activityProgressId = activityProgressId;
		this.activityId = activityId;
		this.typeId = typeId;
		this.accountId = accountId;
		this.points = points;
		this.progress = progress;
		this.progressStatus = progressStatus;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session also clears myDao, so delete, update and refresh throw until the entity
		// is attached again.
		myDao = daoSession != null ? daoSession.getEcActivityProgressDao() : null;
	}

	public Long getActivityProgressId() {
		return activityProgressId;
	}

	public void setActivityProgressId(Long activityProgressId) {
		this.activityProgressId = activityProgressId;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public Double getProgress() {
		return progress;
	}

	public void setProgress(Double progress) {
		this.progress = progress;
	}

	public Integer getProgressStatus() {
		return progressStatus;
	}

	public void setProgressStatus(Integer progressStatus) {
		this.progressStatus = progressStatus;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<EcWatchedLine> getWatchedLines() {
		// Once loaded, the list comes back without touching the session, so a detached entity can
		// still read a list fetched earlier.
		if (watchedLines == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			EcWatchedLineDao targetDao = daoSession.getEcWatchedLineDao();
			// The query runs outside the lock and two threads may both query, but the re-check
			// under the lock stores only the first result, and every caller returns that list.
			List<EcWatchedLine> watchedLinesNew = targetDao._queryEcActivityProgress_WatchedLines(activityProgressId);
			synchronized (this) {
				if(watchedLines == null) {
					watchedLines = watchedLinesNew;
				}
			}
		}
		return watchedLines;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetWatchedLines() {
		watchedLines = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<EcLearnedLine> getLearnedLines() {
		// Same lazy load, then lock and re-check, as getWatchedLines.
		if (learnedLines == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			EcLearnedLineDao targetDao = daoSession.getEcLearnedLineDao();
			List<EcLearnedLine> learnedLinesNew = targetDao._queryEcActivityProgress_LearnedLines(activityProgressId);
			synchronized (this) {
				if(learnedLines == null) {
					learnedLines = learnedLinesNew;
				}
			}
		}
		return learnedLines;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetLearnedLines() {
		learnedLines = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<EcSpokenLine> getSpokenLines() {
		if (spokenLines == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			EcSpokenLineDao targetDao = daoSession.getEcSpokenLineDao();
			List<EcSpokenLine> spokenLinesNew = targetDao._queryEcActivityProgress_SpokenLines(activityProgressId);
			synchronized (this) {
				if(spokenLines == null) {
					spokenLines = spokenLinesNew;
				}
			}
		}
		return spokenLines;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetSpokenLines() {
		spokenLines = null;
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}
	
	/**
	 * getLong and getInt throw JSONException when activityID or activityTypeID is missing. Ids,
	 * account and points are always overwritten, while progress only moves up. Example: stored 0.4
	 * with JSON 0.7 becomes 0.7 and STARTED, JSON 1.0 becomes COMPLETED, and JSON 0.3 leaves 0.4
	 * and its status as they were.
	 */
	public static EcActivityProgress create(EcActivityProgress ecActivityProgress, JSONObject activityProgressJson, long accountId) throws JSONException {
		if (ecActivityProgress == null) {
			// A null argument gives a fresh entity at NOT_STARTED with progress 0, so a record
			// without activityProgress, or with 0, leaves it not started.
			ecActivityProgress = new EcActivityProgress();
			ecActivityProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
			ecActivityProgress.setProgress(0d);
		}
		
		ecActivityProgress.setActivityId(activityProgressJson.getLong("activityID"));
		ecActivityProgress.setTypeId(activityProgressJson.getInt("activityTypeID"));
		ecActivityProgress.setAccountId(accountId);
		ecActivityProgress.setPoints(JsonUtil.optInt(activityProgressJson, "activityPoints", null));
		if (activityProgressJson.has("activityProgress")) {
			double jsonProgress = JsonUtil.optDouble(activityProgressJson, "activityProgress", null);
			// Rows read from the database may carry a NULL progress; treating it as 0 lets the
			// comparison below work on a number.
			if (ecActivityProgress.getProgress() == null) {
				ecActivityProgress.setProgress(0d);
			}
			// Equal or lower incoming values are ignored, so neither progress nor status goes
			// backwards here.
			if (Double.compare(jsonProgress, ecActivityProgress.getProgress()) > 0) {
				ecActivityProgress.setProgress(jsonProgress);
				// Exactly 1.0 marks the activity completed; values above 0 mark it started.
				if (Double.compare(ecActivityProgress.getProgress(), 1d) == 0) {
					ecActivityProgress.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
				} else if (Double.compare(ecActivityProgress.getProgress(), 0d) > 0) {
					ecActivityProgress.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
				}
			}
		}
		return ecActivityProgress;
	}
	
	public boolean isCompleted() {
		// The status is unboxed only after the null check; a null status counts as neither
		// completed nor started.
		return (progressStatus != null && progressStatus == EcConstants.ProgressStatus.COMPLETED.getValue());
	}
	
	public boolean isStarted() {
		return (progressStatus != null && progressStatus == EcConstants.ProgressStatus.STARTED.getValue());
	}
	
	public boolean isNotStarted() {
		// A null status counts as not started, which matches a row whose PROGRESS_STATUS column is
		// NULL.
		return (progressStatus == null || progressStatus == EcConstants.ProgressStatus.NOT_STARTED.getValue());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// The exact class check means a subclass instance is never equal to this class, which
		// keeps equals symmetric.
		if ((!(obj instanceof EcActivityProgress)) || (obj.getClass() != getClass())) {
			return false;
		}

		EcActivityProgress ecActivityProgress = (EcActivityProgress) obj;

		// Compares only the seven persisted columns and leaves out the relation lists and session
		// fields, so two loads of the same row are equal whether or not their relations are
		// loaded.
		return new EqualsBuilder()
			.append(this.activityProgressId, ecActivityProgress.activityProgressId)
			.append(this.activityId, ecActivityProgress.activityId)
			.append(this.typeId, ecActivityProgress.typeId)
			.append(this.accountId, ecActivityProgress.accountId)
			.append(this.points, ecActivityProgress.points)
			.append(this.progress, ecActivityProgress.progress)
			.append(this.progressStatus, ecActivityProgress.progressStatus)
			.isEquals();
	}
	
	@Override
	public int hashCode() {
		// Hashes the same seven fields that equals compares, so equal entities hash alike.
		return new HashCodeBuilder()
			.append(this.activityProgressId)
			.append(this.activityId)
			.append(this.typeId)
			.append(this.accountId)
			.append(this.points)
			.append(this.progress)
			.append(this.progressStatus)
			.toHashCode();
	}

	/**
	 * Picks the computation by typeId; any other type yields 0.
	 */
	public double computeProgress(EcDialog ecDialog, long courseId, boolean isFeaturedLinesOnly) {
		double progress = 0;
		if (getTypeId() == EcConstants.ActivityType.DIALOG_WATCH.getValue()) {
			progress = computeWatchProgress(ecDialog, courseId, isFeaturedLinesOnly);
		} else if (getTypeId() == EcConstants.ActivityType.DIALOG_LEARN.getValue()) {
			progress = computeLearnProgress(ecDialog, courseId, isFeaturedLinesOnly);
		} else if (getTypeId() == EcConstants.ActivityType.DIALOG_SPEAK.getValue()) {
			progress = computeSpeakProgress(ecDialog, courseId, isFeaturedLinesOnly);
		}
		return progress;
	}
	
	private double computeSpeakProgress(EcDialog ecDialog, long courseId, boolean isFeaturedLinesOnly) {
		double progress = 0;
		List<EcLine> lines = null;
		if (isFeaturedLinesOnly) {
			// A courseId of -1 skips the course lookup, and an empty course list also falls back
			// to the dialog's featured lines.
			if ((courseId != -1) && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
				lines = ecDialog.getCourseFeaturedLines(courseId);
			} else {
				lines = ecDialog.getFeaturedLines();
			}
		} else {
			lines = ecDialog.getLines();
		}
		int lineCount = 0;
		if (lines != null) {
			// Each line scans every spoken record, so cost grows with lines times records;
			// getSpokenLines queries once, then returns its cached list, or throws DaoException
			// when the list is unloaded and the entity is detached.
			for (EcLine line: lines) {
				// A line counts once, however many spoken records it has.
				for (EcSpokenLine spokenLine: getSpokenLines()) {
					if (line.getLineId().longValue() == spokenLine.getLineId()) {
						lineCount++;
						break;
					}
				}
			}
			// Example: 4 lines of which 3 have spoken records gives 0.75. A null list returns 0,
			// while an empty list gives 0.0/0.0, which is NaN.
			progress = (double)lineCount / (double)lines.size();
		}
		return progress;
	}
	
	private double computeLearnProgress(EcDialog ecDialog, long courseId, boolean isFeaturedLinesOnly) {
		double progress = 0;
		List<EcLine> lines = null;
		// Uses the course's featured lines when courseId is not -1 and that list is non-empty,
		// otherwise the dialog's featured lines.
		if ((courseId != -1) && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
			lines = ecDialog.getCourseFeaturedLines(courseId);
		} else {
			lines = ecDialog.getFeaturedLines();
		}
		if (lines != null) {
			int numLearnedLines = 0;
			for (EcLine line: lines) {
				for (EcLearnedLine learnedLine: getLearnedLines()) {
					if (line.getLineId().longValue() == learnedLine.getLineId()) {
						// A matching record counts only if isCompleted accepts the line's featured
						// words for this course; a match that is not completed does not break, so
						// later records for the same line are still checked.
						boolean allWordsLearned = learnedLine.isCompleted(ecDialog.getLineFeaturedWords(learnedLine.getLineId(), courseId));
						if (allWordsLearned) {
							numLearnedLines++;
							break;
						}
					}
				}
			}
			// Example: 5 featured lines with 2 completed gives 0.4; an empty list gives NaN, as in
			// the speak case.
			progress = (double)numLearnedLines / (double)lines.size();
		}
		return progress;
	}
	
	private double computeWatchProgress(EcDialog ecDialog, long courseId, boolean isFeaturedLinesOnly) {
		// Watch progress is the stored value; a null progress counts as 0.
		Double storedProgress = getProgress();
		return storedProgress != null ? storedProgress : 0d;
	}

}
