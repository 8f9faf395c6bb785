/*
 * Renders BookShelf items in the videoandsoundadapteritem layout and adds a type label to the
 * fields that plain video rows show. getView picks the label text, label background and thumbnail
 * source from getResourceType: 1 marks a practice item and any other value marks a textbook item.
 * All text fields share the typeface from StringUtils.get, and thumbnails go through the Universal
 * Image Loader singleton.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class VideoandsoundItemAdapter extends BaseAdapter {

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
		private TextView tv_file_type;
		private ImageView image_thumbnail;
	}

	/**
	 * Items are cast to BookShelf when drawn, so the list must hold only BookShelf objects.
	 */
	public VideoandsoundItemAdapter(Context context, ArrayList arraylist) {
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

	/**
	 * Each call rewrites every text field, the label color and the thumbnail, so nothing from an
	 * earlier item stays on a recycled row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HotViewHolder holder = null;
		BookShelf bookshelf = (BookShelf) mItems.get(position);
		if (convertView == null) {

			holder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.videoandsoundadapteritem, null);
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
		holder.tv_file_type = (TextView) convertView.findViewById(R.id.tv_file_type);

		holder.tv_main_title.setSelected(true);
		holder.tv_child_title.setSelected(true);
		Typeface typeface = StringUtils.get(mContext, "hk");

		TextPaint tp = holder.tv_child_title.getPaint();
		tp.setFakeBoldText(true);
		holder.tv_main_title.setTypeface(typeface);
		holder.tv_child_title.setTypeface(typeface);
		holder.tv_play_number.setTypeface(typeface);
		holder.tv_time_play.setTypeface(typeface);
		holder.tv_file_type.setTypeface(typeface);

		holder.tv_main_title.setText(bookshelf.getTitle());
		holder.tv_child_title.setText("" + bookshelf.getUnitDescription());
		String time = bookshelf.getMovieTime();
		// A null time becomes an empty field rather than the text null that concatenation would
		// produce.
		if (time == null) {
			holder.tv_time_play.setText("");

		} else {
			holder.tv_time_play.setText("" + bookshelf.getMovieTime());
		}
		// The play count is always set and never hidden in this adapter.
		holder.tv_play_number.setText("播放 " + bookshelf.getVideoCount());

		// For a practice item the label reads 练习 on a fixed background, and the thumbnail URL goes
		// straight to the loader, whose options supply default_thumbnail.
		if (bookshelf.getResourceType() == 1) {
			// 1-练习
			holder.tv_file_type.setText("练习");

			holder.tv_file_type.setBackgroundColor(Color
					.parseColor("#ff0000"));
			loader.displayImage(bookshelf.getPicUrl(), holder.image_thumbnail,
					ECApplication.getOptions(R.drawable.default_thumbnail));
		} else {
			// 教材
			holder.tv_file_type.setText("教材");

			// Any other resource type, such as 0 or 2, ends up in this branch, with a label
			// background that differs from the practice one.
			holder.tv_file_type.setBackgroundColor(Color
					.parseColor("#04a700"));
			// 加载图片
			String picUrl = bookshelf.getPicUrl();
			// A null or empty URL shows the pic_voice drawable instead of starting a load, so
			// textbook items without a picture get that image.
			if (picUrl == null || picUrl.equals("")||picUrl.equals(null)) {
				holder.image_thumbnail.setImageResource(R.drawable.pic_voice);
			} else {
				loader.displayImage(picUrl, holder.image_thumbnail,
						ECApplication.getOptions(R.drawable.default_thumbnail));
			}
		}
		if (bookshelf.getFileType() != 1) {
		}

		return convertView;
	}
}
