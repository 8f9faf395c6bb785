/*
 * Shows a home screen with an ad banner gallery, a row of indicator dots and a list of hot items,
 * each filled from JSON that is cached in the database with a timestamp. onCreate reads both
 * caches and either posts the cached JSON to wr_handler or queues a network fetch on the thread
 * pool. The fetch methods store fresh JSON and post it to the same handler, so all view updates
 * happen in handleMessage on the handler's thread. Rows and banner items open content through
 * click listeners, and a registered receiver can trigger a share chooser.
 */
package com.tortator.ngl.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.util.AppConfig;
import com.tortator.ngl.R;
import com.tortator.ngl.adapter.HomeAdvAdapter;
import com.tortator.ngl.adapter.HotVideoItemAdapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.Advert;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.Json_Cache;
import com.tortator.ngl.broadCastReceiver.MessageReceiver;
import com.tortator.ngl.broadCastReceiver.OnMyReceive;
import com.tortator.ngl.db.DBHelper;
import com.tortator.ngl.ui.BaseFragment;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.Play_SDK;
import com.tortator.ngl.util.ProDialog;
import com.tortator.ngl.util.ThreadPoolManager;
import com.tortator.ngl.util.ViewFlow;
import com.tortator.ngl.util.WeakRefHandler;
import com.tortator.ngl.view.MyGallery;
import com.tortator.ngl.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Main_Fragment extends BaseFragment implements OnMyReceive{
	private View rootView;
	private MyListView list_hot;
	private TextView titletextview;
	private ProDialog prodialog;
	private Handler handler;
	private HotVideoItemAdapter mAdapter;
	/**
	 * Hot items shown by the list; handleMessage appends to it, and list clicks index into it by
	 * position.
	 */
	private ArrayList<BookShelf> mHotPointList = new ArrayList<BookShelf>();
	private BookShelf v_item = null;
	private MyGallery gallery;
	private LinearLayout ll_focus_indicator_container;
	/**
	 * Ad entries backing both the gallery adapter and the indicator dots; it is reassigned when ad
	 * JSON is parsed, and listeners read the field at event time.
	 */
	private ArrayList<Advert> imgList = new ArrayList<Advert>();
	private HomeAdvAdapter adv_adapter;
	/**
	 * Index of the dot currently drawn as selected, so the next selection can reset it.
	 */
	private int preSelImgIndex = 0;
	private TextView tv_load_data;
	/**
	 * One format serves both for writing cache timestamps and for formatting the current time they
	 * are compared with.
	 */
	private SimpleDateFormat sdf;
	private ScrollView scrollview;
	private LinearLayout ll_bottomNavPoint;
	private ViewFlow viewFlow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Seeds imgList before any view exists, so the first InitFocusIndicatorContainer call has
		// two entries to build dots for.
		InitImgList();
		Runnable r_getAD = new Runnable(){
			@Override
			public void run() {
				getAD();
			}
		};
		Runnable r_showData = new Runnable(){
			@Override
			public void run() {
				show_Data(18);
			}
		};
		//广告缓存时间
		Json_Cache json_adv = DBHelper.getInstance().query_json_cache(AppConfig.ADV_JSON);
		// No ad cache row yet, so the ad JSON is fetched off the main thread.
		if (json_adv == null) {
			ThreadPoolManager.getInstance().addTask(r_getAD);
		}else{
			String start_time = json_adv.getTime();
			String current_time = sdf.format(new Date());
			//比较缓存时间
			boolean is_update = StringUtils.time_equals(start_time, current_time);
			// When time_equals returns true, the cached JSON is reused through message 5;
			// otherwise the stale row is deleted and a fresh fetch is queued, whose result
			// rewrites the cache.
			if(is_update){
				Message msg = wr_handler.obtainMessage();
				msg.what = 5;
				msg.obj = json_adv.getJson();
				wr_handler.sendMessage(msg);
			}else if(!is_update){
				DBHelper.getInstance().delete_cache(AppConfig.ADV_JSON);
				ThreadPoolManager.getInstance().addTask(r_getAD);
			}
		}
		//热点缓存时间
		Json_Cache json_hot = DBHelper.getInstance().query_json_cache(AppConfig.HOT_JSON);
		// Same cache-or-fetch decision as for ads, using the hot cache key and message 6.
		if (json_hot == null) {
			ThreadPoolManager.getInstance().addTask(r_showData);
		}else{
			String start_time = json_hot.getTime();
			String current_time = sdf.format(new Date());
			//比较缓存时间
			boolean is_update = StringUtils.time_equals(start_time, current_time);
			if(is_update){
				Message msg = wr_handler.obtainMessage();
				msg.what = 6;
				msg.obj = json_hot.getJson();
				wr_handler.sendMessage(msg);
			}else if(!is_update){
				DBHelper.getInstance().delete_cache(AppConfig.HOT_JSON);
				ThreadPoolManager.getInstance().addTask(r_showData);
			}
		}
	}
	
	@Override
    public void onResume() {
    	super.onResume();
		FrontiaStatistics stat = Frontia.getStatistics();
		// Paired with pageviewEnd in onPause under the same page name, so each visible period is
		// timed once.
		stat.pageviewStart(this, "Main_Fragment");
    }
	
	@Override
    public void onPause() {
    	super.onPause();
    	FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewEnd(this, "Main_Fragment");
    }

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is inflated only once and kept across view recreation; onDestroyView detaches
		// it from its parent so it can be returned again here.
		if (rootView == null) {  
			 rootView = inflater.inflate(R.layout.my_fragment, null);  
        }
		prodialog = new ProDialog(getActivity(), handler);
		findViewById();
		// InitFocusIndicatorContainer appends one dot per entry, so existing dots are cleared
		// first to avoid duplicates when the view is rebuilt.
		ll_focus_indicator_container.removeAllViews();
		InitFocusIndicatorContainer();
		setOnClickListener();
		return rootView;
	}
	
	private WeakRefHandler wr_handler = new WeakRefHandler(getActivity()){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message codes: 1 and 3 carry JSON fetched from the network, 5 and 6 carry cached
			// JSON, 2 reports no data, 4 a server error, and 0 only logs.
			switch (msg.what) {
			case 0:
				Log.e("TAG", "无数据返回");
				break;
			case 4:
				tv_load_data.setText("服务器异常");
				break;
			case 1://处理服务器返回的JSON数据
				String json = (String)msg.obj;
				Gson g = new Gson();
				List<BookShelf> list = g.fromJson(json,  
	                    new TypeToken<List<BookShelf>>() { }.getType()); 
				// An empty response body still reaches this case as an empty string, which Gson
				// parses to null, so nothing is added in that case.
				if (list != null) {
					mHotPointList.addAll(list);
				}
				tv_load_data.setVisibility(View.GONE);
				mAdapter = new HotVideoItemAdapter(getActivity(), mHotPointList);
				list_hot.setAdapter(mAdapter);
				// Setting the adapter grows the list inside the ScrollView; the scroll to the top
				// is posted so it runs after that layout pass.
				list_hot.post(new Runnable() {
					@Override
					public void run() {
						scrollview.scrollTo(0, 0);
					}
				});
				break;
			case 2:
				Toast.makeText(getActivity(), "暂无数据", 300).show();
				break;
			case 3://获取服务器返回的广告位数据
				String json_ad = (String)msg.obj;
				Gson g_ad = new Gson();
				// The old dots are removed before imgList is replaced, because
				// InitFocusIndicatorContainer rebuilds the dots from the new list size.
				imgList.clear();
				ll_focus_indicator_container.removeAllViews();
				imgList = g_ad.fromJson(json_ad,  
	                    new TypeToken<ArrayList<Advert>>() { }.getType());
				if (imgList == null) {
					imgList = new ArrayList<Advert>();
				}
				
				InitFocusIndicatorContainer();
				
				//点击广告跳转地址
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the current imgList field, so clicks follow the
						// most recently parsed ad list; an entry without a link does nothing.
						String link_url = imgList.get(position).getLinkUrl();
						if(link_url != null && !link_url.equals("")){
							Intent intent= new Intent();      
							intent.setAction("android.intent.action.VIEW");    
							Uri content_url = Uri.parse(link_url);   
							intent.setData(content_url);   
							startActivity(intent);
						}
					}
				});
				break;
			case 5://广告位加载缓存
				// Cached ad JSON is handled like case 3, building the dots, adapter and click
				// listener from the stored string.
				String json_ad_cache = (String)msg.obj;
				Gson g_ad_cahce = new Gson();
				imgList.clear();
				ll_focus_indicator_container.removeAllViews();
				imgList = g_ad_cahce.fromJson(json_ad_cache,  
	                    new TypeToken<ArrayList<Advert>>() { }.getType());
				
				InitFocusIndicatorContainer();
				//点击广告跳转地址
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String link_url = imgList.get(position).getLinkUrl();
						if(link_url != null && !link_url.equals("")){
							Intent intent= new Intent();      
							intent.setAction("android.intent.action.VIEW");    
							Uri content_url = Uri.parse(link_url);   
							intent.setData(content_url);   
							startActivity(intent);
						}
					}
				});
				break;
			case 6://热点加载缓存
				String hot_json_cache = (String)msg.obj;
				Gson hot_json_g = new Gson();
				List<BookShelf> hot_json_list = hot_json_g.fromJson(hot_json_cache,  
	                    new TypeToken<List<BookShelf>>() { }.getType()); 
				// Cached items are appended to whatever mHotPointList already holds.
				mHotPointList.addAll(hot_json_list);
				tv_load_data.setVisibility(View.GONE);
				mAdapter = new HotVideoItemAdapter(getActivity(), mHotPointList);
				list_hot.setAdapter(mAdapter);
				list_hot.post(new Runnable() {
					@Override
					public void run() {
						scrollview.scrollTo(0, 0);
					}
				});
				break;
			default:
				break;
			}
		};
	};
	
	private void findViewById(){
		titletextview = (TextView)rootView.findViewById(R.id.titletextview);
		list_hot = (MyListView)rootView.findViewById(R.id.list_hot);
		scrollview = (ScrollView)rootView.findViewById(R.id.scrollview);
		// The same typeface from StringUtils is applied to both the loading text and the title.
		Typeface typeface = StringUtils.get(getActivity(),"hk");
		tv_load_data = (TextView) rootView.findViewById(R.id.tv_load_data);
		tv_load_data.setTypeface(typeface);
		titletextview.setTypeface(typeface);
		titletextview.setText("热点");
		ll_focus_indicator_container = (LinearLayout) rootView
				.findViewById(R.id.ll_focus_indicator_container);
		gallery = (MyGallery) rootView.findViewById(R.id.banner_gallery);
	}
	
	/**
	 * Builds one dot per ad and gives each the list index as its view id, so the selection
	 * listener can find dots by index with findViewById.
	 */
	private void InitFocusIndicatorContainer() {
		// The selected-dot index restarts at 0 because the dots are rebuilt from scratch.
		preSelImgIndex = 0;
		for (int i = 0; i < imgList.size(); i++) {
			final ImageView localImageView = new ImageView(getActivity());
			localImageView.setId(i);
			ImageView.ScaleType localScaleType = ImageView.ScaleType.FIT_XY;
			localImageView.setScaleType(localScaleType);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(24, 24);
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setPadding(5, 5, 5, 5);
			localImageView.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(localImageView);
		}
		
		adv_adapter = new HomeAdvAdapter(getActivity(), imgList);
		gallery.setAdapter(adv_adapter);
		// A new adapter is attached each time, so the gallery always shows the imgList that is
		// current at this call.
		adv_adapter.notifyDataSetChanged();
		gallery.setFocusable(true);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selIndex, long arg3) {
				// The gallery position is wrapped into the list range; with 2 ads, position 5
				// gives 5 % 2 = 1, so dot 1 is highlighted.
				selIndex = selIndex % imgList.size();
				ImageView preSelImg = (ImageView) ll_focus_indicator_container
						.findViewById(preSelImgIndex);
				// The previous dot is reset before the new one is marked, so exactly one dot shows
				// the selected image.
				preSelImg.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.ic_focus));
				ImageView curSelImg = (ImageView) ll_focus_indicator_container
						.findViewById(selIndex);
				curSelImg.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.ic_focus_select));
				preSelImgIndex = selIndex;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
	}
	
	private void setOnClickListener(){
		list_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked item is kept in v_item and handed to Play_SDK with the "热点" label.
				v_item = mHotPointList.get(position);
				Play_SDK.setPlaySDK(v_item, getActivity(), "热点",-1,-1);
			}
		});
	}
	
	private void InitImgList(){
		imgList.clear();
		// Both entries point at the same local drawable URI and have no link URL, so clicking them
		// opens nothing.
		imgList.add(new Advert(0, "drawable://2130837734", "",1,1));
		imgList.add(new Advert(1, "drawable://2130837734", "",1,2));
	}
	
	/**
	 * Runs on a pool thread; it blocks on the HTTP call and reports back only through wr_handler
	 * messages.
	 */
	private void show_Data(long typeid){
		String url = getResources().getString(R.string.ip_url) + "/resource/type?typeId=" + typeid;
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			// Status 200 caches a non-empty body with the current time and posts it as message 1,
			// 204 posts message 2, 500 posts message 4, and any other status posts nothing.
			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();
					if (!json.equals("")) {
						DBHelper.getInstance().update_json_cache(AppConfig.HOT_JSON, 0, json,sdf.format(new Date()));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The message is sent even if reading the body failed, in which case json is still
				// the empty string.
				Message msg = wr_handler.obtainMessage();
				msg.what = 1;
				msg.obj = json;
				wr_handler.sendMessage(msg);
			}else if(response.code() == 204){//暂无数据
				Message msg = wr_handler.obtainMessage();
				msg.what = 2;
				wr_handler.sendMessage(msg);
			}else if(response.code() == 500){//服务器异常
				Message msg = wr_handler.obtainMessage();
				msg.what = 4;
				wr_handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Same flow as show_Data for the ad endpoint: a 200 body is cached under the ad key and posted
	 * as message 3, 204 posts message 2, and no other status is handled.
	 */
	private void getAD(){
		Log.e("TAG", "进入广告查询");
		String url = getResources().getString(R.string.ip_url) + "/ad";
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) {
				String json = "";
				try {
					json = response.body().string();
					if (!json.equals("")) {
						DBHelper.getInstance().update_json_cache(AppConfig.ADV_JSON, 0, json,sdf.format(new Date()));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = wr_handler.obtainMessage();
				msg.what = 3;
				msg.obj = json;
				wr_handler.sendMessage(msg);
			}else if(response.code() == 204){
				Message msg = wr_handler.obtainMessage();
				msg.what = 2;
				wr_handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The gallery's own destroy is called when the fragment is destroyed.
		gallery.destroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver exists only if initReceiver ran, so it is unregistered only when it is
		// non-null.
		if(mMessageReceiver != null){
			getActivity().unregisterReceiver(mMessageReceiver);
		}
		
		// Pending fetch results are dropped so that no message updates views after they are gone.
		wr_handler.removeCallbacksAndMessages(null);
		((ViewGroup) rootView.getParent()).removeView(rootView);
	};
	
	private MessageReceiver mMessageReceiver;
	
	/**
	 * Creates and registers the receiver at most once and routes matching broadcasts to onReceive
	 * on this fragment.
	 */
	private void initReceiver(){
		String[] action = {"com.gear.action.message.getshare"};
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(getActivity(), 1000, action);
			mMessageReceiver.register(this);
		}
	}
	
	@Override
    public void onReceive(Intent paramIntent) {
		String action = paramIntent.getAction();
		// Only the share action is handled; it builds a plain-text message ending in the download
		// URL from resources and shows a chooser so the user can pick the target app.
		if ("com.gear.action.message.getshare".equals(action)) {
			Log.e("TAG", "进入分享===========");
			String content = "亲，我正在使用凡学英语 app学习英语。真心不错，有趣实用，超赞。下载链接是：" + getResources().getString(R.string.apk_url);
			Intent i_share = new Intent(android.content.Intent.ACTION_SEND);
			i_share.setType("text/plain");
			i_share.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(i_share, "凡学英语 分享"));
		}
    }
}
