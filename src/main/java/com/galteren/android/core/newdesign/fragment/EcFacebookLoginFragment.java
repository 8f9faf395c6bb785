/*
 * Logs the user in through the Facebook SDK session API. Once the session opens, it stores the
 * access token and expiry date in Preferences. setActivity must be called before
 * beginLoginToFacebook, because the session, the open request and Preferences all use that
 * activity. Session changes reach onSessionStateChange through SessionStatusCallback; only an
 * opened state does anything, and that work is posted to a Handler. When the host is
 * EcDialogDetailActivity or EcVideoPlayerActivityTablet, the posted work also sends
 * EcFacebookShareEvent on the default EventBus.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.Activity;
import android.os.Handler;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.constants.FBConstants;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity;
import com.galteren.android.core.newdesign.activity.EcVideoPlayerActivityTablet;
import com.galteren.android.core.newdesign.events.EcFacebookShareEvent;
import com.facebook.Session;
import com.facebook.SessionState;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class EcFacebookLoginFragment extends EcBaseFragment {
	private Activity activity;
	private static Handler handler;
	private Preferences preferences;
	
	public void beginLoginToFacebook() {
		Session session = Session.getActiveSession();
		// An already open active session is reopened with the callback, so the opened-state path
		// runs again. Otherwise a new session becomes active and asks for the read permissions
		// with request code 101.
		if (session != null && session.isOpened()) {
			Session.openActiveSession(activity, this, true, statusCallback);
		} else {
			Session newSession = new Session(activity);
			Session.setActiveSession(newSession);
			newSession.openForRead(new Session.OpenRequest(activity).setCallback(
					statusCallback).setPermissions(FBConstants.FB_PERMISSIONS)
					.setRequestCode(101));
		}
	}

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}

	public void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			// Handler() binds to the calling thread's looper, so the token save and the event post
			// run on a later pass of that thread's message loop. The static field is replaced on
			// each opened state.
			handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					preferences = new Preferences(activity);
					preferences.setFbAccessTokenAndExpiryDate(session.getAccessToken(),
							new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z").format(session.getExpirationDate()));

					if(activity instanceof EcDialogDetailActivity || activity instanceof EcVideoPlayerActivityTablet) {
						EventBus.getDefault().post(new EcFacebookShareEvent());
					}
					
				}
			});

		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
