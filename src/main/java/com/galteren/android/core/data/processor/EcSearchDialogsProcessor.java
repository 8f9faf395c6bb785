package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogSearch;
import com.galteren.android.core.data.db.content.EcDialogSearchDialogMatch;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Search dialogs from the DB cache or the network.
 */
public class EcSearchDialogsProcessor extends EcBaseProcessor
{
	public EcSearchDialogsProcessor(Context context, EcBaseManager ecBaseManager)
	{
		super(context, ecBaseManager);
	}

	/**
	 * Load the dialog search for the given parameters from the DB cache only.
	 * 
	 * @return dialog search in DB format, or null if not cached.
	 * @throws EcException for any DB errors.
	 */
	public EcDialogSearch searchDialogsFromCache(EcConstants.Topic topicType, EcConstants.SortBy sortBy, EcDialog.DifficultyLevel difficultyLevel,
			String language, int pageNumber, int pageSize, boolean excludedCompletedLessons) throws EcException
	{
		// The SERVICE_API entry stays in this map, so the key matches the one searchDialogs builds
		// before it strips SERVICE_API for the request.
		Map<EcConstants.QueryParamKey, String> paramaters = createDialogSearchParameters(topicType, sortBy, difficultyLevel, language, pageNumber, pageSize, excludedCompletedLessons);

		// Load dialog search if valid.
		String searchKey = EcDialogSearch.createDialogSearchKey(paramaters);
		// Returns the cached row even when stale; only searchDialogs checks isStale().
		EcDialogSearch ecDialogSearch = ecContentDb.loadDialogSearchByKey(searchKey);
		return ecDialogSearch;
	}
	
	/**
	 * Load the dialog search for the given parameters from the DB cache, or from the network if missing or stale.
	 * 
	 * @return dialog search in DB format.
	 * @throws EcException for any DB or network errors.
	 */
	public EcDialogSearch searchDialogs(EcConstants.Topic topicType, EcConstants.SortBy sortBy, EcDialog.DifficultyLevel difficultyLevel,
			String language, int pageNumber, int pageSize, Token token, boolean excludedCompletedLessons) throws EcException
	{
		Map<EcConstants.QueryParamKey, String> paramaters = createDialogSearchParameters(topicType, sortBy, difficultyLevel, language, pageNumber, pageSize, excludedCompletedLessons);

		// Load dialog search if valid.
		String searchKey = EcDialogSearch.createDialogSearchKey(paramaters);
		// The search key is built while SERVICE_API is still in the map, so cache lookups and
		// writes use the same key shape.
		EcDialogSearch ecDialogSearch = ecContentDb.loadDialogSearchByKey(searchKey);
		// Use the cached search if fresh, otherwise fall back to a network call if null or stale.
		if(null == ecDialogSearch || ecDialogSearch.isStale()) {
			// Request a new list, use the parameters without the service API.
			paramaters.remove(EcConstants.QueryParamKey.SERVICE_API);
			try {
				// A failure to clear other languages is logged and ignored so the network load
				// still runs.
				deleteOtherLangSearchKey(topicType, sortBy, difficultyLevel, language, pageNumber, pageSize, excludedCompletedLessons);
			} catch (EcException e) {
				e.printStackTrace();
			} // delete search key of other languages for same search before download a NEW one
			// Network or parse failures propagate as EcException; the stale cached search is not
			// returned as a fallback.
			ecDialogSearch = loadDialogSearchFromNetwork(paramaters, searchKey, token);
		} 
		return ecDialogSearch;
	}

	/**
	 * Rebuilds the same search for each configured native language except the current one and
	 * deletes its cached key; a case-only difference counts as the same language.
	 */
	private void deleteOtherLangSearchKey(EcConstants.Topic topicType, EcConstants.SortBy sortBy, EcDialog.DifficultyLevel difficultyLevel,
			String language, int pageNumber, int pageSize, boolean excludedCompletedLessons) throws EcException {
		// Delete the cached search keys of the same search in every other language.
		String[] langArray = context.getResources().getStringArray(R.array.native_language_values);
		
		for(String s : langArray){
			if(!s.equalsIgnoreCase(language)){
				Map<EcConstants.QueryParamKey, String> paramaters = createDialogSearchParameters(topicType, sortBy, difficultyLevel, s, pageNumber, pageSize, excludedCompletedLessons);
				String searchKey = EcDialogSearch.createDialogSearchKey(paramaters);
				ecContentDb.deleteSearchKey(searchKey);
			}
		}		
	}

	/**
	 * Fetch the dialog search from the network and parse the response, save to DB and return search results.
	 * 
	 * @param parameters the parameters to add to the service URL.
	 * @param searchKey the unique dialog search by parameter key.
	 * @return dialog search returned from using parameters.
	 * @throws EcException for network and parsing problems.
	 */
	private EcDialogSearch loadDialogSearchFromNetwork(Map<EcConstants.QueryParamKey, String> parameters, String searchKey,
			Token token) throws EcException
	{
		// Put this into one DB transaction (all or nothing for each search).
		JSONArray dialogSearchJson = getDialogSearchJsonFromNetwork(parameters, token);
		// The site language is taken from the parameters so every dialog saved in this transaction
		// carries the request's language.
		EcDialogSearchPersistTx ecDialogSearchPersistTx = new EcDialogSearchPersistTx(dialogSearchJson, searchKey, 
				parameters.get(EcConstants.QueryParamKey.SITE_LANGUAGE));
		// Runs the whole persist in one DB transaction, so a parse error part way leaves no
		// partial search saved.
		EcDialogSearch ecDialogSearch = ecContentDb.callInTx(ecDialogSearchPersistTx);
		return ecDialogSearch;
	}

	/**
	 * Filters equal to ALL are left out of the map entirely, so an ALL search and a filtered
	 * search produce different keys.
	 */
	protected Map<EcConstants.QueryParamKey, String> createDialogSearchParameters(EcConstants.Topic topicType, EcConstants.SortBy sortBy,
			EcDialog.DifficultyLevel difficultyLevel, String language, int pageNumber,
			int pageSize, boolean excludedCompletedLessons)
	{
		Map<EcConstants.QueryParamKey, String> paramaters = new HashMap<EcConstants.QueryParamKey, String>();
		paramaters.put(EcConstants.QueryParamKey.SERVICE_API, context.getString(R.string.dialog_api));
		
		if(topicType != EcConstants.Topic.ALL) {
			paramaters.put(EcConstants.QueryParamKey.TOPIC_ID, String.valueOf(topicType.getValue()));
		} 
		if(sortBy != EcConstants.SortBy.ALL) {
			paramaters.put(EcConstants.QueryParamKey.SORT_BY, String.valueOf(sortBy.getValue()));
		} 
		if(difficultyLevel != EcDialog.DifficultyLevel.ALL) {
			paramaters.put(EcConstants.QueryParamKey.DIFFICULTY, difficultyLevel.getRangeCSV());				
		} 
		
		// Language is always part of the map and so of the search key; deleteOtherLangSearchKey
		// relies on this to target other languages.
		paramaters.put(EcConstants.QueryParamKey.SITE_LANGUAGE, language);				
		// EcDialogSearch returns by page number not date.
		paramaters.put(EcConstants.QueryParamKey.PAGE, String.valueOf(pageNumber));
		paramaters.put(EcConstants.QueryParamKey.PAGE_SIZE, String.valueOf(pageSize));
		paramaters.put(EcConstants.QueryParamKey.FIELDS, EcConstants.getDialogMetadataFieldValues(context));
		
		// Exclude any dialogs whose activities have been completed by the user.
		if (excludedCompletedLessons) {
			// Only added when requested, so excluding completed lessons yields a separate cache
			// key from the unfiltered search.
			paramaters.put(EcConstants.QueryParamKey.EXCLUDE_COMPLETED_ACTIVITY, EcConstants.ActivityType.getDialogActivityTypesValueCsv());
		}
		return paramaters;
	}
	
	/**
	 * Load dialog search results from the network.
	 * 
	 * @param parameters the parameters to add to the service URL (SERVICE_API excluded).
	 * @return the dialog search JSON data array.
	 * @throws EcException for networks problems.
	 */
	private JSONArray getDialogSearchJsonFromNetwork(Map<EcConstants.QueryParamKey, String> parameters,
			Token token) throws EcException
	{
		// The returned map is used rather than the argument, so the open-endpoint parameters reach
		// the request.
		parameters = addOpenEndpointRequiredParameters(parameters);
		JSONArray dialogSearchJson = ecBridgeService.getSearchDialogsOpen(context, parameters);
		return dialogSearchJson;	
	}
	
	private class EcDialogSearchPersistTx extends ContentPersistTx<EcDialogSearch>
	{
		private JSONArray dialogSearchJson;
		private String dialogSearchKey;
		private String language;
		
		EcDialogSearchPersistTx(JSONArray dialogSearchJson, String dialogSearchKey, String language) {
			this.dialogSearchJson = dialogSearchJson;
			this.dialogSearchKey = dialogSearchKey;
			this.language = language;
		}

		@Override
		public EcDialogSearch call() throws Exception {
			EcDialogSearch ecDialogSearch = createAndPersistDialogSearch();
			return ecDialogSearch;
		}

		/**
		 * The last array element is assumed to hold the timestamps; an empty array makes
		 * getJSONObject throw and the transaction fails.
		 */
		private EcDialogSearch createAndPersistDialogSearch() 
				throws JSONException, EcException 
		{
			// Get the times from the last entry in the JSON data. 
			JSONObject ttlJson = dialogSearchJson.getJSONObject(dialogSearchJson.length()-1);
			long timeToLiveTimestamp = ttlJson.getLong("timeToLiveTimestamp");
			long timeFetchTimestamp = ttlJson.getLong("timeFetchTimestamp");
			EcLogger.debug(getClass(), "timeToLiveTimestamp: " + timeToLiveTimestamp);
			EcLogger.debug(getClass(), "timeFetchTimestamp: " + timeFetchTimestamp);
			
			EcDialogSearch ecDialogSearch = createDialogSearch(dialogSearchKey, 
					timeToLiveTimestamp, timeFetchTimestamp);
			ecDialogSearch = persistDialogSearch(ecDialogSearch);
			createAndPersistDialogs(ecDialogSearch, 
					timeToLiveTimestamp, timeFetchTimestamp);
			return ecDialogSearch;
		}

		private void createAndPersistDialogs(EcDialogSearch ecDialogSearch, 
				long timeToLiveTimestamp, long timeFetchTimestamp) 
				throws JSONException, EcException 
		{
			List<EcDialog> ecDialogs = new ArrayList<EcDialog>();
			for (int dialogSearchCounter=0; dialogSearchCounter<dialogSearchJson.length(); dialogSearchCounter++) {
				JSONObject dialogJson = dialogSearchJson.optJSONObject(dialogSearchCounter);
				// Only elements with a dialogID become dialogs, which skips the trailing timestamp
				// entry; a non-object element gives null here and throws.
				if (dialogJson.has("dialogID")) {
					EcDialog ecDialog = createDialog(dialogJson, language, timeToLiveTimestamp, timeFetchTimestamp);
					ecDialog = persistDialog(ecDialog);
					ecDialogs.add(ecDialog);
				}
			}
			// Dialogs are passed in response order, and that order decides which existing match
			// each dialog reuses.
			createAndPersistDialogSearchDialogMatches(ecDialogSearch, ecDialogs);

			// Reset the cached dialog matches of the search.
			ecDialogSearch.resetDialogSearchDialogMatches();
		}


		/**
		 * Existing matches are reused in order for the new dialogs; extra old matches are deleted
		 * and extra dialogs get new matches. Example: 3 old matches and 5 dialogs gives 3 updated
		 * and 2 new, while 5 old and 3 dialogs gives 3 updated and 2 deleted.
		 */
		private void createAndPersistDialogSearchDialogMatches(EcDialogSearch ecDialogSearch, List<EcDialog> ecDialogs) {
			// Create dialog search dialog matches based on existing, changing, and deleted search to dialog matches.
			List<EcDialogSearchDialogMatch> ecDialogSearchDialogMatches = new ArrayList<EcDialogSearchDialogMatch>();
			Iterator<EcDialog> dialogsIterator = ecDialogs.iterator();
			Iterable<EcDialogSearchDialogMatch> dialogSearchDialogMatchesIterable = ecDialogSearch.getDialogSearchDialogMatches();
			if (null != dialogSearchDialogMatchesIterable) {
				Iterator<EcDialogSearchDialogMatch> ecDialogSearchDialogMatchesIterator = dialogSearchDialogMatchesIterable.iterator();	
				while(ecDialogSearchDialogMatchesIterator.hasNext()) {
					EcDialogSearchDialogMatch ecDialogSearchDialogMatch = ecDialogSearchDialogMatchesIterator.next();	    			
					// Change matches that have a new dialog.
					if (dialogsIterator.hasNext()) {
						ecDialogSearchDialogMatches.add(createDialogSearchDialogMatch(ecDialogSearchDialogMatch, ecDialogSearch, dialogsIterator.next()));
					} 
					// Delete matches that no longer have a new dialog.
					else {
						ecDialogSearchDialogMatch.delete();
					}
				}
			}
			// Create matches for dialogs that are new.
			while (dialogsIterator.hasNext()) {
				ecDialogSearchDialogMatches.add(createDialogSearchDialogMatch(null, ecDialogSearch, dialogsIterator.next()));
			}

			// Save the dialog search dialog matches to the DB.
			persistDialogSearchDialogMatchesInTx(ecDialogSearchDialogMatches);
		}
	}
}
