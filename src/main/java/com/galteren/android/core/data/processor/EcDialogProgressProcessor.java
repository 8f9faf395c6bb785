package com.galteren.android.core.data.processor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenPhoneme;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultPhoneme;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.speakresult.SpeakResultXmlProcessor;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

public class EcDialogProgressProcessor extends EcProgressProcessor{ 

	public EcDialogProgressProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}
	
	public long countCompletedDialogs(long accountId) {
		return ecProgressDb.countCompletedDialogs(accountId);
	}
	
	/**
	 * Only reads the stored progress; nothing is deleted or changed here.
	 */
	public EcDialogProgress clearDialogProgress(EcDialog ecDialog, long accountId) throws EcException {
		EcDialogProgress ecDialogProgress = ecProgressDb.loadDialogProgress(ecDialog.getDialogId(), accountId);
		return ecDialogProgress;
	}
	
	/**
	 * Get the dialog progress from cache.
	 * 
	 * @param ecDialog
	 * @param accountId
	 * @return
	 * @throws EcException
	 */
	public EcDialogProgress loadDialogProgressFromCache(EcDialog ecDialog, long accountId) throws EcException {
		
		EcDialogProgress ecDialogProgress = ecProgressDb.loadDialogProgress(ecDialog.getDialogId(), 
				accountId);
		
		return ecDialogProgress;
	}

	/**
	 * Load the dialog progress with the following strategy:
	 * -get progress from database for accountId and dialogId
	 *  -if an accountId was provided, get the progress from the network 
	 * 
	 * @param ecDialog
	 * @param accountId
	 * @param token
	 * @param courseUnitId
	 * @return
	 * @throws EcException
	 */
	public EcDialogProgress loadDialogProgress(EcDialog ecDialog, long accountId, Token token, Long courseUnitId) throws EcException {
		//If an account was specified, retrieve the dialog progress data from the network and
		//the database.  If no accountId is specified, return the dialog from the database
		EcDialogProgress ecDialogProgress = loadDialogProgressFromCache(ecDialog, accountId);
		
		// Account id 0 means there is no account, so only cached progress is returned and the
		// network is never called.
		if(accountId!=0){ 
			ecDialogProgress = loadDialogProgressFromNetwork(ecDialogProgress, ecDialog, accountId, token, courseUnitId);
		}
		
		return ecDialogProgress;
	}

	
	/**
	 * Asynchronously download the remote xml documents and load them into
	 * a map keyed by their url.  Waits until all downloads are complete.
	 * 
	 * @param dialogProgressJson
	 * @throws EcException
	 */
	private Map<String, SpeakResult> getSpeakResultXml(JSONObject dialogProgressJson) throws EcException {
		
		// Download the remote xml for the speak results.
		Map<String, SpeakResult> speakResults = new HashMap<String, SpeakResult>();
		try {
			// Five worker threads download the recognition XML in parallel; the pool is shut down
			// and awaited below, so it never outlives this call.
			ExecutorService es = Executors.newFixedThreadPool(5);
			if(dialogProgressJson.has("activities")){
			    JSONArray dialogActivities = dialogProgressJson.getJSONArray("activities");
			    
			    for(int activityProgressIndex=0;activityProgressIndex<dialogActivities.length();activityProgressIndex++){
					JSONObject dialogActivity = dialogActivities.getJSONObject(activityProgressIndex);
					
					// Only activities of type 11 that carry spokenDialogLines have XML to fetch;
					// every other activity adds nothing to the map.
					if(dialogActivity.getLong("activityTypeID") == 11L &&
						dialogActivity.has("spokenDialogLines")) {
						JSONArray spokenDialogLines = dialogActivity.getJSONArray("spokenDialogLines");
	
						for(int spokenLineIndex=0; spokenLineIndex<spokenDialogLines.length(); spokenLineIndex++){
							JSONObject spokenDialogLine= spokenDialogLines.getJSONObject(spokenLineIndex);
		
							// Each task writes its result into the shared map under its own URL,
							// so two lines with the same URL share one entry.
							XmlSpeakResultDownloader downloadTask = new XmlSpeakResultDownloader(spokenDialogLine.getString("recognitionResultXmlURL"),
									speakResults);
							
							es.submit(downloadTask);
						}
					}
				}
			}
	        // shutdown lets already submitted downloads finish but accepts no new ones;
	        // awaitTermination then blocks this thread for up to 300 seconds.
	        es.shutdown();
	        boolean finished = es.awaitTermination(300, TimeUnit.SECONDS);
	        // A timeout is raised as an error instead of returning a partial map, because the
	        // persist step throws for any spoken line whose URL has no result.
	        if(!finished){
	        	throw new EcException(EcException.Code.ASSERT, "Executor service timed out.");
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Crashlytics.logException(e);
	        e.printStackTrace();
		}
		
		return speakResults;
	}

	private Map<EcConstants.QueryParamKey, String> createDialogProgressParameters(EcDialogProgress ecDialogProgress, EcDialog ecDialog, 
			long accountId, String activityTypeCsv, 
			Long courseUnitId) {
		Map<EcConstants.QueryParamKey, String> parameters = new HashMap<EcConstants.QueryParamKey, String>();
		parameters.put(EcConstants.QueryParamKey.DIALOG_ID, String.valueOf(ecDialog.getDialogId()));
		// The hash is sent only when cached progress with a hash exists, which lets the server
		// answer 304 when nothing has changed.
		if(ecDialogProgress!=null && ecDialogProgress.getHash()!=null){
			parameters.put(EcConstants.QueryParamKey.HASH, String.valueOf(ecDialogProgress.getHash()));
		}
		parameters.put(EcConstants.QueryParamKey.ACTIVITY_TYPE_IDS, activityTypeCsv);
		if(courseUnitId!=null){
			parameters.put(EcConstants.QueryParamKey.UNIT_ID, Long.toString(courseUnitId));
		}
		
		return parameters;
	}
	
	private JSONObject getDialogProgressJsonFromNetwork(Map<EcConstants.QueryParamKey, String> parameters, Token token) throws EcException{
		JSONObject dialogProgressJson = ecReportCardService.getDialogProgress(context, parameters, token);
		return dialogProgressJson;
	}
	
	/**
	 * Build the progress objects and persist them.  Calculate the percentage for each activity.  Calculate if each activity is completed.
	 * Calculate the Dialog progress status.
	 * @param ecDialogProgress
	 * @param ecDialog
	 * @return
	 * @throws EcException
	 */
	private EcDialogProgress loadDialogProgressFromNetwork(EcDialogProgress ecDialogProgress, EcDialog ecDialog, 
			long accountId, Token token, Long courseUnitId) throws EcException {

		//Get the progress from the network.
		Map<EcConstants.QueryParamKey, String> dialogProgressParameters = createDialogProgressParameters(ecDialogProgress, ecDialog, 
				accountId, 
				EcConstants.ActivityType.getDialogActivityTypesValueCsv(), courseUnitId);
		JSONObject dialogProgressJson;
		try {
			dialogProgressJson = getDialogProgressJsonFromNetwork(dialogProgressParameters, token);

			// A null response is turned into an error, and that error is rethrown by the handler
			// below.
			if(dialogProgressJson==null){
				throw new EcException(EcException.Code.ASSERT, "Unable to retrieve dialog progress from network.");
			}
			
			//Download the remote xml for the speak results.
			Map<String, SpeakResult> speakResults = getSpeakResultXml(dialogProgressJson);
			
			EcDialogProgressPersistTx ecDialogProgressPersistTx = new EcDialogProgressPersistTx(ecDialogProgress, dialogProgressJson, 
					accountId, speakResults);
			// All progress rows are written inside one database transaction, and the downloads are
			// finished before it starts.
			ecDialogProgress = ecProgressDb.callInTx(ecDialogProgressPersistTx);
			
			//Determine which compute method to use to populate the ecDialogProgress children.
			boolean deep = false;
			// A deep computation is done only when the dialog is known and has lines; otherwise a
			// shallow one is used.
			if(ecDialog!=null && !ecDialog.getLines().isEmpty()){
				deep = true;
			}
			EcProgressManager.getInstance().computeDialogProgress(context, ecDialogProgress, ecDialog, deep, true);
		} catch (EcException e) {			
			//If the data returned from the network is empty, use what is currently in the database.
			if(e.getCode() == EcException.Code.HTTP_200_BUT_EMPTY ||
					e.getCode() == EcException.Code.HTTP_304_NOT_MODIFIED){
				//Keep the cached dialog progress.
			}else if(e.getCode() == EcException.Code.HTTP_500_SERVER_ERROR ||
					e.getCode() == EcException.Code.HTTP_503_SERVICE_UNAVAILABLE) {
				//Server side error, just return the dialog from the database.
				ecDialogProgress = loadDialogProgressFromCache(ecDialog, accountId);
			}else {
				//Rethrow for all other error conditions.
				throw e;
			}
		}
		
		return ecDialogProgress;
	}
	
	public List<EcDialogProgress> loadDialogProgresessFromCache(long accountId, List<Long> dialogIds) {
		// Starts at page 0 with a page size of Integer.MAX_VALUE, so every match is returned in a
		// single page.
		return ecProgressDb.loadDialogProgressesOrderbySession(accountId, dialogIds, 0, Integer.MAX_VALUE);
	}
	
	public List<EcDialogProgress> loadDialogProgressMacroRecentFromCache(Context context, long accountId, int page, int pageSize) throws EcException {
		return ecProgressDb.loadDialogProgressMacroRecentFromCache(context, accountId, page, pageSize);
	}

	public List<EcDialogProgress> loadDialogProgressesOrderbySessionFromCache(long accountId, List<Long> dialogIds, int page, int pageSize) {
		return ecProgressDb.loadDialogProgressesOrderbySession(accountId, dialogIds, page, pageSize);
	}

	public List<Long> loadDialogIdsWithoutProgress(long accountId, List<Long> dialogIds) throws EcException {
		return ecProgressDb.loadDialogIdsWithoutProgress(accountId, dialogIds);
	}

	private class EcDialogProgressPersistTx extends ProgressPersistTx<EcDialogProgress>{
		private EcDialogProgress ecDialogProgress;
		private JSONObject dialogProgressJson;
		private long accountId;
		private Map<String, SpeakResult> speakResults;
		private EcActivityProgressUpdater ecActivityProgressUpdater;
		
		EcDialogProgressPersistTx(EcDialogProgress ecDialogProgress, JSONObject dialogProgressJson, long accountId, 
				Map<String, SpeakResult> speakResults){
			this.ecDialogProgress = ecDialogProgress;
			this.dialogProgressJson = dialogProgressJson;
			this.accountId = accountId;
			this.speakResults = speakResults;
			// Activity percentages are set from the server's activityProgress value by the
			// percentage updater.
			this.ecActivityProgressUpdater = new EcActivityProgressUpdaterByPercentage();
		}
		
		@Override
		public EcDialogProgress call() throws Exception {
			//Create the dialog progress and activity progress persistence objects from the json response.
			EcDialogProgress ecDialogProgress = createAndPersistDialogProgress();

			return ecDialogProgress;
		}

		
		private EcDialogProgress createAndPersistDialogProgress() throws JSONException, EcException {
			// Starts from the JSON-derived dialog progress, which replaces the instance passed to
			// the constructor.
			ecDialogProgress = EcProgressRestToDao.getUpdatedDialogProgressFromJson(ecProgressDb, 
					dialogProgressJson, accountId);
			
			ecDialogProgress = createAndPersistDialogActivityProgresses();
			
			//Calculate the dialog progress status.
			EcDialogProgressStatusStrategy computeStrategy = new EcDialogProgressStatusStrategy(ecDialogProgress);
			ecDialogProgress = computeStrategy.computeProgressStatus();
						
			return ecDialogProgress;
		}
		
		private EcDialogProgress createAndPersistDialogActivityProgresses() throws JSONException, EcException {
			if(dialogProgressJson.has("activities")){
				JSONArray activityProgressesJson = dialogProgressJson.getJSONArray("activities");
				
				for(int counter=0;counter<activityProgressesJson.length();counter++){
					JSONObject activityProgressJson = activityProgressesJson.getJSONObject(counter);
					createOrUpdateActivityProgress(ecDialogProgress, activityProgressJson);
				}
			}
			
			return ecDialogProgress;
			
		}

		private void createOrUpdateActivityProgress(EcDialogProgress ecDialogProgress, JSONObject activityProgressJson) throws JSONException, EcException {
			// Stays null when the type is not watch, learn or speak, and createActivityProgress is
			// then given null.
			EcActivityProgress ecActivityProgress = null;
			
			int activityTypeId = activityProgressJson.getInt("activityTypeID");

			if(activityTypeId==EcConstants.ActivityType.DIALOG_WATCH.getValue()){
				ecActivityProgress = ecDialogProgress.getWatchActivityProgress();
			}
			if(activityTypeId==EcConstants.ActivityType.DIALOG_LEARN.getValue()){
				ecActivityProgress = ecDialogProgress.getLearnActivityProgress();
			}
			if(activityTypeId==EcConstants.ActivityType.DIALOG_SPEAK.getValue()){
				ecActivityProgress = ecDialogProgress.getSpeakActivityProgress();
			}
			
			//Create/update the activity progress.
			ecActivityProgress = createActivityProgress(ecActivityProgress, activityProgressJson, accountId);
			
			//Persist the activity progress.  
			ecActivityProgress = persistActivityProgress(ecActivityProgress);
			
			// The child rows are chosen by the persisted type id, and they must come after the
			// persist so the activity progress id exists.
			if(ecActivityProgress.getTypeId()==EcConstants.ActivityType.DIALOG_WATCH.getValue()){
				createAndPersistWatchedLines(ecActivityProgress, activityProgressJson);
			}
			if(ecActivityProgress.getTypeId()==EcConstants.ActivityType.DIALOG_LEARN.getValue()){
				createAndPersistLearnedLines(ecActivityProgress, activityProgressJson);
			}
			if(ecActivityProgress.getTypeId()==EcConstants.ActivityType.DIALOG_SPEAK.getValue()){
				createAndPersistSpokenLines(ecActivityProgress, activityProgressJson);
			}
			
			//Create the dialog/activity match.
			createAndPersistDialogActivityProgressMatch(ecDialogProgress, ecActivityProgress);
		}


		//TODO:Ensure that this updates properly when dialog progress is out of synch with the server
		//Compare the activityProgressJson to the activityProgress in the database.  
		//Update the database with the new data that isn't in the activityProgress.
		private List<EcWatchedLine> createAndPersistWatchedLines(EcActivityProgress ecWatchActivityProgress, JSONObject watchActivityProgressJson) throws JSONException, EcException {			
			//Reset the watched lines to force a reload from the db.
			ecWatchActivityProgress.resetWatchedLines();
			
			//load the current watched lines
			List<EcWatchedLine> ecWatchedLines = ecWatchActivityProgress.getWatchedLines();
			List<EcWatchedLine> ecWatchedLinesNew = new ArrayList<EcWatchedLine>();

			//Compute and set the percentage completed.
			if(watchActivityProgressJson.has("activityProgress")){
				double progress = watchActivityProgressJson.getDouble("activityProgress");
				this.ecActivityProgressUpdater.setEcActivityProgress(ecWatchActivityProgress).computeAndSetProgress(progress);
			}

			
			/*
			 * Compare the current watched lines to the ones in the json object.
			 * If there are new watched lines, persist them.
			 */
			if(watchActivityProgressJson.has("watchedDialogLines")){
				//Get the list of watchedLines from the json.
				JSONArray watchedLinesJson = watchActivityProgressJson.getJSONArray("watchedDialogLines");
				
				// JSON lines are merged only when the server reports at least as many lines as are
				// stored; otherwise the stored lines are left as they are.
				if(watchedLinesJson.length()>=ecWatchedLines.size()){
					//Loop through each watchedLines from the json object.
					for(int counter=0;counter<watchedLinesJson.length();counter++){
						boolean found = false;
						JSONObject watchedLineJson = watchedLinesJson.getJSONObject(counter);
						
						//Loop through each of the watchedLines from the progress object.
						for(EcWatchedLine ecWatchedLine: ecWatchedLines){
							//If the watched lines are equal, update them.
							if(ecWatchedLine.getLineId()==watchedLineJson.getLong("dialogLineID")){
								ecWatchedLine = createWatchedLine(ecWatchedLine, watchedLineJson, 
										ecWatchActivityProgress.getActivityProgressId());
								//The line is completed.
								ecWatchedLine.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
								persistWatchedLine(ecWatchedLine);
								found = true;
								break;
							}
						}
						
						//If the watched line wasn't found, create a new line and persist it.
						if(!found){
							EcWatchedLine ecWatchedLine = createWatchedLine(null, watchedLineJson, 
									ecWatchActivityProgress.getActivityProgressId());
							//The line is completed.
							ecWatchedLine.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
							ecWatchedLine = persistWatchedLine(ecWatchedLine);
							// New lines are collected separately and appended after the loop, so
							// the list being iterated is never modified during iteration.
							ecWatchedLinesNew.add(ecWatchedLine);
						}
					}
				}
			}
			//Merge the new watched lines with the old watched lines.
			if(!ecWatchedLinesNew.isEmpty()){
				ecWatchedLines.addAll(ecWatchedLinesNew);
			}
			
			//Refresh the watched lines.
			ecWatchActivityProgress.resetWatchedLines();
			return ecWatchedLines;
		}

		//TODO:Test that this correctly updates progress if descrepancies exist between what the server responds with,
		//and what is saved in the clients database.
		//Convert the learnedLines from the json response to DAO objects and save them to the database.
		private List<EcLearnedLine> createAndPersistLearnedLines(EcActivityProgress ecLearnActivityProgress, JSONObject learnActivityProgressJson) throws JSONException, EcException {
			//Reset the learned lines to force a reload from the db.
			ecLearnActivityProgress.resetLearnedLines();
			
			List<EcLearnedLine> ecLearnedLines = ecLearnActivityProgress.getLearnedLines();
			
			//Compute and set the percentage completed.
			if(learnActivityProgressJson.has("activityProgress")){
				double progress = learnActivityProgressJson.getDouble("activityProgress");
				this.ecActivityProgressUpdater.setEcActivityProgress(ecLearnActivityProgress).computeAndSetProgress(progress);
			}
			
			if(learnActivityProgressJson.has("learnedDialogLines")){
				List<EcLearnedLine> ecLearnedLinesNew = new ArrayList<EcLearnedLine>();
	
				JSONArray learnedLinesJson = learnActivityProgressJson.getJSONArray("learnedDialogLines");
				// As with watched lines, a shorter server list leaves the stored learned lines
				// untouched.
				if(learnedLinesJson.length()>=ecLearnedLines.size()){			

					//Loop through each learnedLines from the json object.
					for(int counter=0;counter<learnedLinesJson.length();counter++){					
						boolean found = false;
						JSONObject learnedLineJson = learnedLinesJson.getJSONObject(counter);
						
						//Loop through each of the learnedLines from the progress object.
						for(EcLearnedLine ecLearnedLine: ecLearnedLines){
							//If the learned lines are equal, update them.
							if(ecLearnedLine.getLineId()==learnedLineJson.getLong("dialogLineID")){
								ecLearnedLine = createLearnedLine(ecLearnedLine, learnedLineJson, 
										ecLearnActivityProgress.getActivityProgressId());
								ecLearnedLine.setProgressStatus(computeProgressStatus(learnedLineJson.getDouble("learnedDialogLineProgress")));
								//Persist the line object.
								ecLearnedLine = persistLearnedLine(ecLearnedLine);
								
								//Compare the learned words from the learned lines with the json to determine if
								//any new words need to be added.
								createAndPersistLearnedWords(ecLearnedLine, learnedLineJson);
								found = true;
								break;
							}
						}
						
						//If the learned line was not found, create it and persist it.
						if(!found){ 
							EcLearnedLine ecLearnedLine = createLearnedLine(null, learnedLineJson, 
									ecLearnActivityProgress.getActivityProgressId());
							ecLearnedLine.setProgressStatus(computeProgressStatus(learnedLineJson.getDouble("learnedDialogLineProgress")));
							//Persist the line object.
							ecLearnedLine = persistLearnedLine(ecLearnedLine);
							//Compare the learned words from the learned lines with the json to determine if
							//any new words need to be added.
							createAndPersistLearnedWords(ecLearnedLine, learnedLineJson);
							ecLearnedLinesNew.add(ecLearnedLine);
						}
					}
				}
	
				if(!ecLearnedLinesNew.isEmpty()){
					ecLearnedLines.addAll(ecLearnedLinesNew);
				}
			}
		
			return ecLearnedLines;
		}

		/**
		 * Maps a fraction to a status: exactly 1 is COMPLETED, exactly 0 is NOT_STARTED, and
		 * anything else, such as 0.5, is STARTED.
		 */
		private int computeProgressStatus(double progress) {
			int progressStatus = EcConstants.ProgressStatus.NOT_STARTED.getValue();
			
			if(Double.compare(1, progress)==0){
				progressStatus = EcConstants.ProgressStatus.COMPLETED.getValue();
			}else if(Double.compare(0, progress)!=0){
				progressStatus = EcConstants.ProgressStatus.STARTED.getValue();				
			}

			return progressStatus;
		}

		//Convert the spokenLines from the json response to DAO objects and save them to the database.
		private List<EcSpokenLine> createAndPersistSpokenLines(EcActivityProgress ecSpeakActivityProgress, JSONObject speakActivityProgressJson) throws JSONException, EcException {
			//Reset the spoken lines to force a reload from the db.
			ecSpeakActivityProgress.resetSpokenLines();
			
			List<EcSpokenLine> ecSpokenLines = ecSpeakActivityProgress.getSpokenLines();
			
			//Compute and set the percentage completed.
			if(speakActivityProgressJson.has("activityProgress")){
				double progress = speakActivityProgressJson.getDouble("activityProgress");
				this.ecActivityProgressUpdater.setEcActivityProgress(ecSpeakActivityProgress).computeAndSetProgress(progress);
			}
			
			if(speakActivityProgressJson.has("spokenDialogLines")){
				JSONArray spokenLinesJson = speakActivityProgressJson.getJSONArray("spokenDialogLines");
				if(spokenLinesJson.length()>=ecSpokenLines.size()){			
				
					//Loop through each spokenLines from the json object.
					for(int counter=0;counter<spokenLinesJson.length();counter++){
						JSONObject spokenLineJson = spokenLinesJson.getJSONObject(counter);
						// A failure on one spoken line, such as a missing speak result, is logged,
						// and the remaining lines are still processed.
						try{
							boolean found = false;
							long jsonLineId = spokenLineJson.getLong("dialogLineID");
							for(EcSpokenLine ecSpokenLine: ecSpokenLines){
								if(ecSpokenLine.getLineId()==jsonLineId){
									createOrUpdateSpokenLineFromJson(ecSpeakActivityProgress, ecSpokenLines,
											ecSpokenLine, spokenLineJson);
									found = true;
									break;
								}
							}
							if(!found){
								createOrUpdateSpokenLineFromJson(ecSpeakActivityProgress, ecSpokenLines,
										null, spokenLineJson);
							}
						}catch(EcException e){
							Crashlytics.logException(e);
							e.printStackTrace();
						}
					}
				}
			}

			return ecSpokenLines;
		}

		private void createOrUpdateSpokenLineFromJson(
				EcActivityProgress ecSpeakActivityProgress,
				List<EcSpokenLine> ecSpokenLines, EcSpokenLine ecSpokenLine,
				JSONObject spokenLineJson) throws JSONException, EcException {
			String resultXmlUrl = spokenLineJson.getString("recognitionResultXmlURL"); 
			SpeakResult speakResult = speakResults.get(resultXmlUrl);
			// Without the downloaded XML there is nothing to score the line with, so it is
			// rejected before any row is written.
			if(speakResult==null){
				throw new EcException(EcException.Code.ASSERT, "Unable to retrieve speak result for " + resultXmlUrl);
			}
			
			//Flag whether this is a new spoken line, or an existing one.
			boolean newlyCreatedSpokenLine;
			
			if(ecSpokenLine==null){
				newlyCreatedSpokenLine = true;
			}else{
				newlyCreatedSpokenLine = false;
			}
			
			//Update or create the spoken line.
			EcSpokenLine line = createSpokenLine(ecSpokenLine, spokenLineJson, speakResult, 
					ecSpeakActivityProgress.getActivityProgressId());
			//The line is always completed if we're getting it back from the server.
			line.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
			//Set the other properties on the line from the xml, if it exists.
			line.setStatus(speakResult!=null ? speakResult.getSpeakResultScore().getStatus().getValue() : null);
			line.setScore(speakResult!=null ? speakResult.getSpeakResultScore().getLineScore() : null);
			//Persist the line.
			line = persistSpokenLine(line);
			//Persist the words of the line.
			createAndPersistSpokenWords(line, speakResult);
			
			//Add the new line to the lines.
			if(newlyCreatedSpokenLine){
				// Only new lines are appended; an updated line is already in the list.
				ecSpokenLines.add(line);			
			}
		}
		
		private List<EcLearnedWord> createAndPersistLearnedWords(EcLearnedLine ecLearnedLine, JSONObject learnedLineJson) throws JSONException, EcException {
			List<EcLearnedWord> ecLearnedWords = ecLearnedLine.getLearnedWords();
			List<EcLearnedWord> ecLearnedWordsNew = new ArrayList<EcLearnedWord>();
			
			//Parse the json for the JSONArray of learned words.
			JSONArray learnedWordsJson = learnedLineJson.getJSONArray("learnedWords");
			//Loop through each of the learned words from the json object.
			for(int counter=0;counter<learnedWordsJson.length();counter++){
				boolean found = false;
				JSONObject learnedWordJson = learnedWordsJson.getJSONObject(counter);
				for(EcLearnedWord ecLearnedWord: ecLearnedWords){
					// A learned word is matched on both its root id and its head id; every word
					// from the server is stored as CORRECT.
					if(ecLearnedWord.getWordRootId()==learnedWordJson.getLong("wordRootID") &&
							ecLearnedWord.getWordHeadId()==learnedWordJson.getLong("wordHeadID")){
						ecLearnedWord = createLearnedWord(ecLearnedWord, learnedWordJson, 
								EcConstants.LearnedWordState.CORRECT, null, ecLearnedLine.getLearnedLineId());
						persistLearnedWord(ecLearnedWord);
						
						found = true;
						break;
					}
				}
				
				if(!found){
					EcLearnedWord ecLearnedWord = createLearnedWord(null, learnedWordJson, EcConstants.LearnedWordState.CORRECT, null, 
							ecLearnedLine.getLearnedLineId());
					ecLearnedWord = persistLearnedWord(ecLearnedWord);
					ecLearnedWordsNew.add(ecLearnedWord);
				}
			}
			if(!ecLearnedWordsNew.isEmpty()){
				ecLearnedWords.addAll(ecLearnedWordsNew);
			}
			
			return ecLearnedWords;
		}
	
		private List<EcSpokenWord> createAndPersistSpokenWords(
				EcSpokenLine ecSpokenLine,
				SpeakResult speakResult) throws EcException {
			List<EcSpokenWord> ecSpokenWords = ecSpokenLine.getSpokenWords();
			List<EcSpokenWord> ecSpokenWordsNew = new ArrayList<EcSpokenWord>();
			
			List<SpeakResultWord> speakResultWords = speakResult.getSpeakResultWords();
			
			// The line's maximum points are set on every call, even when the result has no word
			// list.
			ecSpokenLine.setMaxPoints(speakResult.getSpeakResultScore().getMaxPoints());
			
			if(speakResultWords!=null){
			
				// Counts how many times each word root and instance pair has been seen in this
				// result, so repeated words get distinct sequence numbers.
				Map<String, Integer> wordsSequence = new HashMap<String, Integer>();
				for(SpeakResultWord speakResultWord: speakResultWords){
					// Silence and junk tokens are not words, so they get no spoken word row and no
					// sequence number.
					if(speakResultWord.getLabel().equals("#SIL#") ||
							speakResultWord.getLabel().equals("#JUNK#")){
						continue;
					}
					int sequence = 1;
					// The key is the root id followed by the instance id as text, for example root
					// 12 and instance 3 give "123".
					String sequenceKey = "" + speakResultWord.getWordRootId() + speakResultWord.getWordInstanceId();
					if(wordsSequence.containsKey(sequenceKey)){
						// The first occurrence gets sequence 1 and each repeat adds one, so a word
						// said twice gets 1 and then 2.
						sequence = wordsSequence.get(sequenceKey) + 1;
					}
					wordsSequence.put(sequenceKey, sequence);
										
					boolean found = false;
					EcSpokenWord ecSpokenWord = null;
					for(EcSpokenWord spokenWord: ecSpokenWords){
						// Null entries in the stored word list are skipped rather than matched.
						if(spokenWord==null){
							continue;
						}
						long wordInstanceId = speakResultWord.getWordInstanceId();
						long wordRootId = speakResultWord.getWordRootId();
						//NOTE:No head Id from the speakResult.
						if(spokenWord.getWordInstanceId()==wordInstanceId && 
								spokenWord.getWordRootId()==wordRootId &&
								spokenWord.getSequence()==sequence){
							spokenWord = createSpokenWord(spokenWord, speakResultWord,
									ecSpokenLine.getSpokenLineId(), sequence);
							spokenWord = persistSpokenWord(spokenWord);
							ecSpokenWord = spokenWord;
							found = true;
							break;						
						}
					}
					
					if(!found){
						ecSpokenWord = createSpokenWord(null, speakResultWord,
								ecSpokenLine.getSpokenLineId(), sequence);
						ecSpokenWord = persistSpokenWord(ecSpokenWord);
						ecSpokenWordsNew.add(ecSpokenWord);
					}

					//Create and persist the phonemes.
					int phonemeSequence = 0;
					for(SpeakResultPhoneme phoneme: speakResultWord.getPhonemes()){
						phonemeSequence++;
						createAndPersistSpokenPhonemes(ecSpokenWord, phoneme, phonemeSequence-1);
					}
				}
				
				if(!ecSpokenWordsNew.isEmpty()){
					ecSpokenWords.addAll(ecSpokenWordsNew);
				}
			}
			
			return ecSpokenWords;
		}

		private void createAndPersistSpokenPhonemes(EcSpokenWord ecSpokenWord, SpeakResultPhoneme phoneme, int phonemeSequence) throws EcException {
			// Loads any stored phoneme at this position so that create can update it instead of
			// adding a duplicate row.
			EcSpokenPhoneme spokenPhoneme = ecProgressDb.loadSpokenPhoneme(ecSpokenWord.getSpokenWordId(), phonemeSequence);
			spokenPhoneme = EcSpokenPhoneme.create(spokenPhoneme, ecSpokenWord, phoneme, phonemeSequence);
			ecProgressDb.upsertSpokenPhoneme(spokenPhoneme);
		}

		
		private EcDialogActivityProgressMatch createAndPersistDialogActivityProgressMatch(EcDialogProgress ecDialogProgress, EcActivityProgress ecActivityProgress){
			EcDialogActivityProgressMatch ecDialogActivityProgressMatchNew = null;
			
			boolean found = false;
			List<EcDialogActivityProgressMatch> ecDialogActivityProgressMatches = ecDialogProgress.getDialogActivityProgressMatches();
			for(EcDialogActivityProgressMatch ecDialogActivityProgressMatch: ecDialogActivityProgressMatches){
				// Only an exact pair of dialog progress id and activity progress id counts as an
				// existing link; otherwise one is created.
				if(ecDialogActivityProgressMatch.getDialogProgressId()==ecDialogProgress.getDialogProgressId() && 
						ecDialogActivityProgressMatch.getActivityProgressId()==ecActivityProgress.getActivityProgressId()){				
					ecDialogActivityProgressMatchNew = ecDialogActivityProgressMatch;
					found = true;
					break;
				}
			}
			if(!found){	
				ecDialogActivityProgressMatchNew = createDialogActivityProgressMatch(null, 
						ecDialogProgress, ecActivityProgress);				
				ecDialogActivityProgressMatchNew = persistDialogActivityProgressMatch(ecDialogActivityProgressMatchNew);
				ecDialogActivityProgressMatches.add(ecDialogActivityProgressMatchNew);
			}
			//Reset the matches to trigger a requery of the database, which will have an update count.
			ecDialogProgress.resetDialogActivityProgressMatches();
			
			return ecDialogActivityProgressMatchNew;
		}
	}

	private class XmlSpeakResultDownloader implements Runnable {
		//The url of the xml to parse.
		private String xmlUrl;
		//Map to put the speak results in, keyed by the xml url.
		private Map<String, SpeakResult> speakResults;

		public XmlSpeakResultDownloader(String xmlUrl, Map<String, SpeakResult> speakResults){
			this.xmlUrl = xmlUrl;
			this.speakResults = speakResults;
		}
		
		@Override
		public void run() {
			try{
				SpeakResultXmlProcessor speakResultXmlProcessor = new SpeakResultXmlProcessor();
				SpeakResult speakResult = speakResultXmlProcessor.parseXml(Uri.parse(xmlUrl));
				// A null parse result is only logged; that URL stays absent from the map, and its
				// spoken line is skipped later.
				if(speakResult!=null){
					// Writes go through one lock on the outer processor, so concurrent downloads
					// never modify the HashMap at the same time.
					synchronized (EcDialogProgressProcessor.this) {
						speakResults.put((xmlUrl), speakResult);
					}
				}else{
					Log.e(XmlSpeakResultDownloader.class.getSimpleName(), "Unable to retrieve speak result for " + xmlUrl);
				}
			}catch(IllegalArgumentException e){
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		
	}
}
