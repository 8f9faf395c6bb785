package com.tortator.ngl.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.adapter.BookItemAdapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.Bus_Item;
import com.tortator.ngl.bean.Json_Cache;
import com.tortator.ngl.bean.Login_Bus;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.ui.Activity_BookShelfInfo;
import com.tortator.ngl.ui.BaseFragment;
import com.tortator.ngl.util.AppConfig;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.ThreadPoolManager;
import com.tortator.ngl.util.WeakRefHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Tab "课程": the signed-in user's books from the server (cached per user under
 * AppConfig.BOOK_SHELF), shown as covers and kept in the local unbound table that
 * Activity_Nnbound lists and unbinds. Tapping a book makes it the current book (prefs bookinfo)
 * and opens its units in Activity_BookShelfInfo. An unbound book (EventBus Bus_Item) leaves the
 * shelf at once; a login (Login_Bus) loads the new user's shelf.
 */
public class BookShelf_Fragment extends BaseFragment {
	private View rootView;
	private TextView tv_work;
	private GridView book_grid;
	private ArrayList<BookShelf> mBooks = new ArrayList<BookShelf>();
	private BookItemAdapter mAdapter;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private long mUserId;

	/**
	 * Messages from loadBooks and show_data: 1 and 5 carry the shelf JSON, 2 means an empty shelf,
	 * and 4 means the request failed. Only this handler touches the views.
	 */
	private WeakRefHandler handler = new WeakRefHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://服务器数据
			case 5://缓存数据
				showBooks((String) msg.obj);
				break;
			case 2://未取到相应数据
				showBooks("[]");
				break;
			case 4://访问服务器失败
				tv_work.setVisibility(View.VISIBLE);
				tv_work.setText("请检查您的网络连接");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// A user who has never signed in loads with id 0.
		loadBooks(getActivity().getSharedPreferences("userinfo", 0).getLong("userId", 0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept. onDestroyView detaches it from its old parent so
		// that it can be returned here again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_bookshelf, null);
		}
		Typeface typeface = StringUtils.get(getActivity(), "hk");
		TextView tv_title = (TextView) rootView.findViewById(R.id.titletextview);
		tv_work = (TextView) rootView.findViewById(R.id.tv_work);
		book_grid = (GridView) rootView.findViewById(R.id.book_grid);
		tv_title.setTypeface(typeface);
		tv_title.setText("课程");
		tv_work.setTypeface(typeface);
		// A new adapter is built over the same mBooks list on every onCreateView. Data loaded
		// before this point is already in mBooks and shows when the grid binds.
		mAdapter = new BookItemAdapter(getActivity(), mBooks);
		book_grid.setAdapter(mAdapter);
		book_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookShelf book = mBooks.get(position);
				long bookId = book.getId();
				// commit writes synchronously, so bookinfo holds this book before
				// Activity_BookShelfInfo starts.
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("bookinfo", 0).edit();
				editor.putLong("id", bookId);
				editor.putString("name", book.getTitle());
				editor.commit();
				Intent i = new Intent(getActivity(), Activity_BookShelfInfo.class);
				i.putExtra("id", bookId);
				i.putExtra("name", book.getTitle());
				startActivity(i);
			}
		});
		return rootView;
	}

	/** The user's shelf from the cache while it is fresh, otherwise from the server. */
	private void loadBooks(final long userId) {
		// This is kept so that an unbind can drop the cache of the user now shown.
		mUserId = userId;
		Runnable r = new Runnable() {
			public void run() {
				show_data(userId);
			}
		};
		// The cache is keyed by the user id cast to int.
		Json_Cache json_cache = DBHelper.getInstance().query__bookinfo_json_cache(AppConfig.BOOK_SHELF, (int) userId);
		if (json_cache == null) {
			ThreadPoolManager.getInstance().addTask(r);
		} else if (StringUtils.time_equals(json_cache.getTime(), sdf.format(new Date()))) {
			Message msg = handler.obtainMessage();
			msg.what = 5;
			msg.obj = json_cache.getJson();
			handler.sendMessage(msg);
		} else {
			DBHelper.getInstance().delete_cache(AppConfig.BOOK_SHELF, (int) userId);
			ThreadPoolManager.getInstance().addTask(r);
		}
	}

	/**
	 * This runs on a ThreadPoolManager thread, because OkHttpUtil.execute blocks. The message
	 * starts as 4, so an exception or any status other than 200 or 204 reports a failed request.
	 */
	private void show_data(long userId) {
		String url = getResources().getString(R.string.ip_url) + "/resource/bookShelf?userId=" + userId;
		Request request = new Request.Builder().url(url).build();
		Message msg = handler.obtainMessage();
		msg.what = 4;
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				String json = response.body().string();
				if (!json.equals("")) {
					// Only a non-empty 200 body is cached, stamped with the current time for the
					// freshness check in loadBooks.
					DBHelper.getInstance().update_json_cache(AppConfig.BOOK_SHELF, (int) userId, json, sdf.format(new Date()));
					msg.what = 1;
					msg.obj = json;
				} else {
					msg.what = 2;
				}
			} else if (response.code() == 204) {
				msg.what = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}

	/** Shows the books and keeps them, and only them, in the unbound table. */
	private void showBooks(String json) {
		// "[]" parses to an empty list, which clears both the shelf and the unbound table.
		List<BookShelf> list = new Gson().fromJson(json, new TypeToken<List<BookShelf>>() {}.getType());
		// Clearing before adding makes the unbound table hold exactly this list, with no books
		// left from an earlier user or load.
		DBHelper.getInstance().delete_all_info();
		for (BookShelf book : list) {
			DBHelper.getInstance().addUnbound((int) book.getId(), book.getUnlockiconUrl(),
					book.getPicUrl(), book.getTitle(), 1);
		}
		mBooks.clear();
		mBooks.addAll(list);
		// Before onCreateView there is no adapter. The list is still filled, and the grid shows it
		// once it binds.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			showEmpty();
		}
	}

	private void showEmpty() {
		if (mBooks.isEmpty()) {
			tv_work.setVisibility(View.VISIBLE);
			tv_work.setText("暂无数据");
		} else {
			tv_work.setVisibility(View.GONE);
		}
	}

	/** 解绑后从书架上去掉这本书；缓存作废，下次从服务器取 */
	public void onEventMainThread(Bus_Item event) {
		// The loop must break right after remove. Going on with the for-each after changing the
		// list would throw ConcurrentModificationException.
		for (BookShelf book : mBooks) {
			if (book.getId() == event.getBookId()) {
				mBooks.remove(book);
				break;
			}
		}
		// With the cache gone, the next load asks the server, so the unbound book does not come
		// back from stale JSON.
		DBHelper.getInstance().delete_cache(AppConfig.BOOK_SHELF, (int) mUserId);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			showEmpty();
		}
	}

	/** 登录后换成该用户的书架 */
	public void onEventMainThread(Login_Bus event) {
		// This also replaces mUserId, so later unbinds drop the new user's cache.
		loadBooks(event.getUserid());
	}

	@Override
	public void onDestroyView() {
		// The kept rootView must leave its old parent before onCreateView returns it again.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the register in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
