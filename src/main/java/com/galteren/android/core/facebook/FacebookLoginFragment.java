/*
 * Starts a Facebook login and, once the session opens, saves its token and expiry and then starts
 * a share. beginLoginToFacebook either reuses the open active session or opens a new one with read
 * permissions; both routes report through SessionStatusCallback into onSessionStateChange.
 * setActivity must be called first, because every step reads the activity field.
 */
package com.galteren.android.core.facebook;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.activity.DialogDetailActivity;
import com.galteren.android.core.constants.FBConstants;
import com.facebook.Session;
import com.facebook.SessionState;

import java.text.SimpleDateFormat;

public class FacebookLoginFragment extends Fragment {

	private static Handler handler;
	public Activity activity;
	private Preferences preferences;

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}

	public void beginLoginToFacebook() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// The session is already open, so it is reused and statusCallback is registered for
			// its state changes.
			Session.openActiveSession(activity, this, true, statusCallback);
		} else {
			// no open session yet: start a new one and request read permissions
			Session newSession = new Session(activity);
			Session.setActiveSession(newSession);
			// LOGIN_FOR_SHARING marks this login's result when it comes back to the activity.
			newSession.openForRead(new Session.OpenRequest(activity)
					.setCallback(statusCallback).setPermissions(FBConstants.FB_PERMISSIONS).setRequestCode(FacebookUtils.LOGIN_FOR_SHARING));
		}
	}

	public void onSessionStateChange(final Session session, final SessionState state,
			final Exception exception) {
		// Only opened states do anything; closed or failed states and the exception are ignored.
		if (state.isOpened()) {
			// A Handler made with no arguments is bound to the looper of the thread running this
			// callback, so the work runs later on that same thread.
			handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					preferences = new Preferences(activity);
					// The expiry is saved as text in the same date pattern that
					// FacebookUtils.saveFBSessionDetails uses.
					preferences.setFbAccessTokenAndExpiryDate(session.getAccessToken(),
							new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z").format(session
									.getExpirationDate()));
			
					if (activity instanceof DialogDetailActivity) {
						((DialogDetailActivity) activity).shareDialogToFacebook();
					}
				}
			});
		}
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
