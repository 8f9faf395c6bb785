/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Request (not served by any registry).
 * There is no Facebook service here: no session ever opens, share dialogs cannot present.
 */
package com.facebook;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }
}
