/*
 * Activity in this package that hands intent handling unchanged to the inherited Weixin share
 * activity.
 */
package com.tortator.ngl.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity{
    @Override
    protected boolean handleIntent() {
        return super.handleIntent();
    }
}
