/*
 * Fetches a JSON list of BookShelf items for type ids 12, 13 and 14 and caches it in DBHelper
 * under AppConfig.JP_CHUZHONG. The items are laid out as three titled groups in a pull-to-refresh
 * expandable list that shows one group at first and one more per refresh. onCreate either replays
 * a cache row that StringUtils.time_equals accepts, or drops that row and runs show_Data on a
 * ThreadPoolManager worker. Results reach the UI only as Message codes handled by handler.
 * show_Adapter_Data builds the per-group data in map_adapter and linked_list, set_Adapter_Data and
 * then notifyData move it into the adapter's lists, and group_Count tracks how far they have got.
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

/**
 *
 * 精品课高级的fragment
 */
public class High_Fragment extends BaseFragment {
	private View rootView;
	private SimpleDateFormat sdf;  //显示系统时间格式
	private TextView tv_work;
	private LinearLayout ll_view;
	private PullToRefreshExpandableListView pull_refresh_expandable_list; //可展开 下拉 上拉的listview
	private ProDialog prodialog;
	private Handler item_handler;
	
	/**
	 * Doubles as the next map_adapter key to show; set_Adapter_Data sets it and notifyData
	 * increments it.
	 */
	private int group_Count = 0;  //已显示的组数
	private List<List<BookShelf>> list_child = new ArrayList<>(); //装载child数据
	/**
	 * One entry per title index; a missing key for group_Count is how onRefresh knows every group
	 * is on screen.
	 */
	private Map<Integer, List<List<BookShelf>>> map_adapter = new HashMap<>();  //存储adapter 的数据
	private LinkedList<LinkedList<String>> linked_list = new LinkedList<>();//存储group数据
	
	private String[] title = {"入门","初级","高级"};
	/**
	 * Adapter backing list, appended together with default_child_list so that group i and its
	 * children stay at the same position.
	 */
	private LinkedList<String> default_group_list = new LinkedList<>();  //默认显示的组adapter
	private List<List<BookShelf>> default_child_list = new ArrayList<>();  //默认显示的子adapter
	
	private Boutique_Expandable e_adapter;  
	
	/**
	 * Codes 1 and 5 both parse JSON (from the server and from the cache), 2 and 4 show a status
	 * text, 6 and 7 answer a pull-to-refresh, and 8 swaps the loading view for the list.
	 */
	private WeakRefHandler  handler = new WeakRefHandler(getActivity()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//服务器数据
				String json = (String)msg.obj;
				show_Adapter_Data(json, group_Count);  //默认显示第一个数据
				break;
			case 2:
				//未取到相应数据
				tv_work.setText("暂无数据");				
				break;
			case 4:
				//访问服务器失败..请检查您的网络连接。
				tv_work.setText("请检查您的网络连接");
				break;
			case 5:
				//取缓存数据
				String json_cache = (String)msg.obj;
				show_Adapter_Data(json_cache, group_Count);
				break;
			case 6:
				notifyData(group_Count);
				break;
			case 7:
				Toast.makeText(getActivity(), "数据全部加载完毕", 300).show();
				// The refresh indicator is closed here as well, otherwise it would stay open when
				// there is nothing more to add.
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
	public void onResume() {
		super.onResume();
        // Fragment 方式
        FrontiaStatistics stat = Frontia.getStatistics();
        // Starts a Frontia page-view count that onPause ends under the same name.
        stat.pageviewStart(this,"High_Fragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Fragment 方式
        FrontiaStatistics stat = Frontia.getStatistics();
        stat.pageviewEnd(this,"High_Fragment");
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 创建进度对话框
		prodialog = new ProDialog(getActivity(), item_handler);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final Runnable r = new Runnable() {  
			public void run() {
				show_Data(12, 13, 14);
			}
		};
		
		//获取数据库中的缓存记录
		Json_Cache json_cache = DBHelper.getInstance().query_json_cache(AppConfig.JP_CHUZHONG);
		// With no cache the network fetch is queued on a pool thread, because show_Data blocks
		// until the response arrives.
		if(json_cache==null){
				ThreadPoolManager.getInstance().addTask(r);
		}else{
		    String start_time = json_cache.getTime();
		    String current_time = sdf.format(new Date());
		   	// Both times use the sdf pattern that show_Data stores, so the comparison sees like
		   	// strings.
		   	boolean is_update = StringUtils.time_equals(start_time,current_time);
		    if(is_update)
		    {
		           // A valid cache goes through the handler as code 5, so it is parsed on the same
		           // path as a server reply.
		           Message msg = handler.obtainMessage();
		           msg.what = 5;
		           msg.obj = json_cache.getJson();
		           handler.sendMessage(msg);
		    }
		    else if(!is_update)
		    {
		           // The stale row is removed; a successful refetch writes a fresh one.
		           DBHelper.getInstance().delete_cache(AppConfig.JP_CHUZHONG); //删除缓存
		           ThreadPoolManager.getInstance().addTask(r);
		    }
		 }
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view built on an earlier call; onDestroyView takes it off its parent to allow
		// that.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_show_child, null);
		}
		
		ll_view = (LinearLayout)rootView.findViewById(R.id.ll_view);
		tv_work = (TextView)rootView.findViewById(R.id.tv_work);
		pull_refresh_expandable_list = (PullToRefreshExpandableListView)rootView.findViewById(R.id.pull_refresh_expandable_list);
		pull_refresh_expandable_list.mRefreshableView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click keeps the groups expanded.
				return true;
			}
		});
		pull_refresh_expandable_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Three groups exist, with keys 0 to 2: when group_Count is 3 there is no entry,
				// so code 7 is sent instead of 6.
				if(map_adapter.get(group_Count)==null){
					Message msg = handler.obtainMessage();
					msg.what = 7;
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 6;
					handler.sendMessage(msg);
				}
				
				
			}
		});
		return rootView;
	}


	private void show_Data(int... typeid) {
		// For show_Data(12, 13, 14) the query repeats typeId three times; the method expects at
		// least three ids.
		String url = getResources().getString(R.string.ip_url) +"/resource/type?typeId="+typeid[0]+"&typeId="+typeid[1]+ "&typeId="+typeid[2] ;
	   Request request = new Request.Builder()
	   .url(url)
	   .build();
		try {
			Response response = OkHttpUtil.execute(request);
			// Only statuses 200, 204 and 500 post a message; other codes post nothing.
			if(response.code()==200){
			   String json = "";
			   //存缓存服务器数据
			   try {
					json = response.body().string();
					// Cached with the current time so that the next onCreate may skip the network.
					DBHelper.getInstance().update_json_cache(AppConfig.JP_CHUZHONG, 0,json, sdf.format(new Date()));
			   } catch (IOException e) {
					e.printStackTrace();
			   }
			   // If reading the body failed, json is still empty and is posted anyway; Gson then
			   // returns null for it and show_Adapter_Data shows the no-data text.
			   Message msg = handler.obtainMessage();
			   msg.what = 1;
			   msg.obj = json;
			   handler.sendMessage(msg);
			}else if(response.code()==204){
				//未取到数据
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}else if(response.code()==500){
				//访问服务器失败..请检查您的网络连接。
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any exception from the call or its handling is reported as code 4.
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}
	private void show_Adapter_Data(String json,int count) {
		Gson g = new Gson();
		List<BookShelf> list = g.fromJson(json, new TypeToken<List<BookShelf>>() {}.getType());
		// Null covers empty input, for which Gson returns null; the adapter is left unset and
		// group_Count unchanged.
		if(list==null){
			tv_work.setText("暂无数据");
			return;
		}
		if(list_child!=null){
			list_child.clear();
		}
		List<BookShelf> list1 = new ArrayList<>();
		List<BookShelf> list2 = new ArrayList<>();
		List<BookShelf> list3 = new ArrayList<>();
		
		// Buckets by typeId 12, 13 and 14 in title order; other ids are dropped.
		for (BookShelf bookShelf : list) {
			if(bookShelf.getTypeId()==12l){
				list1.add(bookShelf);
			}else if(bookShelf.getTypeId()==13l){
				list2.add(bookShelf);
			}else if(bookShelf.getTypeId()==14l){
				list3.add(bookShelf);
			}
		}
		list_child.add(list1);
		list_child.add(list2);
		list_child.add(list3);
		
		// Each title becomes a one-item group list and each bucket a one-item child list, so every
		// later addAll adds exactly one group.
		for (int i = 0; i < title.length; i++) {
			LinkedList<String> list_title_adapter = new LinkedList<>();
			list_title_adapter.add(title[i]);
			linked_list.add(list_title_adapter);
			List<List<BookShelf>> value = new ArrayList<>();
			value.add(list_child.get(i));
			map_adapter.put(i, value);
		}
		set_Adapter_Data(count);
		ll_view.setVisibility(View.GONE);
	}
	private void set_Adapter_Data(int count) {
		default_group_list.addAll(linked_list.get(count));
		default_child_list.addAll(map_adapter.get(count));   //数据源 
		
		e_adapter = new Boutique_Expandable(getActivity(), default_group_list, default_child_list,prodialog);
		pull_refresh_expandable_list.mRefreshableView.setGroupIndicator(null);
		pull_refresh_expandable_list.mRefreshableView.setAdapter(e_adapter);
		
		// Taken before expandGroup, so it counts groups only: 1 after the first load.
		group_Count = pull_refresh_expandable_list.mRefreshableView.getCount();
		for (int i = 0; i < group_Count; i++) {
			pull_refresh_expandable_list.mRefreshableView.expandGroup(i);
		}
		e_adapter.notifyDataSetChanged();
	}
	private void notifyData(int count) {
		// Adds group count to the existing adapter lists and refreshes rather than building a new
		// adapter.
		default_group_list.addAll(linked_list.get(count));
		default_child_list.addAll(map_adapter.get(count));
		
		e_adapter.notifyDataSetChanged();
		pull_refresh_expandable_list.onRefreshComplete(); 
		// Opened in code because taps on groups are consumed.
		pull_refresh_expandable_list.mRefreshableView.expandGroup(count);
		group_Count++;
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears queued messages so that none reach the views after they are gone.
		handler.removeCallbacksAndMessages(null);
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
}
