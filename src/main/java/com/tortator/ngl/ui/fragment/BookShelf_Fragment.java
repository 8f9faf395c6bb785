package com.tortator.ngl.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.adapter.Unbound_Adapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.Bus_Item;
import com.tortator.ngl.bean.Unbound;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.ui.Activity_BookShelfInfo;
import com.tortator.ngl.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Tab "课程": the user's books, i.e. the books bound on this device (the local unbound table,
 * the same rows Activity_Nnbound unbinds), shown as covers. Tapping a book makes it the current
 * book (prefs bookinfo) and opens its units in Activity_BookShelfInfo. An unbound book
 * (EventBus Bus_Item) leaves the shelf at once.
 */
public class BookShelf_Fragment extends BaseFragment {
	private View rootView;
	private TextView tv_work;
	private GridView book_grid;
	private List<Unbound> mBooks = new ArrayList<Unbound>();
	private Unbound_Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		mAdapter = new Unbound_Adapter(mBooks, getActivity());
		book_grid.setAdapter(mAdapter);
		book_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Unbound book = mBooks.get(position);
				long bookId = book.getId();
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

	@Override
	public void onResume() {
		super.onResume();
		showBooks();
	}

	private void showBooks() {
		mBooks.clear();
		mBooks.addAll(DBHelper.getInstance().getUnboundInfo());
		mAdapter.notifyDataSetChanged();
		if (mBooks.isEmpty()) {
			tv_work.setVisibility(View.VISIBLE);
			tv_work.setText("暂无数据");
		} else {
			tv_work.setVisibility(View.GONE);
		}
	}

	/** 解绑后从书架上去掉这本书 */
	public void onEventMainThread(Bus_Item event) {
		if (mAdapter != null) {
			showBooks();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
