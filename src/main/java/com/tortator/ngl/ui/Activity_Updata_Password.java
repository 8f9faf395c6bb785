/*
 * Lets a user change the password of the account whose name arrives in the intent extra "name".
 * The save button checks the three fields on the main thread, then posts userName plus the old and
 * confirmed passwords, each passed through Utils.MD5, as a form to the user/updatePassword
 * endpoint. The network callback never touches views; it wraps its outcome in a Message for the
 * handler, where what=1 shows an error toast and what=2 shows success and closes the screen.
 * pdDialog is shared between both sides: it is created before a request and dismissed and nulled
 * by the handler.
 */
package com.tortator.ngl.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

import org.json.JSONObject;

public class Activity_Updata_Password extends BaseActivity {
	private TextView tv_action_title,tv_name,tv_name_info,
		tv_old_pwd,tv_new_pwd,tv_ok_pwd;
	private Button btn_save;
	private ImageView iv_break;
	private EditText et_old_pwd,et_new_pwd,et_ok_pwd;
	private SafeProgressDialog pdDialog;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_password);

		name=getIntent().getStringExtra("name");
		initView();
		// initView must run before this line so that tv_name_info is already bound.
		tv_name_info.setText(name);

		// 返回监听
		iv_break.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 保存监听
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty in the checks below.
				String old_pwd=et_old_pwd.getText().toString().trim();
				String new_pwd=et_new_pwd.getText().toString().trim();
				String ok_pwd=et_ok_pwd.getText().toString().trim();
				if(TextUtils.isEmpty(old_pwd)){
					Toast.makeText(Activity_Updata_Password.this, "原密码不能为空", 300).show();
				}else if(TextUtils.isEmpty(new_pwd)){
					Toast.makeText(Activity_Updata_Password.this, "新密码不能为空", 300).show();
				}else if(TextUtils.isEmpty(ok_pwd)){
					Toast.makeText(Activity_Updata_Password.this, "确认密码不能为空", 300).show();
				}else if(new_pwd.equals(ok_pwd)&&ok_pwd.equals(new_pwd)){
					// A dialog is created only if none exists, so a second tap while one is
					// showing still sends another request but reuses that dialog.
					if (pdDialog == null) {
						pdDialog = new SafeProgressDialog(Activity_Updata_Password.this);
						pdDialog.setMessage("正在提交数据...");
						pdDialog.setCancelable(true);
						pdDialog.show();
					}
					String url=Utils.APPIP+"user/updatePassword";
					RequestBody formBody = new FormEncodingBuilder()
					.add("userName", name)
					.add("oldPassword", Utils.MD5(old_pwd))
					.add("newPassword",""+ Utils.MD5(ok_pwd))
					.build();
					Request request = new Request.Builder()
					.url(url)
					.post(formBody)
					.addHeader("Content Type", "multipart/form-data")
					.build();
					OkHttpUtil.enqueue(request, new Callback() {
										
										@Override
										public void onResponse(Response arg0) throws IOException {
									     // Only a successful 200 response is parsed; any other
									     // status reports the generic failure.
									     if (arg0.isSuccessful()&&arg0.code()==200) {	
									    	 String result="";
									    	 // If the body is not JSON, or result is not a String,
									    	 // the exception is caught and result stays "", which
									    	 // leads to the generic failure branch.
									    	 try {
												JSONObject j=new JSONObject(arg0.body().string()); 
												result=(String)j.get("result");
											} catch (Exception e) {
												e.printStackTrace();
											}
																				
									    	 // Server codes: "1" maps to what=2 (success), "2" to
									    	 // what=1 with the wrong-old-password text, and
									    	 // anything else to what=1 with the generic text.
									    	 if(result.equals("1")){//修改密码成功 
									    		 Message msg=handler.obtainMessage();
												 msg.what=2;
												 msg.obj="修改密码成功";
												 handler.sendMessage(msg);
									    	 }else if(result.equals("2")){//原始密码错误 
									    		 Message msg=handler.obtainMessage();
												 msg.what=1;
												 msg.obj="原密码错误";
												 handler.sendMessage(msg);
									    	 }else{
									    		 Message msg=handler.obtainMessage();
												 msg.what=1;
												 msg.obj="修改密码失败";
												 handler.sendMessage(msg);
									    	 }
									     }else{
									    	 Message msg=handler.obtainMessage();
											 msg.what=1;
											 msg.obj="修改密码失败";
											 handler.sendMessage(msg);
									     }									    								   
										}
										
										@Override
										public void onFailure(Request arg0, IOException arg1) {
											// A network failure takes the same path as a rejected
											// response, so the user only sees the generic message.
											Message msg=handler.obtainMessage();
											 msg.what=1;
											 msg.obj="修改密码失败";
											 handler.sendMessage(msg);
										}
									});
				}else{
					Toast.makeText(Activity_Updata_Password.this, "请确保新密码和确认密码相同", 300).show();
				}
			}
		});
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		tv_action_title=(TextView) findViewById(R.id.tv_action_title);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_name_info=(TextView) findViewById(R.id.tv_name_info);
		tv_old_pwd=(TextView) findViewById(R.id.tv_old_pwd);
		tv_new_pwd=(TextView) findViewById(R.id.tv_new_pwd);
		tv_ok_pwd=(TextView) findViewById(R.id.tv_ok_pwd);
		btn_save=(Button) findViewById(R.id.btn_save);
		iv_break = (ImageView) findViewById(R.id.iv_break);
		et_old_pwd=(EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd=(EditText) findViewById(R.id.et_new_pwd); 
		et_ok_pwd=(EditText) findViewById(R.id.et_ok_pwd); 
		
		
		// One typeface, fetched with key "hk", is applied to every label, the button and all three
		// inputs.
		Typeface typeface = StringUtils.get(this, "hk");
		tv_action_title.setTypeface(typeface);
		tv_name.setTypeface(typeface);
		tv_name_info.setTypeface(typeface);
		tv_old_pwd.setTypeface(typeface);
		tv_new_pwd.setTypeface(typeface);
		tv_ok_pwd.setTypeface(typeface);
		btn_save.setTypeface(typeface);
		et_old_pwd.setTypeface(typeface);
		et_new_pwd.setTypeface(typeface);
		et_ok_pwd.setTypeface(typeface);
		
		tv_action_title.setText("修改密码");
		tv_name.setText("账号:");
		tv_old_pwd.setText("原密码:");
		tv_new_pwd.setText("新密码:");
		tv_ok_pwd.setText("确认密码:");
		btn_save.setText("确认修改");
	}
	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs there
	 * and can safely dismiss the dialog, show toasts and finish; msg.obj carries the toast text.
	 */
	private Handler handler=new Handler(){
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {						
    		case 1://修改密码失败
    			if (pdDialog != null) {
					pdDialog.dismiss();
					// Nulling the field lets the next save create a fresh dialog.
					pdDialog = null;
				}
    			Toast.makeText(Activity_Updata_Password.this, (String)msg.obj, 300).show();
				break;
			case 2://修改密码成功
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				Toast.makeText(Activity_Updata_Password.this, (String)msg.obj, 300).show();
				// Only success closes the screen; on failure the activity stays open so the user
				// can correct the input and retry.
				finish();
				break;			
			default:
				break;
			}}};
}
