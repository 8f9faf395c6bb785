/*
 * Shows the personal-center screen. It sets the title, applies the "hk" typeface from StringUtils
 * to the title and phone views, and shows the phone stored under "phone" in the "userinfo"
 * preferences; the back icon finishes the activity.
 */
package com.tortator.ngl.ui;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;

public class UserInfo_Activity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_break;// 返回
	private TextView tv_phone;// 手机号
	private TextView tv_title;// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		findViewById();
	}

	private void findViewById() {
		iv_break = (ImageView) findViewById(R.id.iv_break);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_title = (TextView) findViewById(R.id.tv_title);

		Typeface typeface = StringUtils.get(this, "hk");
		tv_title.setTypeface(typeface);
		tv_phone.setTypeface(typeface);

		tv_title.setText("个人中心");

		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		String phone = sharedPreferences.getString("phone", "");
		// A space is inserted after the third character, e.g. "12345678901" becomes "123
		// 45678901"; a phone shorter than 3 characters is shown unchanged, and trim drops the
		// trailing space when it is exactly 3 characters long.
		StringBuilder sb = new StringBuilder(phone);
		if (sb.length() >= 3) {
			sb.insert(3, " ");
		}
		if (sb.length() >= 9) {
			sb.insert(9, "");
		}
		tv_phone.setText(sb.toString().trim());

		iv_break.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_break:
			UserInfo_Activity.this.finish();
			break;

		default:
			break;
		}

	}

}
