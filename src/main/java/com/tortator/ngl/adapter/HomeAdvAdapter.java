/*
 * Supplies one full-size, stretched ImageView per advert in the list and loads each picture from
 * its URL with the shared ImageLoader. Item ids are the positions, and a null list counts as
 * empty.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tortator.ngl.R;
import com.tortator.ngl.bean.Advert;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页广告图，一张广告一项；position 即广告的下标
 */
public class HomeAdvAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Advert> mList;
	private ImageLoader loader;

	public HomeAdvAdapter(Context context, ArrayList<Advert> list) {
		this.mContext = context;
		this.mList = list;
		this.loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is reused only when it is an ImageView, so any other view passed in is
		// never cast.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Advert advert = mList.get(position);
		// the placeholder stays when the picture can't be loaded
		imageView.setImageResource(R.drawable.adv_default);
		// The placeholder is set first on every call, so a reused view never shows the previous
		// advert while the new picture loads.
		loader.displayImage(advert.getPicUrl(), imageView);
		return imageView;
	}
}
