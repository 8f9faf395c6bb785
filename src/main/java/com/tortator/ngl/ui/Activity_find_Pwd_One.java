/*
 * Runs the first step of password recovery: the user enters an account name and phone number, asks
 * for an SMS code, then submits the code for checking. Both requests go through
 * OkHttpUtil.enqueue. Their callbacks pass a message code and a result text to the handler, which
 * runs on the UI thread, closes the progress dialog and acts on the outcome. The time of the last
 * code request is kept in the "timetask_refiest" preferences, so the 60-second resend countdown
 * driven by Timer and MyTimeTask carries on when the screen is left and reopened. A verified code
 * opens Activity_find_Pwd_Two with the phone number.
 */
package com.tortator.ngl.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.SafeProgressDialog;
import com.tortator.ngl.util.Utils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Activity_find_Pwd_One extends BaseActivity{
	private ImageView iv_break;
	private TextView tv_get_code,tv_action_title,tv_name,tv_phone,tv_code;
	private EditText et_name,et_phone,et_code;
	private Button btn_save;
	private SafeProgressDialog pdDialog;
	/**
	 * Null whenever no countdown is running; case 0 of the handler cancels the timer and clears
	 * this field.
	 */
	private Timer timer=null;
	/**
	 * Milliseconds of the last code request, read from preferences; it is 0 when none is recorded
	 * or the last countdown has ended.
	 */
	private long init_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd_one);
		initView();
		init();
		// Only a positive stored time counts as a pending countdown. Example: a request stored
		// 20000 ms ago leaves 60000 - 20000 = 40000 ms, so the task starts at 40 and the button
		// stays locked for about 40 more seconds. If the 60 seconds have already passed, message 0
		// resets the button at once.
		if (init_time>=0&&init_time!=0) {
			long sun_time=init_time+(60*1000);
			long current_time=System.currentTimeMillis();
			if (sun_time-current_time<0) {
				Message msg=handler.obtainMessage();
				msg.what=0;
				handler.sendMessage(msg);
			}else {
				// No click listener is attached on this path; tv_get_code becomes usable again
				// only when the countdown reaches zero and case 0 installs one.
				timer = new Timer();
				timer.schedule(new MyTimeTask((sun_time-current_time)/1000),1000, 1000);
			}
		}else{
			tv_get_code.setClickable(true);
			tv_get_code.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String phone=et_phone.getText().toString().trim();
					String name=et_name.getText().toString().trim();
					if (TextUtils.isEmpty(name)) {
						Toast.makeText(Activity_find_Pwd_One.this, "请填写账号", 300).show();
					}else if (TextUtils.isEmpty(phone)) {
						Toast.makeText(Activity_find_Pwd_One.this, "请填写手机号", 300).show();
					}else if (!StringUtils.isTelNo(phone)) {
						Toast.makeText(Activity_find_Pwd_One.this, "请输入有效的手机号", 300).show();
					}else{
						// The request time is saved before send_Code repeats these checks and
						// sends the request, so reopening the screen within 60 seconds resumes the
						// countdown.
						long current_time=System.currentTimeMillis();
						SharedPreferences timetask=getSharedPreferences("timetask_refiest", MODE_PRIVATE);
						SharedPreferences.Editor sp_editor=timetask.edit();
						sp_editor.putLong("time_login", current_time);
						sp_editor.commit();
						send_Code();
					}
				}
			});
		}
		btn_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name=et_name.getText().toString().trim();
				String phone=et_phone.getText().toString().trim();
				String code=et_code.getText().toString().trim();
				// The checks run in this order and stop at the first failure. Only the phone
				// number and the code are sent; the account name just has to be non-empty.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(Activity_find_Pwd_One.this, "手机号码不能为空", 300).show();
				}else if (TextUtils.isEmpty(name)) {
					Toast.makeText(Activity_find_Pwd_One.this, "账号不能为空", 300).show();
				}else if (TextUtils.isEmpty(code)) {
					Toast.makeText(Activity_find_Pwd_One.this, "验证码不能为空", 300).show();
				}else if (!Utils.isTelNo(phone)) {
					Toast.makeText(Activity_find_Pwd_One.this, "请输入正确格式的手机号码", 300).show();
				}else{
					// A dialog is created and shown only when none is open. Every handler case
					// that ends a request dismisses it and sets this field back to null.
					if (pdDialog==null) {
						pdDialog=new SafeProgressDialog(Activity_find_Pwd_One.this);
						pdDialog.setMessage("正在加载数据中...");
						pdDialog.setCancelable(true);
						pdDialog.show();
					}
					String url=Utils.APPIP+"validateCode";
					RequestBody formBody=new FormEncodingBuilder()
							.add("cellPhone", phone)
							.add("code", code).build();
					Request request=new Request.Builder()
							.url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded")
							.build();
					OkHttpUtil.enqueue(request, new Callback() {
						@Override
						public void onResponse(Response response) throws IOException {
							// The callback runs off the UI thread, so the outcome is posted to the
							// handler as message 4 rather than touching views here.
							if (response.isSuccessful()&&response.code()==200) {
								try {
									// The result field is read as a string here: "1" means the
									// code was accepted, and "2" and "3" map to the timeout and
									// wrong-code texts. If the body is not JSON with a string
									// result, the exception is only printed and no message is
									// sent.
									String result = (String)new JSONObject(response.body().string()).get("result");
									Message msg=handler.obtainMessage();
									msg.what=4;
									if (result.equals("1")) {
										msg.obj="成功";
									}else if (result.equals("2")) {
										msg.obj="验证码超时";
									}else if (result.equals("3")) {
										msg.obj="验证码错误";
									}
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								Message msg=handler.obtainMessage();
								msg.what=4;
								msg.obj="返回错误";
								handler.sendMessage(msg);
							}
						}
						@Override
						public void onFailure(Request request, IOException arg1) {
							Message msg=handler.obtainMessage();
							msg.what=4;
							msg.obj="返回错误";
							handler.sendMessage(msg);
						}
					});
				}
			}
		});
		iv_break.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Loads the saved request time into init_time; onCreate calls it before deciding whether to
	 * resume the countdown.
	 */
	private  void init(){
		SharedPreferences timetask=getSharedPreferences("timetask_refiest", MODE_PRIVATE);
		init_time=timetask.getLong("time_login", 0);
	}
	
	/**
	 * Validates the account name and phone, then posts them to forgetPasswordSendCode. The result
	 * field is read as an int: 1 means the code was sent, and 2 to 5 map to error texts. An HTTP
	 * or network failure becomes the send-failed text, and every outcome reaches the handler as
	 * message 3.
	 */
	private void send_Code() {
		String phone=et_phone.getText().toString().trim();
		String name=et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请填写账号", 300).show();
		}else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请填写手机号", 300).show();
		}else if (!StringUtils.isTelNo(phone)) {
			Toast.makeText(this, "请输入有效的手机号", 300).show();
		}else{
			if (pdDialog==null) {
				pdDialog=new SafeProgressDialog(this);
				pdDialog.setMessage("正在加载数据中...");
				pdDialog.setCancelable(true);
				pdDialog.show();
			}
			String url=Utils.APPIP+"forgetPasswordSendCode";
			RequestBody formBody=new FormEncodingBuilder()
					.add("userName", name)
					.add("cellPhone", phone).build();
			Request request=new Request.Builder()
					.url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded")
					.build();
			OkHttpUtil.enqueue(request, new Callback() {
				@Override
				public void onResponse(Response response) throws IOException {
					if (response.isSuccessful()&&response.code()==200) {
						try {
							int result = (int)new JSONObject(response.body().string()).get("result");
							Message msg=handler.obtainMessage();
							msg.what=3;
							if (result==1) {
								msg.obj="成功";
							}else if (result==2) {
								msg.obj="该用户不存在";
							}else if (result==3) {
								msg.obj="该手机号未绑定";
							}else if (result==4) {
								msg.obj="60内不要重复获取";
							}else if (result==5) {
								msg.obj="发送验证码失败";
							}
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Message msg=handler.obtainMessage();
						msg.what=3;
						msg.obj="发送验证码失败";
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onFailure(Request request, IOException arg1) {
					Message msg=handler.obtainMessage();
					msg.what=3;
					msg.obj="发送验证码失败";
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * Runs on the UI thread and receives results from the network callbacks and the countdown.
	 * Success is detected by comparing the text with the same literal the callbacks set for result
	 * 1.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String info=null;
			switch (msg.what) {
			case 1:
				if (pdDialog!=null) {
					pdDialog.dismiss();
					pdDialog=null;
				}
				info=(String) msg.obj;
				Toast.makeText(Activity_find_Pwd_One.this, info, 300).show();
				break;
			case 2:
				if (pdDialog!=null) {
					pdDialog.dismiss();
					pdDialog=null;
				}
				info=(String) msg.obj;
				Toast.makeText(Activity_find_Pwd_One.this, info, 300).show();
				finish();
				break;

			case 3:
				if (pdDialog!=null) {
					pdDialog.dismiss();
					pdDialog=null;
				}
				info=(String) msg.obj;
				// A successful send starts a fresh countdown from 59. Because MyTimeTask
				// decrements before it displays, the button shows 58 down to 0.
				if ( info.equals("成功") ) {
					timer=new Timer();
					timer.schedule(new MyTimeTask(59),1000, 1000);
				}
				Toast.makeText(Activity_find_Pwd_One.this, info, 300).show();
				break;
			case 4:
				if (pdDialog!=null) {
					pdDialog.dismiss();
					pdDialog=null;
				}
				info=(String)msg.obj;
				Toast.makeText(Activity_find_Pwd_One.this, info, 300).show();
				// On success the phone number is passed to step two and this screen closes;
				// otherwise the code field is cleared for another try.
				if (info.equals("成功")) {
					Intent intent =new Intent(Activity_find_Pwd_One.this,Activity_find_Pwd_Two.class);
					intent.putExtra("phone", et_phone.getText().toString().trim());
					startActivity(intent);
					finish();
				}else{
					et_code.setText("");
				}
				break;
			// Message 0 ends a countdown. It stops the timer, restores the button and zeroes the
			// stored keys so the next launch skips the countdown. It also installs a listener that
			// records the request time and calls send_Code, which does its own validation.
			case 0:
				if (timer!=null) {
					timer.cancel();
					timer=null;
				}
				tv_get_code.setClickable(true);
				tv_get_code.setText("获取验证码");
				tv_get_code.setTextColor(Color.parseColor("#ea541f"));
				SharedPreferences timetask=getSharedPreferences("timetask_refiest", MODE_PRIVATE);
				SharedPreferences.Editor sp_editor=timetask.edit();
				sp_editor.putLong("time_login", 0);
				sp_editor.putLong("calcle_time", 0);
				sp_editor.putString("phone_cancle", "");
				sp_editor.commit();
				tv_get_code.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences timetask= getSharedPreferences("timetask_refiest", MODE_PRIVATE);
						SharedPreferences.Editor sp_editor=timetask.edit();
						sp_editor.putLong("time_login",System.currentTimeMillis());
						sp_editor.commit();
						send_Code();
					}
				});
				break;
			
			default:
				break;
			}
		};
	};
	
	/**
	 * Binds the views and applies the shared typeface and labels. It prefills the account name
	 * from the "default_login" entry of the userinfo preferences, which is empty when none is
	 * saved.
	 */
	private void initView() {
		iv_break=(ImageView) findViewById(R.id.iv_break);
		tv_action_title=(TextView) findViewById(R.id.tv_action_title);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_code=(TextView) findViewById(R.id.tv_code);
		tv_get_code=(TextView) findViewById(R.id.tv_get_code);
		et_name=(EditText) findViewById(R.id.et_name);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_code=(EditText) findViewById(R.id.et_code);
		btn_save=(Button) findViewById(R.id.btn_save);
		Typeface typeface=StringUtils.get(this,"hk");
		tv_action_title.setTypeface(typeface);
		tv_phone.setTypeface(typeface);
		tv_name.setTypeface(typeface);
		tv_get_code.setTypeface(typeface);
		tv_code.setTypeface(typeface);
		et_phone.setTypeface(typeface);
		btn_save.setTypeface(typeface);
		et_code.setTypeface(typeface);
		et_name.setTypeface(typeface);
		tv_action_title.setText("忘记密码");
		tv_name.setText("账号:");
		tv_phone.setText("手机号:");
		tv_code.setText("验证码");
		btn_save.setText("下一步");
		tv_get_code.setText("获取验证码");
		SharedPreferences userinfo =getSharedPreferences("userinfo", MODE_PRIVATE);
		String default_login=userinfo.getString("default_login", "");
		et_name.setText(default_login);
	}
	
	/**
	 * Counts down whole seconds from time_time. Timer threads may not touch views, so each tick
	 * hands its work to the UI thread. There it locks the button, decrements, shows the remaining
	 * seconds, and at zero cancels the outer timer and sends message 0.
	 */
	public class MyTimeTask extends TimerTask{
		long time_time;
		
		public MyTimeTask(long time_time) {
			this.time_time = time_time;
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tv_get_code.setClickable(false);
					time_time--;
					tv_get_code.setText("("+time_time+")s后重发");
					tv_get_code.setTextColor(Color.parseColor("#50000000"));
					if (time_time==0) {
						timer.cancel();
						Message msg=handler.obtainMessage();
						msg.what=0;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}
}
