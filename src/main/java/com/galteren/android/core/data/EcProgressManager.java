/*
 * Acts as a single shared entry point for learner progress: each public method reads the active
 * login to choose an account id, creates a new processor for the task, and returns that
 * processor's result. The tasks cover dialogs, courses, activities, class dialogs, paywall hits,
 * events and speak-result XML. Account id 0 stands for anonymous use; most cache reads and local
 * updates accept it, while server loads and event queueing need a non-zero id and throw
 * NO_ACTIVE_LOGIN otherwise. Some server loads fall back to cached data, but only for particular
 * EcException codes. The static create*Event builders return pending EcEvent objects that carry a
 * JSON payload, queueEvent stamps them with the account id, and sendEvents or flushEvents pass the
 * token and account id to the event processor to send them.
 */
package com.galteren.android.core.data;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.data.processor.EcActivityProgressProcessor;
import com.galteren.android.core.data.processor.EcClassDialogsProgressProcessor;
import com.galteren.android.core.data.processor.EcCourseProgressProcessor;
import com.galteren.android.core.data.processor.EcDialogActivityProgressProcessor;
import com.galteren.android.core.data.processor.EcDialogPaywallHitProcessor;
import com.galteren.android.core.data.processor.EcDialogProgressMacroProcessor;
import com.galteren.android.core.data.processor.EcDialogProgressProcessor;
import com.galteren.android.core.data.processor.EcEventProcessor;
import com.galteren.android.core.data.processor.EcXmlResultProcessor;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages Progress in {@link com.galteren.android.core.data.db.progress}
 * Loads and updates progress from the server and the local cache, and creates progress events.
 */
public class EcProgressManager extends EcBaseManager {

    // Singleton
    private static EcProgressManager instance;

    /**
     * Private so that getInstance is the only way to obtain a manager, which keeps one instance
     * shared by every caller.
     */
    private EcProgressManager() {

    }

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call; loadCoursesFromCache relies on this when it calls getInstance() instead of this.
     */
    public static EcProgressManager getInstance() {
        if (instance == null) {

            instance = new EcProgressManager();
        }

        return instance;
    }

    /**
     * Adds no setup of its own and only forwards the context to the base manager, so any
     * initialisation state lives in the base class.
     */
    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Loads an account's dialogs progress from the server.
     * Falls back to the cache when offline, or uses only the cache when login is disabled.
     */
    public Map<EcDialog, EcDialogProgress> loadDialogProgressMacro(Context context, List<EcDialog> ecDialogs)
            throws EcException {

        // Starts as null; each branch below either assigns the result or throws, so the method
        // returns null only when the chosen processor call itself returns null.
        Map<EcDialog, EcDialogProgress> ecDialogsProgressResult = null;

        // When login is disabled the server is never contacted, and the null and empty-list checks
        // below are also skipped, so the cache loader receives the list exactly as the caller
        // passed it.
        if (Config.getDisableLogin(context)) {
            // Do not load progress from server.
            ecDialogsProgressResult = loadDialogProgressMacroFromCache(context, ecDialogs);
        } else {
            // These two ASSERT checks run only on the server path: a null list and a list of size
            // 0 are both rejected before checkConditions or any login lookup happens.
            if (ecDialogs == null) {
                throw new EcException(EcException.Code.ASSERT, "ecDialogs is null");
            }
            if (ecDialogs.size() == 0) {
                throw new EcException(EcException.Code.ASSERT, "ecDialogs is an empty list.");
            }

            // Runs the base-class condition check on the dialogs list only after the list has been
            // confirmed non-null and non-empty.
            checkConditions(context, ecDialogs);

            // Make sure we have an active login.
            EcLogin activeEcLogin = loadActiveLogin(context);

            // A missing login and a login whose account id is 0 are treated the same way, because
            // the server load needs a real account; both throw NO_ACTIVE_LOGIN before any
            // processor is created.
            if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
                throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
            }

            // The same processor instance serves both the network call and the offline cache
            // fallback in the catch block, so both use the same context and manager.
            EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor = new EcDialogProgressMacroProcessor(context, this);

            // Every failure is logged as a warning first; after that, only the error code decides
            // whether the caller gets cached data or the exception.
            try {
                ecDialogsProgressResult = ecDialogProgressMacroProcessor.loadDialogProgressMacro(ecDialogs, activeEcLogin.getAccountId(), getToken(context));
            } catch (EcException e) {
                EcLogger.warn(getClass(), "Failed loading dialog progress macro from network.", e);
                // Only OFFLINE triggers the fallback. For example, an exception with code
                // HTTP_404_NOT_FOUND is logged and then rethrown unchanged, so the caller gets no
                // cached data on that path.
                if (e.getCode() == EcException.Code.OFFLINE) {
                    ecDialogsProgressResult = ecDialogProgressMacroProcessor.loadDialogProgressMacroFromCache(ecDialogs, activeEcLogin.getAccountId());
                } else {
                    throw e;
                }
            }
        }

        return ecDialogsProgressResult;
    }

    /**
     * Loads an account's dialogs progress from the server by dialog ids.
     */
    public List<EcDialogProgress> loadDialogProgressMacroByIds(Context context, List<Long> dialogIds)
            throws EcException {

        // Unlike loadDialogProgressMacro, this path has no disable-login branch and no cache
        // fallback, so any exception from the processor reaches the caller directly.
        List<EcDialogProgress> ecDialogsProgress;

        checkConditions(context);

        // Use current token and active login for loading dialog progress.
        EcLogin activeEcLogin = loadActiveLogin(context);
        // Uses the active login's account id together with the current token; the method has no
        // anonymous branch that falls back to account 0.
        long accountId = activeEcLogin.getAccountId();

        EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor = new EcDialogProgressMacroProcessor(context, this);
        // The ids are passed through unchanged; checkConditions here receives only the context, so
        // the id list itself is not validated in this method.
        ecDialogsProgress = ecDialogProgressMacroProcessor.loadDialogProgressMacroByIds(dialogIds, accountId, getToken(context));

        return ecDialogsProgress;
    }

    /**
     * Retrieves resulting progress updates from cached data in database.
     */
    public Map<EcDialog, EcDialogProgress> loadDialogProgressMacroFromCache(Context context, List<EcDialog> ecDialogs)
            throws EcException {

        // Validates the dialog list before the lookup; unlike the server path, this method has no
        // explicit null or empty check of its own.
        checkConditions(context, ecDialogs);

        Map<EcDialog, EcDialogProgress> ecDialogsProgress;

        // Use zero account id for anonymous access when there's no active login.
        EcLogin activeEcLogin = loadActiveLogin(context);
        // Defaults to 0, the anonymous account, so an app with no login still reads the cache rows
        // stored under account 0.
        long accountId = 0;
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        // Works only on cached data and passes no token, so this method stays usable when offline
        // or when login is disabled.
        EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor = new EcDialogProgressMacroProcessor(context, this);
        ecDialogsProgress = ecDialogProgressMacroProcessor.loadDialogProgressMacroFromCache(ecDialogs, accountId);

        return ecDialogsProgress;
    }

    /**
     * Retrieves recent (down paging) progress updates from cached data in database.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(Context context,
            EcDialogProgress ecDialogProgressLast, EcConstants.ProgressStatus progressStatus,
            int pageSize)
            throws EcException {

        // Downward paging: ecDialogProgressLast, the status filter and pageSize are passed to the
        // processor as given; this method adds only the condition check and the account lookup.
        checkConditions(context);

        List<EcDialogProgress> ecDialogsProgress;

        // If there is no active login, use default zero account for anonymous access.
        EcLogin activeEcLogin = loadActiveLogin(context);
        // As in the other cache readers, an absent login leaves the account id at 0, so anonymous
        // progress pages are returned instead of an error.
        long accountId = 0;
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogProgressMacroProcessor ecDialogProgressMacroRecentProcessor = new EcDialogProgressMacroProcessor(context, this);
        ecDialogsProgress = ecDialogProgressMacroRecentProcessor.loadDialogProgressMacroRecentDownFromCache(ecDialogProgressLast,
                accountId, progressStatus, pageSize);

        return ecDialogsProgress;
    }

    /**
     * Same downward paging as the status overload, but it filters by dialog difficulty instead of
     * progress status.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(Context context,
            EcDialogProgress ecDialogProgressLast, EcDialog.DifficultyLevel difficulty,
            int pageSize)
            throws EcException {

        checkConditions(context);

        List<EcDialogProgress> ecDialogsProgress;

        // If there is no active login, use default zero account for anonymous access.
        EcLogin activeEcLogin = loadActiveLogin(context);
        // Anonymous fallback to account 0, the same rule as the status-based overload above.
        long accountId = 0;
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogProgressMacroProcessor ecDialogProgressMacroRecentProcessor = new EcDialogProgressMacroProcessor(context, this);
        ecDialogsProgress = ecDialogProgressMacroRecentProcessor.loadDialogProgressMacroRecentDownFromCache(ecDialogProgressLast,
                accountId, difficulty, pageSize);

        return ecDialogsProgress;
    }

    public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(Context context,
            EcDialogProgress ecDialogProgressLast,
            int pageSize)
            throws EcException {

        // Delegates with DifficultyLevel.ALL, so callers that give no difficulty use the
        // difficulty overload with the ALL value.
        return loadDialogProgressMacroRecentDownFromCache(context, ecDialogProgressLast, EcDialog.DifficultyLevel.ALL, pageSize);
    }

    /**
     * Retrieves recent (up paging) progress updates from cached data in database.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentUpFromCache(Context context,
            EcDialogProgress ecDialogProgressFirst, EcConstants.ProgressStatus progressStatus,
            int pageSize)
            throws EcException {

        // Upward counterpart of the status-based down pager: it takes ecDialogProgressFirst as the
        // anchor and passes it, the status and pageSize to the processor.
        checkConditions(context);

        List<EcDialogProgress> ecDialogsProgress;

        // If there is no active login, use default zero account for anonymous access.
        EcLogin activeEcLogin = loadActiveLogin(context);
        // Account 0 when no login exists, matching the down-paging readers so both directions read
        // the same account's rows.
        long accountId = 0;
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogProgressMacroProcessor ecDialogProgressMacroRecentProcessor = new EcDialogProgressMacroProcessor(context, this);
        ecDialogsProgress = ecDialogProgressMacroRecentProcessor.loadDialogProgressMacroRecentUpFromCache(ecDialogProgressFirst,
                accountId, progressStatus, pageSize);

        return ecDialogsProgress;
    }

    /**
     * Loads an account's recent course progresses from the server.
     * Returns an empty list when there is no non-anonymous active login.
     */
    public List<EcCourseProgress> loadRecentCourseProgressMacro(Context context, Date fromDateTime, int page, int pageSize)
            throws EcException {

        // Server load of recent course progress, paged by page and pageSize from fromDateTime.
        checkConditions(context);

        // Starts as an empty ArrayList so that an anonymous or missing login yields an empty list
        // instead of null or an exception.
        List<EcCourseProgress> ecCourseProgresses = new ArrayList<>();

        // Use current token and active login for loading course progress.
        EcLogin activeEcLogin = loadActiveLogin(context);
        long accountId = 0;
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }
        // The processor runs only for a real account; for example, with no active login accountId
        // stays 0 and the caller gets an empty list back.
        if (accountId != 0) {
            EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);
            ecCourseProgresses.addAll(ecCourseProgressProcessor.loadRecentCourseProgressMacro(context,
                    fromDateTime, page, pageSize, getToken(context), accountId));
        }

        return ecCourseProgresses;
    }

    /**
     * Loads a list of course progresses for an account
     */
    public List<EcCourseProgress> loadCoursesProgress(Context context, List<Long> courseIds) throws EcException {
        // Loads progress for the listed courses from the server using the current token; anonymous
        // sessions get an empty list.
        checkConditions(context);
        List<EcCourseProgress> ecCourseProgresses = new ArrayList<>();

        // Use current token and active login for loading course progress.
        EcLogin activeEcLogin = loadActiveLogin(context);
        long accountId = 0;
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }
        // Skipping account 0 means no request is made with an anonymous account; the list created
        // above is returned empty.
        if (accountId != 0) {
            EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);

            ecCourseProgresses.addAll(ecCourseProgressProcessor.loadCoursesProgress(courseIds, getToken(context), accountId));
        }

        return ecCourseProgresses;
    }

    /**
     * Loads a map of course progresses for an account
     *
     * @param courseIds: list of course ids to load
     * @return Map: key is courseId, value is ecCourseProgress
     */
    public Map<Long, EcCourseProgress> loadCoursesProgressMap(Context context, List<Long> courseIds) throws EcException {
        // Keyed by course id, as the Javadoc states. It is a HashMap, so iteration order is not
        // the order of courseIds.
        checkConditions(context);
        Map<Long, EcCourseProgress> ecCourseProgresses = new HashMap<>();

        // Use current token and active login for loading course progress.
        EcLogin activeEcLogin = loadActiveLogin(context);
        long accountId = 0;
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }
        // For account 0 the map stays empty; otherwise putAll copies every entry of the
        // processor's map into the new HashMap.
        if (accountId != 0) {
            EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);

            ecCourseProgresses.putAll(ecCourseProgressProcessor.loadCoursesProgressMap(courseIds, getToken(context), accountId));
        }

        return ecCourseProgresses;
    }

    /**
     * Cache-only variant of loadCoursesProgressMap: it passes no token and follows the same rule
     * of returning an empty map for account 0.
     */
    public Map<Long, EcCourseProgress> loadCoursesProgressMapFromCache(Context context, List<Long> courseIds) throws EcException {
        checkConditions(context);
        Map<Long, EcCourseProgress> ecCourseProgresses = new HashMap<>();

        // Only load cached progress for a non-anonymous active login.
        EcLogin activeEcLogin = loadActiveLogin(context);
        long accountId = 0;
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }
        // Same account-0 guard as the server variant, so an anonymous session never reads cached
        // course rows.
        if (accountId != 0) {
            EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);

            ecCourseProgresses.putAll(ecCourseProgressProcessor.loadCoursesProgressMapFromCache(courseIds, accountId));
        }

        return ecCourseProgresses;
    }

    /**
     * Defaults cacheCheck to false, so the overload below may answer from the cache when the
     * processor reports the cache as up to date.
     */
    public EcCourseProgress loadCourseProgress(Context context, long courseId) throws EcException {
        return loadCourseProgress(context, courseId, false);
    }

    /**
     * Requires a non-anonymous login. It picks between the cache and the server based on
     * cacheCheck and a freshness check, and falls back to the cache when the server call fails.
     */
    public EcCourseProgress loadCourseProgress(Context context, long courseId, boolean cacheCheck) throws EcException {

        checkConditions(context);

        EcCourseProgress ecCourseProgress;

        // Make sure we have an active login.
        EcLogin activeEcLogin = loadActiveLogin(context);

        // Rejects both a missing login and account 0 with NO_ACTIVE_LOGIN before any cache or
        // network work starts.
        if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
        }

        // Trace: with cacheCheck false and a fresh cache, the cached row is returned with no
        // server load. With cacheCheck true, the freshness check is skipped because &&
        // short-circuits, and the live load always runs.
        long accountId = activeEcLogin.getAccountId();

        // If the cached progress is up to date, load the cached progress.
        if (!cacheCheck && hasUpdatedCacheForCourseProgress(context, courseId, accountId)) {
            // Load course progress from cache, no need to update
            ecCourseProgress = loadCourseProgressFromCache(context, courseId);
        } else {
            // Try live data, if it fails, fallback to cache.

            try {
                // The processor is built inside the try block, so an EcException thrown while
                // building it also leads to the cache fallback.
                EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);
                ecCourseProgress = ecCourseProgressProcessor.loadCourseProgress(courseId, getToken(context), accountId);
            } catch (EcException ecException) {
                // Load course progress from cache, this is a fallback on live update failure
                ecCourseProgress = loadCourseProgressFromCache(context, courseId);

                // If cache is null, just throw the original error as we have nothing to show
                if (ecCourseProgress == null) {
                    // Rethrows the server error only when the cache has nothing, so a cached
                    // course hides the failure from the caller.
                    throw ecException;
                }
            }
        }

        return ecCourseProgress;
    }

    /**
     * Reads one course's cached progress under the active login's account id and does not consult
     * the server.
     */
    public EcCourseProgress loadCourseProgressFromCache(Context context, long courseId) throws EcException {
        checkConditions(context);

        EcLogin activeEcLogin = loadActiveLogin(context);
        // Dereferences the active login directly, with no anonymous fallback to 0 as in the dialog
        // cache readers.
        long accountId = activeEcLogin.getAccountId();

        EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);

        return ecCourseProgressProcessor.loadCourseProgressFromCache(courseId, accountId);
    }

    /**
     * Dispatches on isInAClass: true reads class courses, false reads the regular course list;
     * both read only the cache.
     */
    public List<EcCourse> loadCoursesFromCache(Context context, EcConstants.ProgressStatus status,
                                               boolean isInAClass, int page, int pageSize) throws EcException
    {
        List<EcCourse> ecCourses;
        if (isInAClass) {
            // getInstance() returns this same singleton, so both branches run on this manager.
            ecCourses = getInstance().loadClassCoursesFromCache(context, status, page, pageSize);
        } else {
            ecCourses = getInstance().loadCoursesFromCache(context, status, page, pageSize);
        }

        return ecCourses;
    }

    /**
     * Reads cached courses with their progress for the active account, filtered by status and
     * paged by page and pageSize.
     */
    public List<EcCourse> loadCoursesFromCache(Context context, EcConstants.ProgressStatus status,
                                               int page, int pageSize) throws EcException
    {
        checkConditions(context);

        List<EcCourse> ecCourses;
        EcLogin activeLogin = loadActiveLogin(context);
        long accountId = activeLogin.getAccountId();

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);
        ecCourses = processor.loadCoursesWithProgressFromCache(accountId, status, page, pageSize);

        return ecCourses;
    }

    /**
     * Server counterpart of loadCoursesFromCache: it also passes languageCode to the processor.
     */
    public List<EcCourse> loadCoursesMetadata(Context context, EcConstants.ProgressStatus status,
                                              String languageCode, int page, int pageSize) throws EcException
    {
        checkConditions(context);

        List<EcCourse> ecCourses;
        EcLogin activeLogin = loadActiveLogin(context);
        long accountId = activeLogin.getAccountId();

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);
        ecCourses = processor.loadCoursesWithProgress(accountId, status, languageCode, page, pageSize);

        return ecCourses;
    }

    /**
     * Same isInAClass switch as loadCoursesFromCache, but for the server loaders; siteLanguageCode
     * is passed to either branch.
     */
    public List<EcCourse> loadCoursesMetadata(Context context, EcConstants.ProgressStatus status,
                                              String siteLanguageCode, boolean isInAClass, int page, int pageSize) throws EcException
    {
        List<EcCourse> ecCourses;
        if (isInAClass) {
            ecCourses = loadClassCoursesMetadata(context, status, siteLanguageCode, page, pageSize);
        } else {
            ecCourses = loadCoursesMetadata(context, status, siteLanguageCode, page, pageSize);
        }

        return ecCourses;
    }

    /**
     * Class-course cache reader; it differs from loadCoursesFromCache only in the processor method
     * it calls.
     */
    public List<EcCourse> loadClassCoursesFromCache(Context context, EcConstants.ProgressStatus status,
                                                    int page, int pageSize) throws EcException
    {
        checkConditions(context);

        List<EcCourse> ecCourses;
        EcLogin activeLogin = loadActiveLogin(context);
        long accountId = activeLogin.getAccountId();

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);
        ecCourses = processor.loadClassCoursesWithProgressFromCache(accountId, status, page, pageSize);

        return ecCourses;
    }

    /**
     * Server loader for class courses; unlike the other course loaders it also passes the context
     * to the processor method.
     */
    public List<EcCourse> loadClassCoursesMetadata(Context context,
                                                   EcConstants.ProgressStatus status,
                                                   String languageCode,
                                                   int page, int pageSize) throws EcException
    {
        checkConditions(context);

        List<EcCourse> ecCourses;
        EcLogin activeLogin = loadActiveLogin(context);
        long accountId = activeLogin.getAccountId();

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);
        ecCourses = processor.loadClassCoursesMetadataWithProgress(context,
                accountId, status, languageCode, page, pageSize);

        return ecCourses;
    }

    /**
     * Retrieves a list of class dialogs with progress data from the cache
     *
     * @param context
     * @param status
     * @return
     * @throws EcException
     */
    public List<EcDialog> loadClassDialogsMetadataFromCache(Context context, EcConstants.ProgressStatus status) throws EcException {
        // MAX_VALUE for no page size limit.
        return loadClassDialogsMetadataFromCache(context, status, 0, Integer.MAX_VALUE);
    }

    /**
     * Retrieves a list of class dialogs with progress data from the cache
     *
     * @param context
     * @param status
     * @param page
     * @param pageSize
     * @return
     * @throws EcException
     */
    public List<EcDialog> loadClassDialogsMetadataFromCache(Context context, EcConstants.ProgressStatus status,
                                                            int page, int pageSize) throws EcException
    {
        // Reads class dialogs from the cache through a separate class-dialog processor. The
        // one-argument overload above calls this with page 0 and Integer.MAX_VALUE as pageSize, so
        // it asks for every row on one page.
        checkConditions(context);
        EcLogin activeLogin = loadActiveLogin(context);
        long accountId = activeLogin.getAccountId();

        EcClassDialogsProgressProcessor processor = new EcClassDialogsProgressProcessor(context, this);
        List<EcDialog> dialogs = processor.loadClassDialogsFromCache(accountId, status, page, pageSize);

        return dialogs;
    }

    /**
     * Loads a list of class dialogs with progress
     *
     * @param context
     * @param status
     * @param siteLanguageCode
     * @param page       What page of the results to return
     * @param pageSize   Number of items per page
     * @return
     * @throws EcException
     */
    public List<EcDialog> loadClassDialogsMetadata(Context context,
                                                   EcConstants.ProgressStatus status, String siteLanguageCode,
                                                   int page, int pageSize) throws EcException
    {
        // Server counterpart of the class-dialog cache reader, passing siteLanguageCode, page and
        // pageSize through unchanged.
        checkConditions(context);

        EcLogin activeLogin = loadActiveLogin(context);
        long accountId = activeLogin.getAccountId();

        EcClassDialogsProgressProcessor processor = new EcClassDialogsProgressProcessor(context, this);
        List<EcDialog> dialogs = processor.loadClassDialogs(accountId, status, siteLanguageCode, page, pageSize);

        return dialogs;
    }


    /**
     * Asks the course processor whether the cached row for this course and account is current; the
     * token is passed because the processor's check takes it as an argument.
     */
    private boolean hasUpdatedCacheForCourseProgress(Context context, long courseId, long accountId) throws EcException {
        EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);

        final boolean hasUpdated = ecCourseProgressProcessor.hasUpdatedCacheForCourseProgress(
                courseId, accountId, getToken(context));
        
        // Logs the outcome at info level in both cases, so the log shows which path
        // loadCourseProgress took for each course id.
        if (hasUpdated) {
            Log.i(EcProgressManager.class.getSimpleName(), "Cache is updated for course : " + courseId);
        } else {
            Log.i(EcProgressManager.class.getSimpleName(), "Cache is not updated for course : " + courseId);
        }

        return hasUpdated;
    }

    /**
     * Computes the progress of a dialog.
     */
    public EcDialogProgress computeDialogProgress(Context context,
                                                  EcDialogProgress ecDialogProgress, EcDialog ecDialog,
                                                  boolean deep, boolean persist)
            throws EcException {

        // Uses -1 as the course id when the caller gives none.
        return computeDialogProgress(context, ecDialogProgress, ecDialog, deep, persist, -1);
    }

    public EcDialogProgress computeDialogProgress(Context context,
                                                  EcDialogProgress ecDialogProgress, EcDialog ecDialog,
                                                  boolean deep, boolean persist, long courseId)
            throws EcException {

        // Checks the dialog before the processor is created. The deep and persist flags and the
        // course id are passed to the processor unchanged; this method does not read them.
        checkConditions(context, ecDialog);

        EcDialogProgressProcessor ecDialogProgressProcessor = new EcDialogProgressProcessor(context, this);

        return ecDialogProgressProcessor.computeDialogProgress(ecDialogProgress,
                ecDialog, deep, persist, courseId);
    }

    /**
     * Tries to load the dialog progress from server first
     * If it fails, it will load from cache.
     */
    public EcDialogProgress loadDialogProgress(Context context, EcDialog ecDialog) throws EcException {
        // Passes a null courseUnitId, which the overload forwards to the processor unchanged.
        return loadDialogProgress(context, ecDialog, null);
    }

    public EcDialogProgress loadDialogProgress(Context context, EcDialog ecDialog, Long courseUnitId) throws EcException {
        EcDialogProgress result;

        // With progress sync disabled, this reads only the cache. That path has no login
        // requirement and uses account 0 when there is no login.
        if (Config.getDisableProgressSync(context)) {
            // Do not load progress from server.
            result = loadDialogProgressFromCache(context, ecDialog);
        } else {
            checkConditions(context, ecDialog);
            // Make sure we have an active login.
            EcLogin activeEcLogin = loadActiveLogin(context);

            // Server path only: a missing or anonymous login throws NO_ACTIVE_LOGIN here, while
            // the disabled-sync branch above accepts it.
            if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
                throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
            }

            loadDialogProgressFromCache(context, ecDialog);

            EcDialogProgressProcessor ecDialogProgressProcessor = new EcDialogProgressProcessor(context, this);
            try {
                // The account id, token and optional course unit id all go to the processor; this
                // method does not inspect the returned progress.
                result = ecDialogProgressProcessor.loadDialogProgress(
                        ecDialog, activeEcLogin.getAccountId(),
                        getToken(context), courseUnitId);

            } catch (EcException e) {
                // Each failure is logged; then one of four codes selects the cache. For example,
                // HTTP_304_NOT_MODIFIED returns the cached row, while any code not listed is
                // rethrown.
                EcLogger.warn(getClass(), "Failed loading dialog progress from network.", e);
                if (e.getCode() == EcException.Code.OFFLINE || // An offline error means that we can't connect to the server.
                    e.getCode() == EcException.Code.HTTP_304_NOT_MODIFIED ||  // An HTTP 304 Not Modified means that we need to load it from cache.
                    e.getCode() == EcException.Code.HTTP_404_NOT_FOUND || // An HTTP 404 Not Found means that dialog progress is not found.
                    e.getCode() == EcException.Code.HTTP_200_BUT_EMPTY) {
                    // Uses the same processor and account id as the failed server call, so the
                    // fallback reads exactly the same account's cached row.
                    result = ecDialogProgressProcessor.loadDialogProgressFromCache(ecDialog, activeEcLogin.getAccountId());
                } else {
                    throw e;
                }
            }
        }

        return result;
    }

    /**
     * Tries to load the dialog progress from cache.
     */
    public EcDialogProgress loadDialogProgressFromCache(Context context, EcDialog ecDialog)
            throws EcException {

        // Cache-only dialog progress lookup: account 0 stands for anonymous use, and no token or
        // network call is involved.
        checkConditions(context, ecDialog);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogProgressProcessor ecDialogProgressProcessor = new EcDialogProgressProcessor(context, this);
        return ecDialogProgressProcessor.loadDialogProgressFromCache(ecDialog, accountId);
    }

    /**
     * Updates the watched line along with the dialog and activity progress.
     */
    public EcWatchedLine updateWatchedLine(Context context, EcDialog ecDialog, EcActivity ecActivity, EcWatchedLine ecWatchedLine) throws EcException {

        // Writes a watched line for the dialog's activity; anonymous sessions write under account
        // 0 instead of failing.
        checkConditions(context, ecDialog);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        // The activity processor receives the context again as its first argument, in addition to
        // the constructor, and returns the stored watched line.
        EcDialogActivityProgressProcessor ecDialogActivityProgressProcessor =
                new EcDialogActivityProgressProcessor(context, this);

        return ecDialogActivityProgressProcessor.updateWatchedLine(context, ecDialog, accountId, ecActivity, ecWatchedLine);
    }

    /**
     * Updates the learned line along with the dialog and activity progress.
     */
    public EcLearnedLine updateLearnedLine(Context context, EcDialog ecDialog,
                                           EcActivity ecActivity, EcLearnedLine ecLearnedLine,
                                           EcLearnedWord ecLearnedWord) throws EcException {

        // Stores a learned line together with the learned word in one processor call, so both are
        // written for the same account id.
        checkConditions(context, ecDialog);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        // One processor call handles the line and the word together; this method adds only the
        // condition check and the account lookup.
        EcDialogActivityProgressProcessor ecDialogActivityProgressProcessor =
                new EcDialogActivityProgressProcessor(context, this);

        return ecDialogActivityProgressProcessor.updateLearnedLine(context, ecDialog, accountId, ecActivity, ecLearnedLine, ecLearnedWord);
    }

    /**
     * Updates the spoken line along with the dialog and activity progress.
     */
    public EcSpokenLine updateSpokenLine(Context context, EcDialog ecDialog,
                                         EcActivity ecActivity, EcSpokenLine ecSpokenLine,
                                         List<EcSpokenWord> ecSpokenWords) throws EcException {

        // Stores a spoken line with its list of spoken words under the current or anonymous
        // account.
        checkConditions(context, ecDialog);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        // The words list is passed through as given; this method neither copies it nor checks it.
        EcDialogActivityProgressProcessor ecDialogActivityProgressProcessor =
                new EcDialogActivityProgressProcessor(context, this);

        return ecDialogActivityProgressProcessor.updateSpokenLine(context, ecDialog, accountId, ecActivity, ecSpokenLine, ecSpokenWords);
    }

    /**
     * @return activity progress of dialog watch
     * @throws EcException
     */
    public EcActivityProgress getDialogWatchActivityProgress(Context context, EcDialog ecDialog)
            throws EcException {

        // Uses DIALOG_WATCH as the activity type; the learn and speak getters below differ only in
        // the constant they pass.
        return getDialogActivityProgress(context, ecDialog, EcConstants.ActivityType.DIALOG_WATCH);
    }

    /**
     * @return activity progress of dialog learn
     * @throws EcException
     */
    public EcActivityProgress getDialogLearnActivityProgress(Context context, EcDialog ecDialog)
            throws EcException {

        return getDialogActivityProgress(context, ecDialog, EcConstants.ActivityType.DIALOG_LEARN);
    }

    /**
     * @return activity progress of dialog speak
     * @throws EcException
     */
    public EcActivityProgress getDialogSpeakActivityProgress(Context context, EcDialog ecDialog)
            throws EcException {

        return getDialogActivityProgress(context, ecDialog, EcConstants.ActivityType.DIALOG_SPEAK);
    }

    /**
     * Shared by the three activity-type getters: it validates the dialog, resolves the account (0
     * when anonymous) and asks the activity processor for that type's progress.
     */
    private EcActivityProgress getDialogActivityProgress(Context context, EcDialog ecDialog,
                                                         EcConstants.ActivityType activityType)
            throws EcException {

        checkConditions(context, ecDialog);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcActivityProgressProcessor ecActivityProgressProcessor =
                new EcActivityProgressProcessor(context, this);
        EcActivityProgress ecActivityProgress =
                ecActivityProgressProcessor.getActivityProgress(
                        ecDialog, accountId, activityType);

        return ecActivityProgress;
    }

    /**
     * Counts the number of completed dialogs.
     */
    public long countCompletedDialogs(Context context) {

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        // Unlike most methods here it does not call checkConditions and declares no checked
        // exception; it reads the count under the current account, or under 0 when anonymous.
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogProgressProcessor ecDialogProgressProcessor =
                new EcDialogProgressProcessor(context, this);

        return ecDialogProgressProcessor.countCompletedDialogs(accountId);
    }

    /**
     * Adds or updates the dialog paywall hit.
     */
    public List<EcDialogPaywallHit> addDialogPaywallHit(Context context, EcDialog ecDialog) throws EcException {

        // Records a paywall hit for the dialog under the current account, or under 0 when
        // anonymous, and returns the list the processor gives back.
        checkConditions(context, ecDialog);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogPaywallHitProcessor ecDialogPaywallHitProcessor =
                new EcDialogPaywallHitProcessor(context, this);
        return ecDialogPaywallHitProcessor.addDialogPaywallHits(ecDialog, accountId);
    }

    /**
     * Get dialog paywall hits.
     */
    public List<EcDialogPaywallHit> getDialogPaywallHits(Context context) throws EcException {

        // Reads the paywall hits for the current or anonymous account; no dialog is needed, so
        // only the context is checked.
        checkConditions(context);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogPaywallHitProcessor ecDialogPaywallHitProcessor =
                new EcDialogPaywallHitProcessor(context, this);

        return ecDialogPaywallHitProcessor.getDialogPaywallHits(accountId);
    }

    /**
     * Clears paywall hits for the same account id that getDialogPaywallHits reads, so an anonymous
     * session clears account 0's hits.
     */
    public List<EcDialogPaywallHit> clearDialogPaywallHits(Context context) throws EcException {

        checkConditions(context);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogPaywallHitProcessor ecDialogPaywallHitProcessor =
                new EcDialogPaywallHitProcessor(context, this);

        return ecDialogPaywallHitProcessor.clearDialogPaywallHits(accountId);
    }

    /**
     * Clears the dialog progress.
     */
    public EcDialogProgress clearDialogProgress(Context context,
                                                EcDialog ecDialog) throws EcException {

        // Clears one dialog's progress for the current or anonymous account and returns the
        // progress object the processor gives back.
        checkConditions(context, ecDialog);

        // Use zero account id for anonymous access when there's no active login.
        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogProgressProcessor ecDialogProgressProcessor =
                new EcDialogProgressProcessor(context, this);
        EcDialogProgress ecDialogProgress = ecDialogProgressProcessor.clearDialogProgress(ecDialog, accountId);

        return ecDialogProgress;
    }

    /**
     * Loads an account's recent course progresses from the cache.
     */
    public List<EcCourseProgress> loadRecentCourseProgressMacroFromCache(Context context, Date fromDateTime, int page, int pageSize)
            throws EcException {

        // Cache reader for recent course progress; unlike loadRecentCourseProgressMacro, an
        // anonymous session throws here instead of getting an empty list.
        checkConditions(context);

        List<EcCourseProgress> ecCourseProgresses = null;

        // Make sure we have an active login.
        EcLogin activeEcLogin = loadActiveLogin(context);

        // Both a missing login and account 0 fail with NO_ACTIVE_LOGIN before the processor is
        // created.
        if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
        }

        EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);
        // The token is passed along even though the method reads from the cache, because the
        // processor method takes it as an argument.
        ecCourseProgresses = ecCourseProgressProcessor.loadLaterCourseProgressMacroFromCache(context,
                fromDateTime, page, pageSize, getToken(context), activeEcLogin.getAccountId());

        return ecCourseProgresses;
    }

    /**
     * Returns the single cached course progress that the processor's "later" query gives for
     * fromDate; a non-anonymous login is required.
     */
    public EcCourseProgress loadLaterCourseProgressMacroFromCache(Context context, Date fromDate)
            throws EcException {

        checkConditions(context);

        EcCourseProgress ecCourseProgressResult = null;

        // Make sure we have an active login.
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
        }

        EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);
        ecCourseProgressResult =
                ecCourseProgressProcessor.loadLaterCourseProgressMacroFromCache(context, fromDate, activeEcLogin.getAccountId());

        return ecCourseProgressResult;
    }

    /**
     * Mirror of the method above using the processor's "earlier" query; same login requirement,
     * and no token is passed.
     */
    public EcCourseProgress loadEarlierCourseProgressMacroFromCache(Context context, Date fromDate)
            throws EcException {

        checkConditions(context);

        EcCourseProgress ecCourseProgressResult = null;

        // Make sure we have an active login.
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
        }

        EcCourseProgressProcessor ecCourseProgressProcessor = new EcCourseProgressProcessor(context, this);
        ecCourseProgressResult =
                ecCourseProgressProcessor.loadEarlierCourseProgressMacroFromCache(context, fromDate, activeEcLogin.getAccountId());

        return ecCourseProgressResult;
    }

    /**
     * Dialog counterpart of loadEarlierCourseProgressMacroFromCache, reading through the dialog
     * macro processor.
     */
    public EcDialogProgress loadEarlierDialogProgressMacroFromCache(Context context, Date fromDate)
            throws EcException {

        checkConditions(context);

        EcDialogProgress ecDialogProgressResult = null;

        // Make sure we have an active login.
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
        }

        EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor = new EcDialogProgressMacroProcessor(context, this);
        ecDialogProgressResult =
                ecDialogProgressMacroProcessor.loadEarlierDialogProgressMacroFromCache(context, fromDate, activeEcLogin.getAccountId());

        return ecDialogProgressResult;
    }

    /**
     * Server load of recent dialog progress from fromDateTime, paged; it needs a non-anonymous
     * login and, unlike loadDialogProgressMacro, has no offline fallback.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecent(Context context, Date fromDateTime, int page,
                                                                int pageSize) throws EcException {

        checkConditions(context);

        List<EcDialogProgress> ecDialogProgressResult = null;

        // Make sure we have an active login.
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
        }

        EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor = new EcDialogProgressMacroProcessor(context, this);
        ecDialogProgressResult =
                ecDialogProgressMacroProcessor.loadDialogProgressMacroRecent(context, fromDateTime,
                        activeEcLogin.getAccountId(), page, pageSize, getToken(context));

        return ecDialogProgressResult;
    }

    /**
     * Dialog counterpart of loadLaterCourseProgressMacroFromCache, with the same non-anonymous
     * login requirement.
     */
    public EcDialogProgress loadLaterDialogProgressMacroFromCache(Context context, Date fromDate)
            throws EcException {

        checkConditions(context);

        EcDialogProgress ecDialogProgressResult = null;

        // Make sure we have an active login.
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (activeEcLogin == null || (activeEcLogin != null && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please re-authenticate.");
        }

        EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor = new EcDialogProgressMacroProcessor(context, this);
        ecDialogProgressResult =
                ecDialogProgressMacroProcessor.loadLaterDialogProgressMacroFromCache(context, fromDate, activeEcLogin.getAccountId());

        return ecDialogProgressResult;
    }

    /**
     * Hands an event, such as one built by the create*Event methods below, to the event processor
     * to be queued.
     */
    public void queueEvent(Context context, EcEvent ecEvent) throws EcException {

        checkConditions(context);

        EcLogin ecLogin = loadActiveLogin(context);
        // Anonymous queueing is refused: a missing login and account 0 both throw NO_ACTIVE_LOGIN
        // before the event is changed.
        if (ecLogin == null || ecLogin.getAccountId() == 0) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Doesn't have active login or is anonymous.");
        }
        // Sets the account id on the event before it is handed to the processor; the static
        // builders do not set it themselves.
        ecEvent.setAccountId(ecLogin.getAccountId());
        EcEventProcessor eventProcessor = new EcEventProcessor(context, this);
        eventProcessor.queueEvent(ecEvent);
    }

    /**
     * Send the event(s) to the server.
     *
     * @throws EcException
     */
    public boolean flushEvents(Context context) throws EcException {
        // With progress sync disabled, this returns false at once, before any condition check or
        // login lookup.
        if (Config.getDisableProgressSync(context)) {
            return false;
        }

        checkConditions(context);
        // Stays false unless sendEvents returns normally, so a caught failure also shows up to the
        // caller as false.
        boolean status = false;
        EcLogin ecLogin = loadActiveLogin(context);

        EcEventProcessor ecEventProcessor = new EcEventProcessor(context, this);
        try {
            // Identical to sendEvents except for the trailing true argument passed to the
            // processor.
            status = ecEventProcessor.sendEvents(getToken(context), ecLogin.getAccountId(), true);
        } catch (EcException e) {
            // An EcException from sending is reported to Crashlytics and printed, then swallowed;
            // only checkConditions can still throw to the caller.
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Send the event(s) to the server.
     *
     * @throws EcException
     */
    public boolean sendEvents(Context context) throws EcException {

        // No disabled-sync check here, unlike flushEvents, so this call goes through to the
        // processor even when progress sync is switched off.
        checkConditions(context);
        boolean status = false;
        EcLogin ecLogin = loadActiveLogin(context);

        EcEventProcessor ecEventProcessor = new EcEventProcessor(context, this);
        try {
            // Send failures are handled as in flushEvents: logged to Crashlytics, printed, and
            // turned into a false return value.
            status = ecEventProcessor.sendEvents(getToken(context), ecLogin.getAccountId());
        } catch (EcException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return status;
    }

    /****** ProgressEvent creation    ********************************/

    /**
     * @param context
     * @param ecWord
     * @param activityId
     * @return
     * @throws org.json.JSONException
     */
    public static EcEvent createViewedWordEvent(Context context, EcWord ecWord, long activityId) throws JSONException, EcException {

        // Each event builder first refuses to run when login is disabled, throwing ASSERT before
        // any event object is created.
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "ViewedWordEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        // Every builder starts from createEcEvent, so each new event has PENDING status before its
        // payload is set.
        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        // The time of the event is captured once in now, and both the eventTime string and the
        // session key are derived from that same value.
        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "ViewedWord");
        payload.put("word", EcProgressManager.getWordJSON(ecWord));
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_WATCH.getValue());
        // The session key joins activity id, account id and epoch milliseconds with no separator;
        // for example, activity 12, account 345 and time 1000 give "123451000". The account id
        // comes from EcAccountManager's active login, not from loadActiveLogin.
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();

        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * Same shape as the viewed-word event, but with type LearnedWord and the DIALOG_LEARN activity
     * type id.
     */
    public static EcEvent createLearnedWordEvent(Context context, EcWord ecWord, long activityId) throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "LearnedWordEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "LearnedWord");
        payload.put("word", EcProgressManager.getWordJSON(ecWord));
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_LEARN.getValue());
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * Builds a RecordedWord event with a correct flag, tagged with the DIALOG_SPEAK activity type
     * id.
     */
    public static EcEvent createRecordedWordEvent(Context context, boolean correct, EcWord ecWord, long activityId) throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "RecordedWordEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "RecordedWord");
        payload.put("correct", correct);
        payload.put("word", EcProgressManager.getWordJSON(ecWord));
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_SPEAK.getValue());
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * The activity type id comes from the caller here instead of a fixed constant, so the same
     * StudiedWord builder can serve any activity type.
     */
    public static EcEvent createStudiedWordEvent(Context context, EcWord ecWord, long activityId, int activityTypeId) throws JSONException, EcException {

        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "StudiedWordEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();

        payload.put("type", "StudiedWord");
        payload.put("word", EcProgressManager.getWordJSON(ecWord));
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", activityTypeId);
        // This key appends the Date object itself, so its toString text follows the account id,
        // where the other builders append now.getTime() milliseconds.
        String sessionKey = activityId + "" + EcAccountManager.getInstance()
                .getActiveLogin(context).getAccountId() + now;
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;

    }

    /**
     * Builds a TypedWord event tagged as DIALOG_LEARN, carrying both the expected word's ids and
     * what was typed.
     */
    public static EcEvent createTypedWordEvent(Context context, EcWord ecWord, String typedWord, boolean correct, long activityId) throws JSONException, EcException {

        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "TypedWordEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "TypedWord");
        // A null typed word is sent as an empty string, so the payload always has a string
        // typedWord field.
        payload.put("typedWord", typedWord == null ? "" : typedWord);
        payload.put("correct", correct);
        payload.put("word", EcProgressManager.getWordJSON(ecWord));
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_LEARN.getValue());
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * Builds the event that marks the start of an activity; the payload type name and extra fields
     * depend on the activity's type id.
     */
    public static EcEvent createStartActivityEvent(Context context, EcActivity activity) throws JSONException, EcException {

        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "StartActivityEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);
        String sessionTimeKey = EcProgressManager.createSessionTimeKey(now);

        // Adds a suffix for the three known types; for example, a DIALOG_LEARN activity gives
        // "StartActivityLearn", while any other type id leaves plain "StartActivity".
        String type = "StartActivity";
        if (activity.getTypeId() == EcConstants.ActivityType.DIALOG_WATCH.getValue()) {
            type += "Watch";
        } else if (activity.getTypeId() == EcConstants.ActivityType.DIALOG_LEARN.getValue()) {
            type += "Learn";
        } else if (activity.getTypeId() == EcConstants.ActivityType.DIALOG_SPEAK.getValue()) {
            type += "Speak";
        }

        JSONObject payload = new JSONObject();
        payload.put("type", type);
        payload.put("eventTime", timestamp);
        payload.put("activityID", activity.getActivityId());
        payload.put("activityTypeID", activity.getTypeId());
        // The leading empty string makes the + operators build a string instead of adding the two
        // ids numerically.
        String sessionKey = "" + activity.getActivityId() + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        // Only speak activities carry sessionTypeID 1 and a sessionTimeKey; watch and learn start
        // events omit both fields.
        if (activity.getTypeId() == EcConstants.ActivityType.DIALOG_SPEAK.getValue()) {
            payload.put("sessionTypeID", 1);
            payload.put("sessionTimeKey", sessionTimeKey);
        }

        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * Formats the epoch milliseconds with the literal T and Z in the pattern; whether the output
     * is in UTC depends on the time zone that ECStringUtils uses.
     */
    private static String createEventTimeKey(Date date) {

        // format like this yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
        return ECStringUtils.formatLongToDate(date.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * Produces a compact key of digits only, ordered from year down to milliseconds, so keys sort
     * in time order as plain strings.
     */
    private static String createSessionTimeKey(Date date) {

        // format like this yyyyMMddHHmmssSSS
        return ECStringUtils.formatLongToDate(date.getTime(), "yyyyMMddHHmmssSSS");
    }

    /**
     * Builds a DialogLineWatch event for one line; progress, session type and line count come from
     * the caller, and the activity type is always DIALOG_WATCH.
     */
    public static EcEvent createDialogLineWatchEvent(Context context,
                                                     long dialogLineId, double progress, int sessionTypeId,
                                                     int lineCount, long activityId) throws JSONException, EcException {

        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "DialogLineWatchEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);
        String sessionTimeKey = EcProgressManager.createSessionTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "DialogLineWatch");
        payload.put("dialogLineID", dialogLineId);
        payload.put("progress", progress);
        payload.put("sessionTypeID", sessionTypeId);
        // The line's session key here comes from the current time, while the speak event below
        // takes it from the caller.
        payload.put("sessionLineTimeKey", sessionTimeKey);
        payload.put("eventTime", timestamp);
        payload.put("lineCount", lineCount);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_WATCH.getValue());
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;

    }

    /**
     * Builds a DialogLineSpeak event that carries scoring details (points, delta, total, score,
     * grade, error and rejection codes and the result XML URL) along with the line and session
     * fields.
     */
    public static EcEvent createDialogLineSpeakEvent(
            Context context, int points, int delta,
            int totalPoints, double score, String grade, int error, int rejection,
            String xmlURL, long dialogLineId, double progress,
            int sessionTypeId, int lineCount, long activityId, long sessionLineTimeKey) throws JSONException, EcException {

        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "DialogLineSpeakEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);
        // sessionTimeKey is derived from now, while sessionLineTimeKey comes from the caller, so
        // the two keys can differ.
        String sessionTimeKey = EcProgressManager.createSessionTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "DialogLineSpeak");
        payload.put("pointsLine", points);
        payload.put("pointsLineDelta", delta);
        payload.put("pointsTotal", totalPoints);
        payload.put("score", score);
        payload.put("grade", grade);
        payload.put("rejectionCode", rejection);
        payload.put("errorCode", error);
        payload.put("xmlURL", xmlURL);
        payload.put("sessionTimeKey", sessionTimeKey);
        // The caller's numeric line key is sent as a string, to match the string-valued time keys
        // elsewhere in the payload.
        payload.put("sessionLineTimeKey", Long.toString(sessionLineTimeKey));
        payload.put("dialogLineID", dialogLineId);
        payload.put("progress", progress);
        payload.put("sessionTypeID", sessionTypeId);
        payload.put("lineCount", lineCount);
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_SPEAK.getValue());
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * Builds the completion event for a watch activity; correct and total are always sent as 0,
     * and only timeOnTask varies.
     */
    public static EcEvent createCompleteActivityWatchEvent(Context context, long timeOnTask, long activityId)
            throws JSONException, EcException {

        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "CompleteActivityWatchEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "CompleteActivityWatch");
        payload.put("correct", 0);
        payload.put("total", 0);
        payload.put("timeOnTask", timeOnTask);
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_WATCH.getValue());
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * Learn completion sends the caller's correct and total counts along with timeOnTask.
     */
    public static EcEvent createCompleteActivityLearnEvent(Context context, long timeOnTask, long correctCount, long totalCount, long activityId)
            throws JSONException, EcException {

        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "CompleteActivityLearnEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "CompleteActivityLearn");
        payload.put("timeOnTask", timeOnTask);
        payload.put("correct", correctCount);
        payload.put("total", totalCount);
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_LEARN.getValue());
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * Speak completion adds the grade and score to the same counts and timeOnTask that learn
     * completion sends.
     */
    public static EcEvent createCompleteActivitySpeakEvent(Context context,
                                                           String grade, double score,
                                                           long timeOnTask, long correctCount, long totalCount, long activityId)
            throws JSONException, EcException {

        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "CompleteActivitySpeakEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "CompleteActivitySpeak");
        payload.put("grade", grade);
        payload.put("score", score);
        payload.put("timeOnTask", timeOnTask);
        payload.put("correct", correctCount);
        payload.put("total", totalCount);
        payload.put("eventTime", timestamp);
        payload.put("activityID", activityId);
        payload.put("activityTypeID", EcConstants.ActivityType.DIALOG_SPEAK.getValue());
        String sessionKey = activityId + "" + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + now.getTime();
        payload.put("activitySessionID", sessionKey);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * @param context
     * @param classId
     * @return
     * @throws org.json.JSONException
     */
    public EcEvent createMyClassCounterEvent(Context context, long classId) throws JSONException, EcException {

        // An instance method, unlike the other builders. Its payload holds only type, classID and
        // eventTime, with no activity fields and no session key, so the account manager is never
        // consulted.
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT,
                    "MyClassCounterEvent is dependent on active login. Current app settings is set to disabled login.");
        }

        EcEvent ecEvent = EcProgressManager.createEcEvent();
        Date now = new Date();

        String timestamp = EcProgressManager.createEventTimeKey(now);

        JSONObject payload = new JSONObject();
        payload.put("type", "MyClassCounter");
        payload.put("classID", classId);
        payload.put("eventTime", timestamp);
        ecEvent.setPayload(payload.toString());

        return ecEvent;
    }

    /**
     * Copies the ints into a List so that JSONArray can wrap them. For example, {3, 8} gives [3,8]
     * and an empty array gives []. A null array cannot be passed, because its length is read.
     */
    protected static JSONArray getClassIdsJsonArray(int[] classIds) {
        List<Integer> intArray = new ArrayList<>();

        if (classIds.length > 0) {
            for (int i = 0; i < classIds.length; i++) {
                intArray.add(classIds[i]);
            }
        }
        return new JSONArray(intArray);
    }

    /**
     * Works the same way as getClassIdsJsonArray, applied to class group ids.
     */
    protected static JSONArray getClassGroupJsonArray(int[] classGroupIds) {
        List<Integer> intArray = new ArrayList<>();

        if (classGroupIds.length > 0) {
            for (int i = 0; i < classGroupIds.length; i++) {
                intArray.add(classGroupIds[i]);
            }
        }
        return new JSONArray(intArray);
    }

    /**
     * Shared starting point for every builder; the account id is left unset here and is set later
     * by queueEvent.
     */
    private static EcEvent createEcEvent() {
        EcEvent ecEvent = new EcEvent();
        ecEvent.setStatus(EcConstants.EventStatus.PENDING.getValue());
        return ecEvent;
    }

    /**
     * Builds the word object used in every word event; it throws UNHANDLED when any of the four
     * ids is null, before anything is written.
     */
    private static JSONObject getWordJSON(EcWord ecWord) throws JSONException, EcException {

        JSONObject jsonObject = new JSONObject();

        if (ecWord.getWordHeadId() == null || ecWord.getWordRootId() == null
                        || ecWord.getWordInstanceId() == null || ecWord.getWordRootDefinitionId() == null
                        ) {

            throw new EcException(EcException.Code.UNHANDLED, "Incomplete word information.");
        }

        // An id of -1 means the id is not set and is left out of the payload.
        if (ecWord.getWordHeadId() != -1) {
            // A head id of 0 is rejected and the word's orthography is named in the message; root,
            // instance and definition ids have no such zero check.
            if (ecWord.getWordHeadId() == 0) {
                throw new EcException(EcException.Code.UNHANDLED, "Received a 0 wordHeadID for "+ ecWord.getOrthography());
            }
            jsonObject.put("wordHeadID", ecWord.getWordHeadId());
        }
        if (ecWord.getWordRootId() != -1) {
            jsonObject.put("wordRootID", ecWord.getWordRootId());
        }
        if (ecWord.getWordInstanceId() != -1) {
            jsonObject.put("wordInstanceID", ecWord.getWordInstanceId());
        }
        if (ecWord.getWordRootDefinitionId() != -1) {
            jsonObject.put("wordRootDefinitionID", ecWord.getWordRootDefinitionId());
        }

        // Trace: head 5, root -1, instance 7, definition 9 give
        // {"wordHeadID":5,"wordInstanceID":7,"wordRootDefinitionID":9}, because every -1 id is
        // left out.
        return jsonObject;
    }

    /**
     * Reads recent dialog progress pages from the cache; this reader does not call checkConditions
     * and uses account 0 when there is no login.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentFromCache(Context context, int page, int pageSize) throws EcException {

        // If there is no active login, use default zero account for anonymous access.
        EcLogin activeEcLogin = loadActiveLogin(context);
        long accountId = 0;

        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcDialogProgressProcessor dialogProgressProcessor = new EcDialogProgressProcessor(context, this);
        return dialogProgressProcessor.loadDialogProgressMacroRecentFromCache(context, accountId, page, pageSize);
    }

    /**
     * Loads one activity's progress for the current account, or for account 0 when anonymous; no
     * dialog object is needed.
     */
    public EcActivityProgress loadActivityProgress(Context context, long activityId) throws EcException {
        checkConditions(context);

        long accountId = 0;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (activeEcLogin != null) {
            accountId = activeEcLogin.getAccountId();
        }

        EcActivityProgressProcessor activityProgressProcessor = new EcActivityProgressProcessor(context, this);
        return activityProgressProcessor.loadActivityProgress(activityId, accountId);
    }

    /**
     * Passes the course id and the active login's account id to the processor's
     * touchCourseProgress; this method has no anonymous fallback to account 0.
     */
    public void touchCourseProgress(Context context, long courseId) throws EcException {
        checkConditions(context);

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);
        processor.touchCourseProgress(courseId, loadActiveLogin(context).getAccountId());
    }

    /**
     * Hands the dialog, the spoken line and the speech result to the XML result processor and
     * returns the spoken line it produces; it does not use the active login.
     */
    public EcSpokenLine processSpeakResultXml(Context context, EcDialog dialog, EcSpokenLine speakLine, SpeakResult xml)
            throws EcException
    {
        checkConditions(context);

        EcXmlResultProcessor processor = new EcXmlResultProcessor(context, this);
        return processor.processXml(dialog, speakLine, xml);
    }
}
