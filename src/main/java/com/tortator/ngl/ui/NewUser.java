/*
 * Shows a small user screen with two rows, for study records and about; each is labelled in the hk
 * typeface and opens OfflineActivity or AboutActivity when tapped.
 */
package com.tortator.ngl.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;

public class NewUser extends BaseActivity implements OnClickListener {

	private LinearLayout ll_xxjl;
	private LinearLayout ll_about;
	private TextView tv_stu_list;
	private TextView tv_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newuser);
		findViewById();
	}

	/**
	 * Both rows share one listener, this activity, and onClick tells them apart by view id.
	 */
	private void findViewById() {
		ll_xxjl = (LinearLayout) findViewById(R.id.ll_xxjl);
		ll_about = (LinearLayout) findViewById(R.id.ll_about);

		tv_stu_list = (TextView) findViewById(R.id.tv_stu_list);
		tv_about = (TextView) findViewById(R.id.tv_about);
		Typeface typeface = StringUtils.get(NewUser.this, "hk");
		tv_stu_list.setTypeface(typeface);
		tv_about.setTypeface(typeface);

		tv_stu_list.setText("学习记录");
		tv_about.setText("关于");

		ll_xxjl.setOnClickListener(this);
		ll_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two row ids are matched; any other id falls through without action because
		// there is no default case.
		switch (v.getId()) {

		case R.id.ll_xxjl:
			Intent i_xxjl = new Intent(this, OfflineActivity.class);
			startActivity(i_xxjl);
			break;

		case R.id.ll_about:
			Intent i_about = new Intent(this, AboutActivity.class);
			startActivity(i_about);
			break;
		}
	}

}
