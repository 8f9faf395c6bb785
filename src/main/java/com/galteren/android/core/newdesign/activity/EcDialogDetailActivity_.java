/*
 * Wraps the dialog detail screen: every setContentView form binds the detail container, player
 * container and video shader, then runs afterViews, and a builder makes and starts an explicit
 * Intent aimed at this class. The layout is set only after the parent's onCreate returns, so the
 * bound fields are still unset while that onCreate runs.
 */
package com.galteren.android.core.newdesign.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.galteren.android.core.R;

/**
 * Subclass of EcDialogDetailActivity that sets its layout and binds its views, then calls
 * afterViews (written out by hand in place of generated code). Start this class, not its parent.
 */
public final class EcDialogDetailActivity_ extends EcDialogDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ is empty, so calling it before the parent's onCreate does nothing yet.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_dialog_detail_activity);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * afterViews runs again on each later setContentView, and ids absent from the new layout bind
     * null.
     */
    private void afterSetContentView_() {
        ecDialogDetailContainer = findViewById(R.id.ecDialogDetailContainer);
        ecDialogPlayerContainer = findViewById(R.id.ecDialogPlayerContainer);
        ecVideoShader = findViewById(R.id.ecVideoShader);
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ {
        private Context context_;
        /**
         * get and start share this one Intent, so edits made through get reach start.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, EcDialogDetailActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public EcDialogDetailActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces earlier flags rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }
    }
}
