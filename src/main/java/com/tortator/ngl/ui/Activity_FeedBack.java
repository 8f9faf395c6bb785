/*
 * Collects a feedback text and a contact string, checks both, and classifies the contact as an
 * email or a phone number. It then posts the three values as a form to the server's advice path on
 * a background task. onClick validates the input and starts MyTask_Feed, which shows the progress
 * dialog held in pd, runs the request off the main thread, then dismisses pd and hands a result
 * code to the handler. The handler toasts the outcome and closes the screen on success. onResume
 * and onPause open and close a statistics page view for this screen.
 */
package com.tortator.ngl.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.util.DialogUtil;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.WeakRefHandler;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class Activity_FeedBack extends BaseActivity implements View.OnClickListener {
	private ImageView iv_break;
	private TextView tv_title, tv_content_title, tv_find;
	private EditText et_googd_idea, et_phone_email;
	private Button btn_submit;
	private Typeface typeface;
	private Dialog pd;

	/**
	 * Code 1 means the server answered 200, so the screen toasts and closes; code 2 covers any
	 * other status or a failed request and keeps the screen open with the typed text so the user
	 * can submit again.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(Activity_FeedBack.this, "意见反馈成功,感谢你的帮助.", 300).show();
				finish();
				break;
			// 服务器出问题
			case 2:
				Toast.makeText(Activity_FeedBack.this, "意见反馈失败,可能是网络问题.",
						300).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById();
	}

	private void findViewById() {
		iv_break = (ImageView) findViewById(R.id.iv_break);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content_title = (TextView) findViewById(R.id.tv_content_title);
		tv_find = (TextView) findViewById(R.id.tv_find);
		et_googd_idea = (EditText) findViewById(R.id.et_googd_idea);
		et_phone_email = (EditText) findViewById(R.id.et_phone_email);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		typeface = StringUtils.get(this, "hk");

		StringUtils.setTextString(tv_title, "意见反馈", typeface);
		StringUtils.setTextString(tv_content_title, "反馈内容", typeface);
		StringUtils.setTextString(tv_find, "联系方式", typeface);
		StringUtils.setTextString(btn_submit, "提交", typeface);

		StringUtils.setHintString(et_googd_idea, "感谢您提出的宝贵意见", typeface);
		StringUtils.setHintString(et_phone_email, "请输入邮箱 或 手机号", typeface);

		iv_break.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_break:
			finish();
			break;

		case R.id.btn_submit:
			// Both fields are trimmed, so input made only of spaces is treated as empty; feedback
			// is checked before contact, so only the first missing field is reported.
			String content = et_googd_idea.getText().toString().trim();
			String phone_or_email = et_phone_email.getText().toString().trim();
			if (content.equals("") || content.equals(null)) {
				Toast.makeText(this, "请填写反馈意见", 300).show();
			} else if (phone_or_email.equals("") || phone_or_email.equals(null)) {
				Toast.makeText(this, "请填写联系方式", 300).show();
			} else {

				// "2" marks an email and "1" a phone number; email is tested first, so input
				// accepted by both checks is sent as an email, and input accepted by neither stops
				// here without any request.
				String type = "1";
				if (StringUtils.isEmail(phone_or_email)) {
					type = "2";
				} else if (StringUtils.isTelNo(phone_or_email)) {
					type = "1";
				} else {
					Toast.makeText(this, "请填写正确的手机号码或者邮箱", 300).show();
					return;
				}
				MyTask_Feed task = new MyTask_Feed();
				// The order matters: doInBackground reads params[0] as content, params[1] as the
				// contact and params[2] as its type.
				task.execute(new String[] { content, phone_or_email, type });
			}
			break;
		}
	}

	private class MyTask_Feed extends AsyncTask<String, Void, Response> {

		@Override
		protected void onPreExecute() {
			// pd is a field so onPostExecute can dismiss the same dialog; making it cancelable
			// only lets the user hide it, while the task keeps running.
			pd = DialogUtil.getLoginDialog(Activity_FeedBack.this, "正在发送数据...");
			pd.show();
			pd.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected Response doInBackground(String... params) {
			// Runs on the AsyncTask worker thread, so the blocking execute call does not stall the
			// UI; any exception is printed and leaves response null.
			String url = getResources().getString(R.string.ip_url)
					+ "/user/advice";

			RequestBody formBody = new FormEncodingBuilder()
					.add("content", params[0])
					.add("contactMessage", params[1])
					.add("contactType", params[2]).build();
			Request request = new Request.Builder().url(url).post(formBody)
					.addHeader("Content Type", "application/x-www-form-urlencoded").build();
			Response response = null;
			try {
				response = OkHttpUtil.execute(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response result) {
			// Runs back on the UI thread; only an exact 200 counts as success, so a null result or
			// any other status, such as 500, posts code 2.
			pd.dismiss();
			// a null result means the request itself failed
			if (result != null && result.code() == 200) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// pageviewStart here pairs with pageviewEnd in onPause under the same page name, so the
		// time spent on the screen is measured between them.
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewStart(this, "Activity_FeedBack");
	};

	@Override
	public void onPause() {
		super.onPause();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewEnd(this, "Activity_FeedBack");
	};
}
