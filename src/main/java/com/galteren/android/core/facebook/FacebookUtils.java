/*
 * Helpers for Facebook login state, logout, link sharing and saved session details. The login
 * checks use the SDK's active session and fall back to restoring one from its cache.
 * shareToFacebook stores the activity, then shows the native share dialog when the device can
 * present it, or else a web feed dialog on the UI thread. Results from the feed dialog go to
 * loginOnCompleteListener, which shows toasts or writes log entries. Session details are kept in a
 * private SharedPreferences file named by KEY.
 */
package com.galteren.android.core.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.constants.FBConstants;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.text.SimpleDateFormat;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {
	
	public static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * FacebookLoginFragment passes this as the request code of its read-permission login.
	 */
	public static final int LOGIN_FOR_SHARING = 101;
	public static final int SHARE_TO_FACEBOOK = 102;
	/**
	 * These are the file name and keys used by saveFBSessionDetails, clear and
	 * loadStringFbSessionCredetialsFromPreferences.
	 */
	private static final String FB_PERMISSIONS = "facebook-permissions";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";

	/**
	 * Only shareToFacebook sets this; the share path, the listener and toast all read it.
	 */
	Activity activity;

	// *****************************************Start Facebook Connect
	// features*************************************

	public boolean isUserLoggedInToFacebook(Activity context) {
		Session session = Session.getActiveSession();
		if (session == null) {
			// Restores a cached session when none is active; the null check below covers the case
			// where nothing is restored.
			session = Session.openActiveSessionFromCache(context);
		}

		if (session != null) {
			SessionState state = session.getState();
			if (state.isOpened()) {
				return true;
			}
		}
		return false;
	}

	public void logoutFromFb(final Context context) {
		Session session = Session.getActiveSession();
		Preferences preferences = new Preferences(context);
		// The stored credentials are reset even when no session is active.
		preferences.resetFbCredentials();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	// *****************************************End Facebook Connect features********************************
	public void shareToFacebook(Activity activity, UiLifecycleHelper uiHelper, String url, String pictureUrl, int points, String videoTitle) {
		// The activity must be stored before sharing, because the dialogs and the completion
		// listener read the field and not a parameter.
		this.activity = activity;
		shareLinkToFacebook(uiHelper, url, pictureUrl, points, videoTitle);
	}

	public void shareLinkToFacebook(UiLifecycleHelper uiHelper, String url, String pictureUrl, int points, String videoTitle) {
		if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
					.setLink(url)
					.setName(activity.getString(R.string.share_post, points))
					.setDescription(videoTitle)
					.setPicture(pictureUrl)
					.build();

			// Tracking the pending call lets the UiLifecycleHelper pass the native dialog's result
			// back through the activity lifecycle.
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
			publishFeedDialog(url, points, pictureUrl, videoTitle);
		}
	}

	private void publishFeedDialog(final String url, final int points, final String picureUrl, final String videoTitle) {
		// The feed dialog is built and shown on the UI thread, so this method can be called from
		// any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("name", activity.getString(R.string.share_post, points));
				params.putString("link", url);
				params.putString("picture", picureUrl);
				params.putString("description", videoTitle);
				
				WebDialog feedDialog = null;
				if (Session.getActiveSession() != null) {
					 feedDialog = new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(),
						params).setOnCompleteListener(loginOnCompleteListener).build();

				} else {
					feedDialog = new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params)
							.setOnCompleteListener(loginOnCompleteListener).build();
				}
				feedDialog.show();
			}
		});
	}

	// A Listener that determines how the publish share dialog completes
	public WebDialog.OnCompleteListener loginOnCompleteListener = new WebDialog.OnCompleteListener() {
		@Override
		public void onComplete(Bundle values, FacebookException error) {
			// There are four outcomes: no error with a post_id shows the success toast, no error
			// without one is logged as a cancel, a cancel exception is also logged, and any other
			// error shows the failure toast.
			if (error == null) {
				// When the share completes without error, we can check
				// the passed in Bundle for a post_id key.
				final String postId = values.getString("post_id");
				if (postId != null) {
					toast(activity.getResources().getString(R.string.shared_successful));
				} else {

					// User clicked the Cancel button
					Log.e("Facebook Share Error", "Publish cancelled");
				}
			} else if (error instanceof FacebookOperationCanceledException) {
				// User clicked the "x" button
				Log.e("Facebook Share Error", "Publish cancelled");
			} else {
				// Generic, ex: network error
				toast(activity.getResources().getString(R.string.failedToShareToFacebook));
			}
		}
	};

	private void toast(final String msg) {
		// The toast is posted through a Handler on the calling thread's looper, so that thread
		// needs a looper.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
		} else if (state.isClosed()) {
		}
	}

	Request.Callback fbCallback = new Request.Callback() {
		@Override
		public void onCompleted(Response response) {
			// On success, the "id" field of the returned graph object is logged; a missing field
			// is logged as a JSON error.
			FacebookRequestError error = response.getError();
			if (error == null) {

				JSONObject object = response.getGraphObject().getInnerJSONObject();
				try {
					String id = object.getString("id");
					Log.d(FacebookUtils.class.getName(), id);

				} catch (JSONException e) {
					Log.e(FacebookUtils.class.getName(), "JSON error " + e.getMessage());
				}

			} else {
				Log.e("FB error", error.getErrorMessage());
			}
		}

	};

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {

		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
			// After every status change the shared reauthorization-pending flag is cleared,
			// whatever the new state is.
			FBConstants.pendingPublishReauthorization = false;
		}
	}

	/**
	 * Returns true when each element of subset is found in superset, and true when subset is
	 * empty; for example, {"a"} against {"a","b"} gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	public boolean getFacebookActiveSession() {
		Session session = Session.getActiveSession();
		// This works like isUserLoggedInToFacebook but uses the stored activity; if no session is
		// active and no activity is set, the result is false.
		if (session == null && activity != null) {
			session = Session.openActiveSessionFromCache(activity);
		}

		if (session != null) {
			SessionState state = session.getState();
			if (state.isOpened()) {
				return true;
			}
		}
		return false;
	}

	public boolean saveFBSessionDetails(final Session session, final Context context) {
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putString(EXPIRES, formatter.format(session.getExpirationDate()));
		// Permissions are saved as the collection's toString text, not as separate entries.
		editor.putString(FB_PERMISSIONS, session.getPermissions().toString());

		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static void clear(final Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		// Removes every key in the session file, including the token, expiry and permissions.
		editor.clear();
		editor.commit();
	}

	public String loadStringFbSessionCredetialsFromPreferences(final Context context, String key) {

		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// A missing key returns an empty string instead of null.
		return savedSession.getString(key, "");
	}
}
