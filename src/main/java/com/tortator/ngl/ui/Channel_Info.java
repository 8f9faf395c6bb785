/*
 * Shows the videos of one channel, whose type id comes from the Intent, in a list inside a scroll
 * view, with a JSON cache in DBHelper keyed by that id. show_cache picks the source: with no
 * cached row it calls getData, which fetches asynchronously through OkHttp; with a row that
 * StringUtils.time_equals accepts it replays the cached JSON; otherwise it deletes the row and
 * refetches synchronously inside MyTask's background thread. Each path ends in a message to the
 * WeakRefHandler, which parses the JSON with Gson into mHotPointList and scrolls back to the top.
 * Each successful fetch writes the body and a timestamp back to the cache.
 */
package com.tortator.ngl.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.ngl.R;
import com.tortator.ngl.adapter.VideoItemAdapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.Json_Cache;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.util.DialogUtil;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.Play_SDK;
import com.tortator.ngl.util.ProDialog;
import com.tortator.ngl.util.WeakRefHandler;
import com.tortator.ngl.view.MyListView;
import com.tortator.ngl.view.MyScrollView;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Channel_Info extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_break;
	private MyListView my_grid;
	private MyScrollView scrollview;
	/**
	 * Backs VideoItemAdapter; entries are only appended, and a click looks up its item by list
	 * position.
	 */
	private ArrayList<BookShelf> mHotPointList = new ArrayList<BookShelf>();
	/**
	 * Loading dialog created by getData or MyTask.onPreExecute and dismissed by handler codes 1
	 * and 2 or by onPostExecute.
	 */
	private Dialog pd;
	private String title;
	private int id;
	private VideoItemAdapter adapter;
	protected Handler pro_handler;
	private BookShelf v_item;
	private ProDialog prodialog;
	/**
	 * Formats cache timestamps as yyyy-MM-dd HH:mm:ss, the same pattern used when writing a row
	 * and when reading the current time for comparison.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Codes: 1 fresh JSON from the network, 2 no data or failure, 3 cached JSON. Code 3 never
	 * touches pd, since the cache path shows no dialog, and it sets a new adapter over the same
	 * list.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				String json = (String) msg.obj;
				Gson g = new Gson();
				ArrayList<BookShelf> list = g.fromJson(json,
						new TypeToken<List<BookShelf>>() {
						}.getType());
				mHotPointList.addAll(list);
				adapter.notifyDataSetChanged();
				// Queued on the list's message queue so the outer MyScrollView is moved to 0,0
				// after the current update instead of before the list has changed size.
				my_grid.post(new Runnable() {

					@Override
					public void run() {
						scrollview.scrollTo(0, 0);
					}
				});
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(Channel_Info.this, "暂无数据", 300).show();
				break;

			case 3:// 使用缓存
				String json_cache = (String) msg.obj;
				Gson g_cache = new Gson();
				ArrayList<BookShelf> cache_list = g_cache.fromJson(json_cache,
						new TypeToken<List<BookShelf>>() {
						}.getType());
				mHotPointList.addAll(cache_list);
				adapter = new VideoItemAdapter(Channel_Info.this, mHotPointList);
				my_grid.setAdapter(adapter);
				my_grid.post(new Runnable() {
					@Override
					public void run() {
						scrollview.scrollTo(0, 0);
					}
				});
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Set on each resume; the two true arguments make ImageLoader pause loading during both
		// ordinary scrolls and flings.
		my_grid.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_info);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// ProDialog receives the same handler that carries the list messages.
		prodialog = new ProDialog(Channel_Info.this, handler);
		title = getIntent().getStringExtra("title");
		// Channel type id, 0 when absent; it keys both the request URL and the cache row.
		id = getIntent().getIntExtra("id", 0);
		findViewById();
		adapter = new VideoItemAdapter(Channel_Info.this, mHotPointList);
		my_grid.setAdapter(adapter);
		// Loading starts only here, so data is fetched once per creation, not on every resume.
		show_cache(id);
		my_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				v_item = mHotPointList.get(position);
				Play_SDK.setPlaySDK(v_item, Channel_Info.this, "频道", -1, -1);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Appends "title:value% " for one progress entry; for example getProgress 0.25 gives value
	 * 25.0, so a title Math adds "Math:25.0% ". A null progress adds nothing.
	 */
	protected void setTextProgress(String title, EcActivityProgress progress,
			StringBuffer speakValue) {
		if (progress != null) {
			double value = progress.getProgress() * 100.0;
			speakValue.append(title + ":");
			speakValue.append(value);
			speakValue.append("% ");
		}
	}

	private void findViewById() {
		scrollview = (MyScrollView) findViewById(R.id.scrollview);
		iv_break = (ImageView) findViewById(R.id.iv_break);
		tv_title = (TextView) findViewById(R.id.tv_title);
		my_grid = (MyListView) findViewById(R.id.my_grid);
		Typeface typeface = StringUtils.get(this, "hk");
		tv_title.setTypeface(typeface);
		tv_title.setText(title);
		iv_break.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Channel_Info.this.finish();
			}
		});

	}

	private void getData(final int id) {
		pd = com.tortator.ngl.util.DialogUtil.getLoginDialog(
				Channel_Info.this, "loading...");
		pd.show();
		pd.setCancelable(true);

		// The base URL comes from the ip_url string resource; for id 12 the path is
		// /resource/type?typeId=12.
		String url = getResources().getString(R.string.ip_url)
				+ "/resource/type?typeId=" + id;
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				// Only the status code is checked; an empty body counts as no data and is neither
				// cached nor shown.
				if (response.code() == 200) {
					String json = response.body().string();
					Message msg = handler.obtainMessage();
					if (!json.equals("") && !json.equals(null)) {
						// The body and its fetch time are cached before the UI sees them, so the
						// next creation can reuse them; the second argument is 0 on every write in
						// this class.
						DBHelper.getInstance().update_json_cache(id, 0, json,
								sdf.format(new Date()));
						msg.what = 1;
						msg.obj = json;
					} else {
						msg.what = 2;
					}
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

	@Override
	public void onPause() {
		super.onPause();
	}

	public void show_cache(int id) {
		Json_Cache json_cache = DBHelper.getInstance().query_json_cache(id);
		if (json_cache == null) {
			getData(id);// 缓存数据为空，去请求接口
		} else {
			String start_time = json_cache.getTime();
			String current_time = sdf.format(new Date());
			// A true result from time_equals treats the cached JSON as current; any other result
			// deletes the row and refetches.
			boolean is_update = StringUtils.time_equals(start_time,
					current_time);
			if (is_update) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = json_cache.getJson();
				handler.sendMessage(msg);
			} else if (is_update == false) {
				// The stale row is removed first, so if the refetch fails no cache row remains and
				// the next creation goes through getData.
				DBHelper.getInstance().delete_cache(id);
				MyTask mytask = new MyTask();
				mytask.execute(String.valueOf(id));
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so none run against this destroyed activity's views.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Refetch for a stale cache: the same request as getData, but run synchronously with
	 * OkHttpUtil.execute on the AsyncTask's background thread.
	 */
	private class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			pd = com.tortator.ngl.util.DialogUtil.getLoginDialog(
					Channel_Info.this, "loading...");
			pd.show();
			pd.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Starts empty, so a non-200 status or any exception returns "", which onPostExecute
			// reports as code 2.
			String json = "";
			Log.e("TAG", "进入频道请求");

			String url = getResources().getString(R.string.ip_url)
					+ "/resource/type?typeId=" + params[0];
			Request request = new Request.Builder().url(url).build();
			try {
				Response response = OkHttpUtil.execute(request);
				if (response.code() == 200) {
					json = response.body().string();
					if (!json.equals("")) {
						DBHelper.getInstance().update_json_cache(
								Integer.valueOf(params[0]), 0, json,
								sdf.format(new Date()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed on the UI thread before forwarding; handler codes 1 and 2 also call
			// dismiss on this same dialog.
			pd.dismiss();
			if (!result.equals("") && !result.equals(null)) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}
}
