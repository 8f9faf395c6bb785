/*
 * Picks the progress record of one activity type out of a stored dialog progress, or loads an
 * activity progress directly by id. Both paths read from ecProgressDb.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

public class EcActivityProgressProcessor extends EcProgressProcessor {

	public EcActivityProgressProcessor(Context context, EcBaseManager ecBaseManager) {
		super(context,ecBaseManager);
	}

	/**
	 * Returns null when the account has no stored progress for this dialog, even for an
	 * unsupported type.
	 */
	public EcActivityProgress getActivityProgress(EcDialog ecDialog, long accountId, EcConstants.ActivityType activityType) throws EcException {
		EcDialogProgress ecDialogProgress = ecProgressDb.loadDialogProgress(ecDialog.getDialogId(), accountId);
		
		EcActivityProgress ecActivityProgress;
		if(ecDialogProgress == null){
			ecActivityProgress = null;
		}else{		
			// Only the watch, learn and speak types map to a progress getter.
			switch(activityType){
			case DIALOG_WATCH:
				ecActivityProgress = ecDialogProgress.getWatchActivityProgress();
				break;
			case DIALOG_LEARN:
				ecActivityProgress = ecDialogProgress.getLearnActivityProgress();
				break;
			case DIALOG_SPEAK:
				ecActivityProgress = ecDialogProgress.getSpeakActivityProgress();
				break;
			// This is reached only when dialog progress exists; with none, the null branch above
			// returns first.
			default:
				throw new EcException(EcException.Code.ASSERT, "Unsupported activity type.");
			}
		}
		
		return ecActivityProgress;
	}   
	
	public EcActivityProgress loadActivityProgress(long activityId, long accountId) throws EcException{
		return ecProgressDb.loadActivityProgress(activityId, accountId);
	}
}
