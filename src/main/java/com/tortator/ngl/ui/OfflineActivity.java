/*
 * Shows the locally stored study history and lets the user reopen or clear it. onResume reloads
 * getHistoryList(0) from DBHelper into the list behind HistoryItemAdapter. The header's right
 * button wipes the list and the stored rows after a confirmation dialog. Tapping an entry saves it
 * again and loads its dialog metadata on an AsyncTask behind a loading dialog, then opens the
 * dialog detail screen or toasts the error.
 */
package com.tortator.ngl.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.ngl.R;
import com.tortator.ngl.adapter.HistoryItemAdapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.HistoryInfo;
import com.tortator.ngl.bean.Logout_Bus;
import com.tortator.ngl.broadCastReceiver.MessageReceiver;
import com.tortator.ngl.broadCastReceiver.OnMyReceive;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.util.ProDialog;
import com.tortator.ngl.view.MyListView;
import com.tortator.ngl.view.MyScrollView;
import com.galteren.android.core.access.EcContentAccess;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OfflineActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, OnMyReceive {
	private ImageView mBtnClear, iv_break;
	/**
	 * Backing list handed to HistoryItemAdapter in init; it is only cleared and refilled in place,
	 * never reassigned, so notifyDataSetChanged is enough to redraw the adapter.
	 */
	private ArrayList<HistoryInfo> mCurVideoList = new ArrayList<HistoryInfo>();
	private HistoryItemAdapter mHistoryAdapter;
	private MyListView mListView;
	private MessageReceiver mMessageReceiver;
	private MyScrollView scrollview;
	private Handler item_handler;
	private ProDialog prodialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);

		// Paired with the unregister in onDestroy; while registered, EventBus delivers Logout_Bus
		// events to onEventMainThread on the main thread.
		EventBus.getDefault().register(this); // 注册eventbus

		prodialog = new ProDialog(this, item_handler);

		init();

	}

	public void onEventMainThread(Logout_Bus event) {
		// Only the stored rows are deleted; mCurVideoList is not touched, so the on-screen list
		// changes when onResume next reloads from the database.
		DBHelper.getInstance().deleteAllHistory(0);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		EventBus.getDefault().unregister(this); // 取消注册eventbus
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onCreate, so mHistoryAdapter already exists. Rebuilding on every resume picks
		// up entries added while another screen was in front; the cast needs getHistoryList to
		// return an ArrayList, or a ClassCastException is thrown.
		mCurVideoList.clear();
		ArrayList<HistoryInfo> tempList = (ArrayList<HistoryInfo>) DBHelper
				.getInstance().getHistoryList(0);
		mCurVideoList.addAll(tempList);
		mHistoryAdapter.notifyDataSetChanged();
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
		title.setText("学习记录");
		iv_break = (ImageView) findViewById(R.id.iv_break);
		mBtnClear = (ImageView) findViewById(R.id.headRightBtn);
		mBtnClear.setOnClickListener(this);

		mHistoryAdapter = new HistoryItemAdapter(this, mCurVideoList);
		mListView = (MyListView) findViewById(R.id.list_history);

		mListView.setAdapter(mHistoryAdapter);

		// Posting defers the scroll until the queued layout work has run, so the enclosing scroll
		// view is reset to the top after the list is measured rather than before.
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
				HistoryInfo v_item = mCurVideoList.get(position);
				int video_id = v_item.dialogId;
				// ProDialog.dialogId is static and must be set before execute(), because
				// doInBackground and onPostExecute read it instead of video_id.
				ProDialog.dialogId = new Long(video_id);
				// Saved before loading starts, so the entry is recorded even when the metadata
				// load fails.
				DBHelper.getInstance().InsertHistory(v_item);
				new AsyncTask<Void, Void, EcResult<EcDialog, EcException>>() {
					@Override
					protected void onPreExecute() {
						prodialog.showLoading("正在加载...");
					}

					@Override
					protected EcResult<EcDialog, EcException> doInBackground(
							Void... params) {
						// Only EcException is caught and wrapped with a null payload, so a load
						// failure reaches onPostExecute on the UI thread.
						try {
							EcDialog ecDialog = EcContentAccess
									.loadDialogMetadata(
											OfflineActivity.this,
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
						// Success means a non-null EcDialog. If payload and exception were both
						// null, getException().getMessage() throws a NullPointerException, which
						// the catch below turns into the generic network toast.
						if (result.getResult() != null) {
							Intent intent = new Intent(OfflineActivity.this,
									EcDialogDetailActivity_.class);
							intent.putExtra("dialogId", ProDialog.dialogId);
							startActivity(intent);
						} else {
							try {
								prodialog.toast(result.getException()
										.getMessage(), OfflineActivity.this); // 吐司提示错误信息
							} catch (Exception e) {
								Toast.makeText(OfflineActivity.this,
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

	@Override
	public void onClick(View v) {
		// The header's right button opens a confirmation dialog; the back icon closes this screen.
		int nCurId = v.getId();
		if (nCurId == R.id.headRightBtn) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(R.string.record_clear);
			builder.setPositiveButton(R.string.quit_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Memory and database are cleared together; clearing only the list
							// would let the entries reappear on the next resume.
							mCurVideoList.clear();
							mHistoryAdapter.notifyDataSetChanged();
							DBHelper.getInstance().deleteAllHistory(0);
						}
					});

			builder.setNegativeButton(R.string.quit_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			builder.create();
			builder.show();
		} else if (nCurId == R.id.iv_break) {
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		if (position >= 0 && position < mCurVideoList.size()) {
			HistoryInfo info = mCurVideoList.get(position);
		}
		return true;
	}

	@Override
	public final void onReceive(Intent intent) {
		String action = intent.getAction();
		boolean refresh = "com.meilian.action.message.refreshhistory".equals(action);

	}
}
