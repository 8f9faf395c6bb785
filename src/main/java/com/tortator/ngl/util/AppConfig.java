/*
 * Extends the shared Config with integer content category codes and a server base address taken
 * from SystemConfigItem. It looks up the tracking id for the current build environment. It also
 * has a configure step that reads the partner id and OAuth credentials from string resources and
 * hands them to the parent's configure.
 */
package com.tortator.ngl.util;

import android.content.Context;

import com.tortator.ngl.R;
import com.galteren.android.core.util.Config;

public class AppConfig extends Config {
	/**
	 * Distinct codes from 1000 to 1012 label the feed, channel and shelf categories named beside
	 * them.
	 */
	public static final int HOT_JSON = 	 1001;			//热点
	public static final int JP_YOUER=    1002;			//轻松阅读
	public static final int JP_XUEQIAN = 1003;			//学前加强
	public static final int JP_XIAOXUE = 1004;			//小学强化
	public static final int JP_CHUZHONG= 1005;			//初中级别
	public static final int PD_NGL= 1006;				//新概念
	public static final int PD_VOA= 1007;				//VOA
	public static final int PD_TED= 1008;				//TED
	public static final int PD_SB= 1009;				//SB
	public static final int BOOK_SHELF= 1010;			//书架
	public static final int PREVIEW_TASK= 1011;			//老师发布的单元
	public static final int BOOK_UNIT= 1012;			//课程单元
	public static final int ADV_JSON = 1000;			//广告  
	public static final String IP_CONFIG = com.tortator.ngl.ui.SystemConfigItem.ip_url;
	/**
	 * Maps the environment to one of three string resources. Any other environment throws an Error
	 * instead of returning, and the asserts only run when assertions are enabled.
	 */
	public static String getTrackingID(Context ctx) {
	    assert(ctx != null);
	    assert(getEnvironment(ctx) != null);
	    Integer resourceID;
	    switch (getEnvironment(ctx)) {
	        case PROD: resourceID = R.string.tracking_id_prod; break;
	        case QA:   resourceID = R.string.tracking_id_qa;   break;
	        case DEV:  resourceID = R.string.tracking_id_dev;  break;
	        default:
	            throw new Error(String.format("Environment not in case statement: %s", getEnvironment(ctx)));
	    }
	    return getResourceValue(ctx, resourceID);
	}
	public  static void configure(Context context) {
		// The partner_id resource must hold a decimal integer, or parseInt throws
		// NumberFormatException.
		Integer partnerID = Integer.parseInt(context.getString(R.string.partner_id));
        String consumerKey = context.getString(R.string.oauth_key);
		String consumerSecret = context.getString(R.string.oauth_secret);

		configure(context, partnerID, consumerKey, consumerSecret);

	}

}
