/*
 * Loads dialogs for a site language, serving them from the local content database when the cached
 * row is usable and otherwise fetching JSON from the open bridge endpoints and storing it.
 * Single-dialog lookups come in two depths: metadata only, and complete, where the dialog's lines,
 * their words, the line-word and featured-word matches and the dialog's activities are stored too.
 * Each network reply is persisted by a Callable handed to ecContentDb.callInTx, and the nested
 * persist classes reuse the outer processor's create and persist helpers and its ecContentDb. A
 * batch path loads metadata for many dialog ids at once and asks the network only for the ids the
 * cache cannot serve.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;
import com.galteren.android.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Holds no state of its own; every method works through ecContentDb, ecBridgeService and context,
 * which it reaches from its base class.
 */
public class EcLoadDialogProcessor extends EcBaseProcessor {

    public EcLoadDialogProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * Reads only the local database and never goes to the network; the result is whatever
     * ecContentDb.loadDialog returns for the id, and null means the dialog is not cached.
     */
    public EcDialog loadDialogFromCache(long dialogId) throws EcException {
        final EcDialog ecDialog = ecContentDb.loadDialog(dialogId);
        return ecDialog;
    }

    /**
     * Reuses the cached dialog only when one exists whose language equals siteLanguage exactly;
     * otherwise it fetches metadata. For example, a dialog cached as "en" and requested with "de"
     * is fetched again. Staleness, lines and activities are not checked here, and the result can
     * be null when the bridge returns no JSON.
     */
    public EcDialog loadDialogMetadata(long dialogId, String siteLanguage, Token token) throws EcException {
        EcDialog ecDialog = ecContentDb.loadDialog(dialogId);
        if (ecDialog == null || (ecDialog.getLanguage() == null || !ecDialog.getLanguage().equals(siteLanguage))) {
            ecDialog = loadDialogMetadataFromNetwork(dialogId, siteLanguage, token);
        }
        return ecDialog;
    }

    /**
     * Stricter than loadDialogMetadata: the cached dialog is reused only when it is not stale, has
     * the requested language, and already has at least one line and at least one dialog-activity
     * match. A dialog that has only been stored through the metadata path has no lines from that
     * path, so it fails this test and triggers the complete fetch.
     */
    public EcDialog loadDialog(long dialogId, String siteLanguage, Token token) throws EcException {
        EcDialog ecDialog = ecContentDb.loadDialog(dialogId);
        if (ecDialog == null || ecDialog.isStale() || ecDialog.getLanguage() == null ||
                !ecDialog.getLanguage().equals(siteLanguage) || ecDialog.getLines().isEmpty() ||
                ecDialog.getDialogActivityMatches().isEmpty()) {
            ecDialog = loadDialogCompleteFromNetwork(dialogId, siteLanguage, token);
        }
        return ecDialog;
    }
    /**
     * When the bridge returns null JSON this returns null and writes nothing; otherwise the reply
     * is persisted in one callInTx call and the stored entity is returned.
     */
    private EcDialog loadDialogMetadataFromNetwork(long dialogId, String siteLanguage, Token token) throws EcException {
        Map<EcConstants.QueryParamKey, String> queryParams = createDialogMetadataParameters(dialogId, siteLanguage);
        JSONObject dialogJson = getDialogJsonFromNetwork(queryParams, token);
        EcDialog ecDialog = null;
        if (dialogJson != null) {
            final EcDialogMetadataPersistTx ecDialogMetadataPersistTx = new EcDialogMetadataPersistTx(dialogJson,
                    siteLanguage);
            ecDialog = ecContentDb.callInTx(ecDialogMetadataPersistTx);
        }
        return ecDialog;
    }
    /**
     * Both requests, the complete dialog JSON and the activity list for this dialog, finish before
     * the transaction is built, so a failure in either throws before anything is written. The
     * transaction then stores the dialog, its lines and words, and its activities together.
     */
    private EcDialog loadDialogCompleteFromNetwork(long dialogId, String siteLanguage, Token token) throws EcException {
        Map<EcConstants.QueryParamKey, String> queryParams = createDialogCompleteParameters(dialogId, siteLanguage);
        JSONObject dialogJson = getDialogJsonFromNetwork(queryParams, token);
        Map<EcConstants.QueryParamKey, String> dialogActivitiesParams = createDialogActivitiesParameters(dialogId);
        JSONArray dialogActivitiesJson = getDialogActivitiesJsonFromNetwork(dialogActivitiesParams,
                token);
        final EcDialogCompletePersistTx ecDialogCompletePersistTx = new EcDialogCompletePersistTx(dialogJson,
                siteLanguage, dialogActivitiesJson);
        EcDialog ecDialog = ecContentDb.callInTx(ecDialogCompletePersistTx);
        return ecDialog;
    }
    /**
     * Sends only the dialog id as a string and the site language; lacking the COMPLETE key is what
     * separates it from the complete request.
     */
    private Map<EcConstants.QueryParamKey, String> createDialogMetadataParameters(long dialogId, String siteLanguage) {
        Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
        parameters.put(EcConstants.QueryParamKey.DIALOG_ID, String.valueOf(dialogId));
        parameters.put(EcConstants.QueryParamKey.SITE_LANGUAGE, siteLanguage);
        return parameters;
    }
    /**
     * Same keys as the metadata request plus COMPLETE set to the string "true". The complete
     * persist path needs a dialogLines array in the reply, since getJSONArray throws JSONException
     * when it is missing.
     */
    private Map<EcConstants.QueryParamKey, String> createDialogCompleteParameters(long dialogId, String siteLanguage) {
        Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
        parameters.put(EcConstants.QueryParamKey.DIALOG_ID, String.valueOf(dialogId));
        parameters.put(EcConstants.QueryParamKey.SITE_LANGUAGE, siteLanguage);
        parameters.put(EcConstants.QueryParamKey.COMPLETE, String.valueOf(true));
        return parameters;
    }
    /**
     * The request goes out with the map returned by addOpenEndpointRequiredParameters, which is
     * not necessarily the map passed in.
     */
    private JSONObject getDialogJsonFromNetwork(Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        params = addOpenEndpointRequiredParameters(params);
        JSONObject dialogJson = ecBridgeService.getDialogOpen(context,
                params);
        return dialogJson;
    }
    /**
     * Uses the plural DIALOG_IDS key with a single id, so dialog 42 is sent as "42".
     */
    private Map<EcConstants.QueryParamKey, String> createDialogActivitiesParameters(long dialogId) {
        Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
        parameters.put(EcConstants.QueryParamKey.DIALOG_IDS, String.valueOf(dialogId));
        return parameters;
    }
    /**
     * Same open-endpoint preparation as the dialog request; the returned array is later handed
     * unchanged to ActivityPersistTx as its list of elements.
     */
    private JSONArray getDialogActivitiesJsonFromNetwork(Map<EcConstants.QueryParamKey, String> params,
            Token token) throws EcException {
        params = addOpenEndpointRequiredParameters(params);
        final JSONArray dialogActivitiesJson = ecBridgeService.getDialogActivitiesOpen(context,
                params);
        return dialogActivitiesJson;
    }
    /**
     * Persists only the dialog row from a metadata reply, passing the requested language to
     * createDialog.
     */
    private class EcDialogMetadataPersistTx extends ContentPersistTx<EcDialog> {
        private JSONObject dialogJson;
        private String language;
        EcDialogMetadataPersistTx(JSONObject dialogJson, String language) {
            this.dialogJson = dialogJson;
            this.language = language;
        }
        @Override
        public EcDialog call() throws Exception {
            EcDialog ecDialog = createAndPersistDialog();
            /*
             * TODO: left, should we retrieve aggregates, e.g. word counts, from
             * aggregates engine?
             */
            return ecDialog;
        }
        /**
         * Both timestamps are mandatory: getLong throws JSONException when either key is absent or
         * not numeric, which ends call() before the dialog is persisted. The entity returned by
         * persistDialog replaces the one built from JSON, so callers receive the stored instance.
         */
        private EcDialog createAndPersistDialog() throws JSONException, EcException {
            long timeToLiveTimestamp = dialogJson.getLong("timeToLiveTimestamp");
            long timeFetchTimestamp = dialogJson.getLong("timeFetchTimestamp");
            EcDialog ecDialog = createDialog(dialogJson, language, timeToLiveTimestamp,
                    timeFetchTimestamp);
            ecDialog = persistDialog(ecDialog);
            return ecDialog;
        }
    }
    /**
     * Persists a complete reply in a fixed order: the dialog first, then each line with its words
     * and matches, then the dialog's activities and their matches. Lines are created with the
     * stored dialog's id, and activity matches are made against the stored dialog, so the dialog
     * must be persisted before either step.
     */
    private class EcDialogCompletePersistTx extends ContentPersistTx<EcDialog> {
        private JSONObject dialogJson;
        private String language;
        private JSONArray dialogActivitiesJson;
        EcDialogCompletePersistTx(JSONObject dialogJson, String language, JSONArray dialogActivitiesJson) {
            this.dialogJson = dialogJson;
            this.language = language;
            this.dialogActivitiesJson = dialogActivitiesJson;
        }
        @Override
        public EcDialog call() throws Exception {
            EcDialog ecDialog = createAndPersistDialog();
            createAndPersistDialogActivities(ecDialog);
            /*
             * TODO: left, should we retrieve aggregates, e.g. word counts, from
             * aggregates engine?
             */
            return ecDialog;
        }
        /**
         * Works like the metadata variant, but also logs both timestamps at debug level and writes
         * the lines once the dialog row is stored.
         */
        private EcDialog createAndPersistDialog() throws JSONException, EcException {
            long timeToLiveTimestamp = dialogJson.getLong("timeToLiveTimestamp");
            long timeFetchTimestamp = dialogJson.getLong("timeFetchTimestamp");
            EcLogger.debug(getClass(), "timeToLiveTimestamp: " + timeToLiveTimestamp);
            EcLogger.debug(getClass(), "timeFetchTimestamp: " + timeFetchTimestamp);
            EcDialog ecDialog = createDialog(dialogJson, language, timeToLiveTimestamp,
                    timeFetchTimestamp);
            ecDialog = persistDialog(ecDialog);
            createAndPersistLines(ecDialog);

            return ecDialog;
        }
        /**
         * The elements of dialogLines are handled in array order. Each line is persisted before
         * its words, so the word matches and the course-line lookups use the stored line's ids. An
         * empty array writes no lines but still resets the dialog's cached line lists.
         */
        private void createAndPersistLines(EcDialog ecDialog) throws JSONException, EcException {
            JSONArray linesJson = dialogJson.getJSONArray("dialogLines");
            EcLine ecLine;
            for (int lineCounter = 0; lineCounter < linesJson.length(); lineCounter++) {
                JSONObject lineJson = linesJson.getJSONObject(lineCounter);
                ecLine = createLine(lineJson, ecDialog.getDialogId());
                // The instance returned by persistLine is the one passed on to the word step.
                ecLine = persistLine(ecLine);
                createAndPersistWords(ecLine, lineJson);
            }
            ecDialog.resetLines(); // Retrieve once again from db
            // The featured-line list is cleared together with the line list, so the featured lines
            // are also read back after the writes above.
            ecDialog.resetFeaturedLines();
        }
        /**
         * Builds two maps keyed by each word's sequence number: one holds every word, and the
         * other holds only the words whose featured flag is true, with a missing flag counting as
         * false. In a HashMap, two words with the same sequence leave only the later word. For
         * example, words with sequences 1, 2 and 3 where only 2 is featured give a full map with
         * keys 1, 2 and 3 and a featured map with only key 2.
         */
        private void createAndPersistWords(EcLine ecLine, JSONObject lineJson) throws JSONException,
                EcException {
            EcWord ecWord;
            Map<Integer, EcWord> ecWordSequenceMap = new HashMap<Integer, EcWord>();
            Map<Integer, EcWord> ecFeaturedWordSequenceMap = new HashMap<Integer, EcWord>();
            JSONArray wordsJson = lineJson.getJSONArray("words");
            for (int wordCounter = 0; wordCounter < wordsJson.length(); wordCounter++) {
                JSONObject wordJson = wordsJson.getJSONObject(wordCounter);
                ecWord = createWord(wordJson);
                // The stored word returned by persistWord is the one recorded in the maps and used
                // for the course-line update.
                ecWord = persistWord(ecWord);
                ecWordSequenceMap.put(wordJson.getInt("sequence"), ecWord);
                // Only featured words go into the featured word map
                if (wordJson.optBoolean("featured", false)) {
                    ecFeaturedWordSequenceMap.put(wordJson.getInt("sequence"), ecWord);
                }
                // A failure to update the course-line featured-word matches for one word is logged
                // to Crashlytics and printed, and the loop moves on to the next word. Only
                // EcException is caught here, so a JSONException still propagates out of call().
                try {
                    updateCourseLineFeaturedWordMatches(ecLine, ecWord,
                            wordJson.getInt("sequence"));
                } catch (EcException e) { // fail silently
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

            }
            // create/persist one-to-many match
            OneToManyPersistTx<EcLine, EcWord, EcLineWordMatch> lineWordMatchPersistTx = new LineWordMatchPersistTx();
            // The word matcher runs for every line, even when the map is empty. The featured-word
            // matcher below is built only when at least one word was flagged featured.
            lineWordMatchPersistTx.createAndPersistMatches(ecLine, ecWordSequenceMap);
            if (ecFeaturedWordSequenceMap.size() > 0) {
                OneToManyPersistTx<EcLine, EcWord, EcLineFeaturedWordMatch> lineFeaturedWordMatchPersistTx = new LineFeaturedWordMatchPersistTx();
                lineFeaturedWordMatchPersistTx.createAndPersistMatches(ecLine,
                        ecFeaturedWordSequenceMap);
            }
            ecLine.resetLineWordMatches(); // Retrieve once again from db
            // Cleared together with the word matches, so the featured-word matches written above
            // are also read back.
            ecLine.resetLineFeaturedWordMatches();
        }

        /**
         * Finds the course-line featured-word matches by dialog id, line id and the word's head
         * and root ids, then points each one at the newly stored word id and its sequence in this
         * line. Each match is updated on its own, and with no matches nothing is written.
         */
        private void updateCourseLineFeaturedWordMatches(EcLine ecLine, EcWord ecWord, int sequence)
                throws EcException {
            List<EcCourseLineFeaturedWordMatch> matches = ecContentDb
                    .loadCourseLineFeaturedWordMatches(ecLine.getDialogId(), ecLine.getLineId(),
                            ecWord.getWordHeadId(), ecWord.getWordRootId());
            for (EcCourseLineFeaturedWordMatch match : matches) {
                match.setWordId(ecWord.getWordId());
                match.setSequence(sequence);
                ecContentDb.updateCourseLineFeaturedWordMatch(match);
            }
        }

        /**
         * Every activity in the bridge reply is persisted first. The dialog is then matched
         * against the list returned by ActivityPersistTx, so the matches follow that list's
         * contents.
         */
        private void createAndPersistDialogActivities(EcDialog ecDialog) throws JSONException,
                EcException {
            ManyPersistTx<EcActivity> activityPersistTx = new ActivityPersistTx();
            List<EcActivity> ecActivities = activityPersistTx.createAndPersistEntityFromJson();

            OneToManyPersistTx<EcDialog, EcActivity, EcDialogActivityMatch> dialogActivityMatchPersistTx = new DialogActivityMatchPersistTx();
            dialogActivityMatchPersistTx.createAndPersistMatches(ecDialog, ecActivities);
            ecDialog.resetDialogActivityMatches(); // Retrieve once again from
                                                   // db
        }
        /**
         * Adapts the shared many-entity persist logic to the activity reply. It ignores the parent
         * JSON and returns the array fetched before the transaction, and it turns duplicates off,
         * paired with an id-based membership test.
         */
        private class ActivityPersistTx extends ManyPersistTx<EcActivity> {
            @Override
            protected JSONArray getElementsFromJson(JSONObject parentJson) throws JSONException {
                return dialogActivitiesJson;
            }
            @Override
            protected EcActivity create(JSONObject elementJson) throws EcException {
                return createActivity(elementJson);
            }
            @Override
            protected EcActivity persist(EcActivity ecActivity) {
                return persistActivity(ecActivity);
            }
            /**
             * Membership is decided by activity id alone, so two activity objects with the same id
             * count as the same activity; an empty list gives false.
             */
            @Override
            protected boolean isListed(List<EcActivity> ecActivities, EcActivity ecActivity) {
                boolean found = false;
                for (EcActivity existingEcActivity : ecActivities) {
                    if (existingEcActivity.getActivityId() == ecActivity.getActivityId()) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
            @Override
            protected boolean allowDuplicates() {
                return false;
            }
        }
        /**
         * Each activity handed in produces exactly one dialog-activity match, built from the given
         * match object. The existing matches are read from the dialog and removed with delete().
         */
        private class DialogActivityMatchPersistTx extends
                OneToManyPersistTx<EcDialog, EcActivity, EcDialogActivityMatch> {
            @Override
            protected List<EcDialogActivityMatch> getMatches(EcDialog ecDialog) {
                return ecDialog.getDialogActivityMatches();
            }
            @Override
            protected List<EcDialogActivityMatch> createMatches(EcDialogActivityMatch ecDialogActivityMatch,
                    EcDialog ecDialog, Object ecActivityObject) {
                // Elements arrive as Object; here they are the EcActivity instances from the list
                // passed to createAndPersistMatches.
                EcActivity ecActivity = (EcActivity) ecActivityObject;
                List<EcDialogActivityMatch> ecDialogActivityMatches = new ArrayList<EcDialogActivityMatch>();
                ecDialogActivityMatches.add(createDialogActivityMatch(ecDialogActivityMatch,
                        ecDialog, ecActivity));
                return ecDialogActivityMatches;
            }
            @Override
            protected void deleteMatch(EcDialogActivityMatch ecDialogActivityMatch) {
                ecDialogActivityMatch.delete();
            }
            @Override
            protected List<EcDialogActivityMatch> persistMatchesInTx(
                    List<EcDialogActivityMatch> ecDialogActivityMatches) {
                return persistDialogActivityMatchesInTx(ecDialogActivityMatches);
            }
        }
        /**
         * Matches a line to its words. The element passed to createMatches is a map entry whose
         * key is the word's sequence in the line and whose value is the stored word.
         */
        private class LineWordMatchPersistTx extends OneToManyPersistTx<EcLine, EcWord, EcLineWordMatch> {
            @Override
            protected List<EcLineWordMatch> getMatches(EcLine ecLine) {
                return ecLine.getLineWordMatches();
            }
            @Override
            protected List<EcLineWordMatch> createMatches(EcLineWordMatch ecLineWordMatch, EcLine ecLine,
                    Object ecWordEntryObject) {
                List<EcLineWordMatch> ecLineWordMatches = new ArrayList<EcLineWordMatch>();
                @SuppressWarnings("unchecked")
                Map.Entry<Integer, EcWord> ecWordEntry = (Map.Entry<Integer, EcWord>) ecWordEntryObject;
                // The key's int value becomes the match's sequence, so an entry with key 3 yields
                // a match at sequence 3 for that word.
                ecLineWordMatches.add(createLineWordMatch(ecLineWordMatch, ecLine,
                        ecWordEntry.getValue(), ecWordEntry.getKey().intValue()));
                return ecLineWordMatches;
            }

            @Override
            protected void deleteMatch(EcLineWordMatch ecLineWordMatch) {
                ecLineWordMatch.delete();
            }

            @Override
            protected List<EcLineWordMatch> persistMatchesInTx(
                    List<EcLineWordMatch> ecLineWordMatches) {
                return persistLineWordMatchesInTx(ecLineWordMatches);
            }
        }
        /**
         * Same shape as LineWordMatchPersistTx, but it works over the featured-word map and the
         * line's featured-word matches, so only words flagged featured get these rows.
         */
        private class LineFeaturedWordMatchPersistTx extends
                OneToManyPersistTx<EcLine, EcWord, EcLineFeaturedWordMatch> {
            @Override
            protected List<EcLineFeaturedWordMatch> getMatches(EcLine ecLine) {
                return ecLine.getLineFeaturedWordMatches();
            }
            @Override
            protected List<EcLineFeaturedWordMatch> createMatches(EcLineFeaturedWordMatch ecLineFeaturedWordMatch,
                    EcLine ecLine, Object ecFeaturedWordEntryObject) {
                List<EcLineFeaturedWordMatch> ecLineFeaturedWordMatches = new ArrayList<EcLineFeaturedWordMatch>();
                @SuppressWarnings("unchecked")
                Map.Entry<Integer, EcWord> ecFeaturedWordEntry = (Map.Entry<Integer, EcWord>) ecFeaturedWordEntryObject;
                ecLineFeaturedWordMatches.add(createLineFeaturedWordMatch(ecLineFeaturedWordMatch,
                        ecLine, ecFeaturedWordEntry.getValue(), ecFeaturedWordEntry.getKey()
                                .intValue()));
                return ecLineFeaturedWordMatches;
            }

            @Override
            protected void deleteMatch(EcLineFeaturedWordMatch ecLineFeaturedWordMatch) {
                ecLineFeaturedWordMatch.delete();
            }

            @Override
            protected List<EcLineFeaturedWordMatch> persistMatchesInTx(
                    List<EcLineFeaturedWordMatch> ecLineFeaturedWordMatches) {
                return persistLineFeaturedWordMatchesInTx(ecLineFeaturedWordMatches);
            }
        }
    }

    /*
     * Activity section
     */
    public EcDialog loadDialogFromCacheUsingActivityId(long activityId) throws EcException {
        // Resolves the dialog through its dialog-activity match. A missing match is reported as an
        // ASSERT EcException, while a match whose dialog is not cached still yields whatever
        // loadDialogFromCache returns, possibly null.
        EcDialogActivityMatch ecDialogActivityMatch = ecContentDb
                .loadDialogActivityMatchWithActivityId(activityId);
        if (ecDialogActivityMatch != null) {
            return loadDialogFromCache(ecDialogActivityMatch.getDialogId());
        } else {
            throw new EcException(EcException.Code.ASSERT,
                    "Unable to retrieve EcDialogActivityMatch for activity");
        }
    }

    /**
     * Serves from the cache first, then makes one batch network request for every id the cache
     * could not serve. The result holds the cached dialogs in request order followed by the
     * fetched ones in reply order, so it need not follow the order of dialogIds. An empty
     * dialogIds list returns an empty list without any network call.
     */
    public List<EcDialog> loadDialogsMetadata(Context context, List<Long> dialogIds, String siteLanguage) throws EcException {

        List<Long> dialogIdWithoutMetadata = new ArrayList<Long>();
        List<EcDialog> dialogs = new ArrayList<EcDialog>();
        
        for (long id : dialogIds) {
            // The cache lookup goes through the EcContentManager singleton with the caller's
            // context, not through this processor's own loadDialogFromCache.
            EcDialog dialog = EcContentManager.getInstance().loadDialogFromCache(context, id);
            // Like the single-dialog lookups, a cached dialog with no language is treated as
            // missing and fetched again.
            if (dialog != null && dialog.getLanguage() != null && dialog.getLanguage().equals(siteLanguage)) {
                dialogs.add(dialog);
            } else {
                dialogIdWithoutMetadata.add(id);
            }
        }

        // The size check is required: the list overload of createDialogMetadataParameters deletes
        // a trailing comma, and on an empty list deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        if (dialogIdWithoutMetadata.size() > 0) {
            Map<EcConstants.QueryParamKey, String> queryParams = createDialogMetadataParameters(dialogIdWithoutMetadata, siteLanguage);
            JSONArray dialogsMacroJson = getDialogsMetadataJsonFromNetwork(queryParams);
            EcDialogsMetadataPersistTx persists = new EcDialogsMetadataPersistTx(dialogsMacroJson, siteLanguage);
            // The fetched array is persisted in one callInTx call, and the resulting dialogs are
            // appended after the cached ones.
            dialogs.addAll(ecContentDb.callInTx(persists));
        }
        return dialogs;
    }

    /**
     * Uses the search-dialogs open endpoint, whose reply is an array rather than a single object,
     * after adding the same required open-endpoint parameters.
     */
    private JSONArray getDialogsMetadataJsonFromNetwork(Map<EcConstants.QueryParamKey, String> params) throws EcException {
        params = addOpenEndpointRequiredParameters(params);
        JSONArray dialogsMetadataJson = ecBridgeService.getSearchDialogsOpen(context, params);
        return dialogsMetadataJson;
    }

    /**
     * Joins the ids by appending each id followed by a comma and then deleting the last character.
     * For example, [12, 34] builds "12,34," and sends "12,34". The list must not be empty. The
     * FIELDS value names dialogID plus exactly the keys that updateDialogWithJson reads.
     */
    private Map<EcConstants.QueryParamKey, String> createDialogMetadataParameters(List<Long> dialogIds, String siteLanguage) {
        Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
        // comma separated list of dialog ids
        StringBuilder dialogIdsBuilder = new StringBuilder();
        for (long id : dialogIds) {
            dialogIdsBuilder.append(id).append(",");
        }
        dialogIdsBuilder.deleteCharAt(dialogIdsBuilder.length() - 1);
        parameters.put(EcConstants.QueryParamKey.DIALOG_IDS, dialogIdsBuilder.toString());
        parameters.put(EcConstants.QueryParamKey.SITE_LANGUAGE, siteLanguage);
        parameters.put(EcConstants.QueryParamKey.FIELDS,
                "dialogID,title,difficulty,goalID,duration,viewCountsTotal,viewCountsMonthly,thumbnailURL,demoPictureURL");
        return parameters;
    }

    /**
     * Implements Callable directly rather than extending ContentPersistTx, and it writes each
     * dialog with insertDialog or updateDialog instead of the persist helpers.
     */
    private class EcDialogsMetadataPersistTx implements Callable<List<EcDialog>> {

        private JSONArray dialogsMacroJson;
        private String siteLanguage;

        public EcDialogsMetadataPersistTx(JSONArray dialogsMacroJson, String siteLanguage) {
            this.dialogsMacroJson = dialogsMacroJson;
            this.siteLanguage = siteLanguage;
        }

        @Override
        public List<EcDialog> call() throws Exception {
            List<EcDialog> dialogs = new ArrayList<EcDialog>();
            // The last array element supplies the time-to-live and fetch timestamps for every
            // dialog in the batch, and each defaults to 0 when absent. An empty array makes this
            // lookup use index -1 and throw JSONException.
            JSONObject ttlJson = dialogsMacroJson
                    .getJSONObject(dialogsMacroJson.length() - 1);
            for (int dialogIndex = 0; dialogIndex < dialogsMacroJson.length(); dialogIndex++) {

                JSONObject dialogJson = dialogsMacroJson.getJSONObject(dialogIndex);
                // Elements without dialogID are skipped, so the element that supplies the
                // timestamps is not turned into a dialog unless it also carries an id.
                if (dialogJson.has("dialogID")) {
                    long dialogId = dialogJson.getLong("dialogID");
                    EcDialog ecDialog = getOrCreateEcDialog(dialogId);

                    // The timestamps are set before updateDialogWithJson, so they are included in
                    // the single updateDialog call that method ends with.
                    ecDialog.setTimeToLiveTimestamp(JsonUtil.optLong(ttlJson,
                            "timeToLiveTimestamp", 0L));
                    ecDialog.setTimeFetchTimestamp(JsonUtil.optLong(ttlJson,
                            "timeFetchTimestamp", 0L));

                    ecDialog = updateDialogWithJson(ecDialog, dialogJson);

                    dialogs.add(ecDialog);
                }
            }
            return dialogs;
        }

        /**
         * Each field is read with null as its fallback. The language is set to siteLanguage here
         * for both new and existing rows, and updateDialog always runs on a row that
         * getOrCreateEcDialog has already loaded or inserted.
         */
        private EcDialog updateDialogWithJson(EcDialog ecDialog, JSONObject dialogJson)
                throws JSONException {
            ecDialog.setTitle(JsonUtil.optString(dialogJson, "title", null));
            ecDialog.setDifficulty(JsonUtil.optInt(dialogJson, "difficulty", null));
            ecDialog.setGoalId(JsonUtil.optInt(dialogJson, "goalID", null));
            ecDialog.setDuration(JsonUtil.optString(dialogJson, "duration", null));
            ecDialog.setViewCountsMonthly(JsonUtil.optInt(dialogJson, "viewCountsMonthly", null));
            ecDialog.setViewCountsTotal(JsonUtil.optInt(dialogJson, "viewCountsTotal", null));
            ecDialog.setThumbnailUrl(JsonUtil.optString(dialogJson, "thumbnailURL", null));
            ecDialog.setDemoPictureUrl(JsonUtil.optString(dialogJson, "demoPictureURL", null));
            ecDialog.setLanguage(siteLanguage);
            ecContentDb.updateDialog(ecDialog);
            return ecDialog;
        }

        /**
         * A dialog missing from the database is inserted with zero timestamps and the requested
         * language, so the later update has a row. For an existing dialog whose stored language
         * differs from siteLanguage, ignoring case, each line's featured-word matches, word
         * matches and the line itself are deleted; its language is changed later by
         * updateDialogWithJson. A stored dialog with a null language keeps its lines.
         */
        private EcDialog getOrCreateEcDialog(long dialogId) {
            EcDialog ecDialog = ecContentDb.loadDialog(dialogId);
            if (ecDialog == null) {
                ecDialog = new EcDialog();
                ecDialog.setDialogId(dialogId);
                ecDialog.setTimeFetchTimestamp(0l);
                ecDialog.setTimeToLiveTimestamp(0l);
                ecDialog.setLanguage(siteLanguage);
                ecContentDb.insertDialog(ecDialog);
            } else if (ecDialog != null && ecDialog.getLanguage() != null && !ecDialog.getLanguage().equalsIgnoreCase(siteLanguage)) {
                // remove all lines and words if the language is different 
                for(EcLine line: ecDialog.getLines()) {
                    for (EcLineFeaturedWordMatch wordMatch: line.getLineFeaturedWordMatches()) {
                        wordMatch.delete();
                    }
                    for (EcLineWordMatch match : line.getLineWordMatches()) {
                        match.delete();
                    }
                    line.delete();
                }
                // The lists are cleared after the deletes, so the next read of lines or featured
                // lines reflects the emptied set.
                ecDialog.resetFeaturedLines();
                ecDialog.resetLines();
            }
            return ecDialog;
        }
    }
}
