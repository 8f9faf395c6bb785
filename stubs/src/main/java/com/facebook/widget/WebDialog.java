/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.widget.WebDialog (not served by any registry).
 * There is no Facebook service here: no session ever opens, share dialogs cannot present.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(OnCompleteListener listener) {
        this.listener = listener;
    }

    /** No web dialog can reach Facebook here: reports an error to the listener. */
    public void show() {
        Log.i("FacebookWebDialog(stand-in)", "feed dialog not available");
        if (listener != null) {
            listener.onComplete(null, new FacebookException("Facebook feed dialog is not available"));
        }
    }

    public static class FeedDialogBuilder {
        private OnCompleteListener listener;

        /**
         * Ignores all three arguments, which the SDK uses to build the dialog.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(listener);
        }
    }
}
