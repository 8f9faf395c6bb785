/*
 * Lists the videos of one task for the logged-in user, fetched from task/taskDialogs with the
 * userId from the "userinfo" preferences and the taskId passed in the Intent. Data loads on every
 * onResume and on pull-to-refresh. The OkHttp callback parses the JSON with Gson and hands the
 * list to the handler, which replaces list_work in place and notifies the adapter that shares it.
 * is_refresh_data tells getData whether the pull header is already showing progress, so the
 * blocking dialog appears only for non-pull loads. Tapping a row converts the entry to a BookShelf
 * and passes it to Play_SDK with taskId and status.
 */
package com.tortator.ngl.ui;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.ngl.R;
import com.tortator.ngl.adapter.UserWorkVideoAdapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.VideoWithTypeBo;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.Play_SDK;
import com.tortator.ngl.util.SafeProgressDialog;
import com.tortator.ngl.util.Utils;
import com.tortator.ngl.view.PullToRefresh.PullListView;
import com.tortator.ngl.view.PullToRefresh.PullToRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Activity_work_list extends BaseActivity {

	private TextView tv_action_title;
	private ImageView iv_break;
	private PullListView list_view;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Shared with UserWorkVideoAdapter by reference, so it is changed in place with clear and
	 * addAll rather than reassigned; a new list object would leave the adapter showing the old
	 * one.
	 */
	private List<VideoWithTypeBo> list_work = new ArrayList<VideoWithTypeBo>();
	private UserWorkVideoAdapter adapter;
	private SafeProgressDialog pdDialog;
	private int taskId;
	/**
	 * True while a pull-to-refresh request is in flight; the handler clears it on both success and
	 * failure.
	 */
	private boolean is_refresh_data = false;
	private int status;
	/**
	 * Codes: 1 carries the parsed list in obj, 2 reports a failed load, and 4 only closes the
	 * load-more footer because onLoadMore sends it without requesting anything.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				// The whole list is replaced rather than appended, so repeated loads never
				// duplicate rows.
				list_work.clear();
				List<VideoWithTypeBo> msg_result = (List<VideoWithTypeBo>) msg.obj;
				list_work.addAll(msg_result);
				// refreshFinish is called for onResume loads too, not only when the header was
				// pulled.
				pullToRefreshLayout.refreshFinish(true);
				adapter.notifyDataSetChanged();
				is_refresh_data = false;
				break;
			case 4:
				pullToRefreshLayout.loadMoreFinish(true);
				break;
			case 2:
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				Toast.makeText(Activity_work_list.this, "获取数据失败", 300).show();
				pullToRefreshLayout.refreshFinish(false);
				is_refresh_data = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_list);
		// Both default to 0 when the starting Intent lacks them; taskId goes into the request URL
		// and both are passed on to Play_SDK.
		taskId = getIntent().getIntExtra("taskId", 0);
		status = getIntent().getIntExtra("status", 0);
		initView();
		adapter = new UserWorkVideoAdapter(list_work, this);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				BookShelf newInfo = new BookShelf();
				newInfo.objectFromResource(list_work.get(position));

				Play_SDK.setPlaySDK(newInfo, Activity_work_list.this, "任务内容",
						taskId,status);
			}
		});
		iv_break.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches each time the screen returns to the foreground, including after coming back
		// from the player opened by a row tap.
		getData(is_refresh_data);
	}

	private void getData(boolean is_refresh_data) {

		// A pull already shows its own indicator, so the dialog is skipped then; the null check
		// keeps a second load from stacking dialogs while one is still up.
		if (is_refresh_data == false) {
			if (pdDialog == null) {
				pdDialog = new SafeProgressDialog(this);
				pdDialog.setMessage("正在加载数据中...");
				pdDialog.setCancelable(true);
				pdDialog.show();
			}
		}
		SharedPreferences prefs = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		// 0 is the default when no userId has been stored, as after guest entry, and it is still
		// sent as userId=0.
		long userId = prefs.getLong("userId", 0);
		// For userId 42 and taskId 7 the URL ends in task/taskDialogs?userId=42&taskId=7.
		String url = Utils.APPIP + "task/taskDialogs?userId=" + userId
				+ "&taskId=" + taskId;
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				// Parsing happens here on the callback thread; only the finished list crosses to
				// the handler as msg.obj.
				if (response.isSuccessful() && response.code() == 200) {
					String json = response.body().string();
					Gson g = new Gson();
					List<VideoWithTypeBo> videos = g.fromJson(json,
							new TypeToken<List<VideoWithTypeBo>>() {
							}.getType());
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = videos;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Request failedRequest, IOException e) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
	}

	private void initView() {
		tv_action_title = (TextView) findViewById(R.id.tv_action_title);
		iv_break = (ImageView) findViewById(R.id.iv_break);
		Typeface typeface = StringUtils.get(this, "hk");
		tv_action_title.setTypeface(typeface);
		tv_action_title.setText("任务内容");
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		list_view = (PullListView) findViewById(R.id.list_view);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Set before getData so the dialog is suppressed for this load, and reset by the
				// handler once the reply arrives.
				is_refresh_data = true;
				getData(is_refresh_data);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// No further page is fetched; the footer is closed through the handler.
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);

			}
		});
	}
}
