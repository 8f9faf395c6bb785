/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookException (not served by any registry).
 * There is no Facebook service here: no session ever opens, share dialogs cannot present.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
