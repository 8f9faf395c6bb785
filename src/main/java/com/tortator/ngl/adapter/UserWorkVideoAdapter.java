/*
 * Binds a list of VideoWithTypeBo items to list rows. getView inflates a row or reuses one, loads
 * the thumbnail through the shared Universal Image Loader instance, and applies the typeface
 * returned by StringUtils.get to every text field. It then fills in the title, subtitle, duration
 * and a completion percentage. The constructor's list is read directly on every call, so changes
 * to it appear after notifyDataSetChanged.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.VideoWithTypeBo;
import com.tortator.ngl.ui.ECApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserWorkVideoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<VideoWithTypeBo> list;
	private ImageLoader loader;

	/**
	 * Keeps the caller's list by reference; the inflater and loader are obtained once here and
	 * reused for every row.
	 */
	public UserWorkVideoAdapter(List<VideoWithTypeBo> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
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
		// Row ids are simply positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.iten_userworkvideo, null);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The child views are looked up again on every call, whether the row is new or recycled,
		// so the holder only carries the references for this bind.
		holder.image_thumbnail = (ImageView) convertView
				.findViewById(R.id.image_thumbnail);
		holder.tv_main_title = (TextView) convertView
				.findViewById(R.id.tv_main_title);
		holder.tv_child_title = (TextView) convertView
				.findViewById(R.id.tv_child_title);
		holder.tv_time_play = (TextView) convertView
				.findViewById(R.id.tv_time_play);
		holder.tv_play_number = (TextView) convertView
				.findViewById(R.id.tv_play_number);

		// 加载图片
		loader.displayImage(list.get(position).getPicUrl(),
				holder.image_thumbnail,
				ECApplication.getOptions(R.drawable.default_thumbnail));
		holder.tv_main_title.setSelected(true);
		holder.tv_child_title.setSelected(true);
		Typeface typeface = StringUtils.get(context, "hk");
		TextPaint tp = holder.tv_child_title.getPaint();
		tp.setFakeBoldText(true);
		holder.tv_main_title.setTypeface(typeface);
		holder.tv_child_title.setTypeface(typeface);
		holder.tv_time_play.setTypeface(typeface);
		holder.tv_play_number.setTypeface(typeface);

		holder.tv_main_title.setText(list.get(position).getTitle());
		String sub_title = list.get(position).getSubTitle();
		// The null guard matters because string concatenation would turn a null subtitle into the
		// text null.
		if (sub_title == null) {
			holder.tv_child_title.setText("");
		} else {
			holder.tv_child_title.setText(""
					+ list.get(position).getSubTitle());
		}
		holder.tv_time_play.setText("" + list.get(position).getMovieTime());

		int complete = list.get(position).getDialogCompletePercent();
		// Zero or a negative value hides the field. For 40 the text becomes 完成 40% and the field
		// is made visible again, which a recycled row hidden for an earlier item needs.
		if (complete <= 0) {
			holder.tv_play_number.setVisibility(View.GONE);
		} else {

			holder.tv_play_number.setText("完成 " + complete + "%");
			holder.tv_play_number.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_main_title;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_time_play;
		private ImageView image_thumbnail;
	}
}
