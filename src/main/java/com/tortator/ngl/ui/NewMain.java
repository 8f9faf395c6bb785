/*
 * Hosts the main screen: four fragments switched by a radio-group tab bar, a background version
 * check that can offer or start an APK download, and a social share whose text a broadcast can
 * update. onCreate prepares the share content and the receiver, then findViewById starts MyTask.
 * MyTask's onPostExecute stores the server's update fields and, if the server version is newer,
 * posts message 1 to handler. The handler either shows the update dialog or starts and binds
 * DownloadService, and conn calls start on the binder once it connects. A second back press within
 * two seconds ends the process.
 */
package com.tortator.ngl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.baidu.frontia.api.FrontiaStatistics;
import com.dtr.zbar.scan.CaptureActivity;
import com.tortator.ngl.R;
import com.tortator.ngl.adapter.FragmentTabAdapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.Version_Up;
import com.tortator.ngl.broadCastReceiver.MessageReceiver;
import com.tortator.ngl.broadCastReceiver.OnMyReceive;
import com.tortator.ngl.service.DownloadService;
import com.tortator.ngl.service.DownloadService.DownloadBinder;
import com.tortator.ngl.ui.fragment.BookShelf_Fragment;
import com.tortator.ngl.ui.fragment.Boutique_Fragment;
import com.tortator.ngl.ui.fragment.Channel_Fragment;
import com.tortator.ngl.ui.fragment.Main_Fragment;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.WeakRefHandler;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class NewMain extends FragmentActivity implements OnClickListener,
		OnMyReceive {

	/**
	 * Shared by the tab labels and every dialog label; it is loaded in findViewById before any
	 * dialog can be built.
	 */
	private Typeface typeface;
	private RadioGroup tabs_rg;
	private RadioButton tab_home;
	private RadioButton tab_hotcourse;
	private RadioButton tab_offline;
	private RadioButton tab_myec;
	/**
	 * The position of each fragment in this list is the tab index that FragmentTabAdapter reports.
	 */
	private List<Fragment> list_fragment = new ArrayList<Fragment>();

	private ImageView iv_set_dialog;

	/**
	 * Time of the last back press. It starts at 0, so the first press always takes the toast
	 * branch.
	 */
	private long mExitTime;

	private Dialog set_dialog;
	private TextView tv_dialog_sao;
	private TextView tv_dialog_xxjl;
	private TextView tv_dialog_jb;
	private TextView tv_dialog_feedback;
	private TextView tv_dialog_about;
	private TextView tv_dialog_user;
	private TextView tv_dialog_close;

	private Dialog download_APK_dialog;
	private TextView tv_update_size;
	private TextView tv_update_title;
	private TextView tv_update_number;
	private TextView tv_update_info1;
	private TextView tv_update_info2;
	private TextView tv_update_info3;
	private TextView tv_dialog_dowanload_file;
	private TextView tv_dialog_apk_close;
	/**
	 * Installed version code. It is sent to the server as versionNum and compared with the
	 * returned getVersionNum.
	 */
	private int versioncode = 0;
	private String app_url;
	private String app_newversion;
	/**
	 * Forced-update flag copied from the server response. Values other than 1 or 2 make the
	 * handler do nothing.
	 */
	private int apk_isforceUpdate = 1;

	/**
	 * Set by conn when the download service connects; isBinded tracks the connection state.
	 */
	private DownloadBinder binder;

	private boolean isBinded;
	private ECApplication appContext;

	private FrontiaSocialShare mSocialShare;
	/**
	 * One share object reused for every share; the share button and onReceive both overwrite its
	 * text.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	
	private MessageReceiver mMessageReceiver;
	
	/**
	 * Ends the statistics pageview; it uses the same page name as onResume so the two calls pair
	 * up.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewEnd(this, "NewMain");
	}

	@Override
	protected void onResume() {
		super.onResume();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewStart(this, "NewMain");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
		mImageContent.setTitle("NGL");
		mImageContent.setContent("亲，我正在使用凡学英语 app学习英语，有趣实用，超赞");
	    
		mImageContent.setLinkUrl(getResources().getString(R.string.apk_url));
		// This must run before the adapter is created because it assigns tabs_rg; it also launches
		// the version check.
		findViewById();
		initReceiver();
		// appContext is assigned after MyTask starts. This still works because onPostExecute and
		// the handler run on the main thread, which only reaches them after onCreate returns.
		appContext = (ECApplication) getApplication();
		list_fragment.add(new Main_Fragment());
		list_fragment.add(new Boutique_Fragment());
		list_fragment.add(new Channel_Fragment());
		list_fragment.add(new BookShelf_Fragment());

		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this,
				list_fragment, R.id.ll_view, tabs_rg);
		// The listener only forwards to the base implementation, so tab changes get the adapter's
		// default handling.
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						super.OnRgsExtraCheckedChanged(radioGroup, checkedId,
								index);
					}

				});

	}

	/**
	 * This overload wires the activity's own views; the Window overload wires the settings dialog.
	 */
	private void findViewById() {
		typeface = StringUtils.get(this, "hk");
		tabs_rg = (RadioGroup) findViewById(R.id.tabs_rg);
		iv_set_dialog = (ImageView) findViewById(R.id.iv_set_dialog);

		tab_home = (RadioButton) findViewById(R.id.tab_home);
		tab_hotcourse = (RadioButton) findViewById(R.id.tab_hotcourse);
		tab_offline = (RadioButton) findViewById(R.id.tab_offline);
		tab_myec = (RadioButton) findViewById(R.id.tab_myec);

		setText(tab_home, typeface, "热点");
		setText(tab_hotcourse, typeface, "精品");
		setText(tab_offline, typeface, "频道");
		setText(tab_myec, typeface, "课程");

		versioncode = StringUtils.getVersionCode(NewMain.this);

		MyTask task = new MyTask();
		// The version code goes to MyTask as a string and becomes params[0] in the request URL.
		task.execute(String.valueOf(versioncode));

		iv_set_dialog.setOnClickListener(this);

	}

	/**
	 * Builds the optional-update dialog. The dialog is shown before its window content is set, and
	 * the window is sized to 85% of the screen width, for example 918 px on a 1080 px display.
	 */
	private void show_dialog_DownLoadAPK(String json_content) {
		download_APK_dialog = new Dialog(NewMain.this, R.style.cursondialog);

		download_APK_dialog.show();
		Window window = download_APK_dialog.getWindow();
		window.setContentView(R.layout.download_apk_dialog);

		window.setWindowAnimations(R.style.set_dialog_animation);
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();
		int screenW = (int) (getScreenWidth(NewMain.this) * 0.85);
		// The assignment inside the argument also writes the width into the window's attributes
		// object.
		window.setLayout(lp.width = screenW, WindowManager.LayoutParams.WRAP_CONTENT);
		findViewById_update(window, json_content);

	}

	/**
	 * json_content is the update notes taken from msg.obj. app_newversion is already set, because
	 * onPostExecute stores it before posting the message.
	 */
	private void findViewById_update(Window window, String json_content) {

		tv_update_number = (TextView) window.findViewById(R.id.tv_update_number);
		tv_update_size = (TextView) window.findViewById(R.id.tv_update_size);
		tv_update_title = (TextView) window.findViewById(R.id.tv_update_title);
		tv_update_info1 = (TextView) window.findViewById(R.id.tv_update_info1);
		tv_dialog_dowanload_file = (TextView) window.findViewById(R.id.tv_dialog_dowanload_file);
		tv_dialog_apk_close = (TextView) window.findViewById(R.id.tv_dialog_apk_close);

		setString("版本" + app_newversion, tv_update_number, typeface);
		setString("下载升级", tv_dialog_dowanload_file, typeface);
		setString("关闭", tv_dialog_apk_close, typeface);

		setString("更新列表", tv_update_title, typeface);
		setString("  " + json_content, tv_update_info1, typeface);

		tv_dialog_dowanload_file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The service is started and then bound, so it keeps running after the dialog goes
				// away. conn calls binder.start() once the connection is made.
				appContext.setDownload(true);
				Intent it = new Intent(NewMain.this, DownloadService.class);
				it.putExtra("url", app_url);
				startService(it);
				bindService(it, conn, BIND_AUTO_CREATE);

				download_APK_dialog.dismiss();
			}
		});

		tv_dialog_apk_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (download_APK_dialog != null) {
					download_APK_dialog.dismiss();
				}
			}

		});

	}

	/**
	 * Settings dialog with the same style and 85% width as the update dialog. findViewById(window)
	 * must run before setOnClickListener, because it assigns the views the listeners attach to.
	 */
	private void show_set() {
		set_dialog = new Dialog(NewMain.this, R.style.cursondialog);
		set_dialog.show();
		Window window = set_dialog.getWindow();
		window.setContentView(R.layout.set_dialog);

		window.setWindowAnimations(R.style.set_dialog_animation);
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();
		int screenW = (int) (getScreenWidth(NewMain.this) * 0.85);
		window.setLayout(lp.width = screenW, WindowManager.LayoutParams.WRAP_CONTENT);

		findViewById(window);
		setOnClickListener();
	}

	private void findViewById(Window window) {
		tv_dialog_sao = (TextView) window.findViewById(R.id.tv_dialog_sao);
		tv_dialog_xxjl = (TextView) window.findViewById(R.id.tv_dialog_xxjl);
		tv_dialog_jb = (TextView) window.findViewById(R.id.tv_dialog_jb);
		tv_dialog_feedback = (TextView) window.findViewById(R.id.tv_dialog_feedback);
		tv_dialog_user = (TextView) window.findViewById(R.id.tv_dialog_user);
		tv_dialog_about = (TextView) window.findViewById(R.id.tv_dialog_about);
		tv_dialog_close = (TextView) window.findViewById(R.id.tv_dialog_close);

		setString("扫一扫", tv_dialog_sao, typeface);
		setString("学习记录", tv_dialog_xxjl, typeface);
		setString("绑定/解绑", tv_dialog_jb, typeface);
		setString("用户反馈", tv_dialog_feedback, typeface);
		setString("关于", tv_dialog_about, typeface);
		setString("分享", tv_dialog_user, typeface);
		setString("关闭", tv_dialog_close, typeface);
	}

	private void setOnClickListener() {

		tv_dialog_sao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences(
						"userinfo", Activity.MODE_PRIVATE);
				// A missing userId reads as 0, which is treated as logged out and routed to
				// Login_Activity instead of the scanner.
				long userId = preferences.getLong("userId", 0);

				if (userId == 0) {
					Intent intent = new Intent(NewMain.this, Login_Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(NewMain.this,
							CaptureActivity.class);
					startActivity(intent);
				}

				// Every dialog action dismisses set_dialog after starting its activity; the null
				// check guards a dialog that was never built.
				if (set_dialog != null) {
					set_dialog.dismiss();
				}
			}
		});

		tv_dialog_xxjl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i_xxjl = new Intent(NewMain.this, OfflineActivity.class);
				startActivity(i_xxjl);
				if (set_dialog != null) {
					set_dialog.dismiss();
				}
			}
		});

		tv_dialog_jb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences(
						"userinfo", Activity.MODE_PRIVATE);
				long userId = preferences.getLong("userId", 0);

				// Same login check as the scan entry; a logged-in user goes to Activity_Nnbound.
				if (userId == 0) {
					Intent intent = new Intent(NewMain.this, Login_Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(NewMain.this,
							Activity_Nnbound.class);
					startActivity(intent);
				}

				if (set_dialog != null) {
					set_dialog.dismiss();
				}
			}
		});

		tv_dialog_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (set_dialog != null) {
					set_dialog.dismiss();
				}
			}
		});

		tv_dialog_feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewMain.this,
						Activity_FeedBack.class);
				startActivity(intent);
				if (set_dialog != null) {
					set_dialog.dismiss();
				}
			}
		});

		tv_dialog_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the share text is rebuilt with the APK link.
				// This replaces whatever text onReceive last set.
				if (set_dialog != null)
					set_dialog.dismiss();

				mImageContent.setContent("亲，我正在使用NGLEnglish app学习英语，有趣实用，超赞，下载链接："+getResources().getString(R.string.apk_url));
				mSocialShare.setParentView(getWindow().getDecorView());
				mSocialShare.show(getWindow().getDecorView(), mImageContent,
						FrontiaSocialShare.FrontiaTheme.LIGHT,
						new ShareListener());
			}
		});

		tv_dialog_about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewMain.this, AboutActivity.class);
				startActivity(intent);
				if (set_dialog != null) {
					set_dialog.dismiss();
				}
			}
		});

	}

	private void setString(String str, TextView tv, Typeface typeface) {
		tv.setTypeface(typeface);
		tv.setText(str);
	}
	
	  
    /**
     * Returns the default display's width in pixels; both dialogs use it to size themselves.
     */
    public static int getScreenWidth(Activity context)  
    {  
        DisplayMetrics dm = new DisplayMetrics();  
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        return dm.widthPixels;  
    }  

	private void setText(RadioButton botton, Typeface face, String string) {
		botton.setTypeface(face);
		botton.setText(string);
	}
	
	private void initReceiver() {
		String[] actions = { "com.gear.action.message.getshare" };
		// The null check keeps a second call from creating and registering another receiver. The
		// receiver listens for the share action only.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, 1000, actions);
			mMessageReceiver.register(this);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the settings icon is handled; it opens UserCenterActivity rather than show_set.
		switch (v.getId()) {
		case R.id.iv_set_dialog:
			Intent intent = new Intent(NewMain.this, UserCenterActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: mExitTime 0, press at 10000 ms: 10000 > 2000, so the toast shows and
			// mExitTime becomes 10000. A press at 11500 ms gives 1500, which ends the process.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", 200).show();
				mExitTime = System.currentTimeMillis();

			} else {
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// Returning true consumes the back key, so the activity is never finished through the
			// default back handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The URL is built from the ip_url resource, with typeId 1, the installed version and
			// the app name as query parameters.
			String url = getResources().getString(R.string.ip_url)
					+ "/clientVersion?" + "typeId=1&" + "versionNum="
					+ params[0] + "&appName=ngl_english";

			// The result stays empty on a non-200 status or any exception, so onPostExecute
			// handles both the same way as an empty body.
			String result = "";
			Request request = new Request.Builder().url(url).build();
			try {
				Response response = OkHttpUtil.execute(request);
				if (response.code() == 200) {
					result = response.body().string();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. The URL, version name and flag are stored before message 1
			// is posted, so the handler and dialog read the new values. Example: installed 5 and
			// server 6 posts the message; server 5 only logs.
			if (result != null && !result.equals("")) {
				Gson gson = new Gson();
				Version_Up v_up = gson.fromJson(result, Version_Up.class);
				app_url = v_up.getFileUrl();
				app_newversion = v_up.getVersionCode();
				apk_isforceUpdate = v_up.getIsforceUpdate();
				Log.e("TAG", "下载链接是:" + app_url);
				if (v_up.getVersionNum() > versioncode) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = v_up.getContent();
					handler.sendMessage(msg);
				} else {
					Log.e("TAG", "已经是新版本了");
				}
				super.onPostExecute(result);
			} else {
				Log.e("TAG", "已经是最新版本");
			}

		}
	}

	/**
	 * WeakRefHandler is given this activity. Message 1 carries the update notes string in obj.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 1: ask the user first, 2: start the download right away
				if (apk_isforceUpdate == 1) {
					String str = (String) msg.obj;
					show_dialog_DownLoadAPK(str);
				} else if (apk_isforceUpdate == 2) {
					appContext.setDownload(true);
					Intent it = new Intent(NewMain.this, DownloadService.class);
					it.putExtra("url", app_url);
					startService(it);
					bindService(it, conn, BIND_AUTO_CREATE);
				}

				break;

			default:
				break;
			}
		}
	};


	/**
	 * On connect, the binder is kept and its download is started immediately; on disconnect only
	 * isBinded is cleared.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			binder = (DownloadBinder) service;
			System.out.println("服务启动!!!");
			isBinded = true;
			binder.start();
		}
	};
	
	


 /**
  * Unregisters the receiver that initReceiver created in onCreate.
  */
 @Override  
  protected void onDestroy() {  
      super.onDestroy();  
      unregisterReceiver(mMessageReceiver);  
  }

@Override
public void onReceive(Intent intent) {
	// Only the share action changes state. It reads the last video name from the video_id
	// preferences, or an empty string if none is saved, and the result extra as the score, then
	// rewrites the share text.
	Log.e("TAG", "==============>activity=====>广播");
	String action = intent.getAction();
		if ("com.gear.action.message.getshare".equals(action)) {
			String video_name = getSharedPreferences("video_id", 0).getString("video_name", "");
			String socre = intent.getStringExtra("result");
			mImageContent.setContent("亲，我正在使用NGLEnglish app学习英语，有趣实用，超赞。学习"+video_name+"本次得分"+socre+"。下载链接："+getResources().getString(R.string.apk_url));
		}
}


/**
 * Reports each share outcome with a short toast; a failure toast includes the error code.
 */
private class ShareListener implements FrontiaSocialShareListener {
	@Override
	public void onSuccess() {
		Log.d("TAG", "share success");
		Toast.makeText(NewMain.this, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(int errCode, String errMsg) {
		Log.d("TAG", "share errCode " + errCode);
		Toast.makeText(NewMain.this, "分享失败" + errCode, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Log.d("ATG", "cancel ");
		Toast.makeText(NewMain.this, "分享取消", Toast.LENGTH_SHORT).show();
	}
}


}
