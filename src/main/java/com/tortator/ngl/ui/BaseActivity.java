/*
 * Hides the system title bar for all subclasses; the request is made before super.onCreate, so it
 * precedes each subclass's setContentView.
 */
package com.tortator.ngl.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 各页面的基类：全部页面都不要系统标题栏（每个布局有自己的标题行）
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
