/*
 * Runs the second step of password recovery: the user types a new password twice. Once both fields
 * match, the phone number from step one and the hash from StringUtils.md5 are posted to
 * forgetPassword. The network callback reports through the handler on the UI thread, which closes
 * the progress dialog and then either closes the screen or shows a failure toast.
 */
package com.tortator.ngl.ui;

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

public class Activity_find_Pwd_Two extends BaseActivity{

	private EditText et_new_pwd,et_ok_pwd;
	private TextView tv_action_title,tv_ok_pwd,tv_new_pwd;
	private ImageView iv_break;
	private Button btn_save;
	private SafeProgressDialog pdDialog;
	/**
	 * Phone number passed by Activity_find_Pwd_One in the "phone" extra; it names the account in
	 * the reset request.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd_two);
		phone=getIntent().getStringExtra("phone");
		initView();
		btn_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String new_pwd=et_new_pwd.getText().toString().trim();
				String ok_pwd=et_ok_pwd.getText().toString().trim();
				if (TextUtils.isEmpty(new_pwd)) {
					Toast.makeText(Activity_find_Pwd_Two.this, "请填写新密码", 300).show();;
				}else if (TextUtils.isEmpty(ok_pwd)) {
					Toast.makeText(Activity_find_Pwd_Two.this, "请填写确认密码", 300).show();
				}else if (!new_pwd.equals(ok_pwd)||!ok_pwd.equals(new_pwd)) {
					Toast.makeText(Activity_find_Pwd_Two.this, "请检查新密码和确认密码是否一致", 300).show();
				}else{
					// Only one dialog is shown at a time; both handler cases dismiss it and clear
					// this field.
					if (pdDialog==null) {
						pdDialog=new SafeProgressDialog(Activity_find_Pwd_Two.this);
						pdDialog.setMessage("正在发送数据中...");
						pdDialog.setCancelable(true);
						pdDialog.show();
					}
					String url=Utils.APPIP+"forgetPassword";
					RequestBody formBody=new FormEncodingBuilder()
							.add("cellPhone", phone)
							.add("password",StringUtils.md5(ok_pwd)).build();
					Request request=new Request.Builder()
							.url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded")
							.build();
					OkHttpUtil.enqueue(request,new Callback() {
						@Override
						public void onFailure(Request arg0, IOException arg1) {
							Message msg=handler.obtainMessage();
							msg.what=2;
							msg.obj="重设失败";
							handler.sendMessage(msg);
						}
						@Override
						public void onResponse(Response response) throws IOException {
							// Success is judged only by HTTP 200 and the response body is not
							// read, so any 200 reply counts as a completed reset.
							if (response.isSuccessful()&&response.code()==200) {
								Message msg=handler.obtainMessage();
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg=handler.obtainMessage();
								msg.what=2;
								msg.obj="重设失败";
								handler.sendMessage(msg);
							}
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
	 * Message 1 closes the screen after a reset. Message 2 carries the failure text for the toast
	 * and leaves the form open for another attempt.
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
				finish();
				break;
			case 2:

				if (pdDialog!=null) {
					pdDialog.dismiss();
					pdDialog=null;
				}
				info=(String)msg.obj;
				Toast.makeText(Activity_find_Pwd_Two.this, info, 300).show();
				break;
				
			default:
				break;
			}
		};
	};
	/**
	 * Binds the views and applies the shared typeface and the labels.
	 */
	private void initView() {
		tv_action_title=(TextView) findViewById(R.id.tv_action_title);
		tv_new_pwd=(TextView)findViewById(R.id.tv_new_pwd);
		tv_ok_pwd=(TextView) findViewById(R.id.tv_ok_pwd);
		et_new_pwd=(EditText) findViewById(R.id.et_new_pwd);
		et_ok_pwd=(EditText) findViewById(R.id.et_ok_pwd);
		btn_save=(Button) findViewById(R.id.btn_save);
		iv_break=(ImageView) findViewById(R.id.iv_break);
		Typeface typeface=StringUtils.get(this, "hk");
		tv_action_title.setTypeface(typeface);
		tv_new_pwd.setTypeface(typeface);
		tv_ok_pwd.setTypeface(typeface);
		et_new_pwd.setTypeface(typeface);
		et_ok_pwd.setTypeface(typeface);
		btn_save.setTypeface(typeface);
		tv_action_title.setText("忘记密码");
		tv_new_pwd.setText("新密码:");
		tv_ok_pwd.setText("确认密码:");
		btn_save.setText("提交修改");
	}
}
