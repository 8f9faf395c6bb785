/*
 * Runnable player actions built around an activity or dialog id. The learn, watch and speak
 * actions extend AbstractDialogAction and differ only in the fixed mode string each returns.
 * QuizAction stores an id, and its run method does nothing. OneTwoThreeFourAction loads a dialog
 * by id, passes its name, thumbnail and id in a Bundle to DialogDetailActivity.start, and records
 * whether that start returned true. On an authentication failure it logs the account out.
 */
package com.galteren.android.core.data.models;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.activity.DialogDetailActivity;
import com.galteren.android.core.data.Content;
import com.galteren.android.core.util.ContextRunnable;

import org.apache.http.auth.AuthenticationException;

public class Actions
{



	public static class LearnAction extends AbstractDialogAction
	{


		public static final String MODE = "LEARN";


		public LearnAction(int activityId)
		{
			super(activityId);
		}


		/**
		 * Declared final, so subclasses always report the MODE constant.
		 */
		@Override
		public final String getPlayerMode()
		{
			return MODE;
		}
	}


	public static class QuizAction
	implements ContextRunnable
	{


		public static final String MODE = "QUIZ";
		private int activityId;
		
		public QuizAction(int activityId)
		{
			this.activityId = activityId;
		}

		public int getActivityId() 
		{
			return activityId;
		}

		/**
		 * Empty body: running this action has no effect, and the object only carries activityId.
		 */
		@Override
		public void run(Context context) {
		}
	}


	public static class WatchAction extends AbstractDialogAction
	{


		public static final String MODE = "WATCH";


		public WatchAction(int activityId)
		{
			super(activityId);
		}


		@Override
		public final String getPlayerMode()
		{
			return MODE;
		}
	}




	public static class SpeakAction extends AbstractDialogAction
	{


		public static final String MODE = "SPEAK";


		public SpeakAction(int activityId)
		{
			super(activityId);
		}


		@Override
		public final String getPlayerMode()
		{
			return MODE;
		}
	}
	
	public static class OneTwoThreeFourAction implements ContextRunnable {

		private int dialogId;
		/**
		 * Starts false and is written only when a dialog was found. It stays false after a missing
		 * dialog or an authentication failure.
		 */
		private boolean actionSuccessful;
		
		
		public OneTwoThreeFourAction (int dialogId) {
			this.dialogId = dialogId;
		}

		public boolean isActionSuccessful ()
		{
			return actionSuccessful;
		}

		@Override
		public void run(Context context) {
			
			try {
				// Content.getDialog is the call that can throw AuthenticationException, handled by
				// the catch below. A null result shows a toast instead.
				Models.Dialog dialog = Content.getDialog(context, dialogId);
				if(dialog==null) {
					Toast.makeText(context,"Could not show Video Player at this time." , Toast.LENGTH_LONG).show();
				} else {

					// The receiving screen must read these same keys: "dialogName",
					// "dialogThumbnail" and "dialogID".
					Bundle b = new Bundle();
					b.putString("dialogName", dialog.getName());
					b.putString("dialogThumbnail", dialog.getThumbnailPath());
					b.putInt("dialogID", dialog.getId());
					if (!DialogDetailActivity.start(b, context)) {
						actionSuccessful = false;
					}
					else {
						actionSuccessful = true;
					}
				}
			} catch (AuthenticationException e) {
				e.printStackTrace();
				// Clears the account by calling logout with true after an authentication failure.
				AccountAccess.logout(context, true);
			}
			
		}
	}

}
