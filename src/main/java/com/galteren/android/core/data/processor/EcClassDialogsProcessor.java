/*
 * Loads one page of class dialogs from the local cache and reorders it by progress. Dialogs with
 * no progress come first, followed by the rest in the order their progress records are loaded. The
 * network-facing variant then passes that ordered page to checkAndLoadDialogsByLanguage.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.scribe.model.Token;

public class EcClassDialogsProcessor extends EcBaseProcessor {

	public EcClassDialogsProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context,ecBaseManager);
	}
	
	/**
	 * Uses all difficulty levels, offset 0 and Integer.MAX_VALUE as the page size to load the
	 * whole cached list.
	 */
	public List<EcDialog>  loadClassDialogsMetadataOrderbySessionFromCache(long accountId)  throws EcException{ 
		List<EcDialog> classDialogs = loadClassDialogsMetadataOrderbySessionFromCache(accountId, 
																					  EcDialog.DifficultyLevel.ALL, 
																					  0, 
																					  Integer.MAX_VALUE);
		return classDialogs; 
		 
	}
	
	
	/**
	 * For example, a page with dialogs 1, 2 and 3, progress loaded for 3 then 1, and none for 2
	 * comes back as 2, 3, 1.
	 */
	public List<EcDialog>  loadClassDialogsMetadataOrderbySessionFromCache(long accountId, EcDialog.DifficultyLevel difficultyLevel, //TODO: should difficutlyLevel even be added here?
			int offset, int pageSize)  throws EcException{
		// get the dialogs
		List<EcDialog> dialogs = ecContentDb.loadClassDialogsMetadataFromCache(accountId, difficultyLevel, offset, pageSize);
		
		// convert to map
		Map<Long,EcDialog> dialogMap = new HashMap<Long,EcDialog>();
		// The map keys the page by dialog id so both progress queries can use the page's ids and
		// the results can be mapped back to dialogs.
		for(EcDialog dialog: dialogs){
			dialogMap.put(dialog.getDialogId(), dialog);
		}
		
		// get the dialog progresses
		EcDialogProgressProcessor dialogProgressProcessor = new EcDialogProgressProcessor(context, ecBaseManager);
		// The dialogs are already paged, so all progresses of these dialogs are loaded.
		List<EcDialogProgress> dialogProgresses = dialogProgressProcessor.loadDialogProgressesOrderbySessionFromCache(accountId, 
		 new ArrayList<Long>(dialogMap.keySet()), 0, Integer.MAX_VALUE);
		List<Long> dialogIdsWithoutProgress = dialogProgressProcessor.loadDialogIdsWithoutProgress(accountId, 
				new ArrayList<Long>(dialogMap.keySet()));
	    
		// The list returned by ecContentDb is cleared and refilled in place, and the same object
		// is returned.
		dialogs.clear();
		
		for(long dialogIdWithoutProgress: dialogIdsWithoutProgress){
			dialogs.add(dialogMap.get(dialogIdWithoutProgress)); 
		} 
		
		//add dialogs with dialogProgress, in the order of the loaded dialog progresses
		for(EcDialogProgress dialogProgress: dialogProgresses){
			dialogs.add(dialogMap.get(dialogProgress.getDialogId()));
		}

		return dialogs;
		 
	}
	
	/**
	 * The cached page is ordered first, then passed with siteLanguage to
	 * checkAndLoadDialogsByLanguage, whose result replaces it.
	 */
	public List<EcDialog> loadClassDialogsMetadataOrderbySession(long accountId, EcDialog.DifficultyLevel difficultyLevel, //TODO: should difficutlyLevel even be added here?
			Token accessToken, String siteLanguage,
			int offset, int pageSize) throws EcException {
		
		List<EcDialog> dialogs =  loadClassDialogsMetadataOrderbySessionFromCache(accountId, difficultyLevel, offset, pageSize);
		dialogs = checkAndLoadDialogsByLanguage(dialogs, siteLanguage);
		
		return dialogs;
	}
}
