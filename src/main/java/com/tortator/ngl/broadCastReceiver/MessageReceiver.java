/*
 * Registers a BaseReceiver for one or many action strings with an optional priority, and declares
 * the action names used for app messages. Broadcasts then flow through BaseReceiver.onReceive to
 * whatever OnMyReceive is set with register(OnMyReceive).
 */
package com.tortator.ngl.broadCastReceiver;

import android.content.Context;
import android.content.IntentFilter;

/**
 * 消息广播接收器.
 * 
 */
public class MessageReceiver extends BaseReceiver {
	OnMyReceive receive;

	/**
	 * 
	 * @param context
	 *            当前服务或活动实例.
	 * @param priority
	 *            广播接收器权重. 设置为 -1 则忽略.
	 * @param action
	 *            要注册的广播接收器单个行为.
	 */
	public MessageReceiver(Context context, int priority, String action) {
		// super(context) must run before register(filter), because registration goes through the
		// stored Context.
		super(context);

		IntentFilter filter = new IntentFilter();
		filter.addAction(action);

		// -1 is the sentinel for no priority and leaves the filter's default; priority 5, for
		// example, calls setPriority(5), and for ordered broadcasts receivers with higher values
		// are delivered to first.
		if (priority != -1) {
			filter.setPriority(priority);
		}

		this.register(filter);
	}

	/**
	 * 
	 * @param context
	 *            当前服务或活动实例.
	 * @param priority
	 *            广播接收器权重. 设置为 -1 则忽略.
	 * @param actions
	 *            要注册的广播接收器多个行为.
	 */
	public MessageReceiver(Context context, int priority, String[] actions) {
		super(context);

		IntentFilter filter = new IntentFilter();
		// Every action goes into one filter, so a broadcast matching any of them reaches the same
		// callback.
		for (int i = 0; i < actions.length; i++)
			filter.addAction(actions[i]);

		if (priority != -1)
			filter.setPriority(priority);

		this.register(filter);
	}

	/**
	 * 跳转广播.
	 */
	public static final String jumpbytype = "com.meilian.action.message.jumpbytype";

	/**
	 * 自动跳转广播.
	 */
	public static final String autojump = "com.meilian.action.message.jump";
	/**
	 * Action strings are matched exactly between sender and filter, so changing a value here
	 * changes which receivers get the broadcast.
	 */
	public static final String autojumphome = "com.meilian.action.message.autojumphome";
	public static final String autojumpoffline = "com.meilian.action.message.autojumpoffline";

	/**
	 * 用户登录广播.
	 */
	public static final String loginSuccees = "com.meilian.action.message.loginsuccees";
	public static final String loginFailed = "com.meilian.action.message.loginfailed";

	/**
	 * 第三方登录广播
	 */
	public static final String unionloginSuccees = "com.meilian.action.message.unionloginsuccees";
	public static final String unionloginFailed = "com.meilian.action.message.unionloginfailed";
	public static final String unionloginResult = "com.meilian.action.message.unionloginResult";

	/**
	 * EME 登录广播
	 */

	public static final String emeloginSuccees = "com.meilian.action.message.emeloginSuccees";
	public static final String emeloginFailed = "com.meilian.action.message.emeloginFailed";

	/**
	 * 检测更新广播.
	 */
	public static final String checkUpdate = "com.meilian.action.message.checkUpdate";

	/**
	 * 跳转到测评
	 */
	public static final String gotopreview = "com.meilian.action.message.gotopreview";

	/**
	 * Each constant is a compile-time String, so other classes that use it get the value copied in
	 * when compiled and must be rebuilt if it changes.
	 */
	public static final String getshare = "com.gear.action.message.getshare";
	public static final String getpreview = "com.meilian.action.message.getpreview";
	public static final String getbookinfo = "com.meilian.action.message.getbookinfo";
	public static final String getcourse = "com.meilian.action.message.getcourse";
	public static final String getcontract = "com.meilian.action.message.getcontract";
	public static final String getSpeakScore = "com.meilian.action.message.getSpeakScore";

	/**
	 * 其它广播
	 */
	public static final String refreshHistory = "com.meilian.action.message.refreshhistory";
	public static final String refreshProgress = "com.meilian.action.message.refreshprogress";

	public static final String mobileloginSucceed = "com.meilian.action.message.mobileloginSucceed";

	public static final String registResult = "com.meilian.action.message.registResult";

	public static final String bindoldResult = "com.meilian.action.message.bindoldResult";

	public static final String moduserinfoResult = "com.meilian.action.message.moduserinfoResult";

	/**
	 * 排行榜广播
	 */
	public static final String refreshRank = "com.meilian.action.message.refreshRank";
	/**
	 * Two constants with the same value would make their broadcasts indistinguishable to a
	 * receiver, so each value here must stay distinct.
	 */
	public static final String getRankDetail = "com.meilian.action.message.getRankDetail";
	public static final String getCurRank = "com.meilian.action.message.getCurRank";
	public static final String getMobileCode = "com.meilian.action.message.getMobileCode";
	public static final String getMobileCodeError = "com.meilian.action.message.getMobileCodeError";


}
