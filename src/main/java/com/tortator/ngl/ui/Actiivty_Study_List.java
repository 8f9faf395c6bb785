/*
 * Lists the signed-in user's study tasks and opens the work list for a chosen one. getData runs on
 * every onResume and on pull-to-refresh. It reads userId from the "userinfo" preferences, requests
 * user/task asynchronously and posts the outcome to handler, which does all UI work: what=1
 * carries the parsed tasks and what=3 an error text. When the activity was started with a non-zero
 * taskId extra, the list is narrowed to that one task. The handler resets the is_refresh_data flag
 * and pdDialog after each reply.
 */
package com.tortator.ngl.ui;

import android.content.Context;
import android.content.Intent;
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
import com.tortator.ngl.adapter.UserWorkAdapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.UserWork;
import com.tortator.ngl.util.OkHttpUtil;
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

/**
 * 学习任务的列表
 */
public class Actiivty_Study_List extends BaseActivity {
	private ImageView iv_break;            //返回按钮
	private TextView tv_action_title;      //actionbar的标题
	private UserWorkAdapter  adapter;      //适配器
	private List<UserWork> list_work = new ArrayList<UserWork>();  //集合
	private PullToRefreshLayout pullToRefreshLayout; //下拉刷新的控件
	private PullListView list_view;        //listView
	private SafeProgressDialog pdDialog;
	/**
	 * True while a pull-to-refresh load is pending; it suppresses the progress dialog, and the
	 * handler sets it back to false.
	 */
	private boolean is_refresh_data = false; //是否是刷新数据
	/**
	 * Zero means show every task; any other value keeps only the task with this id.
	 */
	private int taskId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_list);
		initView();
		taskId = getIntent().getIntExtra("taskId", 0);
		
		adapter = new UserWorkAdapter(this, list_work);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Status 1 blocks opening with a toast, status 3 opens with a warning that
				// practice no longer counts, and any other status opens normally; the task id and
				// status go to Activity_work_list as extras.
				int status = list_work.get(position).getStatus();
				if (status == 1){
					Toast.makeText(Actiivty_Study_List.this, "任务还没开始，请稍后再来", 300).show();
				}else if (status == 3){
					Toast.makeText(Actiivty_Study_List.this, "任务已经结束，现在练习不计入任务成绩", 300).show();
					Intent i = new Intent(Actiivty_Study_List.this,Activity_work_list.class);
					i.putExtra("taskId", list_work.get(position).getId());
					i.putExtra("status", status);
					startActivity(i);
				}else{
					//当前是开启状态，就把任务id传到下页
					Intent i = new Intent(Actiivty_Study_List.this,Activity_work_list.class);
					i.putExtra("taskId", list_work.get(position).getId());
					i.putExtra("status", status);
					startActivity(i);
				}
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
		getData(is_refresh_data);
	}
	private void getData(final boolean is_refresh_data) {
		// The dialog appears only for a non-refresh load when none is already showing, so
		// pull-to-refresh relies on its own indicator and repeated resumes don't stack dialogs.
		if(!is_refresh_data && pdDialog ==null){
			pdDialog = new SafeProgressDialog(this);
			pdDialog.setMessage("正在加载数据中...");
			pdDialog.setCancelable(true);
			pdDialog.show();
		}
		 SharedPreferences sharedpreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		 long userId = sharedpreferences.getLong("userId", 0);
		 String url = Utils.APPIP+"user/task?userId="+userId;
		 Request request = new Request.Builder().url(url).build();
		 OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				// isSuccessful is also true for 204, so the explicit 200 check is what sends an
				// empty reply to the "暂无数据" branch instead of to Gson.
				if (response.isSuccessful()&&response.code()==200) {
					String json = response.body().string();
					Gson g=new Gson();
					List<UserWork> tasks = g.fromJson(json,new TypeToken<List<UserWork>>(){}.getType());
					Message msg = handler.obtainMessage();
					if (is_refresh_data){
						msg.what = 1;
						msg.obj = tasks;
					}else{
						msg.what = 1;
						msg.obj = tasks;
					}
					handler.sendMessage(msg); 
				}else if (response.code() == 204){
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = "暂无数据";
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = "数据获取失败";
					handler.sendMessage(msg);
				}
			}
			@Override
			public void onFailure(Request request, IOException e) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = "数据失败";
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 初始化页面上的组件
	 * 渲染
	 */
	private void initView() {
		tv_action_title = (TextView)findViewById(R.id.tv_action_title);
		iv_break = (ImageView)findViewById(R.id.iv_break);
		Typeface typeface = StringUtils.get(this, "hk");
		tv_action_title.setTypeface(typeface);
		tv_action_title.setText("学习任务");
		
		pullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.pullToRefreshLayout);
		list_view = (PullListView)findViewById(R.id.list_view);
        //设置下拉刷新监听器
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				is_refresh_data = true;
				getData(is_refresh_data);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// No further pages are requested; load-more only posts what=4 for a toast and ends
				// the load-more state at once.
				Message  msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
				pullToRefreshLayout.loadMoreFinish(true);
			}
		});
        
	}
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * messages from OkHttp's background callbacks run this code on the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				if (pdDialog != null){
					pdDialog.dismiss();
					pdDialog = null;
				}
				list_work.clear();
				@SuppressWarnings("unchecked")
				List<UserWork> msg_result = (List<UserWork>) msg.obj;
				list_work.addAll(msg_result);
				UserWork temp_UserWork =null;
				// Example: with taskId 7 and tasks 5, 7 and 9 in the reply, only a copy of task 7
				// stays in list_work.
				if (taskId != 0){
					for (UserWork userWork : msg_result){
						if (taskId == userWork.getId()){
							temp_UserWork = new UserWork(userWork.getId(), userWork.getTaskName(), userWork.getCostTime(), userWork.getBeforeStartTime(), userWork.getBeforeEndTime(), userWork.getAfterEndTime(), userWork.getTaskCompletePercent(), userWork.getStatus());
							break;
						}
					}
					list_work.clear();
					if (temp_UserWork == null){
						Toast.makeText(Actiivty_Study_List.this, "该任务已经被删除！", 300).show();
						// When no task matches, the list is left empty and the handler returns
						// here, before the refresh indicator, the adapter and is_refresh_data are
						// touched.
						break;
					}
					list_work.add(temp_UserWork);
				}
				pullToRefreshLayout.refreshFinish(true);
				adapter.notifyDataSetChanged(list_work);
				is_refresh_data = false;
				Toast.makeText(Actiivty_Study_List.this, "获取数据加载完毕", 300).show(); 
				// list_work holds its own references, from addAll or the copy above, so clearing
				// the parsed list leaves the shown data intact.
				msg_result.clear();
				break;
			case 2:
				if (pdDialog != null){
					pdDialog.dismiss();
					pdDialog = null;
				}
				Toast.makeText(Actiivty_Study_List.this, "获取数据失败", 300).show(); 
				is_refresh_data = false;
				break;
			case 3:
				if (pdDialog != null){
					pdDialog.dismiss();
					pdDialog = null;
				}
				pullToRefreshLayout.refreshFinish(true);
				is_refresh_data = false;
				String str_msg = (String) msg.obj;
				Toast.makeText(Actiivty_Study_List.this, str_msg, 300).show(); 
				break;
			case 4://上拉数据加载完
				Toast.makeText(Actiivty_Study_List.this, "获取数据加载完毕", 300).show(); 
				break;
			default:
				break;
			}
		};
    };
}
