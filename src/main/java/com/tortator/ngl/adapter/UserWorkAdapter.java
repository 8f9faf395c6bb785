/*
 * Lists UserWork tasks as rows of name, duration, a status line and, for status 2 only, a
 * completion percentage, all in the "hk" typeface. getView picks text colors and status wording
 * from the task's status code. notifyDataSetChanged(List) swaps in a new list and redraws.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.UserWork;

import java.util.List;

public class UserWorkAdapter extends BaseAdapter {

	private List<UserWork> list;
	private Context context;
	private LayoutInflater inflater;
	public UserWorkAdapter(Context mContext,List<UserWork> list){
		this.context = mContext;
		this.list = list;
		this.inflater = LayoutInflater.from(context);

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		VieHolder view = null;
		if (convertView == null) {
			view = new VieHolder();
			convertView = inflater.inflate(R.layout.item_study_list, null);
			convertView.setTag(view);
		} else {
			view = (VieHolder) convertView.getTag();
		}
		view.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		view.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		view.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		view.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
		Typeface mTypeface= StringUtils.get(context,"hk");
		view.tv_title.setTypeface(mTypeface);
		view.tv_time.setTypeface(mTypeface);
		view.tv_status.setTypeface(mTypeface);
		view.tv_progress.setTypeface(mTypeface);
		view.tv_title.setText(""+list.get(position).getTaskName());
		// Cost time is shown in minutes between fixed labels, so a value of 30 reads "时长:30分钟".
		view.tv_time.setText("时长:"+list.get(position).getCostTime()+"分钟");
		int tag = list.get(position).getStatus();
		// Status 1 shows the start time before "开始", and status 2 shows the end time before "结束".
		// Status 3 uses different title and status colors and shows the fixed text "已结束". Other
		// codes change neither colors nor status text.
		switch (tag) {
		case 1:
			view.tv_title.setTextColor(0xff000000);
			view.tv_status.setTextColor(Color.parseColor("#50000000"));
			view.tv_status.setText(list.get(position).getBeforeStartTime()+ "开始");
			break;
		case 2:
			view.tv_title.setTextColor(0xff000000);
			view.tv_status.setTextColor(Color.parseColor("#50000000"));
			view.tv_status.setText(list.get(position).getBeforeEndTime()+ "结束");
			break;
		case 3:
			view.tv_title.setTextColor(Color.parseColor("#50000000"));
			view.tv_status.setTextColor(Color.parseColor("#b3b3b3"));
			view.tv_status.setText("已结束");
			break;
		default:
			break;
		}
		// Only status 2 shows progress, so a value of 40 reads "完成 40%". Every other status hides
		// the view, so recycled rows never keep an old percentage.
		int progress_rate = list.get(position).getTaskCompletePercent();
		if (tag == 2) {
			view.tv_progress.setText("完成 "+progress_rate+"%");
			view.tv_progress.setVisibility(View.VISIBLE);
		}else {
			view.tv_progress.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * A null list is ignored and the current one kept; otherwise the new list replaces it by
	 * reference before the base notifyDataSetChanged refreshes the rows.
	 */
	public void notifyDataSetChanged(List<UserWork> updata_list) {
		if (updata_list!=null) {
			this.list = updata_list;
			notifyDataSetChanged();
		}
	}

	private class VieHolder {
		private	TextView tv_title;
		private	TextView tv_time;
		private	TextView tv_status;
		private	TextView tv_progress;
	}

}
