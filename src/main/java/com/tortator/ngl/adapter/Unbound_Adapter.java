/*
 * Binds each book to a grid cell showing its cover picture and title. A status of 1 picks lookUrl
 * for the cover, and any other status picks unlookUrl. Covers load through the shared ImageLoader.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.Unbound;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 已绑定书籍的宫格：封面（status 1 用 lookUrl，否则 unlookUrl）和书名
 */
public class Unbound_Adapter extends BaseAdapter {
	private List<Unbound> list;
	private Context mContext;
	private ImageLoader loader;

	public Unbound_Adapter(List<Unbound> list, Context context) {
		this.list = list;
		this.mContext = context;
		this.loader = ImageLoader.getInstance();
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
		// Item ids are the books' own ids rather than positions.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookcoveritem, null);
		}
		// Views are looked up on every call, recycled or not, because no holder is kept.
		ImageView image = (ImageView) convertView.findViewById(R.id.image_thumbnail);
		TextView title = (TextView) convertView.findViewById(R.id.tv_main_title);
		Typeface typeface = StringUtils.get(mContext, "hk");
		title.setTypeface(typeface);
		Unbound u = list.get(position);
		title.setText(u.getTitle());
		String url = u.getStatus() == 1 ? u.getLookUrl() : u.getUnlookUrl();
		// the placeholder cover stays when the picture can't be loaded
		image.setImageResource(R.drawable.book_main);
		// Because the placeholder is set just before this call, a recycled cell drops the previous
		// book's cover until this one loads.
		loader.displayImage(url, image);
		return convertView;
	}
}
