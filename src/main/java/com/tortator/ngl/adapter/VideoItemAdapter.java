/*
 * Adapts an untyped list, whose items are cast to BookShelf, into rows of the adapteritem layout
 * that show a thumbnail, title, subtitle, duration and play count. Each getView call looks up the
 * row's views, sets the shared typeface and text, and starts an asynchronous thumbnail load with
 * the default_thumbnail options.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.ui.ECApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoItemAdapter extends BaseAdapter {

	private Context mContext;
	public boolean mbShowStatus = false;
	public boolean mbShowCategory = false;
	private Handler mHandler;
	private ArrayList mItems;
	private ImageLoader loader;// UIL的加载器

	private class HotViewHolder {

		private TextView tv_main_title;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_time_play;
		private ImageView image_thumbnail;
	}

	/**
	 * The raw ArrayList is kept by reference; getView casts each element to BookShelf, so any
	 * other element type throws ClassCastException when its row is drawn.
	 */
	public VideoItemAdapter(Context context, ArrayList arraylist) {
		mContext = context;
		mItems = arraylist;
		loader = ImageLoader.getInstance();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HotViewHolder holder = null;
		BookShelf bookshelf = (BookShelf) mItems.get(position);
		if (convertView == null) {

			holder = new HotViewHolder();
			// Inflating with a null parent means the root's layout parameters are not resolved
			// against the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapteritem,
					null);
			convertView.setTag(holder);
		} else {

			holder = (HotViewHolder) convertView.getTag();
		}
		holder.tv_main_title = (TextView) convertView.findViewById(R.id.tv_main_title);
		holder.image_thumbnail = (ImageView) convertView
				.findViewById(R.id.image_thumbnail);
		holder.tv_child_title = (TextView) convertView
				.findViewById(R.id.tv_child_title);
		holder.tv_play_number = (TextView) convertView
				.findViewById(R.id.tv_play_number);
		holder.tv_time_play = (TextView) convertView.findViewById(R.id.tv_time_play);

		loader.displayImage(bookshelf.getPicUrl(), holder.image_thumbnail,
				ECApplication.getOptions(R.drawable.default_thumbnail));

		// Selecting both title fields lets them scroll if the layout gives them marquee
		// ellipsizing.
		holder.tv_main_title.setSelected(true);
		holder.tv_child_title.setSelected(true);
		Typeface typeface = StringUtils.get(mContext, "hk");

		// Fake bold is set on the subtitle's own paint, so it stays on that view when the row is
		// recycled.
		TextPaint tp = holder.tv_child_title.getPaint();
		tp.setFakeBoldText(true);
		holder.tv_main_title.setTypeface(typeface);
		holder.tv_child_title.setTypeface(typeface);
		holder.tv_play_number.setTypeface(typeface);
		holder.tv_time_play.setTypeface(typeface);

		holder.tv_main_title.setText(bookshelf.getTitle());
		String sub_title = bookshelf.getSubTitle();
		if (sub_title == null) {
			holder.tv_child_title.setText("");
		} else {
			holder.tv_child_title.setText("" + bookshelf.getSubTitle());
		}
		holder.tv_time_play.setText("" + bookshelf.getMovieTime());
		// The play count is always shown here; for example, 12 gives 播放 12, and this adapter never
		// hides the field.
		holder.tv_play_number.setText("播放 " + bookshelf.getVideoCount());

		return convertView;
	}
}
