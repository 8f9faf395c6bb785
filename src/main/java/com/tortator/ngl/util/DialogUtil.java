package com.tortator.ngl.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
	/**
	 * 请求网络时的等待框；调用者自己 show / dismiss
	 */
	public static Dialog getLoginDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// A touch outside does not close it, but the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
