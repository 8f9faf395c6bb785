/*
 * Stand-in for Baidu Frontia's WeChat callback activity
 * com.baidu.frontia.activity.share.FrontiaWeixinShareActivity (not served by any registry). There
 * is no WeChat here: handleIntent() logs the intent and the activity closes.
 */
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class FrontiaWeixinShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        finish();
    }

    /** Returns whether the intent was a share result; none can be here. */
    protected boolean handleIntent() {
        Log.d("FrontiaWeixinShare(stand-in)", "intent " + getIntent());
        return false;
    }
}
