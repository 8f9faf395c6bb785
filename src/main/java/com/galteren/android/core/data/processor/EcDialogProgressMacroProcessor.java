/*
 * Syncs and reads per-account dialog progress summaries, pulling progress arrays from the report
 * card service in pages and merging each entry into the local progress database inside a
 * transaction. Network paths build a query parameter map (a dialog id CSV, or page, page size and
 * a from date, each with the dialog activity type CSV), fetch a JSONArray, then hand it to one of
 * three Callable persisters. Each persister looks up or inserts the row for the dialog and account
 * and then writes progress, status and session time key. Their merge rules differ: the macro
 * persister only raises progress and moves the key forward, the recent persister replaces progress
 * when it is not lower, and the by-ids persister overwrites it. Cache reads either wrap a database
 * query in a query transaction or call the database directly, using the inherited database,
 * service and context fields.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialog.DifficultyLevel;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.processor.EcBaseProcessor.ProgressPersistTx;
import com.galteren.android.core.data.processor.EcBaseProcessor.ProgressQueryTx;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcConstants.QueryParamKey;

import java.text.DateFormat;
import java.text.ParseException;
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
 * EcDialogProgressMacroProcessor is a processor
 * extended from EcDialogProgressProcessor.
 */
public class EcDialogProgressMacroProcessor extends
		EcDialogProgressProcessor {
	public EcDialogProgressMacroProcessor(Context context,
			EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}

	/**
	 * Picks the source by account id: 0 reads only the local database, and any other id fetches
	 * from the network and persists before returning. The token is ignored on the cache path.
	 */
	public Map<EcDialog, EcDialogProgress> loadDialogProgressMacro(
			List<EcDialog> ecDialogs, long accountId, Token token)
			throws EcException {
		Map<EcDialog, EcDialogProgress> ecDialogProgressMap = new HashMap<EcDialog, EcDialogProgress>();
		if (accountId == 0) ecDialogProgressMap = loadDialogProgressMacroFromCache(ecDialogs, accountId);
		else ecDialogProgressMap = loadDialogProgressMacroFromNetwork(ecDialogs,
				accountId, token);
		return ecDialogProgressMap;
	}

	/**
	 * Splits the dialogs into pages of 25 and makes one request per page, merging each page's
	 * persisted results into one map. For example, 60 dialogs give the slices [0,25), [25,50) and
	 * [50,60). An empty list makes no request and returns an empty map. Each page goes through its
	 * own callInTx call.
	 */
	private Map<EcDialog, EcDialogProgress> loadDialogProgressMacroFromNetwork(
			List<EcDialog> ecDialogs, long accountId, Token token)
			throws EcException {

		Map<EcDialog, EcDialogProgress> ecDialogProgressesMacro = new HashMap<EcDialog, EcDialogProgress>();
		int pageLimit = 25;
		int ecDialogSize = ecDialogs.size();
		for (int pagePointer = 0; pagePointer < ecDialogSize;) {
			// Clamps the last slice to the list size so subList never runs past the end.
			int endingIndex = (pagePointer + pageLimit) > ecDialogSize ? ecDialogSize
					: (pagePointer + pageLimit);
			// subList is a view backed by ecDialogs, so the caller's list must not be structurally
			// changed while this loop runs.
			List<EcDialog> ecDialogsPaged = ecDialogs.subList(pagePointer,
					endingIndex);
			pagePointer += pageLimit;

			String dialogIdCsv = EcDialog.toDialogIdCsv(ecDialogsPaged);
			String activityTypeCsv = EcConstants.ActivityType
					.getDialogActivityTypesValueCsv();
			Map<QueryParamKey, String> dialogDialogProgressMacroParameters = createDialogProgressMacroParameters(
					dialogIdCsv, accountId, activityTypeCsv);
			JSONArray dialogProgressesMacroJson = getDialogProgressMacroJsonFromNetwork(
					dialogDialogProgressMacroParameters, token);

			EcDialogProgressMacroPersistTx ecDialogProgressMacroPersistTx = new EcDialogProgressMacroPersistTx(
					dialogProgressesMacroJson, accountId);
			// Keys come from the content database's dialog lookup, so a dialog returned on two
			// pages keeps only the later page's value.
			ecDialogProgressesMacro.putAll(ecProgressDb
					.callInTx(ecDialogProgressMacroPersistTx));
		}

		return ecDialogProgressesMacro;
	}

	/**
	 * Create HTTP query parameters.
	 */
	private Map<QueryParamKey, String> createDialogProgressMacroParameters(
			String dialogIdCsv, long accountId, String activityTypeCsv) {
		Map<QueryParamKey, String> parameters = new HashMap<QueryParamKey, String>();
		parameters.put(QueryParamKey.DIALOG_IDS, dialogIdCsv);
		parameters.put(QueryParamKey.ACTIVITY_TYPE_IDS, activityTypeCsv);
		return parameters;
	}

	private JSONArray getDialogProgressMacroJsonFromNetwork(
			Map<QueryParamKey, String> parameters, Token token)
			throws EcException {

		JSONArray dialogProgressesMacroJson = ecReportCardService
				.getDialogProgressesMacro(context, parameters, token);
		return dialogProgressesMacroJson;
	}

	/**
	 * Runs the database's recent-down query for one status and page size inside a progress query
	 * transaction, anchored on ecDialogProgressLast.
	 */
	public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(
			EcDialogProgress ecDialogProgressLast, long accountId,
			EcConstants.ProgressStatus progressStatus, int pageSize)
			throws EcException {

		EcDialogProgressMacroRecentDownQueryTx ecDialogProgressMacroDownQueryTx = new EcDialogProgressMacroRecentDownQueryTx(
				ecDialogProgressLast, accountId, progressStatus, pageSize);
		List<EcDialogProgress> ecDialogProgressMacroRecentDownFromCache = ecProgressDb
				.callInTx(ecDialogProgressMacroDownQueryTx);
		return ecDialogProgressMacroRecentDownFromCache;
	}

	/**
	 * Mirror of the down query, anchored on ecDialogProgressFirst and using the recent-up query.
	 */
	public List<EcDialogProgress> loadDialogProgressMacroRecentUpFromCache(
			EcDialogProgress ecDialogProgressFirst, long accountId,
			EcConstants.ProgressStatus progressStatus, int pageSize)
			throws EcException {

		EcDialogProgressMacroRecentUpQueryTx ecDialogProgressMacroRecentUpQueryTx = new EcDialogProgressMacroRecentUpQueryTx(
				ecDialogProgressFirst, accountId, progressStatus, pageSize);
		List<EcDialogProgress> ecDialogProgressMacroRecentUpFromCache = ecProgressDb
				.callInTx(ecDialogProgressMacroRecentUpQueryTx);
		return ecDialogProgressMacroRecentUpFromCache;
	}

	/**
	 * Dialogs with no stored row for the account are left out, so the map can be smaller than the
	 * input list.
	 */
	public Map<EcDialog, EcDialogProgress> loadDialogProgressMacroFromCache(
			List<EcDialog> ecDialogs, long accountId) throws EcException {
		EcDialogProgressMacroLoadFromCacheTx ecDialogProgressMacroPersistTx = new EcDialogProgressMacroLoadFromCacheTx(
				ecDialogs, accountId);
		Map<EcDialog, EcDialogProgress> ecDialogProgressMap = ecProgressDb
				.callInTx(ecDialogProgressMacroPersistTx);
		return ecDialogProgressMap;
	}

	/**
	 * Read-only lookup run through the persist transaction type: one database load per dialog,
	 * keyed by the given dialog objects.
	 */
	private class EcDialogProgressMacroLoadFromCacheTx extends
			ProgressPersistTx<Map<EcDialog, EcDialogProgress>> {
		private List<EcDialog> ecDialogs;
		private long accountId;

		public EcDialogProgressMacroLoadFromCacheTx(List<EcDialog> ecDialogs,
				long accountId) {
			super();
			this.ecDialogs = ecDialogs;
			this.accountId = accountId;
		}

		@Override
		public Map<EcDialog, EcDialogProgress> call() throws Exception {
			Map<EcDialog, EcDialogProgress> ecDialogProgressMap = new HashMap<EcDialog, EcDialogProgress>();
			for (EcDialog ecDialog : ecDialogs) {
				EcDialogProgress ecDialogProgress = ecProgressDb
						.loadDialogProgress(ecDialog.getDialogId().longValue(),
								accountId);
				if (ecDialogProgress != null) {
					ecDialogProgressMap.put(ecDialog, ecDialogProgress);
				}
			}
			return ecDialogProgressMap;
		}
	}

	/**
	 * Parse a remote copy stored in JSONArray of DialogProgress, then persist
	 * in local database.
	 */
	private class EcDialogProgressMacroPersistTx extends
			ProgressPersistTx<Map<EcDialog, EcDialogProgress>> {

		/**
		 * Raw array from one network page, read once by call().
		 */
		private JSONArray dialogProgressesMacroJson;
		private long accountId;

		/**
		 * Field names expected in each element of the returned array.
		 */
		private static final String JSON_DIALOG_ID_KEY = "dialogID";
		private static final String JSON_PROGRESS_KEY = "progress";
		private static final String JSON_SESSION_TIME_KEY = "sessionTimeKey";

		public EcDialogProgressMacroPersistTx(
				JSONArray dialogProgressesMacroJson, long accountId) {
			super();
			this.dialogProgressesMacroJson = dialogProgressesMacroJson;
			this.accountId = accountId;
		}

		/**
		 * Walks the array, merges each element into the stored row, and maps the content dialog to
		 * the merged row. A missing dialogID or progress, or a non-object element, aborts the
		 * whole batch with an ASSERT EcException. An unparseable session key only logs to
		 * Crashlytics and skips that element.
		 */
		@Override
		public Map<EcDialog, EcDialogProgress> call() throws EcException {
			Map<EcDialog, EcDialogProgress> ecDialogProgressMap = new HashMap<EcDialog, EcDialogProgress>();
			for (int i = 0; i < dialogProgressesMacroJson.length(); i++) {
				try {
					JSONObject dialogProgressJson = dialogProgressesMacroJson
							.getJSONObject(i);
					if (dialogProgressJson != null) {
						try {
							long dialogId = dialogProgressJson
									.getLong(JSON_DIALOG_ID_KEY);
							double progress = dialogProgressJson
									.getDouble(JSON_PROGRESS_KEY);
							// The key is 17 digits read as UTC: four for the year, then two each
							// for month, day, hour, minute and second, then three for
							// milliseconds.
							SimpleDateFormat sessionDateFormat = new SimpleDateFormat(
									"yyyyMMddHHmmssSSS");
							sessionDateFormat.setTimeZone(TimeZone
									.getTimeZone("UTC"));
							// Epoch is the default when the key is absent, so under the
							// forward-only rule below an existing stored key is kept.
							Date sessionTimeKey = new Date(0);
							if (dialogProgressJson
									.has(JSON_SESSION_TIME_KEY)) {
								sessionTimeKey = sessionDateFormat
										.parse(dialogProgressJson
												.getString(JSON_SESSION_TIME_KEY));
							}
							EcDialogProgress dialogProgress = getOrCreateDialogProgress(
									dialogId, progress, sessionTimeKey); 
							ecDialogProgressMap.put(ecContentDb.loadDialog(dialogId), dialogProgress);
						} catch (JSONException e) {
							// Reached when dialogID or progress is missing or not numeric; the
							// message carries both the element and the whole array.
							e.printStackTrace();
							throw new EcException(EcException.Code.ASSERT,
									"Unable to parse json object : "
											+ dialogProgressJson.toString()
											+ " from: "
											+ dialogProgressesMacroJson
													.toString(), e);
						}
					}
				} catch (JSONException e) {
					// Reached when element i is not a JSON object.
					e.printStackTrace();
					throw new EcException(EcException.Code.ASSERT,
							"Unable to retrieve json object.", e);
				} catch (ParseException e) {
					// Only the session key parse lands here. The element is skipped and the loop
					// continues with the next one.
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
			return ecDialogProgressMap;
		}

		/**
		 * Loads the stored row or inserts a fresh NOT_STARTED row at 0, then raises progress only
		 * when the remote value is higher. It then advances the session key and upserts. Example:
		 * stored 0.6 and remote 0.4 leaves 0.6 and the old status, while remote 0.8 sets 0.8 and
		 * recomputes the status.
		 */
		private EcDialogProgress getOrCreateDialogProgress(long dialogId,
				double progress, Date sessionTimeKey) throws EcException {
			EcDialogProgress dialogProgress = ecProgressDb
					.loadDialogProgress(dialogId, accountId);
			if (dialogProgress == null) {
				dialogProgress = new EcDialogProgress();
				dialogProgress.setDialogId(dialogId);
				dialogProgress.setAccountId(accountId);
				dialogProgress.setProgress(0D);
				dialogProgress
						.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED
								.getValue());
				// The returned object from insert replaces the local one, so later setters act on
				// what the database handed back.
				dialogProgress = ecProgressDb
						.insertDialogProgress(dialogProgress);
			}
			// Strictly greater, so an equal remote value does not trigger a status recompute. A
			// remote 0 on a new row leaves it NOT_STARTED.
			if (Double.compare(progress, dialogProgress.getProgress()) > 0) {
				dialogProgress.setProgress(progress);
				// The status strategy returns the progress object to use from here on, with its
				// status derived from the new progress.
				dialogProgress = new EcDialogProgressStatusStrategy(
						dialogProgress).computeProgressStatus();
			}
			// The session time key only moves forward. A row just inserted above with a null key
			// takes the remote key.
			if (dialogProgress.getSessionTimeKey() == null
					|| dialogProgress.getSessionTimeKey().before(sessionTimeKey)) {
				dialogProgress.setSessionTimeKey(sessionTimeKey);
			}
			// Every element is written back even when nothing changed, so the upsert runs once per
			// element.
			dialogProgress = ecProgressDb
					.upsertDialogProgress(dialogProgress);
			return dialogProgress;
		}
	}

	/**
	 * Direct database call with no transaction wrapper; the context argument is not used.
	 */
	public EcDialogProgress loadEarlierDialogProgressMacroFromCache(
			Context context, Date fromDate, long accountId) throws EcException {
		return ecProgressDb.loadEarlierDialogProgressMacroFromCache(fromDate,
				accountId);
	}

	/**
	 * Fetches one page of recent progress and persists it. Returns null when the service reports
	 * HTTP_200_BUT_EMPTY, otherwise the list of rows written, which may be empty. Any other
	 * EcException is rethrown.
	 */
	public List<EcDialogProgress> loadDialogProgressMacroRecent(
			Context context, Date fromDate, long accountId, int page,
			int pageSize, Token token) throws EcException {
		List<EcDialogProgress> ecDialogProgresses = null;
		Map<QueryParamKey, String> dialogProgressRecentParameters = createDialogProgressRecentParameters(
				fromDate, page, pageSize,
				EcConstants.ActivityType.getDialogActivityTypesValueCsv());
		try {
			JSONArray dialogProgressRecentJson = getDialogProgressRecentMacroJsonFromNetwork(
					dialogProgressRecentParameters, token);
			EcDialogProgressRecentPersistTx ecDialogProgressPersistTx = new EcDialogProgressRecentPersistTx(
					dialogProgressRecentJson, accountId);
			ecDialogProgresses = ecProgressDb
					.callInTx(ecDialogProgressPersistTx);
		} catch (EcException e) {
			if (e.getCode() != EcException.Code.HTTP_200_BUT_EMPTY) {
				throw e;
			}
		}
		return ecDialogProgresses;
	}

	private JSONArray getDialogProgressRecentMacroJsonFromNetwork(
			Map<QueryParamKey, String> parameters, Token token)
			throws EcException {
		JSONArray dialogProgressJson = ecReportCardService
				.getDialogProgressRecent(context, parameters, token);
		return dialogProgressJson;
	}

	/**
	 * Create HTTP query parameters.
	 */
	private Map<QueryParamKey, String> createDialogProgressRecentParameters(
			Date fromDate, int page, int pageSize, String activityTypeCsv) {
		Map<QueryParamKey, String> parameters = new HashMap<QueryParamKey, String>();
		parameters.put(QueryParamKey.PAGE, String.valueOf(page));
		parameters.put(QueryParamKey.PAGE_SIZE, String.valueOf(pageSize));
		parameters.put(QueryParamKey.ACTIVITY_TYPE_IDS, activityTypeCsv);
		// UTC date, e.g. 2007-01-01T00:00:00.000Z
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The from date is formatted in UTC, not the device zone.
		parameters.put(QueryParamKey.FROM, df.format(fromDate));
		return parameters;
	}

	/**
	 * Persister for the recent endpoint. Unlike the macro persister it tolerates bad elements:
	 * those are skipped rather than aborting the batch.
	 */
	private class EcDialogProgressRecentPersistTx implements
			Callable<List<EcDialogProgress>> {

		private static final String DIALOG_ID = "dialogID";
		private static final String PROGRESS = "progress";
		private static final String SESSION_TIME_KEY = "sessionTimeKey";

		private JSONArray dialogProgressRecentJson;
		private long accountId;

		public EcDialogProgressRecentPersistTx(
				JSONArray dialogProgressRecentJson, long accountId) {
			this.dialogProgressRecentJson = dialogProgressRecentJson;
			this.accountId = accountId;
		}

		/**
		 * Only a non-object element throws out of call(), aborting the batch. An element without a
		 * readable dialogID yields null and is skipped.
		 */
		@Override
		public List<EcDialogProgress> call() throws Exception {
			List<EcDialogProgress> ecDialogProgresses = new ArrayList<EcDialogProgress>();
			for (int dialogProgressIndex = 0; dialogProgressIndex < dialogProgressRecentJson
					.length(); dialogProgressIndex++) {
				JSONObject dialogProgressJson = dialogProgressRecentJson
						.getJSONObject(dialogProgressIndex);
				EcDialogProgress ecDialogProgress = getUpdatedEcDialogProgressFromJson(dialogProgressJson);
				if (ecDialogProgress != null) {
					ecDialogProgresses.add(ecDialogProgress);
				}
			}
			return ecDialogProgresses;
		}

		/**
		 * Returns null only when dialogID is missing or not numeric. The row is created before
		 * progress is parsed, so an element with an id but bad progress still leaves an inserted
		 * NOT_STARTED row.
		 */
		private EcDialogProgress getUpdatedEcDialogProgressFromJson(
				JSONObject dialogProgressJson) throws EcException {
			EcDialogProgress ecDialogProgress = null;
			try {
				long dialogId = dialogProgressJson.getLong(DIALOG_ID);
				ecDialogProgress = getOrCreateEcDialogProgress(dialogId);
				ecDialogProgress = updateEcDialogProgressWithJson(
						ecDialogProgress, dialogProgressJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ecDialogProgress;
		}

		/**
		 * Sets the session key whenever one is present, falling back to epoch if it cannot be
		 * parsed. It then replaces progress when the remote value is not lower and writes the row.
		 * If progress itself is unreadable, nothing is updated and the row comes back as loaded.
		 */
		private EcDialogProgress updateEcDialogProgressWithJson(
				EcDialogProgress ecDialogProgress,
				JSONObject dialogProgressJson) {
			try {
				double progress = dialogProgressJson.getDouble(PROGRESS);
				SimpleDateFormat sessionTimeKeyFormat = new SimpleDateFormat(
						"yyyyMMddHHmmssSSS");
				sessionTimeKeyFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				if (dialogProgressJson.has(SESSION_TIME_KEY)) {
					Date sessionTimeKey;
					try {
						sessionTimeKey = sessionTimeKeyFormat.parse(dialogProgressJson
								.getString(SESSION_TIME_KEY));
					} catch (ParseException e) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
							sessionTimeKey = sdf.parse(dialogProgressJson.getString(SESSION_TIME_KEY));
						} catch (ParseException e2) {
							Crashlytics.logException(e2);
							// there is progress in this json but with bad key, anyway
							sessionTimeKey = new Date(0);
						}
					}
					// Unlike the macro persister, the stored key is replaced even when it is newer
					// than the remote one.
					ecDialogProgress.setSessionTimeKey(sessionTimeKey);
				}
				// If reading the stored progress throws NullPointerException, the comparison uses
				// 0, so any non-negative remote value is taken.
				double currentProgress = 0D;
				try {
					currentProgress = ecDialogProgress.getProgress();
				} catch (NullPointerException e) {}
				// At least as large: stored 0.5 and remote 0.5 still sets the value and recomputes
				// the status, while remote 0.3 leaves it unchanged.
				if (Double.compare(progress, currentProgress) >= 0) {
					ecDialogProgress.setProgress(progress);
					ecDialogProgress = new EcDialogProgressStatusStrategy(
							ecDialogProgress).computeProgressStatus();
				}
				ecProgressDb.updateDialogProgress(ecDialogProgress);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ecDialogProgress;
		}

		/**
		 * New rows start NOT_STARTED at 0 with the current time as session key, and are inserted
		 * before any JSON field beyond the id is read.
		 */
		private EcDialogProgress getOrCreateEcDialogProgress(long dialogId)
				throws EcException {
			EcDialogProgress ecDialogProgress = ecProgressDb
					.loadDialogProgress(dialogId, accountId);
			if (ecDialogProgress == null) {
				ecDialogProgress = createEcDialogProgress(dialogId, accountId);
			}
			return ecDialogProgress;
		}

		private EcDialogProgress createEcDialogProgress(long dialogId,
				long accountId) {
			EcDialogProgress ecDialogProgress = new EcDialogProgress();
			ecDialogProgress.setAccountId(accountId);
			ecDialogProgress.setDialogId(dialogId);
			ecDialogProgress.setProgress(0D);
			ecDialogProgress
					.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED
							.getValue());
			ecDialogProgress.setSessionTimeKey(new Date());
			ecProgressDb.insertDialogProgress(ecDialogProgress);
			return ecDialogProgress;
		}
	}

	public EcDialogProgress loadLaterDialogProgressMacroFromCache(
			Context context, Date fromDate, long accountId) throws EcException {
		return ecProgressDb.loadLaterDialogProgressMacroFromCache(fromDate,
				accountId);
	}

	/**
	 * Pulls recent pages of 25, starting at page 0 with the current time as the from date,
	 * persisting each page until one is empty, the service reports HTTP_200_BUT_EMPTY, or the
	 * page's first entry is older than the last synced session key. It then returns true only when
	 * the cache lookup for progress later than that sync date returns null. Other EcExceptions are
	 * rethrown. The ecDialog argument is not read.
	 */
	public boolean hasUpdatedCache(EcDialog ecDialog, long accountId, Token token) throws EcException {
		Preferences preferences = new Preferences(context);
		int page = 0;
		Date fromDate = new Date();
		// The preference holds the last synced session key as epoch milliseconds.
		Date latestSyncDate = new Date(preferences.getLatestSyncDialogSessionTimeKey());
		do {
			Map<QueryParamKey, String> dialogProgressRecentParameters = createDialogProgressRecentParameters(
					fromDate, page++, 25,
					EcConstants.ActivityType.getDialogActivityTypesValueCsv());
			try {
				JSONArray dialogProgressRecentJson = getDialogProgressRecentMacroJsonFromNetwork(
						dialogProgressRecentParameters, token);
				EcDialogProgressRecentPersistTx ecDialogProgressPersistTx = new EcDialogProgressRecentPersistTx(
						dialogProgressRecentJson, accountId);
				List<EcDialogProgress> ecDialogProgresses = ecProgressDb
						.callInTx(ecDialogProgressPersistTx);
				if (ecDialogProgresses.size() == 0) {
					break;
				} else if (ecDialogProgresses.get(0).getSessionTimeKey().before(latestSyncDate)) {
					break;
				}
			} catch (EcException e) {
				if (e.getCode() != EcException.Code.HTTP_200_BUT_EMPTY) {
					throw e;
				}
				break;
			}
		} while (true);

		EcDialogProgress ecDialogProgress = ecProgressDb.loadLaterDialogProgressMacroFromCache(
				latestSyncDate, accountId);
		return ecDialogProgress == null;
	}

	/**
	 * Reads one raw page from the database without a status filter, then keeps only rows whose
	 * dialog metadata exists and whose difficulty falls in the requested range. The result can
	 * therefore be shorter than pageSize, or empty.
	 */
	public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(
			EcDialogProgress ecDialogProgressLast, long accountId,
			DifficultyLevel difficulty, int pageSize) throws EcException {
		List<EcDialogProgress> dialogProgresses = ecProgressDb.loadDialogProgressMacroRecentDown
				(ecDialogProgressLast, accountId, pageSize);
		List<EcDialogProgress> dialogProgressesForReturn = new ArrayList<EcDialogProgress>();
		List<Long> dialogIds = new ArrayList<Long>();
		for (EcDialogProgress dialogProgress : dialogProgresses) {
			dialogIds.add(dialogProgress.getDialogId());
		}
		Preferences preferences = new Preferences(context);
		// Loads metadata for all page ids in one call before the per-dialog lookups below.
		EcContentManager.getInstance().loadDialogMetadata(context, dialogIds,
				preferences.getSiteLanguage());
		for (EcDialogProgress dialogProgress : dialogProgresses) {
			EcDialog dialog = EcContentManager.getInstance()
					.loadDialogMetadata(context, dialogProgress.getDialogId(),
							preferences.getSiteLanguage());
			if (dialog != null && difficulty.isInRange(
					dialog.getDifficulty())) {
				dialogProgressesForReturn.add(dialogProgress);
			}
		}
		return dialogProgressesForReturn;
	}

	/**
	 * Same paging as the dialog-object variant, 25 ids per request. Results from all pages are
	 * appended in order, and an empty id list makes no request.
	 */
	public List<EcDialogProgress> loadDialogProgressMacroByIds(List<Long> ids, long accountId,
															   Token token) throws EcException {
		List<EcDialogProgress> progresses = new ArrayList<EcDialogProgress>();
		int pageLimit = 25;
		int endIndex;
		for (int startIndex = 0; startIndex < ids.size();) {
			endIndex = (startIndex + pageLimit) > ids.size() ? ids.size() : (startIndex + pageLimit);
			List<Long> subIds = ids.subList(startIndex, endIndex);
			startIndex += pageLimit;
			Map<QueryParamKey, String> parameters = createDialogProgressMacroParameter(subIds);
			JSONArray dialogsMacroProgressJson = getDialogProgressMacroByIdsFromNetwork(parameters, accountId,
					token);

			DialogProgressMacroByIdsPersistTx persist = new DialogProgressMacroByIdsPersistTx(
					dialogsMacroProgressJson, accountId);
			// Each page is persisted in its own callInTx call.
			progresses.addAll(ecProgressDb.callInTx(persist));
		}
		return progresses;
	}

	private JSONArray getDialogProgressMacroByIdsFromNetwork(Map<QueryParamKey, String> parameters, long accountId,
															 Token token) throws EcException {
		return ecReportCardService.getDialogProgressesMacro(context, parameters, token);
	}

	/**
	 * Joins the ids with commas and drops the trailing one, so [3, 7] becomes "3,7". The list must
	 * be non-empty, because deleteCharAt(-1) throws. The paging loop only passes slices with at
	 * least one id.
	 */
	private Map<QueryParamKey, String> createDialogProgressMacroParameter(List<Long> ids) {
		Map<QueryParamKey, String> parameters = new HashMap<QueryParamKey, String>();
		StringBuilder sb = new StringBuilder();
		for (long id : ids) {
			sb.append(id).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		parameters.put(QueryParamKey.DIALOG_IDS, sb.toString());
		parameters.put(QueryParamKey.ACTIVITY_TYPE_IDS,
				EcConstants.ActivityType.getDialogActivityTypesValueCsv());
		return parameters;
	}

	/**
	 * Persister for id lookups. It overwrites stored progress unconditionally, and any JSON or
	 * session key failure aborts the batch with an ASSERT EcException.
	 */
	private class DialogProgressMacroByIdsPersistTx implements Callable<List<EcDialogProgress>> {
		private JSONArray dialogsMacroProgressJson;
		private long accountId;

		public DialogProgressMacroByIdsPersistTx(JSONArray dialogsMacroProgressJson, long accountId) {
			this.dialogsMacroProgressJson = dialogsMacroProgressJson;
			this.accountId = accountId;
		}

		@Override
		public List<EcDialogProgress> call() throws EcException {
			List<EcDialogProgress> ecDialogProgresses = new ArrayList<EcDialogProgress>();
			try {
				for (int dialogIndex = 0; dialogIndex < dialogsMacroProgressJson.length(); dialogIndex++) {
					JSONObject dialogJson = dialogsMacroProgressJson.getJSONObject(dialogIndex);
					long dialogId = dialogJson.getLong("dialogID");
					// The row is created or loaded first, then overwritten from the element.
					EcDialogProgress progress = getOrCreateDialogProgress(dialogId);
					progress = updateDialogProgressWithJson(progress, dialogJson);
					ecDialogProgresses.add(progress);
				}
			} catch (JSONException e) {
				throw new EcException(EcException.Code.ASSERT, "Unable to parse dialog macro progress json.", e);
			}
			return ecDialogProgresses;
		}

		/**
		 * Sets progress and recomputes status before touching the session key. A zero key maps to
		 * epoch, and any other key is parsed as the 17-digit UTC form.
		 */
		private EcDialogProgress updateDialogProgressWithJson(EcDialogProgress ecDialogProgress,
															  JSONObject dialogJson) throws EcException {
			try {
				double progress = dialogJson.getDouble("progress");
				ecDialogProgress.setProgress(progress);
				ecDialogProgress = new EcDialogProgressStatusStrategy(ecDialogProgress)
						.computeProgressStatus();
				if (dialogJson.has("sessionTimeKey")) {
					// getLong also accepts a numeric string, so both 0 and "0" map to epoch.
					if (dialogJson.getLong("sessionTimeKey") == 0) {
						ecDialogProgress.setSessionTimeKey(new Date(0));
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
						ecDialogProgress.setSessionTimeKey(
								sdf.parse(dialogJson.getString("sessionTimeKey")));
					}
				}
			} catch (JSONException e) {
				// The row is written with the progress already set before the exception is
				// rethrown, so a bad key still persists the new progress.
				ecProgressDb.updateDialogProgress(ecDialogProgress);
				throw new EcException(EcException.Code.ASSERT, "Unable to parse dialog progress json.", e);
			} catch (ParseException e) {
				ecProgressDb.updateDialogProgress(ecDialogProgress);
				throw new EcException(EcException.Code.ASSERT, "Unable to parse session time key.", e);
			}
			ecProgressDb.updateDialogProgress(ecDialogProgress);
			return ecDialogProgress;
		}

		/**
		 * A new row is NOT_STARTED with the current time as session key. Progress is not set here
		 * because the caller sets it immediately after.
		 */
		private EcDialogProgress getOrCreateDialogProgress(long dialogId) throws EcException {
			EcDialogProgress progress = ecProgressDb
					.loadDialogProgress(dialogId, accountId);
			if (progress == null) {
				progress = new EcDialogProgress();
				progress.setAccountId(accountId);
				progress.setDialogId(dialogId);
				progress.setSessionTimeKey(new Date());
				progress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
				ecProgressDb.insertDialogProgress(progress);
			}
			return progress;
		}
	}

	/**
	 * Query transaction wrapping the database's status-filtered recent-down page read.
	 */
	private class EcDialogProgressMacroRecentDownQueryTx extends
			ProgressQueryTx<List<EcDialogProgress>> {
		private EcDialogProgress ecDialogProgressLast;
		private long accountId;
		private EcConstants.ProgressStatus progressStatus;
		private int pageSize;

		public EcDialogProgressMacroRecentDownQueryTx(
				EcDialogProgress ecDialogProgressLast, long accountId,
				EcConstants.ProgressStatus progressStatus, int pageSize) {
			super();
			this.ecDialogProgressLast = ecDialogProgressLast;
			this.accountId = accountId;
			this.progressStatus = progressStatus;
			this.pageSize = pageSize;
		}

		@Override
		public List<EcDialogProgress> call() throws Exception {
			return ecProgressDb.loadDialogProgressMacroRecentDown(
					ecDialogProgressLast, accountId, progressStatus, pageSize);
		}
	}

	/**
	 * Query transaction wrapping the database's status-filtered recent-up page read.
	 */
	private class EcDialogProgressMacroRecentUpQueryTx extends
			ProgressQueryTx<List<EcDialogProgress>> {
		private EcDialogProgress ecDialogProgressFirst;
		private long accountId;
		private EcConstants.ProgressStatus progressStatus;
		private int pageSize;

		public EcDialogProgressMacroRecentUpQueryTx(
				EcDialogProgress ecDialogProgressFirst, long accountId,
				EcConstants.ProgressStatus progressStatus, int pageSize) {
			super();
			this.ecDialogProgressFirst = ecDialogProgressFirst;
			this.accountId = accountId;
			this.progressStatus = progressStatus;
			this.pageSize = pageSize;
		}

		@Override
		public List<EcDialogProgress> call() throws Exception {
			return ecProgressDb.loadDialogProgressMacroRecentUp(
					ecDialogProgressFirst, accountId, progressStatus, pageSize);
		}
	}
}
