/*
 * Broadcast receiver that keeps a Handler given at construction, and whose onReceive takes no
 * action on any broadcast.
 */
package com.tortator.ngl.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class UpData_UI extends BroadcastReceiver  {

    private Handler  handler;

    /**
     * 接收广播
     */
    public UpData_UI(Handler handler) {
        this.handler =  handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
