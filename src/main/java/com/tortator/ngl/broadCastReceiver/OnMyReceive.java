package com.tortator.ngl.broadCastReceiver;

import android.content.Intent;

/**
 * 自定义广播回调接口. 此接口定义回调方法OnReceive.
 * 
 */
public interface OnMyReceive {
	/**
	 * 当接收到注册广播时触发.
	 * 
	 * @param intent
	 *            广播注册的事件.
	 */
	public void onReceive(Intent intent);
}
