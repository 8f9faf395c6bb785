package com.tortator.ngl.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A ProgressDialog whose show and dismiss do nothing once its activity is finishing, so a late
 * network reply can't crash with a leaked or detached window.
 */
public class SafeProgressDialog extends ProgressDialog {
	private final Activity mActivity;

	public SafeProgressDialog(Context context) {
		super(context);
		// A context that is not an Activity has no finishing state, so the guards below never skip
		// anything for it.
		mActivity = context instanceof Activity ? (Activity) context : null;
	}

	@Override
	public void show() {
		if (mActivity != null && mActivity.isFinishing()) {
			return;
		}
		super.show();
	}

	@Override
	public void dismiss() {
		// This skips only when the activity is finishing and the dialog is not showing. A showing
		// dialog is still dismissed, and an IllegalArgumentException from a detached window is
		// swallowed.
		if (mActivity != null && mActivity.isFinishing() && !isShowing()) {
			return;
		}
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// the window is already gone
		}
	}
}
