/*
 * Wraps a BroadcastReceiver so each received broadcast goes first to a replaceable OnMyReceive
 * callback and then to the overridable register(Intent) hook. A Context must be supplied before
 * any filter-based register call, since registration goes through ctx.
 */
package com.tortator.ngl.broadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 简单的接受器示例
 * 
 */
public class BaseReceiver extends BroadcastReceiver {

	private Context ctx = null;
	/**
	 * Starts as a no-op callback so onReceive works before any handler is set.
	 */
	private OnMyReceive CurReceive = new clsOnMyReceive(); // 最开始的默认值.

	public BaseReceiver() {

	}

	public BaseReceiver(Context context) {
		this.ctx = context;
	}

	public BaseReceiver(Context context, String action) {
		this.ctx = context;
		register(new String[] { action });
	}

	/**
	 * 在处理完回调方法后会执行此方法.
	 * 
	 * @param intent
	 *            收到的意图.
	 */
	public void register(Intent intent) {
		// Empty hook that onReceive calls after the callback; it is not final, so subclasses can
		// override it.
		return;
	}

	/**
	 * 用给定的Action过滤器注册此接收器.
	 * 
	 * @param filter
	 *            一组注册的Action.
	 */
	public final void register(IntentFilter filter) {
		this.ctx.registerReceiver(this, filter);
	}

	/**
	 * 此方法只定义广播应该如何处理.重复注册还是用最后一个.
	 * 
	 * @param r
	 *            广播被回调后的处理对象.
	 */
	public final void register(OnMyReceive r) {
		// Replaces rather than adds, so only the last handler set receives broadcasts.
		this.CurReceive = r;
	}

	/**
	 * 注册的Action数组化方法.
	 * 
	 * @param actions
	 *            Action字符串数组.
	 */
	public final void register(String[] actions) {
		IntentFilter filter = new IntentFilter();

		for (String action : actions)
			filter.addAction(action);

		this.register(filter);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// 回调处理
		this.CurReceive.onReceive(intent);
		// 自定义Action处理.
		this.register(intent);
	}
}
