/*
 * Posts toasts and a non-cancelable progress dialog through a Handler, and keeps the current
 * dialog so hideLoading can dismiss it.
 */
package com.tortator.ngl.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.progress.EcActivityProgress;

public class ProDialog {
	public Context context;
	public ProgressDialog loadingDialog;
	public Handler handler;

	public Preferences preferences;
	public static long dialogId = 0;

	public ProDialog() {
	}

	public ProDialog(Context context, Handler handler) {
		this.context = context;
		// A Handler built with no arguments is bound to the looper of the constructing thread, so
		// every posted toast and dialog runs on that thread, which needs a looper.
		this.handler = new Handler();
		preferences = new Preferences(context);
	}
	
	public void toast(final String msg , final Context mcontext) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void showLoading(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each call creates a new dialog and replaces the stored reference, so hideLoading
				// dismisses only the latest one.
				loadingDialog = new ProgressDialog(context);
				loadingDialog.setMessage(msg);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		});
	}

	public void hideLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The null check makes a repeated hideLoading, or one without an earlier
				// showLoading, do nothing.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}

	public void setTextProgress(String string, EcActivityProgress speakProgress, StringBuffer stringBuffer) {
	}

}
