/*
 * Drives an expandable list in which each BookUnit is a group and the VideoWithTypeBo entries of
 * its video list are the children. Group rows show the unit title and description and switch
 * colors and background with the expanded state. Child rows reuse the videoandsoundadapteritem
 * layout, label each entry with its video description, and choose the thumbnail and play-count
 * visibility from the resource type. Tapping a child either converts it to a BookShelf for
 * Play_SDK or opens MyVideoPlayActivity with the video's id, title and URL as extras.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.bean.BookUnit;
import com.tortator.ngl.bean.VideoWithTypeBo;
import com.tortator.ngl.ui.ECApplication;
import com.tortator.ngl.ui.MyVideoPlayActivity;
import com.tortator.ngl.util.Play_SDK;
import com.tortator.ngl.util.ProDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoandsoundItem_Expandable extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<BookUnit> mUnitList;
	private LayoutInflater inflater;
	private ProDialog prodialog;
	private Typeface typeface;
	private ImageLoader loader;// UIL的加载器

	/**
	 * The typeface and image loader are fetched once here and shared by all group and child rows;
	 * the unit list is held by reference.
	 */
	public VideoandsoundItem_Expandable(Context context,
			ArrayList<BookUnit> unitList, ProDialog prodialog) {

		mContext = context;
		inflater = LayoutInflater.from(context);
		mUnitList = unitList;
		this.prodialog = prodialog;
		typeface = StringUtils.get(mContext, "hk");
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getGroupCount() {
		return mUnitList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each unit must have a non-null video list, because the child count and child lookups
		// call size and get on it directly.
		return mUnitList.get(groupPosition).getVideoList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mUnitList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mUnitList.get(groupPosition).getVideoList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids repeat across groups because only childPosition is returned, and hasStableIds
	 * reports that ids are not stable.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder group_Holder;

		// Unlike the child rows, group views are looked up once at inflation and kept in the
		// holder for reuse.
		if (convertView == null) {
			group_Holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.video_expandable_title,
					null);
			group_Holder.tv_group_child = (TextView) convertView
					.findViewById(R.id.tv_group_child);
			group_Holder.tv_group_title_sub = (TextView) convertView
					.findViewById(R.id.tv_group_title_sub);
			group_Holder.layout_title = (LinearLayout) convertView
					.findViewById(R.id.layout_group_title);
			convertView.setTag(group_Holder);

		} else {
			group_Holder = (GroupViewHolder) convertView.getTag();
		}

		group_Holder.tv_group_child.setTypeface(typeface);
		group_Holder.tv_group_title_sub.setTypeface(typeface);
		String strName = mUnitList.get(groupPosition).getUnitDescription();

		group_Holder.tv_group_child.setText(mUnitList.get(groupPosition)
				.getUnitTitle());
		group_Holder.tv_group_title_sub.setText(strName);

		// Both branches set the colors and the background, so a recycled group row always matches
		// its current expanded state.
		if (isExpanded) {

			group_Holder.tv_group_child.setTextColor(Color.WHITE);
			group_Holder.tv_group_title_sub.setTextColor(Color.WHITE);
			group_Holder.layout_title
					.setBackgroundResource(R.drawable.list_selected);

		} else {

			group_Holder.tv_group_child.setTextColor(0xff906100);
			group_Holder.tv_group_title_sub.setTextColor(0xff906100);
			group_Holder.layout_title
					.setBackgroundResource(R.drawable.list_normal);

		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder child_Holder;
		if (convertView == null) {
			child_Holder = new ChildViewHolder();
			
			convertView = inflater.inflate(R.layout.videoandsoundadapteritem,
					null);
			convertView.setTag(child_Holder);

		} else {
			child_Holder = (ChildViewHolder) convertView.getTag();
		}

		// Declared final so that the click listener created below captures this bind's item.
		final VideoWithTypeBo bookshelf = mUnitList.get(groupPosition)
				.getVideoList().get(childPosition);
		child_Holder.image_thumbnail = (ImageView) convertView
				.findViewById(R.id.image_thumbnail);
		child_Holder.tv_main_title = (TextView) convertView
				.findViewById(R.id.tv_main_title);
		child_Holder.tv_child_title = (TextView) convertView
				.findViewById(R.id.tv_child_title);
		child_Holder.tv_play_number = (TextView) convertView
				.findViewById(R.id.tv_play_number);
		child_Holder.tv_time_play = (TextView) convertView
				.findViewById(R.id.tv_time_play);
		child_Holder.tv_file_type = (TextView) convertView
				.findViewById(R.id.tv_file_type);

		child_Holder.tv_main_title.setTypeface(typeface);
		child_Holder.tv_child_title.setTypeface(typeface);
		child_Holder.tv_play_number.setTypeface(typeface);
		child_Holder.tv_time_play.setTypeface(typeface);
		child_Holder.tv_file_type.setTypeface(typeface);

		child_Holder.tv_main_title.setText(bookshelf.getTitle());
		String unitDescription = bookshelf.getSubTitle();
		// Null and empty subtitles both leave the field empty.
		if (unitDescription == null || unitDescription.equals("") || unitDescription.equals(null)) {

			child_Holder.tv_child_title.setText("");
		} else {
			child_Holder.tv_child_title.setText("" + unitDescription);
		}
		String time = bookshelf.getMovieTime();
		if (time == null) {
			child_Holder.tv_time_play.setText("");

		} else {
			child_Holder.tv_time_play.setText(""
					+ bookshelf.getMovieTime());
		}
		child_Holder.tv_play_number.setText("播放 " + bookshelf.getVideoCount());

		// Resource type 1 shows the play count and loads the thumbnail URL directly; every other
		// type hides the count and may fall back to pic_voice.
		if (bookshelf.getResourceType() == 1) {
			child_Holder.tv_file_type.setText(bookshelf.getVideoDescription());
			// recycled rows may have the play count hidden
			child_Holder.tv_play_number.setVisibility(View.VISIBLE);

			child_Holder.tv_file_type.setBackgroundColor(Color
					.parseColor("#04a700"));
			loader.displayImage(bookshelf.getPicUrl(),
					child_Holder.image_thumbnail,
					ECApplication.getOptions(R.drawable.default_thumbnail));
		} else {
			// 显示教材的练习，如果是练习，则跳到习题播放，如果是视频，则跳到视频播放
			child_Holder.tv_file_type.setText(bookshelf.getVideoDescription());
			child_Holder.tv_play_number.setVisibility(View.GONE);
			child_Holder.tv_file_type.setBackgroundColor(Color
					.parseColor("#ff0000"));
			// 加载图片
			String picUrl = bookshelf.getPicUrl();
			// A null or empty URL puts the pic_voice drawable in place without going through the
			// loader.
			if (picUrl == null || picUrl.equals("")) {
				child_Holder.image_thumbnail
						.setImageResource(R.drawable.pic_voice);
			} else {
				loader.displayImage(picUrl, child_Holder.image_thumbnail,
						ECApplication.getOptions(R.drawable.default_thumbnail));
			}

		}
		// A new listener replaces the previous one on each bind, so a recycled row always opens
		// the item it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = bookshelf.getResourceType();
				// Types 1 and 3 are copied into a new BookShelf through objectFromResource and
				// passed to Play_SDK with the 课程 label and -1 for both numeric arguments; any
				// other type, such as 2, opens the video activity.
				if (type == 1 || type == 3) {
					BookShelf mBookShelf = new BookShelf();
					mBookShelf.objectFromResource(bookshelf);
					Play_SDK.setPlaySDK(mBookShelf, mContext, "课程",
							-1, -1);
				} else {

					// The activity receives the video id, the fixed title 教材配套, the video title
					// and its URL as extras.
					Intent i = new Intent(mContext, MyVideoPlayActivity.class);
					i.putExtra("videoid", bookshelf.getId());
					i.putExtra("title", "教材配套");
					i.putExtra("videotitle", bookshelf.getTitle());
					i.putExtra("videourl", bookshelf.getVideoUrl());
					mContext.startActivity(i);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as selectable, though taps are handled by each row's own click listener.
		return true;
	}

	private class GroupViewHolder {
		private TextView tv_group_child;
		private TextView tv_group_title_sub;
		private LinearLayout layout_title;
	}

	private class ChildViewHolder {
		private TextView tv_main_title;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_time_play;
		private TextView tv_file_type;
		private ImageView image_thumbnail;
	}
}
