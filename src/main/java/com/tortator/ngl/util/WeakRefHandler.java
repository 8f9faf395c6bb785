/*
 * Handler that holds its context weakly, so queued messages do not keep an activity alive, and
 * that skips messages once that activity is finishing.
 */
package com.tortator.ngl.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

//使用WeakReference,可以有效避免handler在Activity中内存溢出的情况。写程序的时候使用弱引用
public class WeakRefHandler extends Handler {

	private WeakReference<Context> mWeakContext;

	public WeakRefHandler(Context context) {
		mWeakContext = new WeakReference<Context>(context);
	}

	@Override
	public void handleMessage(Message msg) {
		// A message is dropped when the context is a finishing Activity. A collected context fails
		// the instanceof test, and that message is still handled.
		if (mWeakContext.get()instanceof Activity&&((Activity) mWeakContext.get()).isFinishing() || mWeakContext == null) {
			return;
		}

		super.handleMessage(msg);
	}

}
