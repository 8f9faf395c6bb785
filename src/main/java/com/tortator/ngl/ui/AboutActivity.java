/*
 * Shows a fixed about screen. init looks up the title, app name, version, rights and footer
 * labels, gives all five one typeface and fixed texts, and fills the version from
 * StringUtils.getVersionName. The back image finishes the activity. onResume and onPause bracket
 * each visit with a Frontia page-view start and end.
 */
package com.tortator.ngl.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title,label_appname,label_version,label_right,tv_bottom; //actionbar的控件
	private ImageView iv_break;             //返回事件控件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		init();
	}

	private void init() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		label_appname = (TextView)findViewById(R.id.label_appname);
		label_version = (TextView)findViewById(R.id.label_version);
		label_right = (TextView)findViewById(R.id.label_right);
		tv_bottom = (TextView)findViewById(R.id.tv_bottom);
		iv_break = (ImageView)findViewById(R.id.iv_break);
		
		// The typeface is fetched once and shared by all five labels, so changing it here restyles
		// the whole screen.
		Typeface typeface = StringUtils.get(this, "hk");
		tv_title.setTypeface(typeface);
		label_appname.setTypeface(typeface);
		label_version.setTypeface(typeface);
		label_right.setTypeface(typeface);
		tv_bottom.setTypeface(typeface);
		
		tv_title.setText("关于");
		label_appname.setText("示例应用");
		String versionname = StringUtils.getVersionName(this);
		// Concatenating with an empty string turns a null version name into the text "null"
		// instead of passing null to setText.
		label_version.setText(""+versionname);
		label_right.setText("示例公司");
		tv_bottom.setText("Copyright 2017 示例公司 Rights Reserved.");
		
		iv_break.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {  
		case R.id.iv_break:    //返回键
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		FrontiaStatistics stat = Frontia.getStatistics();
		// The page name must match the one in onPause so that the start and end calls pair up.
		stat.pageviewStart(this,"AboutActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewEnd(this,"AboutActivity");
	}

}
