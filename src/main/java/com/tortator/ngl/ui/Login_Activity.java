/*
 * Phone-number login screen: the user requests an SMS code, then submits the phone and the code.
 * Both steps are form POSTs run in AsyncTasks against the server URL from resources. A 60-second
 * resend cooldown survives restarts because the send time is stored in the "timetask_refiest"
 * preferences, and a Timer-driven MyTimeTask counts it down on the button. Background and timer
 * work reports to the UI through the handler's numeric message codes. A successful login stores
 * the user in the "userinfo" preferences, announces it on EventBus and finishes with result 200.
 */
package com.tortator.ngl.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.tortator.ngl.util.DialogUtil;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.WeakRefHandler;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 说明：登录界面
 */
public class Login_Activity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone, et_code;
    private Button btn_send_code, btn_login;
    private TextView tv_title;
    private ImageView iv_break;
    private String my_phone;
    private Dialog pd;
    /**
     * The one active countdown. Each send cancels it before scheduling a new one, and message 1
     * cancels and nulls it.
     */
    private Timer timer = null;

    /**
     * init_time is the last code-send time in epoch milliseconds, and 0 when no cooldown is
     * pending.
     */
    private long init_time, cancle_time;
    private String phone_cancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // init has to run before findViewById, because findViewById decides the button's state
        // from init_time.
        init();
        findViewById();
        StringUtils.bankCardNumAddSpace(et_phone);
    }

    private void init() {
        // Mode 0 is MODE_PRIVATE; missing keys default to 0 and the empty string.
        SharedPreferences sp_editor = getSharedPreferences("timetask_refiest", 0);
        init_time = sp_editor.getLong("time", 0);
        cancle_time = sp_editor.getLong("calcle_time", 0);
        phone_cancle = sp_editor.getString("phone_cancle", "");
    }

    // 初始化控件
    private void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        iv_break = (ImageView) findViewById(R.id.iv_break);

        Typeface typeface = StringUtils.get(this, "hk");
        tv_title.setTypeface(typeface);
        btn_send_code.setTypeface(typeface);
        btn_login.setTypeface(typeface);
        et_phone.setTypeface(typeface);
        et_code.setTypeface(typeface);
        tv_title.setText("用户登入");
        btn_login.setText("登入");
        et_phone.setHint("输入手机号");
        et_code.setHint("验证码");
        btn_send_code.setText("发送验证码");

        // No stored send time, so the send button works at once.
        if ((init_time < 0) || (init_time == 0)) {
            btn_send_code.setClickable(true);
            btn_send_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = et_phone.getText().toString().trim();
                    // Spaces are stripped before the phone check. An invalid number only triggers
                    // message 3, and nothing is sent.
                    if (!StringUtils.isTelNo(phone.replace(" ", "")) || phone.equals("") || phone.equals(null)) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        long current_time = System.currentTimeMillis();
                        SharedPreferences.Editor sp_editor = getSharedPreferences("timetask_refiest", 0).edit();
                        // The send time is stored before the request, so a restart within 60 s
                        // still finds the cooldown.
                        sp_editor.putLong("time", current_time);
                        sp_editor.commit();

                        btn_send_code.setClickable(false);
                        send_Code();
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        // Ticks every second after a 1 s delay. Starting from 59, the label shows
                        // 58 down to 0, and at 0 the task sends message 1.
                        timer.schedule(new MyTimeTask(59), 1000, 1000);
                    }
                }
            });
        } else {
            // A code was sent earlier, so the cooldown ends 60,000 ms after that send. Example: a
            // send 20,500 ms ago leaves 39,500 ms. Message 2 then disables the button, and the
            // countdown starts from 39500 / 1000 = 39 seconds.
            long sun_time = init_time + 60000;
            long current_time = System.currentTimeMillis();
            // Once the cooldown has expired, message 1 clears the stored times and installs the
            // send listener. Neither branch here attaches a click listener itself.
            if (sun_time - current_time < 0) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
                timer = new Timer();
                timer.schedule(new MyTimeTask((sun_time - current_time) / 1000), 1000, 1000);
            }
        }
        iv_break.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    /**
     * 各个View的点击可能事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_break:
                // Returns result code 200, the same code the successful-login path sets in message
                // 14.
                setResult(200, null);
                finish();
                break;
            case R.id.btn_login:
                my_phone = et_phone.getText().toString();
                String my_code = et_code.getText().toString();

                if (my_phone.equals("") || my_phone.equals(null)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
                if (my_code.length() < 6) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
                MyTask_Login my_task_login = new MyTask_Login();
                // Spaces are removed from the phone before it is posted; the code is sent as
                // typed.
                my_task_login.execute(new String[]{my_phone.replace(" ", ""), my_code});
                break;
            default:
                break;
        }
    }

    private void send_Code() {
        //发送验证码
        String phone = et_phone.getText().toString();
        // The phone is checked here as well, because the listener installed by message 1 calls
        // send_Code without a check of its own.
        if (!StringUtils.isTelNo(phone.replace(" ", ""))) {
            Message mes = handler.obtainMessage();
            mes.what = 3;
            handler.sendMessage(mes);
        } else {
            MyTask task = new MyTask();
            task.execute(new String[]{phone.replace(" ", "")});
        }

    }

    /**
     * 异步消息处理者
     */
    private WeakRefHandler handler = new WeakRefHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 ends the cooldown, 2 disables the send button, 3 and 4 flag the phone and
            // code fields, and 11 to 14 report the login status. Code 0 and any other value fall
            // to default and do nothing.
            switch (msg.what) {
                case 1:
                    // Stops any countdown still scheduled, so no later tick relabels the button
                    // after the reset.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    btn_send_code.setClickable(true);
                    btn_send_code.setText("获取激活码");
                    btn_send_code.setBackgroundResource(R.drawable.code_bg);

                    //销毁SharedPreferences中的内容
                    SharedPreferences.Editor sp_editor = getSharedPreferences("timetask_refiest", 0).edit();
                    // All three keys are reset, so a restart now reads init_time 0 and shows a
                    // usable button.
                    sp_editor.putLong("time", 0);
                    sp_editor.putLong("calcle_time", 0);
                    sp_editor.putString("phone_cancle", "");
                    sp_editor.commit();

                    // Unlike the first listener, this one stores the time and calls send_Code
                    // directly; send_Code does the phone check.
                    btn_send_code.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SharedPreferences.Editor sp_editor = getSharedPreferences("timetask_refiest", 0).edit();
                            sp_editor.putLong("time", System.currentTimeMillis());
                            sp_editor.commit();


                            btn_send_code.setClickable(false);
                            send_Code();
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            timer.schedule(new MyTimeTask(59), 1000, 1000);
                        }
                    });
                    break;
                case 2:
                    //禁止按钮点击事件
                    btn_send_code.setBackgroundResource(R.drawable.btn2_login_disable);
                    btn_send_code.setClickable(false);
                    break;
                case 3:
                    et_phone.setError(StringUtils.show_error("请输入有效的手机号码"));
                    break;
                case 4:
                    et_code.setError(StringUtils.show_error("请输入有效的验证码"));
                    break;
                case 11:
                    // Codes 11 to 13 only show a toast and leave the screen open for another try.
                    Toast.makeText(Login_Activity.this, "注册码未发送", 300).show();
                    break;
                case 12:
                    Toast.makeText(Login_Activity.this, "注册码已过期", 300).show();
                    break;
                case 13:
                    Toast.makeText(Login_Activity.this, "验证码错误", 300).show();
                    break;
                case 14:
                    Toast.makeText(Login_Activity.this, "注册成功", 300).show();
                    // Reached only after the login task has saved the user and posted the event,
                    // so finishing here loses nothing.
                    setResult(200, null);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops queued messages, so no case above touches views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private class MyTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the field pd, which MyTask_Login also uses, so onPostExecute
            // can dismiss it.
            pd = DialogUtil.getLoginDialog(Login_Activity.this, "正在发送数据...");
            pd.show();
            pd.setCancelable(true);
            super.onPreExecute();
        }


        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 on a non-2xx response, a network error or bad JSON. No case in onPostExecute
            // matches 0, so only the dialog closes.
            int result = 0;
            RequestBody formBody = new FormEncodingBuilder()
                    .add("cellPhoneNum", params[0])
                    .add("appId", "4")
                    .build();
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(getResources().getString(R.string.ip_url) + "/register/sendCode/port1")
                    .post(formBody)
                    .addHeader("Content Type", "application/x-www-form-urlencoded")
                    .build();
            try {
                Response response = OkHttpUtil.execute(request);
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                } else {
                    JSONObject json_obj = new JSONObject(response.body().string());
                    // The cast expects the JSON "result" to parse as an Integer. Any other type
                    // throws, is caught here, and leaves result at 0.
                    result = (Integer) json_obj.get("result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            pd.dismiss();
            // Each of the server codes 1, 2 and 3 maps to its own toast; any other value shows
            // nothing.
            if (result == 1) {
                Toast.makeText(Login_Activity.this, "请等待60秒再次获取验证码", 300).show();
            } else {
                if (result == 2) {
                    Toast.makeText(Login_Activity.this, "验证码获取成功", 300).show();
                } else if (result == 3) {
                    Toast.makeText(Login_Activity.this, "验证码获取失败", 300).show();
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Posts the phone and code to the login endpoint and returns the raw body. On any failure it
     * returns the empty string, which onPostExecute reports as a network error.
     */
    private class MyTask_Login extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = DialogUtil.getLoginDialog(Login_Activity.this, "正在发送数据...");
            pd.show();
            pd.setCancelable(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            String url = getResources().getString(R.string.ip_url) + "/login";
            RequestBody formBody = new FormEncodingBuilder()
                    .add("cellPhoneNum", params[0])
                    .add("authorityCode", params[1])
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content Type", "application/x-www-form-urlencoded")
                    .build();

            try {
                Response response = OkHttpUtil.execute(request);
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                str = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // An empty body means the request failed in doInBackground. Only a non-empty body is
            // parsed.
            if (result.equals("") || result.equals(null)) {
                Toast.makeText(Login_Activity.this, "网络异常,请检查您的网络连接状态", 300).show();
            } else {
                int status = 0;
                long userid = 0;
                // Fields are read in order. If "userId" is missing or bad, status keeps its parsed
                // value while userid stays 0. If "result" already fails, status 0 yields message 0
                // and no case runs.
                try {
                    JSONObject dataJson = new JSONObject(result);
                    status = (Integer) dataJson.get("result");
                    userid = dataJson.getLong("userId");

                    Log.e("TAG", "注册的状态:" + status);
                    Log.e("TAG", "用户ID:" + userid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                // Status values 1 to 4 map to messages 11 to 14.
                if (status == 1) {
                    msg.what = 11;
                } else if (status == 2) {
                    msg.what = 12;
                } else if (status == 3) {
                    msg.what = 13;
                } else if (status == 4) {
                    msg.what = 14;
                    //保存登入者的信息
                    SharedPreferences.Editor editor = getSharedPreferences("userinfo", 0).edit();
                    editor.putLong("userId", userid);
                    editor.putString("phone", my_phone);//手机号
                    editor.commit();

                    UserInfoMgr.getInstance().postClientId_Thread();

                    // Subscribers receive the new user id in a Login_Bus event.
                    EventBus.getDefault().post(new Login_Bus(1, userid));
                }

                handler.sendMessage(msg);
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Counts the cooldown down by one second per run; time_time holds the seconds left before the
     * next decrement.
     */
    public class MyTimeTask extends TimerTask {

        long time_time;

        public MyTimeTask(long time_time) {
            this.time_time = time_time;
        }

        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the view changes are posted to the UI
            // thread.
            Login_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_send_code.setClickable(false);
                    // The count is decremented before display, so a task built with n shows n - 1
                    // first and reaches 0 after n ticks.
                    time_time--;
                    btn_send_code.setText("再次获取(" + time_time + ")");
                    if (time_time == 0) {
                        // Cancelling stops further ticks, and message 1 then nulls the field and
                        // re-enables the button.
                        timer.cancel();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    // Re-applied on every tick, so the disabled background stays until message 1
                    // restores the normal one.
                    btn_send_code.setBackgroundResource(R.drawable.btn2_login_disable);

                }
            });
        }
    }
}
