/*
 * Shows the user-center screen: init binds views, applies one typeface to the labels and wires
 * click handlers that open other screens. Entries needing an account read "userId" from the
 * "userinfo" preferences; when it is 0 or less they open login for a result, and onActivityResult
 * re-reads the id and opens the intended screen only if login stored one. Each onResume logs a
 * page view and requests the unread notice count; the HTTP callback posts 0 or 1 to handler, which
 * swaps the message icon on the main thread.
 */
package com.tortator.ngl.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.ui.msg.Activity_Control_MsgInfo;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.Utils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, textview_work, tv_info, tv_bottom;
    private ImageView iv_break, tv_msg;
    private TextView label_appname;
    private TextView label_version;
    private TextView label_right;
    private RelativeLayout layout_preview, layout_record, layout_share, layout_feedback, layout_about, work_layout, userinfo_layout;

    /**
     * Each request code tells onActivityResult which screen to open once login returns.
     */
    private final int REQUEST_CODE_USERINFO = 100;
    private final int REQUEST_CODE_STUDYWORK = 101;
    private final int REQUEST_CODE_MSG = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usercenter_activity);

        init();
    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_break = (ImageView) findViewById(R.id.iv_break);
        tv_msg = (ImageView) findViewById(R.id.tv_msg);

        layout_preview = (RelativeLayout) findViewById(R.id.preview_layout);
        layout_record = (RelativeLayout) findViewById(R.id.record_layout);
        layout_share = (RelativeLayout) findViewById(R.id.share_layout);

        layout_about = (RelativeLayout) findViewById(R.id.about_layout);
        layout_feedback = (RelativeLayout) findViewById(R.id.feedback_layout);

        work_layout = (RelativeLayout) findViewById(R.id.work_layout);
        userinfo_layout = (RelativeLayout) findViewById(R.id.userinfo_layout);
        // The same Typeface object, looked up by StringUtils.get with key "hk", is applied to
        // every label below.
        Typeface typeface = StringUtils.get(this, "hk");


        TextView previewView = (TextView) findViewById(R.id.textview_preview);
        previewView.setTypeface(typeface);

        TextView previewViewAgain = (TextView) findViewById(R.id.textview_preview);
        previewViewAgain.setTypeface(typeface);

        TextView recordView = (TextView) findViewById(R.id.textview_record);
        recordView.setTypeface(typeface);

        TextView shareView = (TextView) findViewById(R.id.textview_share);
        shareView.setTypeface(typeface);

        TextView feedbackView = (TextView) findViewById(R.id.textview_feedback);
        feedbackView.setTypeface(typeface);

        TextView aboutView = (TextView) findViewById(R.id.textview_about);
        aboutView.setTypeface(typeface);

        textview_work = (TextView) findViewById(R.id.textview_work);
        textview_work.setTypeface(typeface);

        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_info.setTypeface(typeface);

        tv_title.setTypeface(typeface);

        iv_break.setOnClickListener(this);

        // Opens the offline screen with no login check.
        layout_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, OfflineActivity.class);
                startActivity(intent);
            }
        });

        // Uses Login_Activity with plain startActivity and checks only for 0, so after logging in
        // the user taps again to reach the preview.
        layout_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shareInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
                long userId = shareInfo.getLong("userId", 0);
                if (userId == 0) {
                    Intent intent = new Intent(UserCenterActivity.this, Login_Activity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserCenterActivity.this, PreviewActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Sends plain text through the system chooser, which lists apps that accept ACTION_SEND.
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = "分享内容";
                Intent i_share = new Intent();
                i_share.setAction(Intent.ACTION_SEND);
                i_share.putExtra(Intent.EXTRA_TEXT, content);
                i_share.setType("text/plain");
                startActivity(Intent.createChooser(i_share, ""));
            }
        });

        layout_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, Activity_FeedBack.class);
                startActivity(intent);
            }
        });

        layout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        // Logged-out users get a toast and login for a result under REQUEST_CODE_STUDYWORK;
        // logged-in users go straight to the study list.
        work_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shareInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
                long userId = shareInfo.getLong("userId", 0);
                if (userId <= 0) {
                    Toast.makeText(UserCenterActivity.this, "请登录后再使用", 300).show();
                    Intent i = new Intent(UserCenterActivity.this, Activity_Login.class);
                    startActivityForResult(i, REQUEST_CODE_STUDYWORK);
                } else {
                    Intent i = new Intent(UserCenterActivity.this, Actiivty_Study_List.class);
                    startActivity(i);
                }
            }
        });

        // Same pattern as the work entry, using REQUEST_CODE_USERINFO.
        userinfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shareInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
                long userId = shareInfo.getLong("userId", 0);
                if (userId <= 0) {
                    Toast.makeText(UserCenterActivity.this, "请登录后再使用", 300).show();
                    Intent i = new Intent(UserCenterActivity.this, Activity_Login.class);
                    startActivityForResult(i, REQUEST_CODE_USERINFO);
                } else {
                    Intent i = new Intent(UserCenterActivity.this, Activity_UserInfo.class);
                    startActivity(i);
                }
            }
        });
        // Same pattern for the message icon, using REQUEST_CODE_MSG.
        tv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shareInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
                long userId = shareInfo.getLong("userId", 0);
                if (userId <= 0) {
                    Toast.makeText(UserCenterActivity.this, "请登录后再使用", 300).show();
                    Intent i = new Intent(UserCenterActivity.this, Activity_Login.class);
                    startActivityForResult(i, REQUEST_CODE_MSG);
                } else {
                    Intent i = new Intent(UserCenterActivity.this, Activity_Control_MsgInfo.class);
                    startActivity(i);
                }
            }
        });

        tv_title.setText("个人中心");
    }

    /**
     * resultCode is not used; the stored userId decides. Example: a logged-out tap on the work
     * entry opens login; if it saves id 42 and returns, the study list opens, and if the user
     * backs out, the id is still 0 and nothing opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SharedPreferences shareInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
        long userID = shareInfo.getLong("userId", 0);
        if (requestCode == REQUEST_CODE_USERINFO) {
            if (userID <= 0) {
                return;
            }
            Intent i = new Intent(UserCenterActivity.this, Activity_UserInfo.class);
            startActivity(i);
        } else if (requestCode == REQUEST_CODE_STUDYWORK) {
            if (userID <= 0) {
                return;
            }
            Intent i = new Intent(UserCenterActivity.this, Actiivty_Study_List.class);
            startActivity(i);
        } else if (requestCode == REQUEST_CODE_MSG) {
            if (userID <= 0) {
                return;
            }
            Intent i = new Intent(UserCenterActivity.this, Activity_Control_MsgInfo.class);
            startActivity(i);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only iv_break is registered with this listener, so any other id falls to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_break:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs each time the screen becomes visible, so the icon is refreshed after returning from the
     * message screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        Frontia.getStatistics().pageviewStart(this, "UserCenterActivity");
        getMsgCount();
    }

    /**
     * Ends the page view started in onResume, using the same page name.
     */
    public void onPause() {
        super.onPause();
        FrontiaStatistics stat = Frontia.getStatistics();
        stat.pageviewEnd(this, "UserCenterActivity");
    }

    /**
     * Created on the main thread, so the network callback changes the view only through it; what 0
     * shows the unread-count icon, 1 the plain icon.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tv_msg.setBackgroundResource(R.drawable.btn_count_msg);
                    break;
                case 1:
                    tv_msg.setBackgroundResource(R.drawable.btn_msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Logged-out users get the plain icon at once, with no request.
     */
    private void getMsgCount() {
        SharedPreferences shareInfo = getSharedPreferences("userinfo", MODE_PRIVATE);
        long userId = shareInfo.getLong("userId", 0);
        if (userId <= 0) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            String url = Utils.APPIP + "user/getNoticeNum?userId=" + userId + "&type=1";
            Request request = new Request.Builder().url(url).build();

            // The callback may run off the UI thread, so results are posted to handler instead of
            // touching tv_msg here.
            OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
                @Override
                public void onResponse(Response arg0) throws IOException {
                    // Any non-200 response shows the plain icon.
                    if (arg0.isSuccessful() && arg0.code() == 200) {
                        try {
                            JSONObject json = new JSONObject(arg0.body().string());
                            // A "result" above 0 selects the unread icon, e.g. 3 gives what 0. A
                            // value that is not an Integer throws into the catch, no message is
                            // sent and the icon is left unchanged.
                            int result = (Integer) json.get("result");
                            Message msg = handler.obtainMessage();

                            if (result > 0) {
                                msg.what = 0;
                            } else {
                                msg.what = 1;
                            }
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Request arg0, IOException arg1) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
    }
}
