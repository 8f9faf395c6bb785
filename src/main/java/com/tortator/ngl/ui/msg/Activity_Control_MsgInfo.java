/*
 * Shows the signed-in user's messages in a paged pull-to-refresh list, where the user can open a
 * message (marking it read), select messages and delete them, or mark every message read. Each
 * server call is queued through OkHttpUtil.enqueue and reports its outcome by sending a numbered
 * Message to the handler, which makes all list and view changes: 1–2 loading, 3–5 edit-mode
 * switching, 6–7 delete, 8 single read, 9–10 mark all. The listeners and the handler share list,
 * pageNum, the edit flag, delete_msg_ids and pdDialog. The header added in onCreate takes list
 * position 0, so item clicks index list with position - 1.
 */
package com.tortator.ngl.ui.msg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.ngl.R;
import com.tortator.ngl.adapter.MsgList_Adapter;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.MsgBo;
import com.tortator.ngl.ui.BaseActivity;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.SafeProgressDialog;
import com.tortator.ngl.util.Utils;
import com.tortator.ngl.view.PullToRefresh.PullListView;
import com.tortator.ngl.view.PullToRefresh.PullToRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 消息详情列表 */
public class Activity_Control_MsgInfo extends BaseActivity {
	private ImageView iv_break;
	private TextView tv_action_title;
	private TextView tv_commit;
	private MsgList_Adapter adapter;
	private PullListView list_view;
	/**
	 * Backing data handed to the adapter. The handler replaces it on page 1, appends to it on
	 * later pages and removes entries after a successful delete.
	 */
	private List<MsgBo> list = new ArrayList<MsgBo>();
	/**
	 * Non-null while a dialog is showing. Each handler case that ends a request dismisses it and
	 * sets it to null, so the next request can show a new one.
	 */
	private SafeProgressDialog pdDialog;
	private int pageSize = 10;
	/**
	 * Refresh resets this to 1 and load-more adds 1. A failed load-more subtracts 1 again in case
	 * 2.
	 */
	private int pageNum = 1;
	/**
	 * True from case 3 until case 4, case 6 or a reload in case 1. It decides whether an item
	 * click toggles selection or opens the message.
	 */
	private boolean is_edit_list_item = false;
	/**
	 * Ids of the items currently checked, kept in step with each toggle. It is cleared on entering
	 * edit mode and after a successful delete, and case 6 uses it to remove local items.
	 */
	private List<Long> delete_msg_ids = new ArrayList<>();
	private PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Both flags are set by the pull listeners so getMsgData skips the dialog. Handler cases 1 and
	 * 2 reset both to false.
	 */
	private boolean is_refresh_data = false;
	private boolean is_loadmore_data = false;

	private TextView tv_all_read;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_msginfo);
		initView();
		View v = LayoutInflater.from(this).inflate(R.layout.msg_list_head, null);
		// The header is added before setAdapter, which older ListView versions require.
		list_view.addHeaderView(v);
		adapter = new MsgList_Adapter(list, this);
		list_view.setAdapter(adapter);
		// Both flags are still false here, so this first load shows the progress dialog.
		getMsgData(pageSize, pageNum, is_refresh_data, is_loadmore_data);

		// The button's text serves as the mode state: "删除" sends the delete, "编辑" enters edit mode
		// through case 3, and "取消" leaves it through case 4. The text only changes later in the
		// handler, so each click acts on one branch.
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_commit.getText().toString().trim().equals("删除")) {
					delect_msg();

				} else if (tv_commit.getText().toString().trim().equals("编辑")) {

					delete_msg_ids.clear();
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);

				}

				if (tv_commit.getText().toString().trim().equals("取消")) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}
		});

		// Pull gestures start no request while the adapter is in edit mode.
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {// 添加下拉刷新和加载更多
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (!adapter.isbEditing()) {
					// Resetting to page 1 makes case 1 replace the list instead of appending.
					pageNum = 1;
					is_refresh_data = true;
					getMsgData(pageSize, pageNum, is_refresh_data, is_loadmore_data);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (!adapter.isbEditing()) {
					// For example, after page 1 a pull-up requests page 2. If that fails, case 2
					// steps back to page 1.
					pageNum += 1;
					is_loadmore_data = true;
					getMsgData(pageSize, pageNum, is_refresh_data, is_loadmore_data);
				}

			}
		});

		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("TAG", "当前的postion=" + position);
				// Position 0 is the header view, so it has no message behind it.
				if (position < 1) {
					return;
				}
				if (is_edit_list_item) {
					// Reads the current check state of the item, flips it and writes it back under
					// the same key. The id is added to or removed from delete_msg_ids to match.
					boolean check = adapter.isSelected.get(position - 1);
					if (check) {
						check = false;
					} else {
						check = true;
					}
					if (adapter.isSelected.containsKey(position - 1)) {
						adapter.isSelected.remove(position - 1);
					}
					// 只记录当前处于选中状态的消息
					if (check) {
						delete_msg_ids.add(list.get(position - 1).getId());
					} else {
						delete_msg_ids.remove(Long.valueOf(list.get(position - 1).getId()));
					}
					// -1是因为添加了一个头部，占了position的位置
					adapter.isSelected.put(position - 1, check);

					// Any checked entry sends case 5, which shows "删除". None sends case 3, which
					// keeps edit mode with "取消". For example, checking one item gives 5 and
					// unchecking it again gives 3.
					boolean is_select_delect = false;

					for (Map.Entry<Integer, Boolean> map : adapter.isSelected.entrySet()) {
						if (map.getValue()) {
							is_select_delect = true;
							break;
						}
					}

					Message msg = handler.obtainMessage();
					if (is_select_delect) {
						msg.what = 5;
					} else {
						msg.what = 3;
					}
					handler.sendMessage(msg);
					adapter.notifyDataSetChanged();
				} else {
					// Outside edit mode, the message is marked read on the server and the detail
					// screen opens at once, without waiting for that result. Case 8 updates the
					// local status if the server returns 200.
					List<Long> list_id = new ArrayList<Long>();
					list_id.add(list.get(position - 1).getId());
					read_msg(list_id);
					Intent i = new Intent(Activity_Control_MsgInfo.this, Activity_Msg_Info.class);
					i.putExtra("MsgBo", list.get(position - 1));
					startActivity(i);
				}
			}
		});

		tv_all_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				read_All_Msg();
			}
		});
	}

	private void initView() {
		iv_break = (ImageView) findViewById(R.id.iv_break);
		tv_action_title = (TextView) findViewById(R.id.tv_action_title);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_all_read = (TextView) findViewById(R.id.tv_all_read);

		// The same typeface from StringUtils.get with "hk" is applied to the title and both text
		// buttons.
		Typeface typeface = StringUtils.get(this, "hk");
		tv_action_title.setTypeface(typeface);
		tv_action_title.setText("信息中心");

		tv_commit.setTypeface(typeface);
		tv_commit.setText("编辑");

		tv_all_read.setTypeface(typeface);
		tv_all_read.setText("全部标记为已读");

		iv_break.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list_view = (PullListView) findViewById(R.id.list_view);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
	}

	/** 获取消息列表 */
	private void getMsgData(int pageSize, int pageNum, boolean is_refresh_data, boolean is_loadmore_data) {
		// The dialog appears only for a plain load and only when none is already showing. Refresh
		// and load-more rely on the pull indicator instead.
		if (is_refresh_data == false && is_loadmore_data == false && pdDialog == null) {
			pdDialog = new SafeProgressDialog(this);
			pdDialog.setMessage("正在加载数据中...");
			pdDialog.setCancelable(true);
			pdDialog.show();
		}

		// 如果是刷新和加载更多不用显示dialog
		final SharedPreferences userInfo = getSharedPreferences("userinfo", 0);
		// userId falls back to 0 when the preference is absent.
		long userId = userInfo.getLong("userId", 0L);

		/* 拼接URL */
		String url = Utils.APPIP + "user/getMessages?userId=" + userId + "&pageSize=" + pageSize + "&pageNum=" + pageNum;
		Request request = new Request.Builder().url(url).build();
		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// A 200 body is parsed as a JSON array of MsgBo. An empty array leaves msg.obj
				// null, so case 1 keeps the current list.
				if (response.isSuccessful() && response.code() == 200) {
					String json = response.body().string();
					Gson g = new Gson();
					List<MsgBo> msgs = g.fromJson(json, new TypeToken<List<MsgBo>>() {
					}.getType());
					Message msg = handler.obtainMessage();
					msg.what = 1;
					if (msgs != null && msgs.size() > 0) {
						msg.obj = msgs;
					}

					handler.sendMessage(msg);
				} else if (response.code() == 204) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = "数据加载完毕";
					handler.sendMessage(msg);
				} else if (response.code() == 304) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = "数据加载完毕";
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = "获取数据失败";
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Request failedRequest, IOException e) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = "获取数据失败";
				handler.sendMessage(msg);
			}
		});
	}

	/** 删除消息 */
	private void delect_msg() {
		if (pdDialog == null) {
			pdDialog = new SafeProgressDialog(this);
			pdDialog.setMessage("正在加载数据中...");
			pdDialog.setCancelable(true);
			pdDialog.show();
		}
		// Each checked position in adapter.isSelected is mapped to the id at that index of list.
		// Every id becomes its own "messageIds" form field.
		Map<Integer, Boolean> m = adapter.isSelected;
		final SharedPreferences userInfo = getSharedPreferences("userinfo", 0);
		long userId = userInfo.getLong("userId", 0L);
		String url = Utils.APPIP + "user/updateMessageStatus";
		FormEncodingBuilder forEncodingBody = new FormEncodingBuilder().add("userId", userId + "");
		for (Map.Entry<Integer, Boolean> map : m.entrySet()) {
			if (map.getValue()) {
				int key = map.getKey();
				forEncodingBody.add("messageIds", list.get(key).getId() + "");
			}
		}
		// This method posts to updateMessageStatus with actionType 2. read_msg posts to the same
		// endpoint with 1.
		forEncodingBody.add("actionType", "2");
		RequestBody formBody = forEncodingBody.build();
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded")
				.build();

		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// 200 leads to case 6 and 204 to case 7. An IO failure also leads to case 7.
				if (response.isSuccessful() && response.code() == 200) {
					Log.e("TAG", "删除成功");
					Message msg = handler.obtainMessage();
					msg.what = 6;
					msg.obj = "删除成功";
					handler.sendMessage(msg);
				} else if (response.code() == 204) {
					Log.e("TAG", "删除失败");

					Message msg = handler.obtainMessage();
					msg.what = 7;
					msg.obj = "删除失败";
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 7;
				msg.obj = "删除失败";
				handler.sendMessage(msg);
			}
		});
	}

	/** 设置消息已读状态 */
	private void read_msg(final List<Long> list_id) {
		final SharedPreferences userInfo = getSharedPreferences("userinfo", 0);
		long userId = userInfo.getLong("userId", 0L);
		String url = Utils.APPIP + "user/updateMessageStatus";
		FormEncodingBuilder feb = new FormEncodingBuilder().add("userId", userId + "");

		// Sends one "messageIds" field per id in list_id.
		for (Long l : list_id) {
			feb.add("messageIds", l + "");
		}
		feb.add("actionType", "1");
		RequestBody formBody = feb.build();
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded")
				.build();

		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// Only a 200 passes the ids on to case 8. Every other outcome is just logged and
				// leaves local status unchanged.
				if (response.isSuccessful() && response.code() == 200) {
					Log.i("TAG", "读消息返回成功");
					Message msg = handler.obtainMessage();
					msg.what = 8;
					msg.obj = list_id;
					handler.sendMessage(msg);

				} else if (response.code() == 204) {
					Log.i("TAG", "读消息返回失败");

				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Log.i("TAG", "读消息返回失败");
			}
		});
	}

	private void read_All_Msg() {
		if (pdDialog == null) {
			pdDialog = new SafeProgressDialog(this);
			pdDialog.setMessage("正在加载数据中...");
			pdDialog.setCancelable(true);
			pdDialog.show();
		}
		final SharedPreferences userInfo = getSharedPreferences("userinfo", 0);
		long userId = userInfo.getLong("userId", 0L);
		String url = Utils.APPIP + "user/updateAllMessageStatus";
		// Only the userId is sent, so the server applies the change to all of this user's
		// messages.
		RequestBody formBody = new FormEncodingBuilder().add("userId", userId + "").build();
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded")
				.build();

		OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				Message msg = handler.obtainMessage();
				// 200 leads to case 9. Any other code, and an IO failure, lead to case 10.
				if (response.isSuccessful() && response.code() == 200) {
					msg.what = 9;
					msg.obj = "操作成功";
				} else {
					msg.what = 10;
					msg.obj = "操作失败";
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = "操作失败";
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/** 有数据话 */
			case 1:
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				
				// Both flags are reset and both pull indicators are stopped whether or not new
				// data arrived.
				is_refresh_data = false;
				is_loadmore_data = false;
				pullToRefreshLayout.refreshFinish(true);
				pullToRefreshLayout.loadMoreFinish(true);

				if (msg.obj != null) {
					List<MsgBo> msgs = (List<MsgBo>) msg.obj;
					// Page 1 replaces the list and later pages append. For example, page 2 with
					// size 10 fills indexes 10–19.
					if (pageNum == 1) {
						list.clear();
						list.addAll(msgs);
					} else {
						list.addAll(list.size(), msgs);
					}
				}
				
				/** 是否显示全部标为已读 */
				boolean is_all_read_status = false;
				if(list!=null && list.size()>0){
					// Visibility of "mark all read" depends only on the first item's hasUnread: 1
					// shows it. 0, any other value or an empty list hides it.
					int hasUnread = list.get(0).getHasUnread();
					if(hasUnread == 1){
						is_all_read_status = true;
					}else if(hasUnread == 0){
						is_all_read_status = false;
					}
				}
				if (is_all_read_status) {
					tv_all_read.setVisibility(View.VISIBLE);
				} else {
					tv_all_read.setVisibility(View.GONE);
				}

				// A reload always leaves edit mode and restores the "编辑" text.
				if (tv_commit.getText().toString().trim().equals("删除") || tv_commit.getText().toString().trim().equals("取消")) {
					tv_commit.setText("编辑");
					adapter.setbEditing(false);
					is_edit_list_item = false;
				}
				adapter.notifyDataSetChanged();
				adapter.refreshMap();

				// A first page with fewer items than the page size means there is nothing more to
				// load.
				if (pageNum == 1 && list.size() < pageSize) {
					Toast.makeText(Activity_Control_MsgInfo.this, "数据全部加载完毕", 300).show();
				}

				break;

			/** 加载失败或已经获取完所有数据，关闭刷新 */
			case 2:
				// On page 1 the list is cleared, so a failed or empty first load shows no stale
				// items.
				if (pageNum == 1) {
					list.clear();
				}
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				Toast.makeText(Activity_Control_MsgInfo.this, (String) msg.obj, 300).show();
				// A failed load-more rolls the page back so the next pull asks for the same page
				// again. For example, a failure at 3 goes back to 2, and the next pull requests 3.
				if (is_loadmore_data && pageNum > 1) {
					pageNum -= 1;
				}
				is_refresh_data = false;
				is_loadmore_data = false;

				// In this case visibility comes from any item with status 0, unlike case 1, which
				// reads hasUnread.
				boolean is_all_read_status1 = false;
				for (MsgBo msg_list : list) {
					if (msg_list.getStatus() == 0) {
						is_all_read_status1 = true;
						break;
					}
				}

				if (is_all_read_status1) {
					tv_all_read.setVisibility(View.VISIBLE);
				} else {
					tv_all_read.setVisibility(View.GONE);
				}

				pullToRefreshLayout.refreshFinish(true);
				pullToRefreshLayout.loadMoreFinish(true);
				adapter.notifyDataSetChanged();
				break;

			case 3:// 编辑
				is_edit_list_item = true;
				tv_commit.setText("取消");
				adapter.setbEditing(true);
				adapter.notifyDataSetChanged();

				// "Mark all read" stays hidden while in edit mode.
				if (tv_all_read.getVisibility() == View.VISIBLE) {
					tv_all_read.setVisibility(View.GONE);
				}

				break;
				
			case 4:// 取消
				tv_commit.setText("编辑");
				adapter.setbEditing(false);
				adapter.refreshMap();
				adapter.notifyDataSetChanged();

				is_edit_list_item = false;

				// Leaving edit mode shows "mark all read" again if any item still has status 0.
				boolean is_all_read_status2 = false;

				for (MsgBo msg_list : list) {
					if (msg_list.getStatus() == 0) {
						is_all_read_status2 = true;
						break;
					}
				}

				if (is_all_read_status2) {
					tv_all_read.setVisibility(View.VISIBLE);
				} else {
					tv_all_read.setVisibility(View.GONE);
				}

				break;

			case 5://表示已经选择了一个，此时，要先显示出删除
				tv_commit.setText("删除");
				break;

			/** 删除成功，进行本地删除操作 */
			case 6:
				// 已经删除了，要把状态重置为编辑
				tv_commit.setText("编辑");
				adapter.setbEditing(false);
				adapter.refreshMap();
				adapter.notifyDataSetChanged();

				is_edit_list_item = false;

				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				Toast.makeText(Activity_Control_MsgInfo.this, (String) msg.obj, 300).show();

				// Removes every local item whose id was checked, by scanning the whole list once
				// for each deleted id.
				for (Long l : delete_msg_ids) {
					Iterator<MsgBo> iterator = list.iterator();
					while (iterator.hasNext()) {
						MsgBo m = iterator.next();
						if (l.longValue() == m.getId()) {
							iterator.remove();
						}
					}
				}
				delete_msg_ids.clear();
				adapter.notifyDataSetChanged();

				break;

			case 7:
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				Toast.makeText(Activity_Control_MsgInfo.this, (String) msg.obj, 300).show();
				break;

			/** 因为是点击item跳到对应的详情，所以要更新本地数据 */
			case 8:
				// Sets status 1 on each local item whose id was sent. The button is then hidden,
				// even if other unread items remain.
				List<Long> id = (List<Long>) msg.obj;
				for(Long i:id){
					for(MsgBo m:list){
						if(m.getId() == i){
							m.setStatus(1);
						}
					}
				}
				adapter.notifyDataSetChanged();

				tv_all_read.setVisibility(View.GONE);
				break;

			case 9:

				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				
				tv_all_read.setVisibility(View.GONE);
				
				// After a successful mark-all, every loaded item is set to status 1 locally, so no
				// reload is needed.
				for(MsgBo bo:list){
					bo.setStatus(1);
				}
				
				adapter.notifyDataSetChanged();
				break;
				
			case 10:
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				Toast.makeText(Activity_Control_MsgInfo.this, (String) msg.obj, 300).show();
				break;

			}
		}

	};

}
