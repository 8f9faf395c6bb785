/*
 * Shows a launch screen that prepares shared singletons and then routes the user. onCreate starts
 * launch metrics, registers the broadcast receiver, and initialises DBHelper, UpdateListMgr and
 * UserInfoMgr with this context. It then queues a message on handler 500 ms later; the handler
 * checks the is_first flag in the userinfo preferences and opens either Activity_main_Login or
 * NewMain, finishing this activity. Each onResume also starts an anonymous login on an AsyncTask
 * and forwards the lifecycle to JPush.
 */
package com.tortator.ngl.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.tortator.ngl.broadCastReceiver.MessageReceiver;
import com.tortator.ngl.broadCastReceiver.OnMyReceive;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.util.WeakRefHandler;
import com.galteren.android.core.access.EcAccountAccess;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.newrelic.util.EcNewRelicManager;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.migration.MigrationV0ToV1;
import com.newrelic.agent.android.NewRelic;

import java.util.Locale;

public class SplashActivity extends BaseActivity implements OnMyReceive {

	private MessageReceiver mMessageReceiver;

	private boolean isLoginAnonymousDone = false;
	private boolean isMigrationDone = false;

	/**
	 * is_first defaults to false, so a device with no saved flag, such as a fresh install, goes to
	 * the login screen; only a stored true goes to NewMain. finish() removes the splash from the
	 * back stack in both branches.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {

			// 读取偏好设置,根据is_first标记导向不同页面
			SharedPreferences sp1 = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			boolean isFirst = sp1.getBoolean("is_first", false);

			if (!isFirst) {
				Intent intent = new Intent(SplashActivity.this,
						Activity_main_Login.class);
				startActivity(intent);
				finish();

			} else {
				Intent intent = new Intent(SplashActivity.this, NewMain.class);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		JPushInterface.onResume(this);

		// 匿名登录
		LoginAnonymousAsyncTask loginAnonymousTask = new LoginAnonymousAsyncTask(
				this);
		// A new LoginAnonymousAsyncTask is built on every resume, since an AsyncTask instance can
		// be executed only once.
		loginAnonymousTask.execute();
	}

	@Override
	public void onPause() {
		super.onPause();

		JPushInterface.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NewRelic.setInteractionName(getClass().getSimpleName());
		EcNewRelicManager.getInstance().startRecord(this,
				EcNewRelicManager.EcNewRelicMetric.LAUNCH);

		initReceiver();


		// The singletons are initialised before the delayed routing message is sent, so they are
		// ready before either next screen starts.
		DBHelper.getInstance().Init(this);
		UpdateListMgr.getInstance().Init(this);
		UserInfoMgr.getInstance().Init(this);

		Message msg = handler.obtainMessage();
		// The 500 ms delay keeps the splash visible for half a second before routing.
		handler.sendMessageDelayed(msg, 500);

	}

	private void initReceiver() {

		String[] actions = new String[] { "com.meilian.action.message.jump",
				"android.provider.Telephony.SMS_RECEIVED",
				"com.meilian.action.message.autojumpoffline",
				"com.meilian.action.message.autojumphome",
				"com.meilian.action.message.checkUpdate",
				"com.meilian.action.message.getSpeakScore" };
		// The null check prevents a second receiver from being created and registered.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, 200, actions);
			mMessageReceiver.register(this);
		}
	}

	@Override
	public void onDestroy() {
		// mMessageReceiver is created in onCreate, so it is present here whenever onCreate ran to
		// the end.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void startMigration() {
		MigrationV0ToV1 migration = new MigrationV0ToV1(this);
		migration
				.addMigrationStatusListener(new MigrationV0ToV1.MigrationStatusListener() {
					@Override
					public void onStarted() {

					}

					@Override
					public void onProgress(double progress) {
					}

					@Override
					public void onSuccess() {
						synchronized (SplashActivity.this) {
							isMigrationDone = true;
						}
					}

					@Override
					public void onError() {
						synchronized (SplashActivity.this) {
							isMigrationDone = true;
						}
					}
				});
		migration.startMigration();
	}

	private void setSiteLanguage() {
		String siteLanguage = Locale.getDefault().getLanguage();
		if (Config.getSiteLanguage(this).length() != 0) {
			siteLanguage = Config.getSiteLanguage(this);
			Locale locale = new Locale(siteLanguage);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}

		Preferences preferences = new Preferences(this);
		preferences.setSiteLanguage(siteLanguage);
	}

	private class LoginAnonymousAsyncTask extends
			AsyncTask<Long, Void, EcResult<EcLogin, EcException>> {
		/**
		 * The activity passed in from onResume; it is the lock for isLoginAnonymousDone, the same
		 * monitor as SplashActivity.this in the migration callbacks.
		 */
		private Context context;

		private LoginAnonymousAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected EcResult<EcLogin, EcException> doInBackground(Long... params) {
			// EcException is returned inside EcResult rather than thrown, so onPostExecute runs
			// for both success and failure.
			try {
				EcLogin ecLogin = EcAccountAccess
						.loginAnonymous(SplashActivity.this);
				return new EcResult<EcLogin, EcException>(ecLogin);
			} catch (EcException e) {
				return new EcResult<EcLogin, EcException>(null, e);
			}
		}

		@Override
		protected void onPostExecute(EcResult<EcLogin, EcException> result) {
			super.onPostExecute(result);

			synchronized (context) {
				// The flag marks that the attempt finished, whatever the result's payload.
				isLoginAnonymousDone = true;
			}
		}
	}

	@Override
	public final void onReceive(Intent intent) {
		String action = intent.getAction();
		boolean refresh = "com.meilian.action.message.jump".equals(action);
		if (refresh) {

		} else if ("com.meilian.action.message.getSpeakScore".equals(action)) {
			String letterGrade = intent.getStringExtra("speak_score");
			int dialogid = intent.getIntExtra("dialogid", 0);

			if (UserInfoMgr.getInstance().getFromSys().equals("eme")) {

			}
			if (letterGrade.equals("A+") || letterGrade.equals("A")
					|| letterGrade.equals("B+") || letterGrade.equals("B")
					|| letterGrade.equals("C+") || letterGrade.equals("C")
					|| letterGrade.equals("D") || letterGrade.equals("F")) {

			}
		}
	}

}
