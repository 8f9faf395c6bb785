/*
 * Shows the books returned by DBHelper.getUnboundInfo in a grid and unbinds a book from the
 * current user when its cell is tapped. Each tap queues a request on ThreadPoolManager that posts
 * the stored userId and the book id to the server's unbound path. The outcome goes to the handler
 * with the book id in msg.obj. On success the handler deletes the local record, removes the cell,
 * clears the saved current book in "bookinfo" when it matches, and posts a Bus_Item event. A 204
 * reply shows a failure toast instead.
 */
package com.tortator.ngl.ui;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.R;
import com.tortator.ngl.adapter.Unbound_Adapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.Bus_Item;
import com.tortator.ngl.bean.Unbound;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.ThreadPoolManager;
import com.tortator.ngl.util.WeakRefHandler;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.List;

public class Activity_Nnbound extends BaseActivity {

	private List<Unbound> list_unbound;
	private ImageView iv_break;
	private GridView unbound_listview;
	private Unbound_Adapter adapter;
	private TextView tv_title;
	private long userid, bookid;

	/**
	 * Runs on the main thread, so the list and adapter are changed only here and never from the
	 * pool thread that makes the request.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// The id comes from msg.obj, set in request_unbind, and not from the bookid field,
				// which a later tap may already have changed; this local shadows that field.
				long bookid = (Long) msg.obj;
				DBHelper.getInstance().delete_info(bookid);
				updata_ui(bookid);
				// If the unbound book is the one saved as current in "bookinfo", that entry is
				// reset to id 0 and an empty name; a stored 0 never matches a real book id.
				long id = getSharedPreferences("bookinfo", 0).getLong("id", 0);
				if (id == bookid) {
					SharedPreferences.Editor sp_editor = getSharedPreferences("bookinfo", 0)
							.edit();
					sp_editor.putLong("id", 0);
					sp_editor.putString("name", "");
					sp_editor.commit();
				}

				EventBus.getDefault().post(new Bus_Item(bookid));
				break;
			case 2:
				Toast.makeText(Activity_Nnbound.this, "解绑失败,可能是用户或者解绑书籍不匹配", 0)
						.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbound);
		// The adapter gets this same list object, so removing an item in updata_ui and calling
		// notifyDataSetChanged is enough to refresh the grid.
		list_unbound = DBHelper.getInstance().getUnboundInfo();
		findViewById();
		adapter = new Unbound_Adapter(list_unbound, this);
		unbound_listview.setAdapter(adapter);
		unbound_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bookid = list_unbound.get(position).getId();
				// A final copy is captured so the queued task sends the tapped id even if another
				// tap overwrites the bookid field before the task runs.
				final long clickedId = bookid;
				Runnable r = new Runnable() {

					@Override
					public void run() {
						request_unbind(userid, clickedId);
					}
				};
				ThreadPoolManager.getInstance().addTask(r);
			}
		});
	}

	private void updata_ui(long id) {
		// Removing from the list inside a for-each loop is only tolerated because the loop breaks
		// right after, before the iterator is used again; only the first matching id is removed.
		for (Unbound unb : list_unbound) {
			if (id == unb.getId()) {
				list_unbound.remove(unb);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void findViewById() {
		// userid is read once when the screen opens; with no saved login it is 0, and that value
		// is still sent with every request.
		userid = getSharedPreferences("userinfo", 0).getLong("userId", 0);
		iv_break = (ImageView) findViewById(R.id.iv_break);
		Typeface typeface = StringUtils.get(this, "hk");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setTypeface(typeface);
		tv_title.setText("解绑");
		unbound_listview = (GridView) findViewById(R.id.unbound_listview);
		iv_break.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void request_unbind(long userid, long bookid) {
		String url = getResources().getString(R.string.ip_url)
				+ "/resource/unbound";

		RequestBody formBody = new FormEncodingBuilder().add("userId",
				"" + userid).add("bookId", "" + bookid).build();
		Request request = new Request.Builder().url(url).post(formBody)
				.addHeader("Content Type", "application/x-www-form-urlencoded")
				.build();
		Response response = null;
		try {
			// execute blocks, which is acceptable only because this method runs on a
			// ThreadPoolManager thread; an exception leaves response null.
			response = OkHttpUtil.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// a failed request leaves no response and no status code
		int code = response == null ? 0 : response.code();
		Message msg = handler.obtainMessage();
		msg.obj = bookid;
		// 200 maps to 1 and 204 to 2; any other status, including the 0 set for a failed request,
		// leaves msg.what at 0, so the handler does nothing and no message is shown.
		if (code == 200) {
			msg.what = 1;
		} else if (code == 204) {
			msg.what = 2;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewStart(this, "Activity_Nnbound");
	};

	@Override
	public void onPause() {
		super.onPause();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewEnd(this, "Activity_Nnbound");
	};
}
