/*
 * Shows the user's preview task list from the REST server and opens a task's dialog when tapped.
 * onCreate builds the views, then hands getPreviewData to the thread pool, which enqueues an
 * OkHttp request for the saved userId. A 200 reply is cached in DBHelper and posted to handler,
 * whose what 1 case runs bindData to parse the JSON into BookShelf items and refresh
 * VideoItemAdapter. Tapping an item records it as history, loads its dialog metadata on an
 * AsyncTask and starts the dialog detail screen, or toasts the error.
 */
package com.tortator.ngl.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.ngl.util.AppConfig;
import com.tortator.ngl.R;
import com.tortator.ngl.adapter.VideoItemAdapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.HistoryInfo;
import com.tortator.ngl.broadCastReceiver.MessageReceiver;
import com.tortator.ngl.broadCastReceiver.OnMyReceive;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.ProDialog;
import com.tortator.ngl.util.ThreadPoolManager;
import com.tortator.ngl.util.WeakRefHandler;
import com.tortator.ngl.view.MyListView;
import com.tortator.ngl.view.MyScrollView;
import com.galteren.android.core.access.EcContentAccess;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, OnMyReceive {
	private ImageView mBtnClear, iv_break;
	/**
	 * Backing list for VideoItemAdapter; bindData clears and refills it in place so the adapter's
	 * reference stays valid.
	 */
	private ArrayList<BookShelf> mCurVideoList = new ArrayList<BookShelf>();
	private VideoItemAdapter mPreviewAdapter;
	private MyListView mListView;
	private MessageReceiver mMessageReceiver;
	private MyScrollView scrollview;
	private Handler item_handler;
	private ProDialog prodialog;
	private SimpleDateFormat sdf;
	/**
	 * Receives the results posted from the OkHttp callback. Only what 1, carrying the JSON string
	 * in obj, changes anything; codes 2 (non-200 reply) and 4 (I/O failure) reach default, so the
	 * list keeps what it showed before.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				String json = (String) msg.obj;
				bindData(json);

				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		prodialog = new ProDialog(this, item_handler);

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		init();
		// The fetch starts after init, so mPreviewAdapter exists by the time bindData runs.
		getPreview_Thread();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initReceiver() {
		String[] actions = new String[] { "com.meilian.action.message.refreshhistory" };
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, 200, actions);
			mMessageReceiver.register(this);
		}
	}

	private void init() {

		scrollview = (MyScrollView) findViewById(R.id.scrollview);
		TextView title = (TextView) findViewById(R.id.head_title);
		Typeface typeface = StringUtils.get(this, "hk");
		title.setTypeface(typeface);
		title.setText("预习任务");
		iv_break = (ImageView) findViewById(R.id.iv_break);

		mPreviewAdapter = new VideoItemAdapter(this, mCurVideoList);
		mListView = (MyListView) findViewById(R.id.list_history);

		mListView.setAdapter(mPreviewAdapter);

		mListView.post(new Runnable() {

			@Override
			public void run() {
				scrollview.scrollTo(0, 0);
			}
		});

		iv_break.setOnClickListener(this);

		initReceiver();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item's video id doubles as the dialog id for the metadata load and the
				// detail screen.
				BookShelf v_item = mCurVideoList.get(position);
				int video_id = v_item.getVideoId();
				// Static shared field; set before execute() because the task and the intent read
				// it rather than video_id.
				ProDialog.dialogId = new Long(video_id);

				HistoryInfo curInfo = new HistoryInfo(video_id, new Date(),
						v_item, "", 0, "预习任务");
				// Saved before the load starts, so the entry is recorded even if loading fails.
				DBHelper.getInstance().InsertHistory(curInfo);
				new AsyncTask<Void, Void, EcResult<EcDialog, EcException>>() {
					@Override
					protected void onPreExecute() {
						prodialog.showLoading("正在加载...");
					}

					@Override
					protected EcResult<EcDialog, EcException> doInBackground(
							Void... params) {
						// EcException is wrapped with a null payload so the failure is reported in
						// onPostExecute on the UI thread.
						try {
							EcDialog ecDialog = EcContentAccess
									.loadDialogMetadata(
											PreviewActivity.this,
											ProDialog.dialogId,
											prodialog.preferences
													.getSiteLanguage());
							return new EcResult<EcDialog, EcException>(
									ecDialog, null);
						} catch (EcException e) {
							return new EcResult<EcDialog, EcException>(null, e);
						}
					}

					@Override
					protected void onPostExecute(
							EcResult<EcDialog, EcException> result) {
						prodialog.hideLoading();
						// A null EcDialog with no exception makes getMessage() throw, which the
						// catch turns into the generic network toast.
						if (result.getResult() != null) {
							Intent intent = new Intent(PreviewActivity.this,
									EcDialogDetailActivity_.class);
							intent.putExtra("dialogId", ProDialog.dialogId);
							startActivity(intent);
						} else {
							try {
								prodialog.toast(result.getException()
										.getMessage(), PreviewActivity.this); // 吐司提示错误信息
							} catch (Exception e) {
								Toast.makeText(PreviewActivity.this,
										"获取数据失败,请检查网络...",
										2000).show();
								e.printStackTrace();
							}
						}
					}
				}.execute();

			}
		});

	}

	/**
	 * Called from handler with the body of a 200 reply. The anonymous TypeToken keeps the
	 * List<BookShelf> element type, which would otherwise be lost to erasure, so Gson builds
	 * BookShelf objects instead of maps.
	 */
	public void bindData(String json) {
		Gson gson = new Gson();
		List<BookShelf> list = gson.fromJson(json,
				new TypeToken<List<BookShelf>>() {
				}.getType());

		mCurVideoList.clear();
		mCurVideoList.addAll(list);
		mPreviewAdapter.notifyDataSetChanged();
	}

	private void getPreview_Thread() {
		// The task only enqueues the request; the pool thread does not wait for the reply.
		Runnable task = new Runnable() {
			public void run() {
				getPreviewData();
			}
		};
		ThreadPoolManager.getInstance().addTask(task);
	}

	private void getPreviewData() {
		// 获取数据
		SharedPreferences sp = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		// userId falls back to 0 when none is saved; with userId 42 the request becomes ip_url
		// plus /user/task?userId=42.
		long userId = sp.getLong("userId", 0);
		String url = SystemConfigItem.ip_url + "/user/task?" + "userId="
				+ userId;
		Request request = new Request.Builder().url(url).build();

		OkHttpUtil.enqueue(request, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {

				if (response.code() == 200) {

					// An OkHttp body can be read only once, so this one string is reused for both
					// the cache and the message.
					String json = response.body().string();

					// The JSON is cached under AppConfig.PREVIEW_TASK, stamped with the current
					// time formatted by sdf, before the list is updated.
					DBHelper.getInstance().update_json_cache(
							AppConfig.PREVIEW_TASK, 0, json,
							sdf.format(new Date()));

					// The callback runs on an OkHttp worker thread, so the JSON goes through
					// handler rather than touching the adapter here.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = json;
					handler.sendMessage(msg);

				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(Request request, IOException exception) {
				// A network failure posts what 4 with no payload.
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);

			}
		});
	}

	@Override
	public void onClick(View v) {
		int nCurId = v.getId();
		if (nCurId == R.id.iv_break) {
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		if (position >= 0 && position < mCurVideoList.size()) {
			BookShelf shelf = mCurVideoList.get(position);
		}
		return true;
	}

	@Override
	public final void onReceive(Intent intent) {
		String action = intent.getAction();
		boolean refresh = "com.meilian.action.message.refreshhistory".equals(action);

	}
}
