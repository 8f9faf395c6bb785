/*
 * Migrates progress kept in the old progress database's progressentrys table into the new progress
 * model, rebuilding the dialogs, lines, words and activities it needs from the old content
 * database along the way. startMigration hands this Callable to ecProgressDb.callInTx, and call()
 * runs processMigration. processMigration walks each distinct ECActivity id, makes sure its dialog
 * and activity hierarchy exist in the new content store, and runs the watch, learn or speak
 * migrator. It then recomputes the dialog progress and deletes the dialog. Old rows are read
 * through the raw progressDb and contentDb handles, and new rows are written through ecProgressDb
 * and ecContentDb. Listeners receive a completion fraction after each activity.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.EcConstants.ProgressStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements Callable<Void> so that the whole migration can be handed to ecProgressDb.callInTx as
 * a single unit of work.
 */
public class ProgressMigrationV0ToV1 extends EcBaseProcessor implements Callable<Void>{
	/** 
	 * Iterate through the old progressentrys table activities in the old progress database
	 * Get the dialog associated with activity							: activity.childId
	 * Migrate/Compute all the removed progress entrys
	 * Store all data in the new progress database and compute the dialog progress
	 * Delete the migrated ECDialog from the content database
	 * Migration is finished.
	 */
	private SQLiteDatabase progressDb;
	/**
	 * The old content database; this class only reads it, from the ecactivitys, linewords,
	 * basewords, featuredwords, dialogs, dialog_line and lines tables.
	 */
	private SQLiteDatabase contentDb;
	/**
	 * Used to compute dialog progress and to read the site language from Preferences when a dialog
	 * is rebuilt.
	 */
	private Context context;
	/**
	 * Listeners are held through weak references so that registering does not keep them alive;
	 * cleared references are pruned in notifyProgress.
	 */
	private List<WeakReference<MigrationProgressListener>> migrationProgressListeners = new ArrayList<WeakReference<MigrationProgressListener>>();

	/** Migration Processor for the progress databases
	 * Just pass the param from old database and this will take care of the entire conversion algorithm
	 * 
	 * Call startMigration to run the migration inside a progress database transaction
	 * 
	 * @param context
	 * @param progressDb
	 * @param contentDb
	 */
	public ProgressMigrationV0ToV1(Context context, SQLiteDatabase progressDb, SQLiteDatabase contentDb){
		// The base processor receives the shared EcProgressManager instance; ecProgressDb and
		// ecContentDb, used throughout, are not declared here and so come from EcBaseProcessor.
		super(context, EcProgressManager.getInstance());
		this.progressDb = progressDb;
		this.contentDb = contentDb;
		this.context = context;
	}
	
	/**
	 * Passes this object to ecProgressDb.callInTx, which leads to call() and processMigration; an
	 * EcException from that path reaches the caller.
	 */
	public void startMigration() throws EcException{
		ecProgressDb.callInTx(this);
	}
	
	
	/**
	 * For each old activity, the dialog is built or loaded first and then the per-type migration
	 * runs. After that the dialog progress is recomputed from the new per-line rows, and the
	 * dialog is deleted before listeners are told. Once the loop ends, the remaining dialog and
	 * activity hierarchy in the new content store is cleared.
	 */
	private void processMigration() throws EcException{
		//Get all actvities from progress table
		Cursor cursor = progressDb.query("progressentrys", new String[] {"objectId"}, "name=\"ActivityState\" and objectType=\"ECActivity\"", 
				null, "objectId", null, null);
		
		// Doubles keep the later division fractional, so 3 of 8 activities gives 0.375 rather than
		// 0 from integer division.
		double totalRows = cursor.getCount();
		double currentRow = 0;
		double percentage = 0;
		
		// The query groups by objectId, so each old activity id is visited once even if it has
		// several ActivityState rows.
		while(cursor.moveToNext()){
			long activityId = cursor.getLong(cursor
					.getColumnIndex("objectId"));
			//get dialog from content db
			EcDialog ecDialog = getEcDialog(activityId);
			
			// getActivityType also inserts the activity and its dialog-activity match into the new
			// content store when they are absent; this happens before the chosen migrator looks up
			// the activity through the dialog.
			switch(getActivityType(activityId)){
			case DIALOG_WATCH:
				migrateWatchActivityLines(ecDialog);
				break;
				
			case DIALOG_LEARN:
				migrateLearnActivityLines(ecDialog);
				break;	
				
			case DIALOG_SPEAK:
				migrateSpeakActivityLines(ecDialog);
				break;
			default:
				// TODO just skip for now
			}
			
			//Recompute dialog progress
			EcDialogProgress ecDialogProgress = getDialogProgress(ecDialog);
			// Runs after the migrator, so the computation sees the watched, learned or spoken rows
			// written for this dialog.
			EcProgressManager.getInstance().computeDialogProgress(context, ecDialogProgress, ecDialog, true, true);
			//delete the dialog object after computation
			ecContentDb.deleteDialog(ecDialog);
			//update the listener
			currentRow++;
			// With no rows the loop body never runs, so the division by a zero totalRows is never
			// reached.
			percentage = currentRow / totalRows;
			notifyProgress(percentage);
		}
		cursor.close();
		//Delete all activity hierarchy
		ecContentDb.clearDialogsAndActivityHierarchy();
		
		
	}
	
	private EcDialogProgress getDialogProgress(EcDialog ecDialog) throws EcException {
		// Every migrated progress row uses account id 0, the same value used when dialog and
		// activity progress are created in getEcDialog and getOrCreateActivityProgress.
		return ecProgressDb.loadDialogProgress(ecDialog.getDialogId(), 0L);
	}

	/** Update the listeners when a dialog is processed and commited to db
	 * The listeners can use this information to update their progress bars
	 * 
	 * @param percentage
	 */
	private void notifyProgress(double percentage) {
		// Cleared references are collected separately and removed after the loop, because removing
		// from migrationProgressListeners inside the for-each loop would throw
		// ConcurrentModificationException.
		List<WeakReference<MigrationProgressListener>> forRemoval = new ArrayList<WeakReference<MigrationProgressListener>>();
		for(WeakReference<MigrationProgressListener> weakReferenceStatusListener : migrationProgressListeners) {
			MigrationProgressListener listener = weakReferenceStatusListener.get();
			if(listener != null) {
				listener.onProgress(percentage);
			} else {
				//If listener in weak ref is null then activity has been destroyed.
				forRemoval.add(weakReferenceStatusListener);
			}
		}
		//Remove all null from list
		migrationProgressListeners.removeAll(forRemoval);
	}
	
	/** Add a listener to the migration
	 * 
	 * @param listener
	 */
	public void addOnProgressListener(MigrationProgressListener listener) {
		// Only a weak reference is stored, so the caller must keep its own strong reference for
		// updates to keep arriving.
		migrationProgressListeners.add(new WeakReference<MigrationProgressListener>(listener));
	}

	private void migrateSpeakActivityLines(EcDialog ecDialog) throws EcException {
		// Speak progress is stored per line; each line with old speak rows gets a spoken line, and
		// its words get spoken-word rows.
		EcActivityProgress activityProgress = getOrCreateActivityProgress(ecDialog, ecDialog.getSpeakActivity().getActivityId(), EcConstants.ActivityType.DIALOG_SPEAK, 0L);
		//Progress Detail for the spokeline is either the points or score
		//Just get the line points and score to compute for the score
		
		for(EcLine line : ecDialog.getLines()){
			// Returns null when the old store has no speak rows for this line, and then the line's
			// words are skipped.
			EcSpokenLine spokenLine = getSpokenLineProgress(line.getLineId(), activityProgress);
			
			if(spokenLine != null){
				//Populate rows to EcSpokenWord
				setSpokenWords(spokenLine, line, ecDialog);
			}
		}		
	}

	/**
	 * For each word of the line, looks up the old per-word speak result. When one exists, it links
	 * the result to the spoken line and to the word's head, root and instance ids, then inserts
	 * it. Words with no old result get no row.
	 */
	private void setSpokenWords(EcSpokenLine spokenLine, EcLine line, EcDialog ecDialog) {
		EcSpokenWord spokenWord;
		for(EcLineWordMatch wordMatch : line.getLineWordMatches()){
			spokenWord = getSpokenWord(wordMatch.getEcWord().getWordInstanceId());
			//get the spoken word entry
			if(spokenWord != null){
				spokenWord.setWordHeadId(wordMatch.getEcWord().getWordHeadId());
				spokenWord.setSpokenLineId(spokenLine.getSpokenLineId());
				spokenWord.setWordRootId(wordMatch.getEcWord().getWordRootId());
				spokenWord.setWordInstanceId(wordMatch.getEcWord().getWordInstanceId());
				
				ecProgressDb.insertSpokenWord(spokenWord);
			}
		}
	}

	private EcSpokenWord getSpokenWord(Long wordInstanceId) {
		EcSpokenWord spokenWord = null;
		
		// An empty id string from getLineWordIdFromOld (no lineword row for this word instance)
		// means there is no old speak progress for this word.
		String lineWordId = getLineWordIdFromOld(wordInstanceId);
		if(lineWordId.length() == 0){
			return null;
		}
		Cursor cursor = progressDb.query("progressentrys", new String[] {"progressDetail"}, "objectId=" + lineWordId + " and name=\"SpeakProgress\"" , null, null, null, null);
		// Only the first SpeakProgress row is read; with no row, spokenWord stays null and null is
		// returned.
		if(cursor.moveToFirst()){
			spokenWord = new EcSpokenWord();
			// Mapping of the old detail: GOOD gives MATCH with status GOOD, OKAY gives MATCH with
			// status BAD, and any other value, including null, gives DELETION with status BAD.
			String status = cursor.getString(cursor.getColumnIndex("progressDetail"));
			
			//status can also be null, which counts as a deletion
			if("GOOD".equalsIgnoreCase(status)){
				spokenWord.setEvaluation(EcConstants.SpokenWordEvaluation.MATCH.getValue());
				spokenWord.setStatus(EcConstants.SpokenWordStatus.GOOD.getValue());
			}else if("OKAY".equalsIgnoreCase(status)){
				spokenWord.setEvaluation(EcConstants.SpokenWordEvaluation.MATCH.getValue());
				spokenWord.setStatus(EcConstants.SpokenWordStatus.BAD.getValue());
			}else{
				spokenWord.setEvaluation(EcConstants.SpokenWordEvaluation.DELETION.getValue());
				spokenWord.setStatus(EcConstants.SpokenWordStatus.BAD.getValue());
			}
		}
		
		cursor.close();
		return spokenWord;
	}

	/**
	 * Finds the old lineword row whose baseWordId is the word instance id and returns its id as
	 * text, or an empty string when there is none; when several rows match, only the first is
	 * used.
	 */
	private String getLineWordIdFromOld(Long wordInstanceId) {
		String id = "";
		Cursor cursor = contentDb.query("linewords", new String[] { "id" }, "baseWordId=" + wordInstanceId, 
				null, null, null, null);
		
		if(cursor.moveToFirst()){
			id += cursor.getString(cursor.getColumnIndex("id"));
		}
		
		cursor.close();
		return id;
	}

	/**
	 * Reads the line's LineMaxSpeakPoints, LineSpeakLineScore and LineSpeakStatus rows. It builds
	 * or updates a spoken line from whichever of these rows exist and upserts it, returning null
	 * when none exist.
	 */
	private EcSpokenLine getSpokenLineProgress(Long lineId, EcActivityProgress activityProgress) throws EcException {
		
		EcSpokenLine spokenLine = null;
		
		Cursor cursor = progressDb.query("progressentrys", new String[] {"name", "progressDetail"}, "name in (\"LineMaxSpeakPoints\",\"LineSpeakLineScore\",\"LineSpeakStatus\") and objectId=" + lineId , null, null, null, null);
		
		if(cursor.moveToFirst()){
			// An existing spoken line for this activity progress is reused; a new one starts as
			// COMPLETED before the old values are applied.
			spokenLine = ecProgressDb.loadSpokenLine(lineId, activityProgress.getActivityProgressId());
			
			if(spokenLine == null){
				spokenLine = new EcSpokenLine();
				spokenLine.setLineId(lineId);
				spokenLine.setActivityProgressId(activityProgress.getActivityProgressId());
				spokenLine.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
			}
			
			do{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				
				// Names are compared ignoring case; points are read as an int and the score as a
				// double from the same progressDetail column.
				if(name.equalsIgnoreCase("LineMaxSpeakPoints")){
					spokenLine.setPoints(cursor.getInt(cursor.getColumnIndex("progressDetail")));
				}else if(name.equalsIgnoreCase("LineSpeakLineScore")){
					spokenLine.setScore(cursor.getDouble(cursor.getColumnIndex("progressDetail")));
				}else if(name.equalsIgnoreCase("LineSpeakStatus")){
					String status = cursor.getString(cursor.getColumnIndex("progressDetail"));
					
					// GOOD and REJECTED keep their meaning, and any other status, including null,
					// becomes BAD.
					if("GOOD".equalsIgnoreCase(status)){
						spokenLine.setStatus(EcConstants.SpokenLineStatus.GOOD.getValue());
					}else if("REJECTED".equalsIgnoreCase(status)){
						spokenLine.setStatus(EcConstants.SpokenLineStatus.REJECTED.getValue());
					}else{
						spokenLine.setStatus(EcConstants.SpokenLineStatus.BAD.getValue());
					}
					
				}
				
				
			}while(cursor.moveToNext());
			
			// An upsert is used because the spoken line may have been loaded from the new store
			// rather than created above.
			ecProgressDb.upsertSpokenLine(spokenLine);
		}
		cursor.close();
		
		return spokenLine;
	}

	/**
	 * Only featured lines are migrated for the learn activity, since learned words come from each
	 * line's featured-word matches.
	 */
	private void migrateLearnActivityLines(EcDialog ecDialog) throws EcException {
		EcActivityProgress activityProgress = getOrCreateActivityProgress(ecDialog, ecDialog.getLearnActivity().getActivityId(), EcConstants.ActivityType.DIALOG_LEARN, 0L);
		for(EcLine line: ecDialog.getFeaturedLines()){
			
			// A new learned line is stored only by the upsert in the STARTED or COMPLETED branch,
			// so a NOT_STARTED line leaves no row behind.
			EcLearnedLine learnedLine = ecProgressDb.loadLearnedLine(line.getLineId(), activityProgress.getActivityProgressId());
			if(learnedLine == null){
				learnedLine = new EcLearnedLine();
				learnedLine.setLineId(line.getLineId());
				learnedLine.setActivityProgressId(activityProgress.getActivityProgressId());
			}
			//Learned line status and learned words status are set from the old learn progress
			
			//Old line learn state ==
			//COMPLETE: learned line COMPLETED, all featured words correct
			//INCOMPLETE: learned line STARTED, featured words keep their old state
			//Not started : line is skipped
			switch(getLineLearnProgress(line.getLineId())){
			case STARTED:
				learnedLine.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
				// The line is stored before its words are handled, because getLearnedWord copies
				// learnedLine.getLearnedLineId() into any word it creates.
				ecProgressDb.upsertLearnedLine(learnedLine);
				
				for(EcLineFeaturedWordMatch featureWordMatch: line.getLineFeaturedWordMatches()){
					EcLearnedWord learnedWord = getLearnedWord(learnedLine, featureWordMatch.getEcWord());
					//Get old learned word progress
					learnedWord.setState(getLearnWordState(featureWordMatch.getEcWord().getWordInstanceId()));

					// The old learn-mode input for this word on this line, when present, becomes
					// the word's incorrect answer.
					setIncorrectAnswer(learnedWord, featureWordMatch.getEcWord().getWordInstanceId(), line.getLineId());
					ecProgressDb.updateLearnedWord(learnedWord);

				}
				
				learnedLine.resetLearnedWords();
				ecProgressDb.updateLearnedLine(learnedLine);
				break;
			// A completed line marks every featured word CORRECT, whatever its old per-word state
			// was.
			case COMPLETED:
				learnedLine.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
				ecProgressDb.upsertLearnedLine(learnedLine);
				for(EcLineFeaturedWordMatch featureWordMatch: line.getLineFeaturedWordMatches()){
					EcLearnedWord learnedWord = getLearnedWord(learnedLine, featureWordMatch.getEcWord());
					learnedWord.setState(EcConstants.LearnedWordState.CORRECT.getValue());
					setIncorrectAnswer(learnedWord, featureWordMatch.getEcWord().getWordInstanceId(), line.getLineId());
					ecProgressDb.updateLearnedWord(learnedWord);
				}
				
				learnedLine.resetLearnedWords();
				ecProgressDb.updateLearnedLine(learnedLine);
				break;
			// NOT_STARTED lines are skipped entirely.
			default:
				break;
			
			}
		}
	}

	/** Set the incorrect answer of a learnedword
	 * 
	 * @param learnedWord
	 * @param wordInstanceId
	 * @param lineId
	 */
	private void setIncorrectAnswer(EcLearnedWord learnedWord, long wordInstanceId, long lineId) {
		// Matches on both the word instance and the line, and takes only the first row. When no
		// row exists, the incorrect answer is left unchanged; both branches print a trace to
		// standard output.
		Cursor cursor = contentDb.query("linewords", new String[]{"learnModeInput"}, "baseWordId="+wordInstanceId + " and lineId=" + lineId, null, null, null, null);
		
		if(cursor.moveToFirst()){
			learnedWord.setIncorrectAnswer(cursor.getString(cursor.getColumnIndex("learnModeInput")));
			System.out.println("INCORRECT: " + cursor.getString(cursor.getColumnIndex("learnModeInput")) + " INSTANCE: " + wordInstanceId);
		}else{
			System.out.println("INCORRECT: NONE INSTANCE: " + wordInstanceId);
		}
		cursor.close();
	}

	/**
	 * Loads the activity progress by activity id, type value and account id. When it is missing,
	 * the method creates it with account 0 and the activity type's points, inserts it, and links
	 * it to the dialog's progress through a dialog-activity progress match.
	 */
	private EcActivityProgress getOrCreateActivityProgress(EcDialog ecDialog,
			Long activityId, EcConstants.ActivityType activityType, long accountId) throws EcException {
		EcActivityProgress activityProgress = ecProgressDb.loadActivityProgress(activityId, activityType.getValue(), accountId);
		if(activityProgress == null){
			activityProgress = new EcActivityProgress();
			activityProgress.setAccountId(0L);
			activityProgress.setActivityId(activityId);
			activityProgress.setTypeId(activityType.getValue());
			activityProgress.setPoints(activityType.getPoints());
			
			// Inserted before the match is built, because the match copies
			// activityProgress.getActivityProgressId().
			ecProgressDb.insertActivityProgress(activityProgress);
			
			EcDialogActivityProgressMatch match = new EcDialogActivityProgressMatch();
			match.setActivityProgressId(activityProgress.getActivityProgressId());
			// Relies on the dialog progress that getEcDialog inserts when it is missing;
			// processMigration calls getEcDialog before any migrator reaches this point.
			match.setDialogProgressId(getDialogProgress(ecDialog).getDialogProgressId());
			ecProgressDb.insertDialogActivityProgressMatch(match);
			
			ecDialog.resetDialogActivityMatches();
			getDialogProgress(ecDialog).resetDialogActivityProgressMatches();
		}
		
		return activityProgress;
	}

	/**
	 * Looks among the line's learned words for one whose root id equals the featured word's root
	 * id. If there is none, it inserts a new word tied to the learned line and the word's head and
	 * root ids.
	 */
	private EcLearnedWord getLearnedWord(EcLearnedLine learnedLine, EcWord ecWord) {
		EcLearnedWord learnedWord = null;
		for(EcLearnedWord word : learnedLine.getLearnedWords()){
			if(word.getWordRootId() == ecWord.getWordRootId()){
				learnedWord = word;
				break;
			}
		}
		
		if(learnedWord == null){
			learnedWord = new EcLearnedWord();
			learnedWord.setLearnedLineId(learnedLine.getLearnedLineId());
			learnedWord.setWordHeadId(ecWord.getWordHeadId());
			learnedWord.setWordRootId(ecWord.getWordRootId());
			
			ecProgressDb.insertLearnedWord(learnedWord);
			learnedLine.resetLearnedWords();
		}
		
		return learnedWord;
	}
	
	
	
	/** Get word state from old learn activity progress
	 * Gets eccorrect or ecincorrect only which is the current learned word state
	 * 
	 * @param wordInstanceId
	 * @return
	 */
	private Integer getLearnWordState(Long wordInstanceId){
		// Defaults to INCORRECT, so a word with no old LearnProgress row counts as incorrect; only
		// a GOOD detail, in any case, gives CORRECT.
		int state = EcConstants.LearnedWordState.INCORRECT.getValue();
		
		Cursor cursor = progressDb.query("progressentrys", new String[] { "progressDetail" }, 
				"name=\"LearnProgress\" and objectType=\"LineWord\" and objectId=\"" + getLineWordIdFromOld(wordInstanceId) + "\"", 
				null, null, null, null);
		
		if(cursor.moveToFirst()){
			if("GOOD".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("progressDetail")))){
				state = EcConstants.LearnedWordState.CORRECT.getValue();
			}else{
				//if Bad or okay
				state = EcConstants.LearnedWordState.INCORRECT.getValue();
			}
		}
		cursor.close();
		
		return state;
	}
	
	/** Get learn line status from old learn activity progress
	 * Compute for new learned line status based on the old one
	 * 
	 * @param lineId
	 * @return
	 */
	private ProgressStatus getLineLearnProgress(Long lineId){
		// No LineLearnState row gives NOT_STARTED, a detail of COMPLETE in any case gives
		// COMPLETED, and any other detail, such as INCOMPLETE, gives STARTED.
		ProgressStatus progressStatus = ProgressStatus.NOT_STARTED;
		
		//Get Line Learned progress based on the old learned status
		Cursor cursor = progressDb
				.query("progressentrys", new String[] { "progressDetail" }, 
						"name=\"LineLearnState\" and objectType=\"Line\" and objectId=\"" + lineId + "\"", 
						null, null, null, null);
		
		if(cursor.moveToFirst()){
			if("COMPLETE".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("progressDetail")))){
				progressStatus = ProgressStatus.COMPLETED;
			}else{
				//incomplete
				progressStatus = ProgressStatus.STARTED;
			}
		}
		cursor.close();
		
		return progressStatus;
	}
	private ActivityType getActivityType(long activityId) {
		// Returned unchanged when the activity row is missing or its typeId matches none of the
		// cases below.
		ActivityType type = ActivityType.DIALOG_WATCH;
		
		Cursor cursor = contentDb.query("ecactivitys", new String[] {"typeId"}, "id=\""+ activityId +"\"", 
				null, null, null, null);
		
		if(cursor.moveToFirst()){
			int activityType = cursor.getInt(cursor.getColumnIndex("typeId"));
			
			//Only insert the activity and its hierarchy when it is not yet in the new content db
			EcActivity activity = ecContentDb.loadActivity(activityId);
			// The activity and its match are inserted only when the new content store does not
			// already hold the activity, so the hierarchy is not duplicated.
			if(activity == null){
				activity = new EcActivity(activityId);
				activity.setTypeId(activityType);
				ecContentDb.insertActivity(activity);
				
				//Put the hierarchy
				EcDialog ecDialog = getEcDialog(activityId);
				EcDialogActivityMatch match = new EcDialogActivityMatch();
				match.setActivityId(activityId);
				match.setDialogId(ecDialog.getDialogId());
				ecContentDb.insertDialogActivityMatch(match);
				ecDialog.resetDialogActivityMatches();
			}
			
			// Of the old typeIds, 9, 10 and 11 map to the watch, learn and speak types; the stored
			// activity keeps the raw typeId either way.
			switch(activityType){
			case 9:
				type = ActivityType.DIALOG_WATCH;
				break;
			case 10:
				type = ActivityType.DIALOG_LEARN;
				break;
			case 11:
				type = ActivityType.DIALOG_SPEAK;
				break;
			}
		}
		cursor.close();
		
		return type;
	}
	
	/**
	 * Reads the activity's childId as the dialog id. It loads that dialog from the new content
	 * store or rebuilds it from the old one, together with its lines and words. It also makes sure
	 * a dialog progress row exists for account 0. Any exception is printed and swallowed, and null
	 * is returned when the activity row is missing.
	 */
	private EcDialog getEcDialog(long activityId){
		EcDialog ecDialog = null;
		try{
			Cursor cursor = contentDb.query("ecactivitys", new String[] {"childId", "typeId"}, "id=\""+ activityId +"\"", 
					null, null, null, null);
			if(cursor.moveToFirst()){
				long dialogId = cursor.getLong(cursor.getColumnIndex("childId"));
				ecDialog = ecContentDb.loadDialog(dialogId);
				if(ecDialog == null){
					ecDialog = new EcDialog(activityId);
					ecDialog.setDialogId(dialogId);
					//Query dialogs for dialog info
					setEcDialogInfo(ecDialog);
					// The dialog is inserted before its lines and words are built from the old
					// tables.
					ecContentDb.insertDialog(ecDialog);
					setEcDialogLines(ecDialog);
				}
				
				// Checked even when the dialog already existed, so later getDialogProgress calls
				// find a row.
				EcDialogProgress dialogProgress = ecProgressDb.loadDialogProgress(dialogId, 0L);
				if(dialogProgress == null){
					dialogProgress = new EcDialogProgress();
					dialogProgress.setAccountId(0L);
					dialogProgress.setDialogId(dialogId);
					ecProgressDb.insertDialogProgress(dialogProgress);
				}
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ecDialog;
	}

	/**
	 * For every line linked to the dialog in dialog_line, loads or creates the line and copies the
	 * character id and start and end times. The line is then saved and its words are built.
	 */
	private void setEcDialogLines(EcDialog ecDialog) throws EcException {
		Cursor cursor = contentDb.rawQuery("select dl.Line as id, l.characterId as characterId, l.startTime as startTime, l.endTime as endTime from dialog_line dl left join lines l on dl.Line=l.id where dl.Dialog=?;", 
				new String[]{ecDialog.getDialogId() + ""});
		
		while(cursor.moveToNext()){
			EcLine ecLine = getOrCreateEcLine(cursor.getLong(cursor.getColumnIndex("id")), ecDialog.getDialogId());
			ecLine.setCharacterId(cursor.getInt(cursor.getColumnIndex("characterId")));
			ecLine.setCueStart(cursor.getInt(cursor.getColumnIndex("startTime")));
			ecLine.setCueEnd(cursor.getInt(cursor.getColumnIndex("endTime")));
			ecContentDb.updateLine(ecLine);
			// Runs for every line, so word and featured-word matches are inserted each time a
			// dialog's lines are rebuilt.
			setLineWords(ecLine);
		}
		cursor.close();
		ecDialog.resetLines();
	}

	/**
	 * The query yields one row per base word on the line. featuredWord is 1 when featuredwords has
	 * a row for the same line and word root, and 0 otherwise.
	 */
	private void setLineWords(EcLine ecLine) throws EcException {
		EcWord ecWord;
		long wordInstanceId, wordRootId, wordHeadId, lineId;
		String partOfSpeech, pronunciation, definition, audioUrl;
		boolean isFeaturedWord = false;
		boolean hasFeaturedWord = false;
		
		Cursor cursor = contentDb.rawQuery("select lw.rootWordId as wordRootId, bw.wordHeadId as wordHeadId, bw.wordInstanceId as wordInstanceId, case when fw.lineId is null then 0 else 1 end as featuredWord, lw.lineId as lineId, bw.wordDefinitionId as wordRootDefinitionId, bw.audioURL as audioUrl, bw.partOfSpeech as partOfSpeech, bw.pronunciation as pronunciation, bw. description as definition from linewords lw left join basewords bw on lw.baseWordId=bw.id left join featuredwords fw on lw.lineId=fw.lineId and bw.wordRootId=fw.wordRootId where lw.lineId=? group by bw.id;", 
				new String[]{ecLine.getLineId() + ""});
		
		while(cursor.moveToNext()){
			wordInstanceId = cursor.getLong(cursor.getColumnIndex("wordInstanceId"));
			wordRootId = cursor.getLong(cursor.getColumnIndex("wordRootId"));
			wordHeadId = cursor.getLong(cursor.getColumnIndex("wordHeadId"));
			lineId = cursor.getLong(cursor.getColumnIndex("lineId"));
			partOfSpeech = cursor.getString(cursor.getColumnIndex("partOfSpeech"));
			audioUrl = cursor.getString(cursor.getColumnIndex("audioUrl"));
			pronunciation = cursor.getString(cursor.getColumnIndex("pronunciation"));
			definition = cursor.getString(cursor.getColumnIndex("definition"));
			isFeaturedWord = cursor.getInt(cursor.getColumnIndex("featuredWord")) == 1 ? true : false;
			
			//Check if there is at least one featured word to set dialog as featured too
			hasFeaturedWord = (isFeaturedWord || hasFeaturedWord);
			
			// A word already stored under the same instance, root and head ids is reused;
			// otherwise it is created with the old part of speech, pronunciation, audio URL and
			// definition.
			ecWord = ecContentDb.loadWord(wordInstanceId, wordRootId, wordHeadId);
			if(ecWord == null){
				ecWord = new EcWord();
				ecWord.setWordInstanceId(wordInstanceId);
				ecWord.setWordRootId(wordRootId);
				ecWord.setWordHeadId(wordHeadId);
				ecWord.setPartOfSpeech(partOfSpeech);
				ecWord.setPronunciation(pronunciation);
				ecWord.setAudioUrl(audioUrl);
				ecWord.setDefinition(definition);
				ecContentDb.insertWord(ecWord);
				
			}
			EcLineWordMatch lineWordMatch = new EcLineWordMatch();
			lineWordMatch.setEcWord(ecWord);
			lineWordMatch.setLineId(lineId);
			// Every word gets a line-word match; featured words also get a featured-word match
			// below.
			ecContentDb.insertLineWordMatch(lineWordMatch);
			
			
			if(isFeaturedWord){
				EcLineFeaturedWordMatch featuredMatch = new EcLineFeaturedWordMatch();
				featuredMatch.setEcWord(ecWord);
				featuredMatch.setLineId(lineId);
				ecContentDb.insertLineFeaturedWordMatch(featuredMatch);
			}
			
		}
		cursor.close();
		ecLine.resetLineFeaturedWordMatches();
		ecLine.resetLineWordMatches();
	}

	/**
	 * Returns the stored line when one exists; otherwise it inserts a new line tied to the dialog,
	 * which setEcDialogLines then fills and updates.
	 */
	private EcLine getOrCreateEcLine(long lineId, long dialogId) {
		EcLine ecLine = ecContentDb.loadLine(lineId);
		if(ecLine == null){
			ecLine = new EcLine();
			ecLine.setDialogId(dialogId);
			ecLine.setLineId(lineId);
			ecContentDb.insertLine(ecLine);
		}
		return ecLine;
	}
	/**
	 * The title comes from the old dialogs row when one exists. Both timestamps are set to 0, and
	 * the language is the site language from Preferences.
	 */
	private void setEcDialogInfo(EcDialog ecDialog) {
		
		Cursor cursor = contentDb.query("dialogs", new String[] {"name"},
				"id=" + ecDialog.getDialogId(), null, null, null, null);
		
		if(cursor.moveToFirst()){
			ecDialog.setTitle(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		ecDialog.setTimeToLiveTimestamp(0L);
		ecDialog.setTimeFetchTimestamp(0L);
		ecDialog.setLanguage(new Preferences(context).getSiteLanguage());
		
	}
	/**
	 * Every dialog line marked COMPLETE in the old watch state gets a COMPLETED watched line;
	 * lines that already have one are left as they are.
	 */
	private void migrateWatchActivityLines(EcDialog ecDialog) throws EcException {
		//Get watched lines
		//Save watched lines
		EcWatchedLine watchedLine;
		EcActivityProgress activityProgress = getOrCreateActivityProgress(ecDialog, ecDialog.getWatchActivity().getActivityId(), EcConstants.ActivityType.DIALOG_WATCH, 0L);
		for(EcLine line : ecDialog.getLines()){
			if(isLineWatched(line.getLineId())){
				//Save to EcWatchedLine
				watchedLine = ecProgressDb.loadWatchedLine(line.getLineId(), activityProgress.getActivityProgressId());
				if(watchedLine == null){
					watchedLine = new EcWatchedLine();
					watchedLine.setLineId(line.getLineId());
					watchedLine.setActivityProgressId(activityProgress.getActivityProgressId());
					watchedLine.setProgressStatus(EcConstants.ProgressStatus.COMPLETED.getValue());
					
					ecProgressDb.insertWatchedLine(watchedLine);
				}
			}
		}
	}
	
	/** Get watched lineid from old progress db and determine if it is watched
	 * 
	 * @param lineId
	 * @return
	 */
	private boolean isLineWatched(Long lineId){
		// Only the first row is read; a missing row or any detail other than COMPLETE, in any
		// case, means the line is not watched.
		boolean isWatched = false;
		
		Cursor cursor = progressDb.query("progressentrys", new String[] {"progressDetail"}
			,"name=\"LineWatchState\" and objectId=\"" + lineId + "\"", null, null, null, null);
		
		if(cursor.moveToFirst()){
			isWatched = "COMPLETE".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("progressDetail"))) ? true : false;
		}
		cursor.close();
		
		return isWatched;
	}

	/**
	 * onProgress is invoked synchronously from notifyProgress once per migrated activity, with the
	 * fraction of activities done so far.
	 */
	public interface MigrationProgressListener {
		/**
		 * 
		 * @param percent: 0 to 1
		 */
		public void onProgress(double percent);
	}

	/**
	 * Entry point used by callInTx; it returns null because the Callable's result type is Void.
	 */
	@Override
	public Void call() throws Exception {
		processMigration();
		return null;
	}

}
