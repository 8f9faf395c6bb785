/*
 * Keeps per-account course progress in the local progress database in step with the report card
 * web service, and reads it back for course lists. Network methods build a query-parameter map,
 * fetch a JSONArray, and hand it to a Callable run through ecProgressDb.callInTx, which writes
 * EcCourseProgress and unit rows and returns the entities. loadCourseProgress first asks for
 * complete per-unit progress and falls back to the coarser macro progress when that reports zero.
 * hasUpdatedCacheForCourseProgress pages backwards through recent progress until it reaches the
 * last synced session time in Preferences. The cache readers mostly delegate to ecProgressDb or
 * join its rows with courses from ecContentDb.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcCourseUnitActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcCourseUnitProgress;
import com.galteren.android.core.util.EcConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Uses context, ecProgressDb, ecContentDb and ecReportCardService from EcBaseProcessor; each
 * public method may make network calls or database writes.
 */
public class EcCourseProgressProcessor extends EcBaseProcessor {

	public EcCourseProgressProcessor(Context context, EcBaseManager baseManager) {
		super(context, baseManager);
	}

	/**
	 * Fetches one page of recent dialog-activity progress from fromDateTime onward and persists
	 * every entry in a single transaction; the result keeps the server's JSON order.
	 */
	public List<EcCourseProgress> loadRecentCourseProgressMacro(Context context, Date fromDateTime, int page,
			int pageSize, Token accessToken, long accountId) throws EcException {
		Map<EcConstants.QueryParamKey, String> parameters = createRecentCourseProgressParameters(fromDateTime,
				EcConstants.ActivityType.getDialogActivityTypesValueCsv(), page, pageSize);

		JSONArray recentCourseProgressJson = getRecentCourseProgressMacroJsonFromNetwork(parameters, accessToken);
		EcCourseProgressProgressMacroRecentDownPersistTx recentCourseProgressMacro = new EcCourseProgressProgressMacroRecentDownPersistTx(
				recentCourseProgressJson, accountId);

		return ecProgressDb.callInTx(recentCourseProgressMacro);
	}

	/**
	 * Courses are fetched one after another, each with its own network round trips; null results
	 * are dropped, so the list can be shorter than courseIds and keeps their order.
	 */
	public List<EcCourseProgress> loadCoursesProgress(List<Long> courseIds, Token accessToken, long accountId)
			throws EcException {

		List<EcCourseProgress> ecCourseProgresses = new ArrayList<EcCourseProgress>();

		for (long courseId : courseIds) {
			EcCourseProgress ecCourseProgress = loadCourseProgress(courseId, accessToken, accountId);
			if (ecCourseProgress != null) {
				ecCourseProgresses.add(ecCourseProgress);

			}
			// Hints the scheduler between courses, since a long id list keeps this thread busy
			// with network and database work.
			Thread.yield();
		}

		return ecCourseProgresses;
	}

	/**
	 * Same per-course loading as loadCoursesProgress but keyed by course id; a repeated id is
	 * fetched again and its later result replaces the earlier one.
	 */
	public Map<Long, EcCourseProgress> loadCoursesProgressMap(List<Long> courseIds, Token accessToken, long accountId)
			throws EcException {
		Map<Long, EcCourseProgress> ecCourseProgressesMap = new HashMap<Long, EcCourseProgress>();

		for (long courseId : courseIds) {
			EcCourseProgress ecCourseProgress = loadCourseProgress(courseId, accessToken, accountId);
			if (ecCourseProgress != null) {
				ecCourseProgressesMap.put(courseId, ecCourseProgress);
			}
			Thread.yield();

		}

		return ecCourseProgressesMap;
	}

	public EcCourseProgress loadCourseProgress(long courseId, Token accessToken, long accountId) throws EcException {
		return loadCourseProgress(courseId, accessToken, accountId, false);
	}

	public EcCourseProgress loadCourseProgress(long courseId, Token accessToken, long accountId,
			boolean dontCheckCache) throws EcException {
		// The complete request covers all activity types and asks for per-unit detail, which
		// EcCourseProgressPersistTx turns into unit rows and a course status.
		Map<EcConstants.QueryParamKey, String> parameters = createCoursesCompleteProgressParameters(
				Long.toString(courseId), EcConstants.ActivityType.getAllActivityTypesValueCsv());

		JSONArray courseUnitsProgressJson = getCourseProgressJsonFromNetwork(parameters, accessToken);
		EcCourseProgress courseProgress = persistCourseProgressFromJson(courseUnitsProgressJson, courseId, accountId);

		// Double.compare is an exact test, so only a stored progress of exactly 0 triggers the
		// macro request; any nonzero value is returned as is.
		if (Double.compare(courseProgress.getProgress(), 0) == 0) {

			// fall back to the macro progress when the complete progress reports none
			parameters = createCourseProgressParameters(Long.toString(courseId), accountId);
			JSONArray courseMacroProgressJson = getCourseMacroProgressJsonFromNetwork(parameters, accessToken);
			int length = courseMacroProgressJson.length();
			try {
				if (length > 0) {
					JSONObject courseUnitProgressJson = courseMacroProgressJson.getJSONObject(0);
					// Only the first macro entry is used because the request names a single course
					// id.
					double progress = courseUnitProgressJson.getDouble("progress");
					courseProgress.setProgress(progress);

					if (Double.compare(progress, 0) == 0) {
						courseProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
					}
					else if (Double.compare(progress, 1) == 0) {
						courseProgress.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
					}
					else {
						// Example: macro progress 0.004 for a course not in a class becomes 0.01
						// with status STARTED; a class course keeps 0.004.
						if (Double.compare(progress, 0.01d) < 0 && !isCourseInClass(accountId, courseId)) {
							progress = 0.01d;
							courseProgress.setProgress(progress);
						}
						courseProgress.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
					}
					// The row is written only when the macro array has at least one entry; an
					// empty array leaves the complete-progress result unchanged.
					ecProgressDb.updateCourseProgress(courseProgress);
				}
			}
			catch (JSONException e) {
				// A malformed macro entry is logged and swallowed, so the caller still gets the
				// complete-progress entity, possibly with a progress value set in memory but not
				// saved.
				e.printStackTrace();
			}

		}

		return courseProgress;

	}

	private boolean isCourseInClass(long accountId, long courseId) {
		return ecContentDb.isCourseInClass(accountId, courseId);
	}

	/**
	 * Reads only the local database, so it returns whatever the last sync stored for this course
	 * and account.
	 */
	public EcCourseProgress loadCourseProgressFromCache(long courseId, long accountId) throws EcException {
		return ecProgressDb.loadCourseProgress(courseId, accountId);
	}

	private JSONArray getCourseMacroProgressJsonFromNetwork(Map<EcConstants.QueryParamKey, String> parameters,
			Token accessToken) throws EcException {
		return ecReportCardService.getCourseMacroProgress(context, parameters, accessToken);
	}

	/**
	 * The macro endpoint takes the course id under COURSE_IDS, the same key
	 * createCoursesMacroPogress uses for a comma-separated list.
	 */
	private Map<EcConstants.QueryParamKey, String> createCourseProgressParameters(String courseId, long accountId) {
		Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
		parameters.put(EcConstants.QueryParamKey.COURSE_IDS, courseId);
		parameters.put(EcConstants.QueryParamKey.ACCOUNT_ID, Long.toString(accountId));
		return parameters;
	}

	private EcCourseProgress persistCourseProgressFromJson(JSONArray courseUnitsProgressJson, long courseId,
			long accountId) throws EcException {
		EcCourseProgressPersistTx courseProgressPersist = new EcCourseProgressPersistTx(courseUnitsProgressJson,
				courseId, accountId);
		return ecProgressDb.callInTx(courseProgressPersist);
	}

	/**
	 * Example: a Date at epoch 0 formats as 1970-01-01T00:00:00.000Z; setTimeZone is needed
	 * because the quoted Z is literal text and the default zone would print device-local time
	 * under it.
	 */
	private Map<EcConstants.QueryParamKey, String> createRecentCourseProgressParameters(Date fromTimestamp,
			String activitTypeCsv, int page, int pageSize) {

		TimeZone tz = TimeZone.getTimeZone("UTC");
		// A new SimpleDateFormat is built per call, as that class is not thread-safe to share.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted
																				// "Z"
																				// to
																				// indicate
																				// UTC,
																				// no
																				// timezone
																				// offset
		df.setTimeZone(tz);
		Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
		parameters.put(EcConstants.QueryParamKey.ACTIVITY_TYPE_IDS, activitTypeCsv);
		parameters.put(EcConstants.QueryParamKey.FROM, df.format(fromTimestamp));
		parameters.put(EcConstants.QueryParamKey.PAGE, Integer.toString(page));
		parameters.put(EcConstants.QueryParamKey.PAGE_SIZE, Integer.toString(pageSize));
		return parameters;
	}

	private JSONArray getRecentCourseProgressMacroJsonFromNetwork(Map<EcConstants.QueryParamKey, String> parameters,
			Token accessToken) throws EcException {
		JSONArray recentCourseProgressJson = ecReportCardService.getRecentCourseProgress(context, parameters,
				accessToken);
		return recentCourseProgressJson;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// HELPERS FOR SERVICE CALLS/////////////////////////////

	private Map<EcConstants.QueryParamKey, String> createCoursesCompleteProgressParameters(String courseIds,
			String activitTypeCsv) {
		// The id string goes under COURSE_ID, singular, and COMPLETE=true asks for unit-level
		// detail rather than the macro summary.
		Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
		parameters.put(EcConstants.QueryParamKey.ACTIVITY_TYPE_IDS, activitTypeCsv);
		parameters.put(EcConstants.QueryParamKey.COURSE_ID, courseIds);
		parameters.put(EcConstants.QueryParamKey.COMPLETE, Boolean.toString(true));
		return parameters;
	}

	private JSONArray getCourseProgressJsonFromNetwork(Map<EcConstants.QueryParamKey, String> parameters,
			Token accessToken) throws EcException {
		JSONArray courseProgressJson = ecReportCardService.getCourseProgress(context, parameters, accessToken);
		return courseProgressJson;
	}

	/**
	 * Paged cache read of progress newer than fromDate; no network request is made despite the
	 * token parameter.
	 */
	public List<EcCourseProgress> loadLaterCourseProgressMacroFromCache(Context context, Date fromDate, int page,
			int pageSize, Token accessToken, long accountId) throws EcException {
		List<EcCourseProgress> laterCourseProgressesMacro = ecProgressDb.loadLaterCourseProgressMacroFromCache(context,
				fromDate, page, pageSize, accountId);
		return laterCourseProgressesMacro;
	}

	public EcCourseProgress loadLaterCourseProgressMacroFromCache(Context context, Date fromDate, long accountId)
			throws EcException {
		return ecProgressDb.loadLaterCourseProgressMacroFromCache(context, fromDate, accountId);
	}

	public EcCourseProgress loadEarlierCourseProgressMacroFromCache(Context context, Date fromDate, long accountId)
			throws EcException {
		return ecProgressDb.loadEarlierCourseProgressMacroFromCache(context, fromDate, accountId);
	}

	/**
	 * Pulls recent dialog progress from now backwards in pages of 25, persisting each page, until
	 * a page is empty, the server answers 200 with no body, or a page starts before the last
	 * synced session time; it then reports whether the cache holds nothing newer than that time.
	 */
	public boolean hasUpdatedCacheForCourseProgress(long courseId, long accountId, Token accessToken)
			throws EcException {
		Preferences preferences = new Preferences(context);

		Date fromDate = new Date();

		int pageSize = 25;
		List<EcCourseProgress> progresses = null;
		// The preference holds epoch milliseconds, so an unset value of 0 would mean epoch and
		// keep paging until the server runs out.
		Date latestCourseSessionTimeKey = new Date(preferences.getLatestSyncCourseSessionTimeKey());

		int page = 0;

		while (true) {
			String activitTypeCsv = EcConstants.ActivityType.getDialogActivityTypesValueCsv();
			Map<EcConstants.QueryParamKey, String> parameters = createRecentCourseProgressParameters(fromDate,
					activitTypeCsv, page++, pageSize);
			try {
				JSONArray recentCourseProgressJson = getRecentCourseProgressMacroJsonFromNetwork(parameters,
						accessToken);

				EcCourseProgressProgressMacroRecentDownPersistTx recentCourseProgressMacro = new EcCourseProgressProgressMacroRecentDownPersistTx(
						recentCourseProgressJson, accountId);

				progresses = ecProgressDb.callInTx(recentCourseProgressMacro);
				if (progresses.size() == 0) {
					// no more content to traverse
					break;
				}
				// Only the first entry of each page is compared; a page whose first entry is at or
				// after the key leads to another request.
				if (progresses.get(0).getSessionTimeKey().before(latestCourseSessionTimeKey)) {
					break;
				}
			}
			catch (EcException ex) {

				// An empty 200 response ends the paging; any other failure ends the sync by
				// propagating.
				if (ex.getCode() != EcException.Code.HTTP_200_BUT_EMPTY) {
					throw ex;
				}
				break;

			}

		}

		// true when nothing newer than the last synced session is found in the cache
		return ecProgressDb.loadLaterCourseProgressMacroFromCache(context, latestCourseSessionTimeKey, accountId) == null;

	}

	/**
	 * Converts each recent-progress JSON object into an updated EcCourseProgress; a null array
	 * yields an empty list rather than an error.
	 */
	private class EcCourseProgressProgressMacroRecentDownPersistTx extends
			ProgressQueryTx<List<EcCourseProgress>> {

		private JSONArray recentCourseProgressJson;
		private long accountId;

		public EcCourseProgressProgressMacroRecentDownPersistTx(JSONArray recentCourseProgressJson, long accountId) {
			super();
			this.recentCourseProgressJson = recentCourseProgressJson;
			this.accountId = accountId;
		}

		@Override
		public List<EcCourseProgress> call() throws Exception {

			List<EcCourseProgress> ecCourseProgresses = new ArrayList<EcCourseProgress>();
			if (recentCourseProgressJson != null) {
				EcCourseProgress progress = null;
				for (int courseProgressIndex = 0; courseProgressIndex < recentCourseProgressJson.length(); courseProgressIndex++) {
					JSONObject courseProgressJson = recentCourseProgressJson.getJSONObject(courseProgressIndex);

					// The last argument is true when the course in the entry's courseID is not
					// assigned to a class for this account.
					progress = EcProgressRestToDao.getUpdatedCourseProgressFromJson(ecProgressDb, courseProgressJson,
							accountId,
							!ecContentDb.isCourseInClass(accountId, courseProgressJson.getLong("courseID")));

					ecCourseProgresses.add(progress);
				}
			}

			return ecCourseProgresses;

		}

	}

	public List<EcCourseProgress> loadCoursesProgressesFromCache(long accountId,
			EcConstants.ProgressStatus progressStatus, int page, int pageSize) throws EcException {

		return ecProgressDb.loadCourseProgressesFromCache(accountId, progressStatus, page, pageSize);
	}

	public List<EcCourseProgress> loadCoursesProgressesFromCache(long accountId,
			EcConstants.ProgressStatus progressStatus, List<Long> courseIds) {

		return ecProgressDb.loadCourseProgressesFromCache(accountId, progressStatus, courseIds);
	}

	public Map<Long, EcCourseProgress> loadCoursesProgressMapFromCache(List<Long> courseIds, long accountId)
			throws EcException {
		return ecProgressDb.loadCoursesProgressMapFromCache(courseIds, accountId);
	}

	public List<EcCourseProgress> loadCoursesProgressOrderbySession(long accountId, List<Long> courseIds, int page,
			int pageSize) {
		return ecProgressDb.loadCoursesProgressOrderbySession(accountId, courseIds, page, pageSize);

	}

	public List<Long> loadCourseIdsWithoutProgress(long accountId, List<Long> courseIds) throws EcException {
		return ecProgressDb.loadCoursesIdsWithoutProgress(accountId, courseIds);
	}

	/**
	 * Joins non-class courses in the site language with a page of their cached progress, returning
	 * courses in the progress query's order.
	 */
	public List<EcCourse> loadCoursesWithProgressFromCache(long accountId, EcConstants.ProgressStatus progressStatus,
			int page, int pageSize) throws EcException {
		List<EcCourse> courses = ecContentDb.loadCoursesExcludeOnClass(accountId,
				new Preferences(context).getSiteLanguage());
		Map<Long, EcCourse> coursesMap = new HashMap<Long, EcCourse>();
		for (EcCourse course : courses) {
			// Keying by id collapses duplicate course rows to the last one and gives the id list
			// passed to the progress query.
			coursesMap.put(course.getCourseId(), course);
		}
		List<EcCourseProgress> courseProgresses = ecProgressDb.loadCourseProgressesFromCache(accountId,
				new ArrayList<Long>(coursesMap.keySet()), progressStatus, page, pageSize);

		// The same list instance is reused for the result; the course entities live on in
		// coursesMap.
		courses.clear();
		for (EcCourseProgress progress : courseProgresses) {
			EcCourse course = coursesMap.get(progress.getCourseId());
			// Progress rows for ids absent from the map are skipped, so the page can hold fewer
			// than pageSize courses.
			if (course != null) {
				courses.add(course);
			}
		}

		return courses;
	}

	/**
	 * Loads every class course regardless of difficulty, then pages their progress ordered by
	 * session time.
	 */
	public List<EcCourse> loadClassCoursesWithProgressFromCache(long accountId,
			EcConstants.ProgressStatus progressStatus, int page, int pageSize) throws EcException {
		List<EcCourse> courses = ecContentDb.loadClassCourses(accountId, EcDialog.DifficultyLevel.ALL, 0,
				Integer.MAX_VALUE);
		Map<Long, EcCourse> coursesMap = new HashMap<Long, EcCourse>();
		for (EcCourse course : courses) {
			coursesMap.put(course.getCourseId(), course);
		}
		List<EcCourseProgress> courseProgresses = ecProgressDb.loadCoursesProgressOrderbySession(accountId,
				progressStatus, new ArrayList<Long>(coursesMap.keySet()), page, pageSize);

		courses.clear();

		for (EcCourseProgress progress : courseProgresses) {
			EcCourse course = coursesMap.get(progress.getCourseId());
			courses.add(course);
		}

		return courses;
	}

	public void loadCoursesMacroProgress(long accountId, List<Long> ids, Token accessToken) throws EcException {
		// ids must be non-empty: with no ids the trailing-comma removal calls deleteCharAt(-1) and
		// throws StringIndexOutOfBoundsException.
		Map<EcConstants.QueryParamKey, String> parameters = createCoursesMacroPogress(ids);

		JSONArray coursesMacroJson = getCourseMacroProgressJsonFromNetwork(parameters, accessToken);

		EcCourseMacroProgressPersistTx persist = new EcCourseMacroProgressPersistTx(accountId, coursesMacroJson);
		// All listed courses are fetched in one request and written in one transaction; the
		// Callable's return value is not used.
		ecProgressDb.callInTx(persist);

	}

	/**
	 * Writes macro progress for many courses: it loads or creates each row, sets progress and
	 * status, raises tiny values to 0.01, deletes zero-progress class courses, and advances the
	 * session time only forward.
	 */
	private class EcCourseMacroProgressPersistTx implements Callable<EcException> {

		private JSONArray coursesMacroJson;
		private long accountId;

		public EcCourseMacroProgressPersistTx(long accountId, JSONArray coursesMacroJson) {
			this.coursesMacroJson = coursesMacroJson;
			this.accountId = accountId;
		}

		@Override
		public EcException call() throws Exception {

			for (int i = 0; i < coursesMacroJson.length(); i++) {
				JSONObject courseMacroJson = coursesMacroJson.getJSONObject(i);
				EcCourseProgress ecCourseProgress = getOrCreateCourseProgress(accountId,
						courseMacroJson.getLong("courseID"));
				double progress = courseMacroJson.getDouble("progress");
				ecCourseProgress.setProgress(progress);
				// Status is set before the zero check, so a non-class course reporting 0 ends up
				// STARTED with progress 0.01.
				if (Double.compare(progress, 1) == 0) {
					ecCourseProgress.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
				}
				else {
					ecCourseProgress.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
				}

				// Examples: progress 0 for a non-class course gives 0.01; 0.004 gives 0.01 whether
				// or not the course is in a class; 0 for a class course takes the delete branch
				// below.
				if ((Double.compare(progress, 0) == 0 && !ecContentDb.isCourseInClass(accountId,
						ecCourseProgress.getCourseId()))
						|| (Double.compare(progress, 0.01d) < 0 && Double.compare(progress, 0) != 0)) {
					progress = 0.01d;
				}
				else if (Double.compare(progress, 0) == 0 && ecContentDb.isCourseInClass(accountId, ecCourseProgress
						.getCourseId())) {
					// Removes the row, including one just inserted by getOrCreateCourseProgress,
					// so zero-progress class courses are not kept in the progress table.
					ecCourseProgress.delete();
					continue;
				}

				// The stored value is the rounded form of progress after the 0.01 floor; the raw
				// value set earlier is overwritten here.
				ecCourseProgress.setProgress(roundOffProgress(progress));

				// Server session keys are 17 digits read as UTC: year, month, day, hour, minute,
				// second and milliseconds.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date sessionTimeKey = null;
				// The literal string 0 means no session and maps to epoch, since the pattern
				// cannot parse it.
				if (courseMacroJson.getString("sessionTimeKey").equals("0")) {
					sessionTimeKey = new Date(0);
				}
				else {
					sessionTimeKey = sdf.parse(courseMacroJson.getString("sessionTimeKey"));
				}
				// A server key older than the stored one, such as a recent touchCourseProgress
				// time, is ignored so the local recency order is kept.
				if (ecCourseProgress.getSessionTimeKey().before(sessionTimeKey)) {
					ecCourseProgress.setSessionTimeKey(sessionTimeKey);
				}
				ecProgressDb.updateCourseProgress(ecCourseProgress);
			}
			return null;
		}
	}

	/**
	 * New rows start at session time epoch so that any real server session key counts as later in
	 * the macro persist step.
	 */
	private EcCourseProgress getOrCreateCourseProgress(long accountId, long id) throws EcException {
		EcCourseProgress fromDB = ecProgressDb.loadCourseProgress(id, accountId);
		if (fromDB == null) {
			fromDB = new EcCourseProgress();
			fromDB.setAccountId(accountId);
			fromDB.setCourseId(id);
			fromDB.setSessionTimeKey(new Date(0));
			ecProgressDb.insertCourseProgress(fromDB);
		}

		return fromDB;
	}

	/**
	 * Example: ids [3, 7] build "3,7," and the trailing comma is removed to give "3,7"; all
	 * activity types are requested.
	 */
	private Map<EcConstants.QueryParamKey, String> createCoursesMacroPogress(List<Long> ids) {
		Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
		StringBuilder sb = new StringBuilder();
		for (long id : ids) {
			sb.append(id).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		parameters.put(EcConstants.QueryParamKey.COURSE_IDS, sb.toString());
		parameters.put(EcConstants.QueryParamKey.ACTIVITY_TYPE_IDS,
				EcConstants.ActivityType.getAllActivityTypesValueCsv());

		return parameters;
	}

	/**
	 * Marks the course as used now so session-ordered queries put it first; nothing happens when
	 * no progress row exists yet.
	 */
	public void touchCourseProgress(long courseId, long accountId) throws EcException {

		EcCourseProgress ecCourseProgress = ecProgressDb.loadCourseProgress(courseId, accountId);
		if (ecCourseProgress != null) {
			ecCourseProgress.setSessionTimeKey(new Date());
			ecProgressDb.updateCourseProgress(ecCourseProgress);
		}
	}

	/**
	 * Reads the cached page of courses with progress, then lets checkAndLoadCoursesByLanguage
	 * adjust them to siteLanguage.
	 */
	public List<EcCourse> loadCoursesWithProgress(long accountId, EcConstants.ProgressStatus progressStatus,
			String siteLanguage, int page, int pageSize) throws EcException {

		List<EcCourse> courses = loadCoursesWithProgressFromCache(accountId, progressStatus, page, pageSize);
		Log.i(EcCourseProgressProcessor.class.getSimpleName(), "Returned : " + courses.size() + " " + progressStatus);
		return checkAndLoadCoursesByLanguage(courses, siteLanguage);
	}

	/**
	 * Same as loadCoursesWithProgress but for class courses, ordered by session time.
	 */
	public List<EcCourse> loadClassCoursesMetadataWithProgress(Context context, long accountId,
			EcConstants.ProgressStatus progressStatus, String siteLanguage, int page, int pageSize) throws EcException {

		List<EcCourse> courses = loadClassCoursesWithProgressFromCache(accountId, progressStatus, page, pageSize);

		return checkAndLoadCoursesByLanguage(courses, siteLanguage);
	}

	/**
	 * Persists per-unit progress for one course and derives the course status from the unit
	 * statuses, all inside the transaction callInTx runs.
	 */
	private class EcCourseProgressPersistTx extends
	ProgressQueryTx<EcCourseProgress> {

		private JSONArray courseUnitsProgressJson;
		private long courseId;
		private long accountId;

		public EcCourseProgressPersistTx(JSONArray courseUnitsProgressJson, long courseId, long accountId) {
			super();
			this.accountId = accountId;
			this.courseUnitsProgressJson = courseUnitsProgressJson;
			this.courseId = courseId;
		}

		@Override
		public EcCourseProgress call() throws Exception {
			EcCourseProgress ecCourseProgresses = null;
			ecCourseProgresses = getCoursesDetailedProgress();
			return ecCourseProgresses;
		}

		private EcCourseProgress getCoursesDetailedProgress() {
			EcCourseProgress ecCourseProgress = null;

			try {
				ecCourseProgress = EcProgressDaoHelper.getOrCreateCourseProgress(ecProgressDb, courseId, accountId);

				// Status starts at COMPLETED and is worked down, so an empty unit array leaves the
				// course COMPLETED.
				EcConstants.ProgressStatus courseProgressStatus = EcConstants.ProgressStatus.COMPLETED;

				for (int unitIndex = 0; unitIndex < courseUnitsProgressJson.length(); unitIndex++) {

					EcCourseUnitProgress ecCourseUnitProgress = EcProgressRestToDao
							.getUpdatedCourseUnitProgressFromJson(ecProgressDb,
									courseUnitsProgressJson.getJSONObject(unitIndex), ecCourseProgress.getCourseId(),
									accountId);

					for (EcCourseUnitActivityProgressMatch ecCourseUnitActivityProgressMatch : ecCourseUnitProgress
							.getCourseUnitActivityProgressMatches()) {
						ecCourseUnitActivityProgressMatch.getActivityProgressId();
					}

					// The first unit that is not COMPLETED moves the course to STARTED or
					// NOT_STARTED; STARTED is never left again.
					if (courseProgressStatus == EcConstants.ProgressStatus.COMPLETED
							&& ecCourseUnitProgress.getProgressStatus() != EcConstants.ProgressStatus.COMPLETED
							.getValue()) {

						if (ecCourseUnitProgress.getProgressStatus() == EcConstants.ProgressStatus.STARTED.getValue()) {
							courseProgressStatus = EcConstants.ProgressStatus.STARTED;
						}
						else {
							courseProgressStatus = EcConstants.ProgressStatus.NOT_STARTED;
						}

					}
					else if (courseProgressStatus == EcConstants.ProgressStatus.NOT_STARTED
							&& ecCourseUnitProgress.getProgressStatus() != EcConstants.ProgressStatus.NOT_STARTED
							.getValue()) {
						courseProgressStatus = EcConstants.ProgressStatus.STARTED;
					}
				}

				ecCourseProgress.setProgressStatus(courseProgressStatus.getValue());
				ecProgressDb.updateCourseProgress(ecCourseProgress);

			}
			catch (EcException e) {
				// Every failure is logged to Crashlytics and swallowed, so the transaction returns
				// the entity as far as it got, or null if the row could not be loaded or created.
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			catch (JSONException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}

			return ecCourseProgress;
		}
	}

}
