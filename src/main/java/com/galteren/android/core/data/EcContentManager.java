package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcCourseAccess;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogAccess;
import com.galteren.android.core.data.db.content.EcDialogSearch;
import com.galteren.android.core.data.db.content.EcDialogSearchDialogMatch;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.processor.EcClassCourseProcessor;
import com.galteren.android.core.data.processor.EcClassDialogsProcessor;
import com.galteren.android.core.data.processor.EcClearDialogProcessor;
import com.galteren.android.core.data.processor.EcCourseProcessor;
import com.galteren.android.core.data.processor.EcLoadContentAccessProcessor;
import com.galteren.android.core.data.processor.EcLoadDialogProcessor;
import com.galteren.android.core.data.processor.EcSearchDialogsProcessor;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;
import com.galteren.android.core.util.NetworkHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Provides access to all content related data (courses, dialogs, etc). Missing
 * data required by the app will be automatically be downloaded from the EC
 * server API.
 *
 * This class is a singleton.
 */
public class EcContentManager extends EcBaseManager {

    private static EcContentManager instance;

    private EcContentManager() {

    }

    /**
     * Lazily creates the single instance on first call. There is no synchronization, so the first
     * call should happen from one thread.
     */
    public static EcContentManager getInstance() {
        if (instance == null) {
            instance = new EcContentManager();
        }

        return instance;
    }

    @Override
    public void init(Context context) {
        // The context is passed to the base manager. Other methods still take their own context
        // per call.
        super.init(context);
    }

    /**
     * Load the most recent dialogs.
     *
     * @return The dialog search result.
     */
    public EcDialogSearch searchMostRecentDialogs(Context context,
                                                  EcDialog.DifficultyLevel difficultyLevel,
                                                  String siteLanguage,
                                                  int page, int pageSize)
            throws EcException {
        return searchDialogs(context, EcConstants.Topic.ALL,
                EcConstants.SortBy.MOST_RECENT, difficultyLevel, siteLanguage, page, pageSize);
    }

    /**
     * Load the currently trending dialogs, sorted by popularity weight.
     *
     * @return The dialog search result.
     */
    public EcDialogSearch searchTrendingDialogs(Context context,
                                                EcDialog.DifficultyLevel difficultyLevel,
                                                String siteLanguage, int page, int pageSize,
                                                boolean excludeCompleted)
            throws EcException {
        EcDialogSearch search = searchDialogs(context, EcConstants.Topic.ALL,
                EcConstants.SortBy.TRENDING, difficultyLevel, siteLanguage, page, pageSize, excludeCompleted);

        // Sorts the returned page in place, descending by popularity weight, so the largest weight
        // comes first. Only the matches within this one page are reordered, not results across
        // pages.
        Collections.sort(search.getDialogSearchDialogMatches(), new Comparator<EcDialogSearchDialogMatch>() {
            public int compare(final EcDialogSearchDialogMatch dialogSearchDialogMatch1,
                               final EcDialogSearchDialogMatch dialogSearchDialogMatch2) {
                // Popularity weight is kept as a string and parsed on every comparison. A null or
                // non-numeric weight makes parseDouble throw, which aborts the whole sort and the
                // search call. For example, "2.5" sorts before "0.75".
                return Double.compare(Double.parseDouble(dialogSearchDialogMatch2.getEcDialog().getPopularityWeight()),
                        Double.parseDouble(dialogSearchDialogMatch1.getEcDialog().getPopularityWeight()));
            }
        });

        return search;
    }

    /**
     * Load the currently trending dialogs.
     *
     * @return The dialog search result.
     */
    public EcDialogSearch searchTrendingDialogs(Context context,
                                                EcDialog.DifficultyLevel difficultyLevel,
                                                String siteLanguage, int page, int pageSize)
            throws EcException {
        return searchTrendingDialogs(context, difficultyLevel, siteLanguage, page, pageSize,
                false);
    }

    public EcDialogSearch searchTravelDialogs(Context context, EcDialog.DifficultyLevel
            difficultyLevel, String siteLanguage, int page, int pageSize) throws EcException {
        return searchDialogs(context, EcConstants.Topic.TRAVEL,
                EcConstants.SortBy.TRENDING, difficultyLevel, siteLanguage, page, pageSize);
    }

    public EcDialogSearch searchMediaDialogs(Context context, EcDialog.DifficultyLevel
            difficultyLevel, String siteLanguage, int page, int pageSize) throws EcException {
        return searchDialogs(context, EcConstants.Topic.MEDIA,
                EcConstants.SortBy.TRENDING, difficultyLevel, siteLanguage, page, pageSize);
    }

    public EcDialogSearch searchBusinessDialogs(Context context, EcDialog.DifficultyLevel
            difficultyLevel, String siteLanguage, int page, int pageSize) throws EcException {
        return searchDialogs(context, EcConstants.Topic.BUSINESS,
                EcConstants.SortBy.TRENDING, difficultyLevel, siteLanguage, page, pageSize);
    }

    public EcDialogSearch searchAcademicDialogs(Context context, EcDialog.DifficultyLevel
            difficultyLevel, String siteLanguage, int page, int pageSize) throws EcException {
        return searchDialogs(context, EcConstants.Topic.ACADEMIC,
                EcConstants.SortBy.TRENDING, difficultyLevel, siteLanguage, page, pageSize);
    }

    public EcDialogSearch searchSocialDialogs(Context context, EcDialog.DifficultyLevel
            difficultyLevel, String siteLanguage, int page, int pageSize) throws EcException {
        return searchDialogs(context, EcConstants.Topic.SOCIAL,
                EcConstants.SortBy.TRENDING, difficultyLevel, siteLanguage, page, pageSize);
    }

    public EcDialogSearch searchYoungLearnersDialogs(Context context, EcDialog.DifficultyLevel
            difficultyLevel, String siteLanguage, int page, int pageSize) throws EcException {
        return searchDialogs(context, EcConstants.Topic.YOUNG_LEARNERS,
                EcConstants.SortBy.TRENDING, difficultyLevel, siteLanguage, page, pageSize);
    }

    public EcDialogSearch searchCareerDialogs(Context context, EcDialog.DifficultyLevel
            difficultyLevel, String siteLanguage, int page, int pageSize) throws EcException {
        return searchDialogs(context, EcConstants.Topic.CAREER,
                EcConstants.SortBy.TRENDING, difficultyLevel, siteLanguage, page, pageSize);
    }

    public EcDialogSearch searchDialogs(Context context, EcConstants.Topic topic,
                                        EcConstants.SortBy sortBy,
                                        EcDialog.DifficultyLevel difficultyLevel,
                                        String siteLanguage,
                                        int page, int pageSize) throws EcException {
        return searchDialogs(context, topic, sortBy, difficultyLevel, siteLanguage, page,
                pageSize, false);
    }

    /**
     * Searches dialogs on the network, falling back to the local cache when offline.
     */
    public EcDialogSearch searchDialogs(Context context, EcConstants.Topic topic,
                                        EcConstants.SortBy sortBy,
                                        EcDialog.DifficultyLevel difficultyLevel,
                                        String siteLanguage,
                                        int page, int pageSize, boolean excludeCompleted)
            throws EcException {
        // Runs before any network or cache work, so a failed precondition throws without touching
        // either.
        checkConditions(context);

        // A new processor is built per call and reused for both the network attempt and the cache
        // fallback.
        final EcSearchDialogsProcessor processor = new EcSearchDialogsProcessor(context, this);
        // Stays null only if an exception escapes, so a normal return always carries a search
        // result from either the network or the cache.
        EcDialogSearch search = null;

        try {
            search = processor.searchDialogs(topic, sortBy, difficultyLevel, siteLanguage, page,
                    pageSize, getToken(context), excludeCompleted);
        } catch (EcException e) {
            EcLogger.warn(getClass(), "Failed loading dialog search from network.", e);

            // Only an OFFLINE failure falls back to the cache. Any other code is rethrown
            // unchanged, so server or parsing errors are never hidden behind cached results.
            if (e.getCode() == EcException.Code.OFFLINE) {
                // An OFFLINE code is checked against the device's actual connectivity. With no
                // connection, the processor's exception is replaced by one carrying the localized
                // "no connection" message. When a connection exists but the request still reported
                // OFFLINE, the cached search is returned instead.
                if (!NetworkHelper.verifyConnection(context)) {
                    throw new EcException(EcException.Code.OFFLINE, context.getString(R.string.no_connection_videos));

                }
                // Uses the same filters as the network call, including excludeCompleted, so a page
                // from the cache matches the page that was requested.
                search = processor.searchDialogsFromCache(topic, sortBy, difficultyLevel,
                        siteLanguage, page, pageSize, excludeCompleted);
            } else {
                throw e;
            }
        }

        return search;
    }

    /**
     * Search for videos stored in the cache DB. This method will do no network
     * operations, it will be out of sync with the server. Use with caution!
     */
    public EcDialogSearch searchDialogsFromCache(Context context, EcConstants.Topic topic,
                                                 EcConstants.SortBy sortBy,
                                                 EcDialog.DifficultyLevel difficultyLevel,
                                                 String siteLanguage, int page, int pageSize)
            throws EcException {
        return searchDialogsFromCache(context, topic, sortBy, difficultyLevel, siteLanguage,
                page, pageSize, false);
    }

    /**
     * Goes straight to the local cache with no precondition check and no network access. Results
     * may differ from the server's.
     */
    public EcDialogSearch searchDialogsFromCache(Context context, EcConstants.Topic topic,
                                                 EcConstants.SortBy sortBy,
                                                 EcDialog.DifficultyLevel difficultyLevel,
                                                 String siteLanguage,
                                                 int page,
                                                 int pageSize,
                                                 boolean excludeCompleted)
            throws EcException {
        // This method skips checkConditions, so it can be used before the manager's preconditions
        // hold.
        final EcSearchDialogsProcessor processor = new EcSearchDialogsProcessor(context, this);
        final EcDialogSearch search = processor.searchDialogsFromCache(topic, sortBy,
                difficultyLevel, siteLanguage, page, pageSize, excludeCompleted);
        return search;
    }

    /**
     * @param dialogId     The id of the dialog to search for.
     * @param siteLanguage The language in which the metadata will be returned.
     * @return The dialog metadata.
     */
    public EcDialog loadDialogMetadata(Context context, long dialogId, String siteLanguage)
            throws EcException {
        checkConditions(context);

        final EcLoadDialogProcessor processor = new EcLoadDialogProcessor(context, this);
        EcDialog dialog = null;

        try {
            dialog = processor.loadDialogMetadata(dialogId, siteLanguage, getToken(context));
        } catch (EcException e) {
            EcLogger.warn(getClass(), "Failed loading dialog metadata from network.", e);

            // Offline, the cached dialog is returned as is. It may be null, stale, or partial,
            // unlike loadDialog, which rejects those cases.
            if (e.getCode() == EcException.Code.OFFLINE) {
                dialog = processor.loadDialogFromCache(dialogId);
            } else {
                // The analytics event is sent only for non-offline failures, so offline fallbacks
                // are never reported as load errors.
                sendGaEvent(context, "Error", dialogId);
                // Rethrow whatever was thrown.
                throw e;
            }
        }

        return dialog;
    }

    /**
     * @param dialogIds    List to search for.
     * @param siteLanguage The language in which the metadata will be returned.
     * @return The list of dialogs metadata.
     */
    public List<EcDialog> loadDialogMetadata(Context context, List<Long> dialogIds,
                                             String siteLanguage)
            throws EcException {
        checkConditions(context);

        EcLoadDialogProcessor processor = new EcLoadDialogProcessor(context, this);

        // No cache fallback is done here. Any exception from the processor propagates to the
        // caller.
        return processor.loadDialogsMetadata(context, dialogIds, siteLanguage);
    }

    /**
     * Load a fully complete dialog.
     *
     * @param dialogId     The id of the dialog to load.
     * @param siteLanguage The language to use for the dialogs translations.
     * @return The newly load dialog.
     */
    public EcDialog loadDialog(Context context, long dialogId, String siteLanguage)
            throws EcException {
        checkConditions(context);

        final EcLoadDialogProcessor processor = new EcLoadDialogProcessor(context, this);
        EcDialog dialog = null;

        try {
            dialog = processor.loadDialog(dialogId, siteLanguage, getToken(context));
            // The success event is sent only after a network load. Cache fallbacks in the catch
            // block send no "Success" event.
            sendGaEvent(context, "Success", dialog.getDialogId());
        } catch (EcException e) {
            EcLogger.warn(getClass(), "Failed loading dialog complete from network.", e);

            if (e.getCode() == EcException.Code.OFFLINE) {
                dialog = processor.loadDialogFromCache(dialogId);

                // A cached copy is accepted only if it exists, is not stale, is in the requested
                // site language and is complete. Otherwise the original offline exception is
                // rethrown, so callers never get a partial or wrong-language dialog in place of a
                // network load.
                if (dialog == null
                        || dialog.isStale()
                        || dialog.getLanguage() == null
                        || !dialog.getLanguage().equals(siteLanguage)
                        || !dialog.isComplete()) {
                    throw e;
                }
            } else {
                // The error event uses the requested id, because no dialog object exists at this
                // point.
                sendGaEvent(context, "Error", dialogId);
                // Rethrow whatever was thrown.
                throw e;
            }
        }

        return dialog;
    }

    /**
     * Load a dialog from the local cache. The dialog may be entirely complete or just partially
     * complete.
     *
     * @param dialogId The id of the dialog to load.
     * @return The newly load dialog.
     */
    public EcDialog loadDialogFromCache(Context context, long dialogId)
            throws EcException {
        // No precondition check is done here. The result may be null or a partially complete
        // dialog.
        final EcLoadDialogProcessor processor = new EcLoadDialogProcessor(context, this);
        final EcDialog dialog = processor.loadDialogFromCache(dialogId);

        return dialog;
    }

    /**
     * Clears the given dialog.
     *
     * @param dialogId The id of the dialog to clear.
     * @return The cleared dialog.
     */
    public EcDialog clearDialog(Context context, long dialogId)
            throws EcException {
        // No precondition check is done here. The processor alone decides what clearing does and
        // what it returns.
        final EcClearDialogProcessor processor = new EcClearDialogProcessor(context, this);
        final EcDialog dialog = processor.clearDialog(dialogId);

        return dialog;
    }

    /**
     * Load all content metadata that the user has access to.
     *
     * @param executorService The service to use for new thread.
     */
    public void loadContentAccess(Context context,
                                  final ExecutorService executorService) throws EcException {
        // The base check is called directly, so it runs even when the endpoint is configured as
        // open.
        super.checkConditions(context);

        // The active login's account scopes the access data. The metadata load then re-reads the
        // login itself.
        final EcLogin login = loadActiveLogin(context);
        final EcLoadContentAccessProcessor processor =
                new EcLoadContentAccessProcessor(context, this);

        // Access data is loaded before the metadata step below, which depends on what access the
        // account has.
        processor.loadContentAccess(login.getEcAccount(), getToken(context));

        // Load all content metadata.
        String siteLanguage = new Preferences(context).getSiteLanguage();
        // The site language comes from stored preferences, not from the caller. The executor is
        // handed on for the metadata and progress loads.
        loadMetadataForContentAccess(context, siteLanguage, executorService);
    }

    public List<EcCourse> loadCoursesMetadataFromCache(Context context, EcDialog.DifficultyLevel difficulty,
                                                       int page, int pageSize)
            throws EcException {
        checkConditions(context);
        // Cache results are filtered by the active account, so a different logged-in user sees
        // different courses.
        final long accountId = loadActiveLogin(context).getAccountId();
        final EcCourseProcessor processor = new EcCourseProcessor(context, this);

        return processor.loadCoursesMetaDataFromCache(context, accountId, difficulty,
                getToken(context), page, pageSize);
    }

    /**
     * Load data about all the courses that a user has access to.
     *
     * @return A list of all the courses the user has access to.
     */
    public List<EcCourse> loadCoursesMetadata(Context context, EcDialog.DifficultyLevel difficulty,
                                              String siteLanguage,
                                              int page, int pageSize)
            throws EcException {
        checkConditions(context);
        final long accountId = loadActiveLogin(context).getAccountId();
        final EcCourseProcessor processor = new EcCourseProcessor(context, this);

        return processor.loadCoursesMetaData(context, accountId, difficulty,
                getToken(context), siteLanguage, page, pageSize);
    }

    public List<EcCourse> loadCoursesMetadata(Context context, EcDialog.DifficultyLevel difficulty, String siteLanguage,
                                              boolean inAClass, int page, int pageSize) throws EcException {
        // The empty-list default is always overwritten by one of the two branches below.
        List<EcCourse> courses = Collections.emptyList();
        // Class members get class courses. Everyone else gets the account's regular courses with
        // the same paging.
        if (inAClass) {
            courses = loadClassCoursesMetadata(context, difficulty, siteLanguage, page, pageSize);
        } else {
            courses = loadCoursesMetadata(context, difficulty, siteLanguage, page, pageSize);
        }
        return courses;
    }


    /**
     * Load data about a specific course that the user has access to.
     *
     * @return Specified course.
     */
    public EcCourse loadCourseMetadata(Context context, long courseId, String siteLanguage)
            throws EcException {
        // The base check is used directly here, so an open endpoint does not skip it.
        super.checkConditions(context);

        final EcCourseProcessor processor = new EcCourseProcessor(context, this);

        return processor.loadCourseMetaData(context, courseId, getToken(context), siteLanguage);
    }

    /**
     * @param courseIds    List to search for.
     * @param siteLanguage The language in which the metadata will be returned.
     * @return The list of courses metadata.
     */
    public List<EcCourse> loadCoursesMetadata(Context context, List<Long> courseIds, String siteLanguage)
            throws EcException {
        checkConditions(context);

        final EcCourseProcessor processor = new EcCourseProcessor(context, this);

        return processor.loadCoursesMetaData(context, courseIds, getToken(context), siteLanguage);
    }


    /**
     * Load a complete course from the API.
     *
     * @param courseId     The id of the course to load.
     * @param siteLanguage The language in which the metadata will be returned.
     * @return The course.
     */
    public EcCourse loadCourse(Context context, long courseId, String siteLanguage)
            throws EcException {
        super.checkConditions(context);
        final EcCourseProcessor processor = new EcCourseProcessor(context, this);

        return processor.loadCourse(getToken(context), courseId, siteLanguage);
    }

    /**
     * Load data about all the class courses that a user has access to.
     *
     * @return The class course metadata.
     */
    public List<EcCourse> loadClassCoursesMetadataFromCache(
            Context context) throws EcException {
        // Defaults to all difficulty levels.
        return loadClassCoursesMetadataFromCache(context, EcDialog.DifficultyLevel.ALL);
    }

    public List<EcCourse> loadClassCoursesMetadataFromCache(
            Context context, EcDialog.DifficultyLevel difficulty) throws EcException {
        // Page 0 with Integer.MAX_VALUE as the page size requests every cached class course in a
        // single page.
        return loadClassCoursesMetadataFromCache(context, difficulty, 0, Integer.MAX_VALUE);
    }

    /**
     * Load data about all the class courses that a user has access to from the local cache.
     *
     * @return The class course metadata.
     */
    public List<EcCourse> loadClassCoursesMetadataFromCache(Context context,
                                                            EcDialog.DifficultyLevel difficulty,
                                                            int page, int pageSize)
            throws EcException {
        super.checkConditions(context);
        final EcLogin login = loadActiveLogin(context);
        final long accountId = login.getAccountId();
        final EcClassCourseProcessor processor = new EcClassCourseProcessor(context, this);

        return processor.loadClassCoursesMetadataFromCache(context, accountId, difficulty,
                page, pageSize);
    }

    /**
     * Load data about all the class courses that a user has access to.
     *
     * @return The class course metadata.
     */
    public List<EcCourse> loadClassCoursesMetadata(Context context,
                                                   EcDialog.DifficultyLevel difficulty,
                                                   String siteLanguage, int page, int pageSize)
            throws EcException {
        super.checkConditions(context);
        EcLogin login = loadActiveLogin(context);
        final long accountId = login.getAccountId();
        final EcClassCourseProcessor processor = new EcClassCourseProcessor(context, this);

        return processor.loadClassCoursesMetadata(context, accountId, difficulty, siteLanguage,
                page, pageSize);
    }

    /**
     * Load data about all the class courses that a user has access to.
     *
     * @return The class course metadata.
     */
    public List<EcCourse> loadClassCoursesMetadata(Context context, String siteLanguage)
            throws EcException {
        return loadClassCoursesMetadata(context, EcDialog.DifficultyLevel.ALL, siteLanguage);
    }

    public List<EcCourse> loadClassCoursesMetadata(Context context, EcDialog.DifficultyLevel difficulty,
                                                   String siteLanguage)
            throws EcException {
        super.checkConditions(context);
        final EcLogin login = loadActiveLogin(context);
        final long accountId = login.getAccountId();
        final EcClassCourseProcessor processor = new EcClassCourseProcessor(context, this);
        // Page 0 with Integer.MAX_VALUE as the page size fetches all class courses in one call.
        return processor.loadClassCoursesMetadata(context, accountId, difficulty,
                siteLanguage, 0, Integer.MAX_VALUE);
    }

    public List<EcDialog> loadClassDialogsMetadataFromCache(Context context, EcDialog.DifficultyLevel difficulty) throws EcException {
        // Page 0 with Integer.MAX_VALUE as the page size returns every cached class dialog.
        return loadClassDialogsMetadataFromCache(context, difficulty, 0, Integer.MAX_VALUE);
    }

    public List<EcDialog> loadClassDialogsMetadataFromCache(Context context,
                                                            EcDialog.DifficultyLevel difficulty,
                                                            int page, int pageSize)
            throws EcException {
        super.checkConditions(context);
        final EcLogin login = loadActiveLogin(context);
        final long accountId = login.getAccountId();
        final EcClassDialogsProcessor processor = new EcClassDialogsProcessor(context, this);

        // Cached class dialogs come back ordered by session.
        return processor.loadClassDialogsMetadataOrderbySessionFromCache(accountId,
                difficulty, page, pageSize);
    }

    public List<EcDialog> loadClassDialogsMetadata(Context context, EcDialog.DifficultyLevel difficulty,
                                                   String siteLanguage,
                                                   int page, int pageSize)
            throws EcException {
        checkConditions(context);
        final long accountId = loadActiveLogin(context).getAccountId();
        final EcClassDialogsProcessor processor = new EcClassDialogsProcessor(context, this);

        // Network class dialogs are ordered by session, matching the cache variant.
        return processor.loadClassDialogsMetadataOrderbySession(accountId,
                difficulty, getToken(context), siteLanguage, page, pageSize);
    }

    /**
     * Check whether the logged in user has any courses available.
     *
     * @param context The application context
     * @return True if courses are found.
     * @throws EcException if no user is currently logged in.
     */
    public boolean hasCourses(Context context) throws EcException {
        boolean status = false;

        // When login is disabled, no account lookup happens and the result is always false.
        if (Config.getDisableLogin(context)) {
            //do nothing
        } else {

            super.checkConditions(context);
            final EcLogin login = loadActiveLogin(context);
            final long accountId = login.getAccountId();
            final EcCourseProcessor processor = new EcCourseProcessor(context, this);
            status = processor.hasCourses(accountId);
        }

        return status;
    }

    /**
     * Check whether the logged in user has any class courses available.
     *
     * @param context The application context
     * @return True if class courses are found.
     * @throws EcException if no user is currently logged in.
     */
    public boolean hasClassCourses(Context context) throws EcException {
        boolean status = false;

        // When login is disabled, the result is always false without checking any login.
        if (Config.getDisableLogin(context)) {
            //do nothing
        } else {
            super.checkConditions(context);
            final EcLogin login = loadActiveLogin(context);
            final long accountId = login.getAccountId();
            final EcClassCourseProcessor processor = new EcClassCourseProcessor(context, this);
            status = processor.hasClassCourses(accountId);
        }

        return status;
    }

    /**
     * Check whether the logged in user has any class dialogs available.
     *
     * @param context The application context
     * @return True if class dialogs are found.
     * @throws EcException if no user is currently logged in.
     */
    public boolean hasClassDialogs(Context context) throws EcException {
        boolean status = false;

        // When login is disabled, the result is always false without checking any login.
        if (Config.getDisableLogin(context)) {
            //do nothing
        } else {

            super.checkConditions(context);
            final EcLogin login = loadActiveLogin(context);
            final long accountId = login.getAccountId();
            // The class-course processor also answers the class-dialog question.
            final EcClassCourseProcessor processor = new EcClassCourseProcessor(context, this);
            status = processor.hasClassDialogs(accountId);
        }

        return status;
    }

    /**
     * This lookup reads only the cache, with no precondition check and no exception declared. The
     * language selects which cached translation is returned.
     */
    public EcCourse loadCourseFromCache(Context ctx, long mirrorcourseId, String siteLanguage) {
        final EcCourseProcessor processor = new EcCourseProcessor(ctx, this);
        final EcCourse course = processor.loadCourseFromCache(mirrorcourseId, siteLanguage);

        return course;
    }


    /**
     * Looks the dialog up by activity id rather than by dialog id, from the cache only.
     */
    public EcDialog loadDialogFromCacheUsingActivityId(Context context, long mirrorEcActivityId)
            throws EcException {
        final EcLoadDialogProcessor processor = new EcLoadDialogProcessor(context, this);
        final EcDialog dialog = processor.loadDialogFromCacheUsingActivityId(mirrorEcActivityId);

        return dialog;
    }

    public List<EcCourse> getCoursesWithDialogFromCache(Context context, long dialogId) throws EcException {
        List<EcCourse> courses = Collections.emptyList();
        // When login is disabled, this returns an immutable empty list. Callers must not add to
        // it.
        if (Config.getDisableLogin(context)) {
            //do nothing
        } else {
            super.checkConditions(context);
            final EcLogin login = loadActiveLogin(context);
            final long accountId = login.getAccountId();
            final EcCourseProcessor processor = new EcCourseProcessor(context, this);
            courses = processor.getCoursesWithDialogFromCache(dialogId, accountId);
        }

        return courses;
    }

    /**
     * Access is per account, so the active login is required.
     */
    public EcDialogAccess loadDialogAccessFromCache(Context context, long dialogId) throws EcException {
        super.checkConditions(context);
        final EcLogin login = loadActiveLogin(context);
        final long accountId = login.getAccountId();
        final EcLoadContentAccessProcessor processor = new EcLoadContentAccessProcessor(context, this);

        return processor.loadDialogAccessFromCache(dialogId, accountId);
    }

    /**
     * The same per-account rule applies as for dialog access.
     */
    public EcCourseAccess loadCourseAccessFromCache(Context context, long mirrorCourseId) throws EcException {
        super.checkConditions(context);
        final EcLogin login = loadActiveLogin(context);
        final long accountId = login.getAccountId();
        final EcLoadContentAccessProcessor processor = new EcLoadContentAccessProcessor(context, this);

        return processor.loadCourseAccessFromCache(mirrorCourseId, accountId);
    }

    /**
     * When the configuration marks the endpoint as open, the base precondition checks are skipped
     * entirely. Methods that call super.checkConditions directly always run the base checks,
     * whatever this setting is.
     */
    @Override
    protected void checkConditions(final Context context) throws EcException {
        // This overridden check is used by every unqualified checkConditions call in this class.
        // The explicit super calls bypass it.
        if (!Config.getOpenEndPoint(context)) {
            super.checkConditions(context);
        }
    }

    /**
     * The analytics event is tagged with the calling context's class name, the dialog id, the
     * player version, the connectivity type and the action string ("Success" or "Error").
     */
    private void sendGaEvent(Context context, String action, long dialogId) {
        EcGaManager.getInstance().sendGaEvent(context.getClass().getSimpleName(),
                "Player", "Remote", EcGaEventsUtil
                        .getGaVideoLoadFromServiceEvent(dialogId,
                                EcGaEventsUtil.getPlayerVersion(context),
                                NetworkHelper.getConnectivityType(context), action),
                EcGaEventsUtil.getGaEventTimeStamp());
    }

    /*load the metadata for content access and then for macro activity*/
    public void loadMetadataForContentAccess(Context context, String siteLanguage,
                                             ExecutorService executorService) throws EcException {
        // This uses the overridable check, so an open endpoint skips the base preconditions here.
        // The token is still requested below.
        checkConditions(context);
        final EcLogin login = loadActiveLogin(context);
        final long accountId = login.getAccountId();
        final EcLoadContentAccessProcessor processor =
                new EcLoadContentAccessProcessor(context, this);
        // Metadata and macro progress loads are handed to the given executor.
        processor.loadMetadataAndMacroProgresses(accountId, getToken(context),
                siteLanguage, executorService);
    }

}
