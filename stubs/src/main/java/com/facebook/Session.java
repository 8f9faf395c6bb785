/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (not served by any registry).
 * There is no Facebook service here: no session ever opens, share dialogs cannot present.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Session {
    private static final String TAG = "FacebookSession(stand-in)";
    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();
        private int requestCode;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    /** A new session has no cached token (state CREATED). */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** No token is ever cached here, so nothing opens: returns null. */
    public static Session openActiveSessionFromCache(Context context) {
        return null;
    }

    /** Login cannot run here: the new active session closes with a login failure. */
    public static Session openActiveSession(Activity activity, Fragment fragment, boolean allowLoginUI,
            StatusCallback callback) {
        // allowLoginUI is ignored. When it is false and no token is cached, the SDK returns null,
        // but here a failing session is always made active.
        Session session = new Session(activity);
        setActiveSession(session);
        session.fail(callback);
        return session;
    }

    /** No saved session can be restored here (the token strategy is ignored): returns null. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
            Bundle bundle) {
        return null;
    }

    public static void saveSession(Session session, Bundle bundle) {
    }

    /** There is no Facebook login here: the session closes with a login failure. */
    public void openForRead(OpenRequest request) {
        Log.i(TAG, "login not available; permissions " + request.permissions + " code " + request.requestCode);
        fail(request.callback);
    }

    private void fail(StatusCallback callback) {
        state = SessionState.CLOSED_LOGIN_FAILED;
        FacebookException error = new FacebookException("Facebook login is not available");
        if (callback != null) {
            callback.call(this, state, error);
        }
        for (StatusCallback c : new ArrayList<StatusCallback>(callbacks)) {
            if (c != callback) {
                c.call(this, state, error);
            }
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return null;
    }

    public Date getExpirationDate() {
        return null;
    }

    public List<String> getPermissions() {
        return Collections.emptyList();
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        // No callback hears of this close. The SDK would tell each registered callback of the
        // change to CLOSED.
        state = SessionState.CLOSED;
    }
}
