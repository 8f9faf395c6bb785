/*
 * Shows one book's units as an expandable list and loads both the unit list and each unit's videos
 * through a cache-then-network scheme. show_unit_cache and show_cache first look for a cached JSON
 * entry in DBHelper. A fresh entry is parsed straight into unitList. A missing or stale one is
 * fetched in a ThreadPoolManager task by getUnitInfo or show_data, which write the reply back to
 * the cache and post it to handler. handler then fills unitList or a unit's video list and
 * refreshes the adapter. Opening a group starts the video load for that unit level and collapses
 * the group opened before it.
 */
package com.tortator.ngl.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.util.AppConfig;
import com.tortator.ngl.R;
import com.tortator.ngl.adapter.VideoandsoundItem_Expandable;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookUnit;
import com.tortator.ngl.bean.Json_Cache;
import com.tortator.ngl.bean.VideoWithTypeBo;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.ProDialog;
import com.tortator.ngl.util.ThreadPoolManager;
import com.tortator.ngl.util.WeakRefHandler;
import com.tortator.ngl.view.pullExpandable.PullToRefreshExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 书籍的具体信息的界面，展开列表
 */
public class Activity_BookShelfInfo extends BaseActivity {

	private ImageView iv_break;   //返回事件
	private TextView tv_title;    //actionbar的控件
	private PullToRefreshExpandableListView pull_refresh_expandable_list;  //列表视图
	private VideoandsoundItem_Expandable e_adapter;   //适配器
	private int group_Count = 0 ;             
	/**
	 * Position of the group last opened through the click listener, or -1 before any; it is used
	 * to collapse that group when another one opens.
	 */
	private int group_Expended = -1 ;  //默认情况下，没有展开任何列表
	private TextView tv_work;
	private LinearLayout ll_view;
	private ProDialog prodialog;
	private String name;
	/**
	 * Read from the "id" extra, defaulting to 0; it keys both caches and both requests.
	 */
	private long mBookId;  //传参过来的ID
	private ArrayList<BookUnit> unitList = new ArrayList<BookUnit>();
	private Handler item_handler;
	private SimpleDateFormat sdf;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelfinfo);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		prodialog = new ProDialog(this,item_handler);
		mBookId = getIntent().getLongExtra("id",0);
		name = getIntent().getStringExtra("name");
		findViewById();
		
		// The adapter is given unitList and the dialog, so filling unitList and calling
		// notifyDataSetChanged is how new units or videos reach the screen.
		e_adapter = new VideoandsoundItem_Expandable(this,unitList,prodialog);
		pull_refresh_expandable_list.mRefreshableView.setGroupIndicator(null);
		// The adapter must be attached before show_unit_cache runs, because a fresh cache hit
		// parses into unitList and notifies the adapter right away.
		pull_refresh_expandable_list.mRefreshableView.setAdapter(e_adapter);
		//展示单元的数据
		show_unit_cache(mBookId);
		
		pull_refresh_expandable_list.mRefreshableView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				boolean is_open = false;
				// Returning false for an open group lets the list's default handling collapse it;
				// returning true after expanding by hand stops the default handling from toggling
				// it again.
				if (parent.isGroupExpanded(groupPosition)){     //拓展列表已经是展开的了，交给默认处理收回去
				}else{											//列表没有展开，还没有展开过
					if (group_Expended != -1){                  //group_Expended!=-1代表着曾经有一个展开项
						parent.collapseGroup(group_Expended);   //把之前展开的列表项收回去
					}
					group_Expended = groupPosition; 
					//展示相关的Level
					show_cache(1010, mBookId, unitList.get(groupPosition).getUnitLevel());
					// The group is expanded before its videos arrive; show_cache either fills them
					// now from the cache or leaves them to the handler's what=4 message.
					parent.expandGroup(group_Expended);
					is_open = true;
				}
				return is_open;
			}
		});
		
	}

	private void show_unit_cache(final long bookid) {
		Runnable r = new Runnable() {
			public void run() {
				getUnitInfo(bookid);
			}
		};
		// Book unit lists are cached under id 1012 (AppConfig.BOOK_UNIT) with the bookId as key.
		Json_Cache json_cache = DBHelper.getInstance().query__bookinfo_json_cache(AppConfig.BOOK_UNIT,(int)bookid);
		//如果为空，就表示第一次，这时候需要开一个 线程去请求网络数据
		if (json_cache == null)
			ThreadPoolManager.getInstance().addTask(r);
		else {   //有缓存数据
			// The stored time was written with the same sdf pattern as the current time, and
			// StringUtils.time_equals decides whether the entry is still usable.
			String start_time = json_cache.getTime();
			String current_time = sdf.format(new Date());
			boolean is_update = StringUtils.time_equals(start_time, current_time);
			//如果是2个时间值相等的情况，直接拿过来用
			if (is_update){
				//进度条消失
				ll_view.setVisibility(View.GONE);
				parseBookJson(json_cache.getJson());
				e_adapter.notifyDataSetChanged();
			}
			else if (!is_update){
				// The stale entry is removed before refetching; getUnitInfo writes a new one
				// through update_json_cache once a non-empty reply arrives.
				DBHelper.getInstance().delete_cache(AppConfig.BOOK_UNIT,(int)bookid);
				ThreadPoolManager.getInstance().addTask(r);
			}
		}
	}
	private void show_cache(int bookShelf,final long bookId,final int unitLevel) {
		Runnable r = new Runnable() {
			public void run() {
				show_data(bookId,unitLevel);
			}
		};
		// Video lists are keyed by book and level packed into one int: bookId 12 with unitLevel 3
		// gives 12*10000+3 = 120003, so two levels of one book map to distinct keys only while the
		// levels are below 10000.
		Json_Cache json_cache = DBHelper.getInstance().query__bookinfo_json_cache(bookShelf,(int)bookId*10000+unitLevel);
		//如果为空，就表示第一次，这时候需要开一个 线程去请求网络数据
		if (json_cache == null){
			// The loading dialog is shown only when nothing is cached; the stale path below
			// refetches without it, and handler cases 4 to 6 call hideLoading.
			prodialog.showLoading("数据加载中...");
			ThreadPoolManager.getInstance().addTask(r);
		}else {   //有缓存数据
			String start_time = json_cache.getTime();
			String current_time = sdf.format(new Date());
			boolean is_update = StringUtils.time_equals(start_time, current_time);
			//如果是2个时间值相等的情况，直接拿过来用
			if (is_update){
				parseUnitJson(json_cache.getJson(),unitLevel);
				e_adapter.notifyDataSetChanged();
			}
			else if (!is_update){
				DBHelper.getInstance().delete_cache(bookShelf,(int)bookId*10000+unitLevel);
				ThreadPoolManager.getInstance().addTask(r);
			}
		}
	}
	/**
	 * Message codes: 1 is a unit list (a null list keeps the current one), 2 means no units, 4
	 * brings the videos for the level in arg1 or reports a unit-list 500, and 5 and 6 are failed
	 * video loads.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ll_view.setVisibility(View.GONE);
				if (msg.obj != null) {
					unitList.clear();
					unitList.addAll((List<BookUnit>) msg.obj);
				}
				e_adapter.notifyDataSetChanged();
				break;
			case 2://后台传过来的数据是:204 无数据
				Toast.makeText(Activity_BookShelfInfo.this, "暂无数据", 0).show();
				tv_work.setText("暂无数据");
				break;
			case 4://单元数据加载完成，或后台传过来的数据是:服务器异常500
				if (msg.obj != null) {
					for (BookUnit unit : unitList) {
						// Only the first unit whose level equals arg1 receives the videos; a 500
						// from getUnitInfo arrives with a null obj and only refreshes the list and
						// hides the dialog.
						if (unit.getUnitLevel() == msg.arg1) {
							unit.getVideoList().clear();
							unit.getVideoList().addAll((List<VideoWithTypeBo>) msg.obj);
							break;
						}
					}
				}
				e_adapter.notifyDataSetChanged();
				prodialog.hideLoading();
				break;
			case 5://后台传过来的数据是:204 无数据
				String obj = (String)msg.obj;
				prodialog.hideLoading();
				break;
			case 6://后台传过来的数据是:500服务器异常 
				prodialog.hideLoading();
				break;
			case 7: //数据加载完毕
			    Toast.makeText(Activity_BookShelfInfo.this, "数据全部加载完毕", 0).show();
			    pull_refresh_expandable_list.onRefreshComplete();
				break;
			case 8:
				tv_work.setText("暂无数据");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 控件初始化
	 */
	private void findViewById(){
		iv_break = (ImageView)findViewById(R.id.iv_break);
		tv_title = (TextView)findViewById(R.id.tv_title);
		ll_view = (LinearLayout)findViewById(R.id.ll_view);
		iv_break.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Typeface typeface = StringUtils.get(this, "hk");
		tv_title.setTypeface(typeface);
		tv_title.setText(name);
		tv_work = (TextView)findViewById(R.id.tv_work);
		pull_refresh_expandable_list = (PullToRefreshExpandableListView)findViewById(R.id.pull_refresh_expandable_list);
	}
	/**
	 * 获取书籍的单元信息
	 */
	private void getUnitInfo(final long bookid) {
		// Runs in a ThreadPoolManager task started by show_unit_cache; replies other than 200, 204
		// and 500 post no message.
		String url = getResources().getString(R.string.ip_url)+"/resource/bookUnitInfo?bookId="+bookid;
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code()==200) {
				String json = "";
				List<BookUnit> list = null;
				try {
					json = response.body().string();
					//根据书籍id,更新该json数据
					if (!json.equals("")) {
						// An empty body is not cached, so the next visit finds no entry and
						// fetches again.
						DBHelper.getInstance().update_json_cache(AppConfig.BOOK_UNIT, (int)bookid, json, sdf.format(new Date()));
					}
					list = new Gson().fromJson(json, new TypeToken<List<BookUnit>>(){}.getType());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// what=1 is still sent if reading the body fails, so the spinner hides even when
				// the list stays empty. The list is swapped in on the main thread.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			}else if (response.code()==204){
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}else if (response.code()==500){
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any exception, including a Gson parse error, posts what=1 with no list, which hides
			// ll_view and keeps the units already shown.
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	private void show_data(final long bookId,final int unitLevel) {
		String url = getResources().getString(R.string.ip_url)+"/resource/book/bookunit?bookId="+bookId+"&unitLevel="+unitLevel;
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code()==200) {
				String json = "";
				List<VideoWithTypeBo> list = null;
				try {
					json = response.body().string();
					// The JSON is parsed before it is cached, so a reply that Gson rejects throws
					// into the outer catch, and an empty one parses to null; neither is stored.
					list = new Gson().fromJson(json, new TypeToken<List<VideoWithTypeBo>>(){}.getType());
					//根据书籍id,更新该json数据
					if (list != null) {
						// Uses the same 1010 and key formula as show_cache, so the next click on
						// this unit finds the entry.
						DBHelper.getInstance().update_json_cache(1010, (int)bookId*10000+unitLevel, json, sdf.format(new Date()));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The videos are swapped into their unit on the main thread.
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = list;
				msg.arg1 = unitLevel;
				handler.sendMessage(msg);
			}else if (response.code()==204){
				Message msg = handler.obtainMessage();
				msg.what = 5;
				handler.sendMessage(msg);
			}else if (response.code()==500){
				Message msg = handler.obtainMessage();
				msg.what = 6;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 6;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Replaces unitList's contents in place, keeping the same list object that was handed to the
	 * adapter.
	 */
	private void parseBookJson(String strJson) {
		Gson g=new Gson();  
		List<BookUnit> list = g.fromJson(strJson,new TypeToken<List<BookUnit>>(){}.getType());
		unitList.clear();
		unitList.addAll(list);
	}
	private void parseUnitJson(String strJson,int unitLevel){
		Gson g=new Gson();  
		List<VideoWithTypeBo> list = g.fromJson(strJson,new TypeToken<List<VideoWithTypeBo>>(){}.getType());
		// Stops at the first unit with the requested level; if none matches, the parsed videos are
		// dropped.
		for(int i = 0;i<unitList.size();i++){
			if (unitList.get(i).getUnitLevel()==unitLevel){
				unitList.get(i).getVideoList().clear();
				unitList.get(i).getVideoList().addAll(list);
				return;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Started here and ended in onPause under the same page name, so each visible period is
		// counted once.
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewStart(this,"Activity_BookShelfInfo");
	}
	@Override
	public void onPause() {
		super.onPause();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewEnd(this,"Activity_BookShelfInfo");
	}

}
