/*
 * Syncs an account's content access from the bridge service into the content database and fans out
 * background loading of course and dialog metadata and progress. loadContentAccess fetches one
 * JSON document. EcContentAccessPersistTx.prepare then parses it into pending inserts and
 * deletions, and its call method writes them inside a single content-database transaction.
 * loadMetadataAndMacroProgresses splits stored course and dialog ids into groups of 25 and submits
 * one task per group and kind of load to an executor. Each task checks for an active login when it
 * runs. The cache loaders read access rows already stored by an earlier sync.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountClassMatch;
import com.galteren.android.core.data.db.content.EcAccountCourseMatch;
import com.galteren.android.core.data.db.content.EcClass;
import com.galteren.android.core.data.db.content.EcClassCourseMatch;
import com.galteren.android.core.data.db.content.EcClassDialogMatch;
import com.galteren.android.core.data.db.content.EcCourseAccess;
import com.galteren.android.core.data.db.content.EcDialogAccess;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

public class EcLoadContentAccessProcessor extends EcBaseProcessor {

    public EcLoadContentAccessProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    public void loadContentAccess(EcAccount ecAccount, Token token)
            throws EcException {

        loadContentAccessFromNetwork(ecAccount, token);
    }

    /**
     * Parsing and the lookups made by prepare run outside the transaction; only the writes in call
     * run inside callInTx. A JSON or date error therefore throws before anything is written.
     */
    private void loadContentAccessFromNetwork(EcAccount ecAccount, Token token)
            throws EcException {

        Map<EcConstants.QueryParamKey, String> parameters = createContentAccessParameters();
        JSONObject contentAccessJson = getContentAccessJsonFromNetwork(parameters, token);
        EcContentAccessPersistTx ecContentAccessPersistTx = new EcContentAccessPersistTx(
                contentAccessJson, ecAccount);
        ecContentAccessPersistTx.prepare();
        ecContentDb.callInTx(ecContentAccessPersistTx);
    }

    /**
     * The FIELDS parameter asks for the hasMyVideos field in the content-access request.
     */
    private Map<EcConstants.QueryParamKey, String> createContentAccessParameters() {
        Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
        parameters.put(EcConstants.QueryParamKey.FIELDS, "hasMyVideos");
        return parameters;
    }

    private JSONObject getContentAccessJsonFromNetwork(
            Map<EcConstants.QueryParamKey, String> parameters, Token token)
            throws EcException {
        return ecBridgeService.getContentAccess(context, parameters, token);
    }

    public EcDialogAccess loadDialogAccessFromCache(long dialogId,
            long accountId) throws EcException {

        EcDialogAccess ecDialogAccess = ecContentDb.loadDialogAccess(dialogId,
                accountId);
        return ecDialogAccess;
    }

    public EcCourseAccess loadCourseAccessFromCache(long courseId,
            long accountId) throws EcException {

        EcCourseAccess ecCourseAccess = ecContentDb.loadCourseAccess(courseId,
                accountId);
        return ecCourseAccess;
    }

    /**
     * Three id sets are processed in turn. Courses that already have metadata only get macro
     * progress. Courses without metadata get a metadata task and a macro-progress task per group.
     * Dialogs without metadata get a metadata task and a progress-macro task per group. Every task
     * catches its own EcException and logs it to Crashlytics, so a failed group does not stop the
     * others. If es is null, a 4-thread pool is created and owned here. Otherwise the caller's
     * executor is used and the method returns without waiting for the tasks.
     */
    public void loadMetadataAndMacroProgresses(final long accountId, final Token token, final String siteLanguage, ExecutorService es) throws EcException {

        final ExecutorService executorServiceTemp;
        if (es == null) {
            executorServiceTemp = Executors.newFixedThreadPool(4);
        } else {
            executorServiceTemp = es;
        }

        List<Long> courseIdsWithMetadata = ecContentDb.loadAccountCourseIdsWithMetadata(accountId);
        // Each group is a subList view of at most 25 ids. For 60 ids, i takes 0, 25 and 50, giving
        // ids 0–24, 25–49 and 50–59. Submitting stops early once the executor is shut down or
        // terminated.
        for (int i = 0; i < courseIdsWithMetadata.size() && !executorServiceTemp.isShutdown() && !executorServiceTemp.isTerminated(); i += 25) {
            final List<Long> ids = courseIdsWithMetadata.subList(i, i + 25 > courseIdsWithMetadata.size() ? courseIdsWithMetadata.size() : i + 25);
            if (!ids.isEmpty()) {
                executorServiceTemp.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The login is checked when the task runs, not when it is submitted,
                            // so tasks still queued after a logout do nothing.
                            if (EcAccountManager.getInstance().getActiveLogin(context) != null) {
                                EcCourseProgressProcessor process = new EcCourseProgressProcessor(context, ecBaseManager);
                                process.loadCoursesMacroProgress(accountId, ids, token);
                            }
                        } catch (EcException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }

                });
            } else {
                break;
            }
        }

        List<Long> courseIds = ecContentDb.loadAccountCourseIdsWithoutMetadata(accountId);
        for (int i = 0; i < courseIds.size() && !executorServiceTemp.isShutdown() && !executorServiceTemp.isTerminated(); i += 25) {
            final List<Long> ids =  courseIds.subList(i, i + 25 > courseIds.size() ? courseIds.size() : i + 25);
            if (!ids.isEmpty()) {
                executorServiceTemp.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (EcAccountManager.getInstance().getActiveLogin(context) != null) {
                                EcCourseProcessor process = new EcCourseProcessor(context, ecBaseManager);
                                process.loadCoursesMetaData(context, ids, token, siteLanguage);
                            }
                        } catch (EcException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                });
                // This macro-progress task is submitted separately from the metadata task above,
                // so on a multi-thread pool the two may run in either order.
                executorServiceTemp.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (EcAccountManager.getInstance().getActiveLogin(context) != null) {
                                EcCourseProgressProcessor process = new EcCourseProgressProcessor(context, ecBaseManager);
                                process.loadCoursesMacroProgress(accountId, ids, token);
                            }
                        } catch (EcException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                break;
            }
        }

        List<Long> dialogIds = ecContentDb.loadAccountDialogIdsWithoutMetadata(accountId);
        for (int i = 0; i < dialogIds.size() && !executorServiceTemp.isShutdown() && !executorServiceTemp.isTerminated(); i += 25) {
            final List<Long> ids =  dialogIds.subList(i, i + 25 > dialogIds.size() ? dialogIds.size() : i + 25);
            if (!ids.isEmpty()) {
                executorServiceTemp.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (EcAccountManager.getInstance().getActiveLogin(context) != null) {
                                EcLoadDialogProcessor process = new EcLoadDialogProcessor(context, ecBaseManager);
                                process.loadDialogsMetadata(context, ids, siteLanguage);
                            }
                        } catch (EcException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                });
                executorServiceTemp.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (EcAccountManager.getInstance().getActiveLogin(context) != null) {
                                EcDialogProgressMacroProcessor process = new EcDialogProgressMacroProcessor(context, ecBaseManager);
                                process.loadDialogProgressMacroByIds(ids, accountId, token);
                            }
                        } catch (EcException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                break;
            }
        }

        // Only the pool created here is shut down. The method then blocks for up to 300 seconds
        // while the submitted tasks finish. If they have not finished by then, it returns anyway
        // and the tasks keep running.
        if (es == null) {
            executorServiceTemp.shutdown();
            try {
                executorServiceTemp.awaitTermination(300, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * prepare must be called before call. prepare fills the lists below from contentAccessJson,
     * reading the database only to find existing matches. call only writes what prepare collected.
     * Lists of new matches hold only entries whose getId() is null. courseIdsNotForDelete and
     * classIds hold every id from the response, new or not.
     */
    private class EcContentAccessPersistTx extends ContentPersistTx<Void> {

        private JSONObject contentAccessJson;
        private EcAccount ecAccount;

        List<EcAccountCourseMatch> ecAccountCourseMatches;
        List<EcAccountClassMatch> ecAccountClassMatches;
        List<EcClass> ecClasses;
        List<EcClassDialogMatch> ecClassDialogMatches;
        List<EcClassCourseMatch> ecClassCourseMatches;
        List<EcCourseAccess> ecCourseAccesses;
        List<EcDialogAccess> ecDialogAccesses;

        List<EcClassDialogMatch> ecClassDialogMatchesForDelete;
        List<EcClassCourseMatch> ecClassCourseMatchesForDelete;
        List<Long> courseIdsNotForDelete;
        List<Long> classIds;

        public EcContentAccessPersistTx(JSONObject contentAccessJson,
                EcAccount ecAccount) {

            this.contentAccessJson = contentAccessJson;
            this.ecAccount = ecAccount;

            ecAccountCourseMatches = new ArrayList<EcAccountCourseMatch>();
            ecAccountClassMatches = new ArrayList<EcAccountClassMatch>();
            ecClasses = new ArrayList<EcClass>();
            ecClassDialogMatches = new ArrayList<EcClassDialogMatch>();
            ecClassCourseMatches = new ArrayList<EcClassCourseMatch>();

            ecCourseAccesses = new ArrayList<EcCourseAccess>();
            ecDialogAccesses = new ArrayList<EcDialogAccess>();

            ecClassDialogMatchesForDelete = new ArrayList<EcClassDialogMatch>();
            ecClassCourseMatchesForDelete = new ArrayList<EcClassCourseMatch>();
            courseIdsNotForDelete = new ArrayList<Long>();
            classIds = new ArrayList<Long>();
        }

        /**
         * The three create steps run in this order and each appends to the lists. A JSONException
         * or ParseException is rethrown as an UNHANDLED EcException, so the caller never starts
         * the transaction with half-parsed data.
         */
        public void prepare() throws EcException {

            try {

                createAccountCourseMatches();
                createAccountClassMatches();

                createContentAccess();

            } catch (JSONException e) {
                throw new EcException(EcException.Code.UNHANDLED,
                        "Failed parsing content access json.", e);
            } catch (ParseException e) {
                throw new EcException(EcException.Code.UNHANDLED,
                        "Failed parsing content access json.", e);
            }
        }

        @Override
        public Void call() throws Exception {

            persistAccountCourseMatches();
            persistAccountClassMatches();
            persistClassDialogMatches();
            persistClassCourseMatches();
            persistClasses();

            // persist the content access
            persistContentAccesses();

            return null;
        }

        /**
         * An entry with courseID becomes a course access, even if it also has dialogID. An entry
         * with only dialogID becomes a dialog access. Entries with neither key, and array items
         * that are not objects, are skipped. A missing contentAccess array adds no access rows.
         */
        private void createContentAccess() throws JSONException, ParseException {

            JSONArray contentAccesses = contentAccessJson
                    .optJSONArray("contentAccess");

            if (contentAccesses != null) {
                for (int contentAccessIndex = 0; contentAccessIndex < contentAccesses
                        .length(); contentAccessIndex++) {

                    JSONObject contentAccess = contentAccesses
                            .optJSONObject(contentAccessIndex);
                    if (contentAccess != null) {
                        if (contentAccess.has("courseID")) {
                            createCourseAccess(contentAccess);
                        } else if (contentAccess
                                .has("dialogID")) {
                            createDialogAccess(contentAccess);
                        }
                    }
                }
            }
        }

        /**
         * accountID, dialogID, dateCreated, hasAccess and subjectToPaywall are required; getLong,
         * getString and getBoolean throw JSONException when they are absent. dateExpires is
         * optional, and a missing, null or empty value leaves the expiry unset.
         */
        private void createDialogAccess(JSONObject contentAccess)
                throws JSONException, ParseException {

            EcDialogAccess access = new EcDialogAccess();
            access.setAccountId(contentAccess
                    .getLong("accountID"));
            access.setDialogId(contentAccess
                    .getLong("dialogID"));
            access.setDateCreated(this.parseDateFromJson(contentAccess.getString("dateCreated")));
            String dateExpires = JsonUtil.optString(contentAccess, "dateExpires", null);
            if (dateExpires != null && !dateExpires.isEmpty()) {
                access.setDateExpires(this.parseDateFromJson(dateExpires));
            }
            access.setHasAccess(contentAccess.getBoolean("hasAccess"));
            access.setSubjectToPaywall(contentAccess.getBoolean("subjectToPaywall"));

            ecDialogAccesses.add(access);
        }

        /**
         * Course access follows the same rules as dialog access, with courseID in place of
         * dialogID.
         */
        private void createCourseAccess(JSONObject contentAccess)
                throws JSONException, ParseException {

            EcCourseAccess access = new EcCourseAccess();
            access.setAccountId(contentAccess
                    .getLong("accountID"));
            access.setCourseId(contentAccess
                    .getLong("courseID"));
            access.setDateCreated(this.parseDateFromJson(contentAccess.getString("dateCreated")));
            String dateExpires = JsonUtil.optString(contentAccess, "dateExpires", null);
            if (dateExpires != null && !dateExpires.isEmpty()) {
                access.setDateExpires(this.parseDateFromJson(dateExpires));
            }
            access.setHasAccess(contentAccess.getBoolean("hasAccess"));
            access.setSubjectToPaywall(contentAccess.getBoolean("subjectToPaywall"));

            ecCourseAccesses.add(access);
        }

        /**
         * A new parser is built on each call, so no format state is shared between calls. The full
         * pattern expects milliseconds and a literal trailing Z, read as UTC. If that fails, the
         * same parser retries with a date-only pattern, still in UTC. A second failure throws
         * ParseException to prepare.
         */
        private Date parseDateFromJson(String stringDate) throws ParseException{
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsedDate;

            try {
                parsedDate = parser.parse(stringDate);
            } catch (ParseException e) {
                // fall back to a plain date
                parser.applyPattern("yyyy-MM-dd");
                parsedDate = parser.parse(stringDate);
            }

            return parsedDate;
        }

        /**
         * createAccountCourseMatch is inherited. Each course id from the response is kept in
         * courseIdsNotForDelete, and its match is queued for insert only when getId() is null. If
         * courseIDs is missing, both lists stay empty.
         */
        private void createAccountCourseMatches() throws JSONException,
                EcException {

            if (contentAccessJson
                    .has("courseIDs")) {
                JSONArray courseIdsJson = contentAccessJson
                        .optJSONArray("courseIDs");
                if (courseIdsJson != null) {
                    for (int courseIdsCounter = 0; courseIdsCounter < courseIdsJson
                            .length(); courseIdsCounter++) {

                        long courseId = courseIdsJson.getLong(courseIdsCounter);
                        EcAccountCourseMatch ecAccountCourseMatch = createAccountCourseMatch(
                                ecAccount.getAccountId(), courseId);

                        if (ecAccountCourseMatch.getId() == null) {
                            ecAccountCourseMatches.add(ecAccountCourseMatch);
                        }

                        courseIdsNotForDelete.add(courseId);
                    }
                }
            }
        }

        /**
         * Each class entry must be an object with a classID, or getJSONObject or getLong throws.
         * Its dialogIDs and courseIDs arrays are optional; when one is missing, no matches of that
         * kind are created or queued for deletion for that class.
         */
        private void createAccountClassMatches() throws JSONException,
                EcException {

            JSONArray classesJson = contentAccessJson.optJSONArray("classes");
            if (classesJson != null) {
                for (int classesCounter = 0; classesCounter < classesJson
                        .length(); classesCounter++) {

                    JSONObject classJson = classesJson
                            .getJSONObject(classesCounter);

                    long classId = classJson
                            .getLong("classID");
                    createAccountClassMatch(classId);

                    JSONArray dialogIdsJson = classJson
                            .optJSONArray("dialogIDs");
                    if (dialogIdsJson != null) {
                        createClassDialogMatches(classId, dialogIdsJson);
                    }

                    JSONArray courseIdsJson = classJson
                            .optJSONArray("courseIDs");
                    if (courseIdsJson != null) {
                        createClassCourseMatches(classId, courseIdsJson);
                    }
                }
            }
        }

        /**
         * Each class id yields an EcClass for persistClasses. The id goes into classIds whether or
         * not its account match is new.
         */
        private void createAccountClassMatch(long classId) throws EcException {

            EcAccountClassMatch ecAccountClassMatch = createAccountClassMatch(
                    ecAccount.getAccountId(), classId);
            if (ecAccountClassMatch.getId() == null) {
                ecAccountClassMatches.add(ecAccountClassMatch);
            }

            EcClass ecClass = createClass(classId);
            ecClasses.add(ecClass);
            classIds.add(ecAccountClassMatch.getClassId());
        }

        /**
         * dialogMatches collects every match, new or existing, so loadClassDialogMatchesNotIn is
         * given the full set for this class. Its result is queued for deletion in call.
         */
        private void createClassDialogMatches(long classId,
                JSONArray dialogIdsJson) throws JSONException {

            List<EcClassDialogMatch> dialogMatches = new ArrayList<EcClassDialogMatch>();

            for (int dialogIdsCounter = 0; dialogIdsCounter < dialogIdsJson
                    .length(); dialogIdsCounter++) {

                long dialogId = dialogIdsJson.getLong(dialogIdsCounter);

                EcClassDialogMatch ecClassDialogMatch = createClassDialogMatch(
                        classId, dialogId);
                if (ecClassDialogMatch.getId() == null) {
                    ecClassDialogMatches.add(ecClassDialogMatch);
                }
                dialogMatches.add(ecClassDialogMatch);
            }

            ecClassDialogMatchesForDelete
                    .addAll(ecContentDb.loadClassDialogMatchesNotIn(
                            dialogMatches, classId));
        }

        /**
         * This mirrors createClassDialogMatches for the class's course ids. The full set of
         * matches is handed to loadClassCourseMatchesNotIn, and its result is queued for deletion.
         */
        private void createClassCourseMatches(long classId,
                JSONArray courseIdsJson) throws JSONException {

            List<EcClassCourseMatch> courseMatches = new ArrayList<EcClassCourseMatch>();

            for (int courseIdsCounter = 0; courseIdsCounter < courseIdsJson
                    .length(); courseIdsCounter++) {

                long courseId = courseIdsJson.getLong(courseIdsCounter);

                EcClassCourseMatch ecClassCourseMatch = createClassCourseMatch(
                        classId, courseId);
                if (ecClassCourseMatch.getId() == null) {
                    ecClassCourseMatches.add(ecClassCourseMatch);
                }
                courseMatches.add(ecClassCourseMatch);
            }

            ecClassCourseMatchesForDelete
                    .addAll(ecContentDb.loadClassCourseMatchesNotIn(
                            courseMatches, classId));
        }

        /**
         * New matches are inserted before the call to deleteAccountCourseMatchNotIn with every
         * course id from the response. The account's match cache is reset afterwards.
         */
        private void persistAccountCourseMatches() throws JSONException,
                EcException {

            insertAccountCourseMatchInTx(ecAccountCourseMatches);
            ecContentDb.deleteAccountCourseMatchNotIn(courseIdsNotForDelete);
            ecAccount.resetAccountCourseMatches();
        }

        private void persistAccountClassMatches() throws JSONException,
                EcException {

            // classIds is empty when the response has no classes array or an empty one;
            // removeClasses is then called for the whole account. Otherwise new matches are
            // inserted, removeClassesNotIn gets the response's class ids and the cache is reset.
            if (classIds.size() > 0) {
                insertAccountClassMatchInTx(ecAccountClassMatches);
                ecContentDb.removeClassesNotIn(classIds,
                        ecAccount.getAccountId());
                ecAccount.resetAccountClassMatches();
            } else {
                ecContentDb.removeClasses(ecAccount.getAccountId());
            }
        }

        private void persistClassDialogMatches() throws JSONException,
                EcException {

            insertClassDialogMatchInTx(ecClassDialogMatches);
            ecContentDb.deleteClassDialogMatchesInTx(ecClassDialogMatchesForDelete);
        }

        private void persistClassCourseMatches() throws JSONException,
                EcException {

            insertClassCourseMatchInTx(ecClassCourseMatches);
            ecContentDb.deleteClassCourseMatchesInTx(ecClassCourseMatchesForDelete);
        }

        private void persistClasses() throws JSONException, EcException {

            // Each class's dialog and course match caches are reset after the classes are stored.
            persistClassesInTx(ecClasses);

            for (EcClass ecClass : ecClasses) {
                ecClass.resetClassDialogMatches();
                ecClass.resetClassCourseMatches();
            }
        }

        /**
         * Dialog accesses are inserted before course accesses; both lists come from
         * createContentAccess.
         */
        private void persistContentAccesses() {

            ecContentDb.insertDialogAccessesInTx(ecDialogAccesses);
            ecContentDb.insertCourseAccessesInTx(ecCourseAccesses);
        }
    }
}
