/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookRequestError (not served by any registry).
 * There is no Facebook service here: no session ever opens, share dialogs cannot present.
 */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
