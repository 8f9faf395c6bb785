/*
 * Default callback that ignores every broadcast intent.
 */
package com.tortator.ngl.broadCastReceiver;

import android.content.Intent;

/**
 * 默认的空广播回调
 * 
 */
final class clsOnMyReceive implements OnMyReceive {

	@Override
	public final void onReceive(Intent intent) {
	}
}
