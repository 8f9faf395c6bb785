/*
 * Loads courses for a site language from the local content database or the remote bridge service,
 * and writes the server's JSON into that database. A full course request fetches one course JSON.
 * EcCourseCompletePersistTx then walks it inside a database transaction: course units, their
 * activities, child activities, featured words and dialog links. It queues dialog metadata
 * downloads on an executor that loadCourseFromNetwork drains after the transaction returns. The
 * metadata paths check the cache per id, fetch only what is missing with a fixed field list and
 * persist the result through CoursesMetaDataPersistTx. Each inner class is a Callable run through
 * ecContentDb.callInTx, and each shares the outer instance's ecContentDb and context.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcActivityChildMatch;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcCourseCourseUnitMatch;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcCourseUnit;
import com.galteren.android.core.data.db.content.EcCourseUnitActivityMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialog.DifficultyLevel;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants.QueryParamKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Processes retrieving EcCourse objects and related POJO and persisting  them to the local database.
 */
public class EcCourseProcessor extends EcBaseProcessor {

    public EcCourseProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * Returns the cached course unless it is missing, is in another language, or its fetch
     * timestamp is not later than the current time; in those cases the full course is downloaded
     * and persisted. For example, a cached course whose timestamp lies an hour in the past is
     * fetched again, and one an hour in the future is returned as is.
     */
    public EcCourse loadCourse(Token oauthToken, long courseId, String language) throws EcException {
        EcCourse ecCourse;
        try {
            ecCourse = loadCourseFromCache(courseId, language);
            // The comparison is strict, so a timestamp equal to now also triggers a network load.
            if (ecCourse == null || !(new Date(ecCourse.getTimeFetchTimestamp())).after(new Date())) {
                ecCourse = loadCourseFromNetwork(oauthToken, courseId, language);
            }
        } catch (EcException e) {
            // On a network or persist failure the cache is read again; a complete cached course
            // is returned instead of the error.
            ecCourse = loadCourseFromCache(courseId, language);
            if (ecCourse != null && ecCourse.isComplete()) {
                return ecCourse;
            }
            // A missing cached course, or one that is not complete, is treated as unusable, so the
            // original failure is rethrown rather than handing back null or partial data.
            throw e;
        }
        return ecCourse;
    }

    /**
     * Runs in a fixed order: fetch the JSON, persist it in one transaction, then wait for the
     * dialog metadata tasks that the transaction queued on es. The language argument is stamped
     * onto the course inside the transaction.
     */
    private EcCourse loadCourseFromNetwork(Token oauthToken, long courseId, String language) throws EcException {
        Map<QueryParamKey, String> requestParams = createParameterForCompleteCourse(courseId, language);
        JSONObject courseJson = ecBridgeService.getCourse(context, oauthToken, requestParams);

        // A new cached pool is created per call, so each course load has its own set of dialog
        // download threads, which finish with this executor.
        ExecutorService es = Executors.newCachedThreadPool();
        EcCourse ecCourse = ecContentDb.callInTx(new EcCourseCompletePersistTx(courseJson, es, language));
        // wait for the queued dialog metadata downloads to finish
        es.shutdown();
        try {
            es.awaitTermination(300, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt or a timeout does not fail the load; the persisted course is returned
            // whether or not every dialog download has finished.
            e.printStackTrace();
        }

        return ecCourse;
    }

    private Map<QueryParamKey, String> createParameterForCompleteCourse(long courseId, String language) {
        Map<QueryParamKey, String> requestParams = new HashMap<QueryParamKey, String>();
        // The id is sent as its decimal text, so 42 becomes "42".
        requestParams.put(QueryParamKey.COURSE_ID, "" + courseId);
        requestParams.put(QueryParamKey.SITE_LANGUAGE, language);
        return requestParams;
    }

    /**
     * Gives null when the row is absent, when its language is null, or when its language differs
     * from the requested one ignoring case. So "EN" matches "en", and a null requested language
     * never matches.
     */
    public EcCourse loadCourseFromCache(long courseId, String language) {
        EcCourse ecCourse = ecContentDb.loadCourse(courseId);
        if (ecCourse != null && (ecCourse.getLanguage() == null || !ecCourse.getLanguage().equalsIgnoreCase(language))) {
            ecCourse = null;
        }
        return ecCourse;
    }

    /**
     * Splits the ids into cache hits and misses, and fetches metadata for the misses in a single
     * request. The result lists the cache hits in input order, followed by the fetched courses in
     * response order.
     */
    public List<EcCourse> loadCoursesMetaData(Context context, List<Long> courseIds, Token oauthToken, String language)
            throws EcException {
        List<EcCourse> courses = new ArrayList<EcCourse>();
        List<Long> coursesToBeFetched = new ArrayList<Long>();
        for (long courseId : courseIds) {
            EcCourse course = ecContentDb.loadCourse(courseId);
            // Unlike loadCourseFromCache, this check is case sensitive, and a null requested
            // language accepts any cached course that has a language. A row with a null language
            // is always refetched.
            if (course == null || course.getLanguage() == null ||
                    (course.getLanguage() != null && language != null && !course.getLanguage().equals(language))) {
                coursesToBeFetched.add(courseId);
            } else {
                courses.add(course);
            }
        }

        // When every id is cached, no network call is made. The inner return and the final return
        // give the same list.
        if (coursesToBeFetched.size() > 0) { // fetch only the rest
            Map<QueryParamKey, String> queryParams = createCourseMetaDataParameter(coursesToBeFetched, language);
            JSONArray coursesMetaDataJson = getCoursesMetaDataFromNetwork(context, oauthToken, queryParams);

            CoursesMetaDataPersistTx coursesPersist = new CoursesMetaDataPersistTx(coursesMetaDataJson);

            List<EcCourse> coursesFromWeb = ecContentDb.callInTx(coursesPersist);
            for (EcCourse course : coursesFromWeb) {
                courses.add(course);
            }
            return courses;
        }
        return courses;
    }

    private Map<QueryParamKey, String> createCourseMetaDataParameter(List<Long> courseIds, String language) {
        return createCourseMetaDataParameter(courseIds, null, language);
    }

    /**
     * Joins ids with commas and no spaces, so [3, 7, 12] becomes "3,7,12". An empty list gives an
     * empty string.
     */
    private String longListToCsv(List<Long> courseIds) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean firstLoop = true;
        for (long id : courseIds) {
            if (!firstLoop) {
                stringBuilder.append(",");
            } else {
                firstLoop = false;
            }
            stringBuilder.append(id);
        }
        return stringBuilder.toString();
    }

    public boolean hasCourses(long accountId) {
        return ecContentDb.hasCourses(accountId);
    }

    public List<EcCourse> getCoursesWithDialogFromCache(long dialogId, long accountId) throws EcException {
        CoursesWithDialogQueryTx coursesWithDialogQueryTx = new CoursesWithDialogQueryTx(dialogId, accountId);
        return ecContentDb.callInTx(coursesWithDialogQueryTx);
    }

    /**
     * Reads a page straight from the database with the given skip and limit; no network request is
     * made here.
     */
    public List<EcCourse> loadCourseListExcludeOnClassFromCache(long accountId, Token oauthToken, DifficultyLevel difficultyLevel,
                                                                int skip, int limit) throws EcException {
        return ecContentDb.loadCoursesExcludeOnClass(accountId, difficultyLevel, skip,limit);
    }

    /**
     * Always fetches from the network, even for cached ids. It then reads the rows back from the
     * database filtered by difficulty, so the result reflects stored data rather than the raw
     * response.
     */
    public List<EcCourse> loadCoursesMetaData(Context context, List<Long> courseIds, Token oauthToken, String language,
                                              DifficultyLevel difficultyLevel) throws EcException {
        Map<QueryParamKey, String> queryParams = createCourseMetaDataParameter(courseIds, difficultyLevel, language);
        JSONArray coursesMetaDataJson = getCoursesMetaDataFromNetwork(context, oauthToken, queryParams);
        CoursesMetaDataPersistTx coursesPersist = new CoursesMetaDataPersistTx(coursesMetaDataJson);
        ecContentDb.callInTx(coursesPersist);
        return ecContentDb.loadCoursesMetadata(courseIds, difficultyLevel);
    }

    private JSONArray getCoursesMetaDataFromNetwork(Context context, Token oauthToken,
                                                    Map<QueryParamKey, String> parameters) throws EcException {
        return ecBridgeService.getCoursesMetaData(context, oauthToken, parameters);
    }

    /**
     * FIELDS limits the response to the listed course columns. DIFFICULTY is added only for a
     * concrete level, because null and ALL both mean no filter.
     */
    private Map<QueryParamKey, String> createCourseMetaDataParameter(List<Long> courseIds, DifficultyLevel difficultyLevel,
                                                                     String language) {
        Map<QueryParamKey, String> parameters = new HashMap<QueryParamKey, String>();
        parameters.put(QueryParamKey.COURSE_IDS, longListToCsv(courseIds));
        parameters.put(QueryParamKey.SITE_LANGUAGE, language);
        parameters.put(QueryParamKey.FIELDS, "courseID,name,description,nativeLanguage,difficulty,bannerURL,logoURL," +
                "type,productID,keyTopics,goalID,accessCount,dateModified,dialogCount,unitCount,cliplistCount");
        if (difficultyLevel != null && difficultyLevel != DifficultyLevel.ALL) {
            parameters.put(QueryParamKey.DIFFICULTY, difficultyLevel.getRangeCSV());
        }
        return parameters;
    }

    /**
     * Works like the list variant with the same case-sensitive language rule, but for one id. If
     * the fetched list is empty, course keeps its cached value, which can be null or in another
     * language.
     */
    public EcCourse loadCourseMetaData(Context context, long courseId, Token oauthToken, String language) throws EcException {
        EcCourse course = ecContentDb.loadCourse(courseId);
        if (course == null || course.getLanguage() == null ||
                (course.getLanguage() != null && language != null && !course.getLanguage().equals(language))) {
            // Not in cache for this language, need to fetch
            Map<QueryParamKey, String> queryParams = createCourseMetaDataParameter(courseId, language);
            JSONArray coursesMetaDataJson = getCoursesMetaDataFromNetwork(context, oauthToken, queryParams);

            CoursesMetaDataPersistTx coursesPersist = new CoursesMetaDataPersistTx(coursesMetaDataJson);

            List<EcCourse> courses = ecContentDb.callInTx(coursesPersist);
            if (courses.size() > 0) {
                // Only the first persisted course is used; any further entries in the response are
                // written but not returned.
                course = courses.get(0);
            }
        }
        return course;
    }

    /**
     * Builds the same field list as the list variant, with no difficulty filter and a single id in
     * COURSE_IDS.
     */
    private Map<QueryParamKey, String> createCourseMetaDataParameter(long courseId, String language) {
        Map<QueryParamKey, String> parameters = new HashMap<QueryParamKey, String>();
        parameters.put(QueryParamKey.COURSE_IDS, Long.toString(courseId));
        parameters.put(QueryParamKey.SITE_LANGUAGE, language);
        parameters.put(QueryParamKey.FIELDS, "courseID,name,description,nativeLanguage,difficulty,bannerURL,logoURL," +
                "type,productID,keyTopics,goalID,accessCount,dateModified,dialogCount,unitCount,cliplistCount");
        return parameters;
    }

    /**
     * Loads every non-class course for the account, indexed by id. It asks the progress processor
     * for one page of progress rows ordered by session, then rebuilds the list in that order.
     * Paging is therefore decided by progress rows, not by the course list.
     */
    public List<EcCourse> loadCoursesMetaDataFromCache(Context context, long accountId, DifficultyLevel difficultyLevel,
                                                       Token oauthToken, int page, int pageSize) throws
            EcException {

        // Skip 0 and limit Integer.MAX_VALUE read all matching rows, because the page is cut later
        // by the progress query.
        List<EcCourse> courses = loadCourseListExcludeOnClassFromCache(accountId, oauthToken, difficultyLevel, 0, Integer.MAX_VALUE);
        Map<Long, EcCourse> coursesMap = new HashMap<Long, EcCourse>();

        for (EcCourse course : courses) {
            coursesMap.put(course.getCourseId(), course);
        }
        EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, ecBaseManager);
        List<EcCourseProgress> courseProgresses = ecCourseProgressProcessor.loadCoursesProgressOrderbySession(accountId,
                new ArrayList<Long>(coursesMap.keySet()), page, pageSize);
        // The list is reused for the result. Courses without a progress row on the requested page
        // drop out.
        courses.clear();
        for (EcCourseProgress courseProgress : courseProgresses) {
            courses.add(coursesMap.get(courseProgress.getCourseId()));
        }
        return courses;
    }

    /**
     * Pages courses by progress order from the cache, then hands the page to
     * checkAndLoadCoursesByLanguage with the requested language.
     */
    public List<EcCourse> loadCoursesMetaData(Context context, long accountId, DifficultyLevel difficultyLevel,
                                              Token oauthToken, String language, int page, int pageSize) throws
            EcException {
        List<EcCourse> courses = loadCoursesMetaDataFromCache(context, accountId, difficultyLevel, oauthToken, page, pageSize);
        return checkAndLoadCoursesByLanguage(courses, language);
    }

    /**
     * Turns a JSON array of course metadata into EcCourse objects through the adapter while
     * callInTx holds the transaction. The result has one entry per array element, in array order.
     */
    private class CoursesMetaDataPersistTx implements Callable<List<EcCourse>> {

        private JSONArray coursesMetaDataJson;

        public CoursesMetaDataPersistTx(JSONArray coursesMetaDataJson) {
            super();
            this.coursesMetaDataJson = coursesMetaDataJson;
        }

        @Override
        public List<EcCourse> call() throws EcException {
            List<EcCourse> courses = new ArrayList<EcCourse>();

            try {
                // A single adapter is created for the first element and re-pointed with
                // setCourseJson for the later ones. An empty array creates none and returns an
                // empty list.
                EcCourseJsonDaoAdapter courseAdapter = null;
                for (int index = 0; index < coursesMetaDataJson.length(); index++) {
                    JSONObject courseJson = coursesMetaDataJson.getJSONObject(index);
                    if (courseAdapter == null) {
                        courseAdapter = new EcCourseJsonDaoAdapter(courseJson, ecContentDb);
                    } else {
                        courseAdapter.setCourseJson(courseJson);
                    }
                    EcCourse ecCourse = courseAdapter.getEcCourse();
                    courses.add(ecCourse);
                }
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
                // A malformed element is reported to Crashlytics and ends the whole call as an
                // UNHANDLED EcException, so no list is returned for a partly read array.
                throw new EcException(EcException.Code.UNHANDLED, "JSONException: " + ex.getMessage());
            }

            return courses;
        }

    }

    /**
     * Finds cached courses that contain a dialog by walking the stored links in reverse: dialog to
     * activities, activity to course units, course unit to courses.
     */
    private class CoursesWithDialogQueryTx implements Callable<List<EcCourse>> {

        private long dialogId;
        private long accountId;

        public CoursesWithDialogQueryTx(long dialogId, long accountId) {
            super();
            this.dialogId = dialogId;
            this.accountId = accountId;
        }

        @Override
        public List<EcCourse> call() throws Exception {
            List<EcCourse> ecCourses = loadCoursesWithDialog(dialogId, accountId);
            return ecCourses;
        }
        /**
         * Reads only from the database. Courses missing locally are skipped. A course reached
         * through several activities or units is added once per path, so the list can hold
         * duplicates. An unknown dialog gives an empty list.
         */
        public List<EcCourse> loadCoursesWithDialog(long dialogId, long accountId) {
            List<EcCourse> ecCoursesWithDialog = new ArrayList<EcCourse>();
            EcDialog ecDialog = ecContentDb.loadDialog(dialogId);
            if (ecDialog != null) {
                for (EcDialogActivityMatch ecDialogActivityMatch : ecDialog.getDialogActivityMatches()) {
                    EcActivity ecActivity = ecDialogActivityMatch.getEcActivity();
                    List<EcCourseUnitActivityMatch> ecCourseUnitActivityMatches =
                            ecContentDb.loadCourseUnitActivityMatchesByActivityId(ecActivity.getActivityId());
                    if (!ecCourseUnitActivityMatches.isEmpty()) {
                        for (EcCourseUnitActivityMatch ecCourseUnitActivityMatch : ecCourseUnitActivityMatches) {
                            List<EcCourseCourseUnitMatch> ecCourseCourseUnitMatches =
                                    ecContentDb.loadCourseCourseUnitMatchesByCourseUnitId(ecCourseUnitActivityMatch.getCourseUnitId());
                            for (EcCourseCourseUnitMatch ecCourseCourseUnitMatch : ecCourseCourseUnitMatches) {
                                EcCourse ecCourse = ecContentDb.loadCourse(ecCourseCourseUnitMatch.getCourseId());
                                if (ecCourse != null) {
                                    ecCoursesWithDialog.add(ecCourse);
                                }
                            }
                        }
                    }
                }
                return ecCoursesWithDialog;
            } else {
                return ecCoursesWithDialog;
            }
        }
    }

    /**
     * Persists one complete course JSON. The executor is owned by the caller, which shuts it down
     * after callInTx returns; tasks submitted here run on pool threads outside the transaction.
     */
    private class EcCourseCompletePersistTx implements Callable<EcCourse> {

        private JSONObject courseJson;
        private ExecutorService es;
        private String language;

        public EcCourseCompletePersistTx(JSONObject courseJson, ExecutorService es, String language) {
            super();
            this.courseJson = courseJson;
            this.es = es;
            this.language = language;
        }

        @Override
        public EcCourse call() throws EcException {
            EcCourseJsonDaoAdapter adapter = new EcCourseJsonDaoAdapter(courseJson, ecContentDb);
            // The language is set on the returned object after the adapter has built it.
            EcCourse ecCourse = adapter.getEcCourse();
            ecCourse.setLanguage(language);
            try {
                // A missing courseUnits array, or a missing sequence or activities entry on any
                // unit, throws JSONException. That ends the call as UNHANDLED without the
                // Crashlytics report the metadata path sends.
                JSONArray courseUnitsJson = courseJson.getJSONArray("courseUnits");
                EcCourseUnitJsonDaoAdapter unitDaoAdapter = null;
                for (int courseUnitsIndex = 0; courseUnitsIndex < courseUnitsJson.length(); courseUnitsIndex++) {
                    JSONObject courseUnitJson = courseUnitsJson.getJSONObject(courseUnitsIndex);
                    // The sequence is read before the adapter runs, so a unit without one fails
                    // before anything is written for that unit.
                    int sequence = courseUnitJson.getInt("sequence");
                    if (unitDaoAdapter == null) {
                        unitDaoAdapter = new EcCourseUnitJsonDaoAdapter(courseUnitJson, ecContentDb);
                    } else {
                        unitDaoAdapter.setCourseUnitJson(courseUnitJson);
                    }
                    EcCourseUnit ecCourseUnit = unitDaoAdapter.getEcCourseUnit();
                    // The unit is tied to this course and updated before the match and the
                    // activities are created, so later steps read its course id from the unit.
                    ecCourseUnit.setCourseId(ecCourse.getCourseId());
                    ecContentDb.updateCourseUnit(ecCourseUnit);
                    createCourseAndCourseUnitMatch(ecCourse, ecCourseUnit, sequence);
                    createCourseUnitActivities(ecCourseUnit, courseUnitJson.getJSONArray("activities"));
                }
            } catch (JSONException ex) {
                throw new EcException(EcException.Code.UNHANDLED, "JSONException: " + ex.getMessage());
            }
            return ecCourse;
        }

        /**
         * For each activity in order, it records the unit link, then featured words, then either
         * child activities or a dialog link. An activity with both children and dialogID gets only
         * child matches and queues no dialog download.
         */
        private void createCourseUnitActivities(EcCourseUnit ecCourseUnit,
                                                JSONArray courseUnitActivitiesJson) throws JSONException, EcException {
            EcActivityJsonDaoAdapter activityAdapter = null;
            for (int index = 0; index < courseUnitActivitiesJson.length(); index++) {
                JSONObject activityJson = courseUnitActivitiesJson.getJSONObject(index);
                if (activityAdapter == null) {
                    activityAdapter = new EcActivityJsonDaoAdapter(activityJson, ecContentDb);
                } else {
                    activityAdapter.setActivityJson(activityJson);
                }
                EcActivity ecActivity = activityAdapter.getEcActivity();
                int sequence = activityJson.getInt("sequence");
                createCourseUnitActivityMatch(ecCourseUnit, ecActivity, sequence);
                if (activityJson.has("words")) {
                    // Featured words are handled before the dialog download below is queued. On a
                    // first fetch, the dialog lookup inside that method therefore finds only
                    // dialogs already in the database.
                    createCourseLineFeaturedWordMatches(ecCourseUnit.getCourseId(), ecCourseUnit.getCourseUnitId(), activityJson);
                }

                if (activityJson.has("children")) {
                    createChildActivityMatchFromJson(ecActivity, activityJson.getJSONArray("children"));
                } else if (activityJson.has("dialogID")) {
                    long dialogId = activityJson.getLong("dialogID");
                    loadDialogMetaDataAndCreateActivityMatch(dialogId, ecActivity.getActivityId());
                }
            }
        }

        private void createCourseLineFeaturedWordMatches(long courseId, long courseUnitId, JSONObject activityJson)
                throws JSONException, EcException {
            JSONArray wordsJson = activityJson.getJSONArray("words");
            long dialogId = activityJson.getLong("dialogID");
            List<Long> matches = new ArrayList<Long>();
            for (int index = 0; index < wordsJson.length(); index++) {
                JSONObject wordJson = wordsJson.getJSONObject(index);
                long dialogLineId = wordJson.getLong("dialogLineID");
                long wordHeadId = wordJson.getLong("wordHeadID");
                long wordRootId = wordJson.getLong("wordRootID");
                EcCourseLineFeaturedWordMatch match = ecContentDb.loadCourseLineFeaturedWordMatch(courseId, dialogId, dialogLineId, wordHeadId, wordRootId);

                if (match == null) {
                    match = new EcCourseLineFeaturedWordMatch();
                    match.setCourseId(courseId);
                    match.setDialogId(dialogId);
                    match.setLineId(dialogLineId);
                    match.setWordHeadId(wordHeadId);
                    match.setWordRootId(wordRootId);
                    // The unit id is set only on new matches; an existing match keeps the unit id
                    // it was stored with.
                    match.setCourseUnitId(courseUnitId);
                    ecContentDb.insertCourseLineFeaturedWordMatch(match);
                }
                // The list holds word head ids, not match ids, so two entries sharing a head id on
                // different lines count once for the pruning step.
                matches.add(match.getWordHeadId());
                // A match left with a null sequence or word id is checked again on every later
                // persist, so it is completed once its dialog is in the database.
                if (match.getSequence() == null || match.getWordId() == null) {
                    // if non-null, we've already computed this match, so don't go through the expensive loop below.
                    // Get the sequence and word ID from the EcDialog object if it's present in the db
                    EcDialog dialog = ecContentDb.loadDialog(dialogId);
                    if (dialog != null) {
                        boolean found = false;
                        for (EcLine line : dialog.getLines()) {
                            if (line.getLineId().longValue() == dialogLineId) {
                                Iterator<EcLineWordMatch> iterator = line.getLineWordMatches().iterator();
                                // Stops at the first word on the matching line whose head and root
                                // ids both equal the entry's. The outer loop then breaks on the
                                // same flag.
                                while (iterator.hasNext() && !found) {
                                    EcLineWordMatch wordMatch = iterator.next();
                                    EcWord word = wordMatch.getEcWord();
                                    if (word.getWordHeadId().longValue() == wordHeadId && word.getWordRootId().longValue() == wordRootId) {
                                        match.setSequence(wordMatch.getSequence());
                                        match.setWordId(word.getWordId());
                                        found = true;
                                    }
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                        if (found) {
                            // Only a completed match is written back; when the word is not found
                            // the stored row stays as inserted.
                            ecContentDb.updateCourseLineFeaturedWordMatch(match);
                        }

                    }
                }
            }
            // An empty words array skips pruning, so previously stored matches for the dialog are
            // kept.
            if (!matches.isEmpty()) {
                ecContentDb.deleteCourseLineFeaturedWorMatchesNotIn(matches, dialogId, courseId);
            }

        }

        /**
         * Queues a metadata download for the dialog, then makes sure the dialog–activity link
         * exists. The download runs on es with the configured site language, not the language
         * passed to this transaction, and its errors are only printed.
         */
        private void loadDialogMetaDataAndCreateActivityMatch(final long dialogId, final long activityId) {
            es.execute(new Runnable() {
                @Override
                public void run() {
                    EcContentManager ecContentManager = EcContentManager.getInstance();
                    try {
                        ecContentManager.loadDialogMetadata(context, dialogId, Config.getSiteLanguage(context));
                    } catch (EcException e) {
                        e.printStackTrace();
                    }
                }
            });
            // A failure while reading or inserting the link is printed and swallowed, so the
            // course persist carries on without that link.
            try {
                EcDialogActivityMatch match = ecContentDb.loadDialogActivityMatch(dialogId, activityId);
                if (match == null) {
                    match = new EcDialogActivityMatch();
                    match.setActivityId(activityId);
                    match.setDialogId(dialogId);
                    ecContentDb.insertDialogActivityMatch(match);
                }
            } catch (EcException e) {
                e.printStackTrace();
            }

        }


        /**
         * Reads each child activity through one reused adapter and links it to the parent.
         * Children are not recursed into, so grandchildren in the JSON get no matches here.
         */
        private void createChildActivityMatchFromJson(EcActivity ecActivity, JSONArray children) throws JSONException,
                EcException {
            EcActivityJsonDaoAdapter activityAdapter = null;
            for (int index = 0; index < children.length(); index++) {
                JSONObject childJson = children.getJSONObject(index);
                if (activityAdapter == null) {
                    activityAdapter = new EcActivityJsonDaoAdapter(childJson, ecContentDb);
                } else {
                    activityAdapter.setActivityJson(childJson);
                }
                EcActivity childActivity = activityAdapter.getEcActivity();
                createActivityChildMatch(ecActivity, childActivity);
            }
        }

        /**
         * Inserts the parent–child link only if the parent's match list lacks it. The list is
         * reset after the insert, so the next lookup on this parent takes the new row into
         * account.
         */
        private void createActivityChildMatch(EcActivity ecActivity, EcActivity childActivity) {
            EcActivityChildMatch match = ecActivity.getActivityChildMatchFor(childActivity);
            if (match == null) {
                match = new EcActivityChildMatch();
                match.setActivityId(ecActivity.getActivityId());
                match.setActivityChildId(childActivity.getActivityId());
                ecContentDb.insertActivityChildMatch(match);
                ecActivity.resetActivityChildMatches();
            }
        }

        /**
         * Links the activity to the unit with the JSON sequence. An existing match keeps its
         * stored sequence even if the server now sends a different one.
         */
        private void createCourseUnitActivityMatch(EcCourseUnit ecCourseUnit, EcActivity ecActivity, int sequence) {
            EcCourseUnitActivityMatch match = ecCourseUnit.getCourseUnitActivityMatchFor(ecActivity);
            if (match == null) {
                match = new EcCourseUnitActivityMatch();
                match.setActivityId(ecActivity.getActivityId());
                match.setCourseUnitId(ecCourseUnit.getCourseUnitId());
                match.setSequence(sequence);
                ecContentDb.insertCourseUnitActivity(match);
                ecCourseUnit.resetCourseUnitActivityMatches();
            }
        }

        /**
         * Links the unit to the course at the given sequence, but only when no such match exists.
         * As with activity matches, a changed sequence is not written to an existing match, and
         * the list is reset after an insert.
         */
        private void createCourseAndCourseUnitMatch(EcCourse ecCourse, EcCourseUnit ecCourseUnit, int sequence) {
            EcCourseCourseUnitMatch match = ecCourse.getCourseCourseUnitMatchFor(ecCourseUnit);
            if (match == null) {
                match = new EcCourseCourseUnitMatch();
                match.setCourseId(ecCourse.getCourseId());
                match.setCourseUnitId(ecCourseUnit.getCourseUnitId());
                match.setSequence(sequence);
                ecContentDb.insertCourseCourseUnitMatch(match);
                ecCourse.resetCourseCourseUnitMatches();
            }
        }

    }
}
