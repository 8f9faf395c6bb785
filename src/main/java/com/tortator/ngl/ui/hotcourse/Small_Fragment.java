/*
 * Loads a three-level course list for type ids 9, 10 and 11 into a pull-to-refresh expandable list
 * and reveals it one level per pull. onCreate serves a cached JSON string if
 * StringUtils.time_equals accepts its stored time; otherwise it queues show_Data on the thread
 * pool to fetch and cache fresh JSON. Every result travels as a message to handler, which drives
 * show_Adapter_Data, set_Adapter_Data and notifyData. Parsing fills map_adapter and linked_list
 * for levels 0 to 2. Level 0 is bound immediately, and later pulls append levels until group_Count
 * has no map_adapter entry.
 */
package com.tortator.ngl.ui.hotcourse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.util.AppConfig;
import com.tortator.ngl.R;
import com.tortator.ngl.adapter.Boutique_Expandable;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.Json_Cache;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.ui.BaseFragment;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.ProDialog;
import com.tortator.ngl.util.ThreadPoolManager;
import com.tortator.ngl.util.WeakRefHandler;
import com.tortator.ngl.view.pullExpandable.PullToRefreshBase;
import com.tortator.ngl.view.pullExpandable.PullToRefreshExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Small_Fragment extends BaseFragment{
	 private View rootView;
	 private SimpleDateFormat sdf;
	 private ProDialog prodialog;
	 private Handler item_handler;
	 private PullToRefreshExpandableListView pull_refresh_expandable_list;
	 private TextView tv_work;
	 private LinearLayout ll_view;
	 /**
	  * Next level to show. It is assigned the list's row count after binding, incremented on each
	  * appended level, and checked against map_adapter on each pull.
	  */
	 private int group_Count=0;
	 private List<List<BookShelf>> list_child = new ArrayList<List<BookShelf>>();
	 private Boutique_Expandable e_adapter;
	 /**
	  * Level index to that level's children, wrapped in a one-element list so addAll can append it
	  * to default_child_list.
	  */
	 private Map<Integer, List<List<BookShelf>>> map_adapter = new HashMap<Integer, List<List<BookShelf>>>();
	 /**
	  * One single-title list per level, in the same index order as map_adapter. Entries are added
	  * on every parse and never removed.
	  */
	 private LinkedList<LinkedList<String>> linked_list = new LinkedList<LinkedList<String>>();
	 private String[] title = new String[]{"入门","初级","高级"} ;
	 private LinkedList<String> default_group_list = new LinkedList<String>();
	 /**
	  * The adapter's backing lists. New levels are added here in place and then announced with
	  * notifyDataSetChanged.
	  */
	 private List<List<BookShelf>> default_child_list = new ArrayList<List<BookShelf>>();
	 /**
	  * Message codes: 1 is fetched JSON and 5 is cached JSON, and both are parsed and bound. 2 is
	  * a 204 reply, and 4 is a 500 reply or an exception. 6 appends a level, 7 reports that none
	  * remain, and 8 hides ll_view and shows the list.
	  */
	 private WeakRefHandler handler = new WeakRefHandler(getActivity()){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				String json = (String)msg.obj;
				show_Adapter_Data(json, group_Count);
				break;
			case 2:
				tv_work.setText("暂无数据");
				break;
			case 4:
				tv_work.setText("请检查您的网络连接");
				break;
			case 5:
				String json_cache = (String)msg.obj;
				show_Adapter_Data(json_cache, group_Count);
				break;
			case 6:
				notifyData(group_Count);
				break;
			case 7:
				Toast.makeText(getActivity(), "数据全部加载完毕", 300).show();
				pull_refresh_expandable_list.onRefreshComplete();
				break;
			case 8:
				ll_view.setVisibility(View.GONE);
				pull_refresh_expandable_list.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 prodialog = new ProDialog(getActivity(),item_handler);
		 sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Runnable r = new Runnable() {
			@Override
			public void run() {
				show_Data(9,10,11);
			}
		};
		// The cache row for this screen is keyed by AppConfig.JP_XUEQIAN. No row means a fetch is
		// queued right away.
		Json_Cache json_cache = DBHelper.getInstance().query_json_cache(AppConfig.JP_XUEQIAN);
		if(json_cache==null){
			ThreadPoolManager.getInstance().addTask(r);
		}else {
			String start_time = json_cache.getTime();
			String current_time = sdf.format(new Date());
			// An accepted time posts the cached JSON as message 5. A rejected time deletes the row
			// before queuing the fetch.
			boolean is_update = StringUtils.time_equals(start_time,current_time);
			if(is_update){
				Message msg = handler.obtainMessage();
				msg.what=5;
				msg.obj = json_cache.getJson();
				handler.sendMessage(msg);
			}else if(!is_update){
				DBHelper.getInstance().delete_cache(AppConfig.JP_XUEQIAN);
				ThreadPoolManager.getInstance().addTask(r);
			}
		}
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives view recreation. onDestroyView removes it from its parent so returning
		// it again does not fail.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_show_child, null);
		}
		findViewById();
		pull_refresh_expandable_list.mRefreshableView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group clicks keeps every expanded group from being collapsed by a tap.
				return true;
			}
		});
		pull_refresh_expandable_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Pulls never hit the network. If group_Count is 1, key 1 exists, so 6 appends
				// level 1. Once group_Count reaches 3, the lookup is null and 7 shows the finished
				// toast.
				if(map_adapter.get(group_Count)==null){
					Message msg = handler.obtainMessage();
					msg.what=7;
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what=6;
					handler.sendMessage(msg);
				}
			}
		});
		return rootView;
	}
	 private void findViewById() {
		tv_work = (TextView)rootView.findViewById(R.id.tv_work);
		ll_view = (LinearLayout)rootView.findViewById(R.id.ll_view);
		pull_refresh_expandable_list = (PullToRefreshExpandableListView)rootView.findViewById(R.id.pull_refresh_expandable_list);
	}
	 /**
	  * 请求网络数据
	  */
	 private void show_Data(int ... typeid) {
		 // Executes on a worker thread. Only the first three arguments are read, each as its own
		 // typeId parameter; for example 9, 10, 11 gives "?typeId=9&typeId=10&typeId=11".
		 String url = new StringBuilder()
			.append(getResources().getString(R.string.ip_url))
			.append("/resource/type?typeId=").append(typeid[0])
			.append("&typeId=").append(typeid[1])
			.append("&typeId=").append(typeid[2]).toString();
			Request request = new Request.Builder().url(url).build();
			try {
				// Only 200, 204 and 500 post a message. Other reply codes leave the screen
				// unchanged.
				Response response = OkHttpUtil.execute(request);
				if(response.code()==200){
					String json = "";
					try {
						// The fresh JSON is stored with the current time before it is posted. A
						// read failure leaves json empty, and it is still sent as message 1.
						json = response.body().string();
						DBHelper.getInstance().update_json_cache(AppConfig.JP_XUEQIAN, 0, json, sdf.format(new Date()));
					} catch (IOException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.what=1;
					msg.obj = json;
					handler.sendMessage(msg);
				}else if(response.code()==204){
					Message msg = handler.obtainMessage();
					msg.what=2;
					handler.sendMessage(msg);
				}else if (response.code()==500) {
					Message msg = handler.obtainMessage();
					msg.what=4;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
	}
	/**
	 * 设置Adapter数据
	 */
	private void show_Adapter_Data(String json,int count) {
		//将json 数据转化为 List<BookShelf>类型
		Gson g = new Gson();
		// Converts the JSON array into BookShelf items. Empty input parses to null, which shows
		// the no-data text and binds nothing.
		List<BookShelf> list = g.fromJson(json,new TypeToken<List<BookShelf>>(){}.getType());
		if(list==null){
			tv_work.setText("暂无数据");
			return;
		}
		
		if(list_child!=null){
			list_child.clear();
		}
		//根据不同的typeid 把数据放到不同的集合中去
		List<BookShelf> list1 = new ArrayList<BookShelf>();
		List<BookShelf> list2 = new ArrayList<BookShelf>();
		List<BookShelf> list3 = new ArrayList<BookShelf>();
		// typeId 9 fills index 0, 10 fills 1 and 11 fills 2, matching the order of title. Items
		// with other ids are skipped.
		for (BookShelf bookShelf : list) {
			if(bookShelf.getTypeId()==9){
				list1.add(bookShelf);
			}else if(bookShelf.getTypeId()==10){
				list2.add(bookShelf);
			}else if(bookShelf.getTypeId()==11){
				list3.add(bookShelf);
			}
		}
		list_child.add(list1);
		list_child.add(list2);
		list_child.add(list3);
		
		//章节:分级
		for (int i = 0; i < title.length; i++) {
			//给每个章节设置分级
			LinkedList<String> list_title_adapter = new LinkedList<String>();
			// Each level i pairs title[i] with list_child.get(i). Keys 0 to 2 in map_adapter are
			// overwritten per parse, while linked_list keeps receiving new entries.
			list_title_adapter.add(title[i]);
			linked_list.add(list_title_adapter);

			//给每个章节分级设置内容
			List<List<BookShelf>> value = new ArrayList<List<BookShelf>>();
			value.add(list_child.get(i));
			map_adapter.put(i, value);
		}
		// Binds level count, 0 on the first load, and then hides the ll_view layout.
		set_Adapter_Data(count);
		ll_view.setVisibility(View.GONE);
	}
	/**
	 *给Adapter设置数据
	 */
	private void set_Adapter_Data(int count) {
		// Copies level count into the backing lists before a new adapter is created over them.
		default_group_list.addAll(linked_list.get(count));
		default_child_list.addAll(map_adapter.get(count));
		
		e_adapter = new Boutique_Expandable(getActivity(),default_group_list,default_child_list,prodialog);
		pull_refresh_expandable_list.mRefreshableView.setGroupIndicator(null);
		pull_refresh_expandable_list.mRefreshableView.setAdapter(e_adapter);
		// The row count read here becomes group_Count. It bounds the expand loop and is the next
		// key that onRefresh checks.
		group_Count = pull_refresh_expandable_list.mRefreshableView.getCount();
		//全部展开
		for (int i = 0; i < group_Count; i++) {
			pull_refresh_expandable_list.mRefreshableView.expandGroup(i);
		}
		e_adapter.notifyDataSetChanged();
	}
	/**
	 *Notify更新数据
	 */
	private void notifyData(int count) {
		// Adds level count, ends the pull animation, opens the group at position count and moves
		// group_Count forward by one.
		default_group_list.addAll(linked_list.get(count));
		default_child_list.addAll(map_adapter.get(count));
		e_adapter.notifyDataSetChanged();
		pull_refresh_expandable_list.onRefreshComplete();
		pull_refresh_expandable_list.mRefreshableView.expandGroup(count);
		group_Count++;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Starts the page-view timer for this fragment. onPause stops it under the same name.
		FrontiaStatistics stat = Frontia.getStatistics();  
		stat.pageviewStart(this, "Small_Fragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		FrontiaStatistics stat = Frontia.getStatistics();  
		stat.pageviewEnd(this, "Small_Fragment");
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing pending messages keeps late worker results from updating views that no longer
		// exist.
		handler.removeCallbacksAndMessages(null);
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
}
