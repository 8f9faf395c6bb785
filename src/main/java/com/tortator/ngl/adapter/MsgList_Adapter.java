/*
 * Binds each message to a row showing its content and creation time, a dot when its status is 0
 * and, while editing is on, a check box. Check states are kept in isSelected keyed by list
 * position, so they follow indexes rather than messages; refreshMap resets every position to
 * unchecked.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.MsgBo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表：未读消息带红点；编辑状态下显示勾选框，勾选状态按列表下标存在 isSelected 里
 */
public class MsgList_Adapter extends BaseAdapter {
	private List<MsgBo> list;
	private Context mContext;
	private boolean bEditing = false;
	/** 每个下标都有一项（构造与 refreshMap 时填满） */
	public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public MsgList_Adapter(List<MsgBo> list, Context context) {
		this.list = list;
		this.mContext = context;
		// Filling the map here lets getView find an entry for every starting position.
		refreshMap();
	}

	/** 全部置为未勾选 */
	public void refreshMap() {
		isSelected.clear();
		// Entries are made only for the list's current size; positions added to the list later
		// have none and show unchecked.
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public boolean isbEditing() {
		return bEditing;
	}

	public void setbEditing(boolean bEditing) {
		this.bEditing = bEditing;
		// Redraws the rows so the check boxes appear or disappear at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_list, null);
			holder = new ViewHolder();
			holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The typeface is set only when a row is created; recycled rows keep it.
			Typeface typeface = StringUtils.get(mContext, "hk");
			holder.tv_content.setTypeface(typeface);
			holder.tv_time.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgBo bo = list.get(position);
		holder.tv_content.setText(bo.getContent());
		holder.tv_time.setText(bo.getCreatedDate());
		// INVISIBLE keeps the dot's space so read and unread rows line up, while GONE on the check
		// box frees its space outside editing.
		holder.iv_unread.setVisibility(bo.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
		holder.cb_select.setVisibility(bEditing ? View.VISIBLE : View.GONE);
		Boolean checked = isSelected.get(position);
		// A missing or null entry shows as unchecked.
		holder.cb_select.setChecked(checked != null && checked);
		return convertView;
	}

	private static class ViewHolder {
		CheckBox cb_select;
		ImageView iv_unread;
		TextView tv_content;
		TextView tv_time;
	}
}
