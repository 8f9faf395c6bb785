/*
 * Shows and edits the signed-in user's profile. onCreate calls getData, which requests the profile
 * over HTTP for the userId stored in the "userinfo" preferences, and then calls initView to bind
 * the views. The network callbacks never touch views directly. Instead they post numbered messages
 * to the handler, which processes them on the main thread: 1 fills the form and attaches text
 * watchers, 2 reports a load failure, 3 reports a save result, and 4 marks the form as edited.
 * Saving only posts to the server while that edited flag (is_upload_server) is set, and a
 * successful save clears it again.
 */
package com.tortator.ngl.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.Logout_Bus;
import com.tortator.ngl.bean.UserBean;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.SafeProgressDialog;
import com.tortator.ngl.util.Utils;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class Activity_UserInfo extends BaseActivity {

	private TextView tv_action_title, tv_name_info, tv_name, tv_nick, tv_sex,
			tv_phone, tv_email, tv_upload_pas, tv_sex_man, tv_sex_gril,
			tv_logout;
	private Button btn_save;
	private ImageView iv_break, iv_man, iv_gril;
	private EditText et_nick, et_phone, et_email;
	private LinearLayout ll_view;
	private InputMethodManager imm;
	/**
	 * Sent as the "sex" form value when saving, and overwritten by the loaded profile's getSex()
	 * in message 1.
	 */
	private int select_sex = 0; // 0为男 1为女
	private UserBean u_b;
	/**
	 * Edited flag. Message 4 sets it, while initView and a successful save clear it. While it is
	 * false, the save button's click does nothing.
	 */
	private boolean is_upload_server = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.user_info);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getData only enqueues the request, and its result reaches the views through handler
		// messages that run after onCreate returns. So initView has bound every view before
		// message 1 fills them.
		getData();
		initView();
		iv_break.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts message 4 only when the choice really changes. For example, with
				// select_sex 1, tapping the man icon marks the form edited, but tapping it again
				// does not.
				if (select_sex != 0) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
				}
				select_sex = 0;
				iv_man.setBackgroundResource(R.drawable.select_sex);
				iv_gril.setBackgroundResource(R.drawable.select_sex_no);
			}
		});
		iv_gril.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (select_sex != 1) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
				}
				select_sex = 1;
				iv_man.setBackgroundResource(R.drawable.select_sex_no);
				iv_gril.setBackgroundResource(R.drawable.select_sex);
			}
		});

		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no edit since the data loaded or since the last successful save, the tap is
				// ignored.
				if (is_upload_server == true) {
					String url = Utils.APPIP + "user/uploadUserInfo";
					String phone = et_phone.getText().toString().trim();
					String email = et_email.getText().toString().trim();
					// Email is optional: an empty string skips the format check. Phone has no such
					// exemption, so an empty phone is still passed to Utils.isTelNo.
					if (!email.equals("")  && !Utils.isEmail(email))   {
						Toast.makeText(Activity_UserInfo.this, "请输入正确格式的邮箱", 300).show();
					} else if (!Utils.isTelNo(phone)) {
						Toast.makeText(Activity_UserInfo.this, "请输入正确格式的手机号码", 300)
								.show();
					} else {
						// pdDialog is shared with the loading dialog. A new one is made only when
						// none is showing, and message 3 dismisses it and sets it back to null.
						if (pdDialog == null) {
							pdDialog = new SafeProgressDialog(
									Activity_UserInfo.this);
							pdDialog.setMessage("正在提交数据...");
							pdDialog.setCancelable(true);
							pdDialog.show();
						}
						// userName comes from the label that message 1 filled, and sex is sent as
						// "0" or "1" from select_sex.
						RequestBody formBody = new FormEncodingBuilder()
								.add("userName", tv_name_info.getText().toString())
								.add("realName", et_nick.getText().toString().trim())
								.add("sex",select_sex+"")
								.add("cellPhone", phone )
								.add("email", email)
								.build();
						Request request = new Request.Builder()
								.url(url)
								.post(formBody)
								.addHeader("Content Type", "multipart/form-data")
								.build();
						OkHttpUtil.enqueue(request, new Callback() {

							@Override
							public void onResponse(Response res)
									throws IOException {
								// Any non-successful response gets the same failure text as
								// onFailure. Message 3 tells the two outcomes apart only by this
								// text.
								if(res.isSuccessful() && res.code() == 200)
								{
									Message msg = handler.obtainMessage();
									msg.what = 3;
									msg.obj = "修改资料成功";
									handler.sendMessage(msg);
								}else{
									Message msg = handler.obtainMessage();
									msg.what = 3;
									msg.obj = "修改资料失败";
									handler.sendMessage(msg);
								}
							}

							@Override
							public void onFailure(Request arg0, IOException arg1) {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								msg.obj = "修改资料失败";
								handler.sendMessage(msg);
							}
						});
					}
				}
				
			}
		});

		tv_upload_pas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// user data may not have loaded (e.g. network failure)
				if (u_b == null) {
					return;
				}
				Intent i = new Intent(Activity_UserInfo.this,
						Activity_Updata_Password.class);
				i.putExtra("name", u_b.getUserName());
				startActivity(i);
			}
		});

		tv_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The history deletion runs on its own thread, and the activity finishes without
				// waiting for it.
				new Thread() {
					public void run() {
						DBHelper.getInstance().deleteAllHistory(0);
					}
				}.start();
				SharedPreferences sp = getSharedPreferences("userinfo", 0);
				Editor editor2 = sp.edit();
				// Overwrites the id that getData reads. Zero is also the default getData gets when
				// nothing is stored.
				editor2.putLong("userId", 0);
				editor2.commit();
				// Posted on the default EventBus so that subscribers elsewhere can react to the
				// logout.
				EventBus.getDefault().post(new Logout_Bus());
				finish();
			}
		});

		ll_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
	}

	/**
	 * Every text change posts message 4, marking the form edited. The watchers are attached only
	 * in message 1, after the loaded values have been set, so filling in the server data does not
	 * itself enable saving.
	 */
	private void onChangeEt(EditText et) {
		if (et != null) {
			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}

	private SafeProgressDialog pdDialog;

	/**
	 * The dialog is cancelable, and whichever message 1 or 2 arrives first dismisses it and clears
	 * the field.
	 */
	private void getData() {
		if (pdDialog == null) {
			pdDialog = new SafeProgressDialog(Activity_UserInfo.this);
			pdDialog.setMessage("正在加载数据中...");
			pdDialog.setCancelable(true);
			pdDialog.show();
		}
		SharedPreferences sp = getSharedPreferences("userinfo", 0);
		// Defaults to 0 when no id has been stored, and that 0 is sent in the query unchanged.
		long userId = sp.getLong("userId", 0);
		String url = Utils.APPIP + "user/getUserInfo?userId=" + userId;
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response res) throws IOException {
				if (res.isSuccessful() && res.code() == 200){
					// Runs on the OkHttp callback thread. u_b is assigned here before message 1 is
					// sent, so the handler reads the parsed bean.
					String json = res.body().string();
					Gson g = new Gson();
					// If the body parses to null, message 1 still closes the dialog but leaves the
					// form empty and attaches no watchers, so saving is never enabled.
					u_b = g.fromJson(json, UserBean.class);
                    Message msg=handler.obtainMessage();
                    msg.what=1;
                    handler.sendMessage(msg);
				} else {
                    Message msg=handler.obtainMessage();
                    msg.what=2;
                    handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Message msg=handler.obtainMessage();
				msg.what=2;
				handler.sendMessage(msg);
			}
		});
		
	}

	private void initView() {
		tv_action_title = (TextView) findViewById(R.id.tv_action_title);
		tv_name_info = (TextView) findViewById(R.id.tv_name_info);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_upload_pas = (TextView) findViewById(R.id.tv_upload_pas);
		tv_sex_man = (TextView) findViewById(R.id.tv_sex_man);
		tv_sex_gril = (TextView) findViewById(R.id.tv_sex_gril);
		btn_save = (Button) findViewById(R.id.btn_save);
		iv_break = (ImageView) findViewById(R.id.iv_break);
		et_nick = (EditText) findViewById(R.id.et_nick);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_email = (EditText) findViewById(R.id.et_email);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		iv_gril = (ImageView) findViewById(R.id.iv_gril);

		// 字体
		Typeface font = StringUtils.get(this, "hk");
		tv_action_title.setTypeface(font);
		tv_name_info.setTypeface(font);
		tv_name.setTypeface(font);
		tv_nick.setTypeface(font);
		tv_sex.setTypeface(font);
		tv_phone.setTypeface(font);
		tv_email.setTypeface(font);
		tv_upload_pas.setTypeface(font);
		tv_sex_man.setTypeface(font);
		tv_sex_gril.setTypeface(font);
		tv_logout.setTypeface(font);
		btn_save.setTypeface(font);
		et_nick.setTypeface(font);
		et_phone.setTypeface(font);
		et_email.setTypeface(font);

		tv_action_title.setText("个人信息");
		tv_name.setText("账号:");
		tv_nick.setText("姓名:");
		tv_sex.setText("性别:");
		tv_phone.setText("联系方式:");
		tv_email.setText("邮箱:");
		tv_upload_pas.setText("修改密码");
		tv_sex_man.setText("男");
		tv_sex_gril.setText("女");
		btn_save.setText("保存");
		tv_logout.setText("退出");
		// Starts with the form unedited, so save is disabled until message 4 arrives.
		is_upload_server = false;
		ll_view = (LinearLayout) findViewById(R.id.ll_view);

		tv_upload_pas.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_upload_pas.getPaint().setAntiAlias(true);

	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may update views safely. The network callbacks send to it from
	 * other threads.
	 */
	private Handler  handler =new Handler()
	{
 
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				if (u_b != null) {
					tv_name_info.setText(u_b.getUserName());
					et_nick.setText(u_b.getRealName());
					et_phone.setText(u_b.getCellPhoneNum());
					et_email.setText(u_b.getEmail());

					// Any value other than 0 shows the female icon as selected. select_sex keeps
					// the raw value, which is sent back unchanged on save.
					select_sex = u_b.getSex();
					if (select_sex == 0) {
						iv_man.setBackgroundResource(R.drawable.select_sex);
						iv_gril.setBackgroundResource(R.drawable.select_sex_no);
					} else {
						iv_man.setBackgroundResource(R.drawable.select_sex_no);
						iv_gril.setBackgroundResource(R.drawable.select_sex);
					}
					// The watchers are added after the setText calls above, so the loaded values
					// do not trigger message 4.
					onChangeEt(et_nick);
					onChangeEt(et_email);
					onChangeEt(et_phone);
				}
				break;
				case 2:
					if (pdDialog != null) {
						pdDialog.dismiss();
						pdDialog = null;
					}
					// Loading failed, so u_b may still be null. The change-password link checks
					// for this before using it.
					Toast.makeText(Activity_UserInfo.this,"获取数据失败",300).show();
					break;
				case 3:
					if (pdDialog != null) {
						pdDialog.dismiss();
						pdDialog = null;
					}
					String result_msg =(String)msg.obj;
					Toast.makeText(Activity_UserInfo.this, result_msg, 300).show();
					// Success is detected by comparing with the exact text set in onResponse, so
					// the two strings must stay identical.
					if(result_msg.equals("修改资料成功"))
					{
						// Dims the save button to translucent white to show that there is nothing
						// left to save.
						btn_save.setTextColor(Color.parseColor("#a5ffffff"));
						is_upload_server = false;
					}
					break;
				case 4:
					// Fully white text signals that the edits can now be saved.
					btn_save.setTextColor(Color.parseColor("#ffffff"));
					is_upload_server = true;
					break;
			}
		};
	};
}
