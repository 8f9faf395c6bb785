/*
 * Logs a user in by posting the trimmed user name and an MD5 digest of the password to the
 * passwordLogin path through OkHttpUtil.enqueue. The callback parses the JSON reply's result
 * field. On "1" it saves the returned userId in the "userinfo" preferences, asks UserInfoMgr to
 * post the client id, and posts a Login_Bus event. Every outcome is turned into a message code for
 * the handler, which shows a toast and closes the screen only on success. The forgot-password link
 * stores the typed name before opening the recovery screen, and the guest-login label is hidden.
 */
package com.tortator.ngl.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.Login_Bus;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.Utils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONObject;

public class Activity_Login extends BaseActivity {
	private TextView tv_action_title, tv_upload_pas, tv_sub_title;
	private Button btn_save;
	private ImageView iv_break;
	private EditText et_name, et_pwd;
	/**
	 * Created on the main thread without a looper argument, so handleMessage runs there and may
	 * touch views even though the login reply is parsed in the HTTP callback. Codes: 1 success, 2
	 * unknown user, 3 wrong password, 4 request or HTTP failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(Activity_Login.this, "登录成功", 3000).show();
				finish();
				break;
			case 2:
				Toast.makeText(Activity_Login.this, "用户不存在", 3000).show();
				break;
			case 3:
				// Only the password is cleared after a wrong-password reply, so the user name
				// stays for the next try.
				et_pwd.setText("");
				Toast.makeText(Activity_Login.this, "密码错误", 3000).show();
				break;
			case 4:
				Toast.makeText(Activity_Login.this, "登录失败", 3000).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		// tv_sub_title is set to GONE in initView, so this listener has no effect unless the view
		// is made visible again.
		tv_sub_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_upload_pas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 is MODE_PRIVATE; the trimmed name is saved under default_login in
				// "userinfo" before the recovery screen starts.
				SharedPreferences.Editor sf = getSharedPreferences("userinfo", 0).edit();
				sf.putString("default_login", et_name.getText().toString()
						.trim());
				sf.commit();
				Intent i = new Intent(Activity_Login.this,
						Activity_find_Pwd_One.class);
				startActivity(i);
			}
		});
		iv_break.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void login() {
		// The address is Utils.APPIP with "passwordLogin" appended directly, so APPIP must end
		// with the path separator.
		String url = Utils.APPIP + "passwordLogin";
		// The password never goes out as typed: it is trimmed, hashed with Utils.MD5, and the
		// digest is sent as the password field.
		RequestBody formBody = new FormEncodingBuilder().add("userName",
				et_name.getText().toString().trim()).add(
				"password",
				"" + Utils.MD5(et_pwd.getText().toString().trim())).build();
		Request request = new Request.Builder().url(url).post(formBody)
				.addHeader("Content Type", "application/x-www-form-urlencoded").build();
		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// isSuccessful accepts any 2xx status, but the extra check narrows success to
				// exactly 200; a 204, for example, falls to code 4.
				if (response.isSuccessful() && response.code() == 200) {
					try {
						JSONObject dataJson = new JSONObject(response.body()
								.string());
						// The cast expects result as a JSON string; a numeric value, or a missing
						// key, throws into the catch below, which only prints the trace, so no
						// message is sent and the screen shows nothing.
						String result = (String) dataJson.get("result");
						Message msg = handler.obtainMessage();

						// A result other than "1", "2" or "3" leaves msg.what at 0, which the
						// handler's default branch ignores.
						if (result.equals("1")) {
							msg.what = 1;
							// userId also arrives as a string and is parsed to long; it is
							// committed to preferences before the Login_Bus event is posted, so it
							// is already stored when subscribers receive the event.
							String userId = (String) dataJson.get("userId");
							SharedPreferences.Editor editor = getSharedPreferences("userinfo", 0)
									.edit();
							editor.putLong("userId", Long.parseLong(userId));
							editor.commit();
							UserInfoMgr.getInstance().postClientId_Thread();
							EventBus.getDefault().post(
									new Login_Bus(1, Long.parseLong(userId)));
						} else if (result.equals("2")) {
							msg.what = 2;
						} else if (result.equals("3")) {
							msg.what = 3;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				Log.e("TAG", "登录失败");
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		});
	}

	private void initView() {
		tv_action_title = (TextView) findViewById(R.id.tv_action_title);
		tv_upload_pas = (TextView) findViewById(R.id.tv_upload_pas);
		tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
		iv_break = (ImageView) findViewById(R.id.iv_break);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_save = (Button) findViewById(R.id.btn_save);
		Typeface typeface = StringUtils.get(this, "hk");
		
		tv_action_title.setTypeface(typeface);
		tv_upload_pas.setTypeface(typeface);
		et_name.setTypeface(typeface);
		et_pwd.setTypeface(typeface);
		btn_save.setTypeface(typeface);
		tv_sub_title.setTypeface(typeface);

		tv_upload_pas.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_upload_pas.getPaint().setAntiAlias(true);// 抗锯齿

		tv_action_title.setText("登录");
		tv_upload_pas.setText("忘记密码");
		tv_sub_title.setText("游客登录");
		btn_save.setText("登录");
		tv_sub_title.setVisibility(View.GONE);
	}
}
