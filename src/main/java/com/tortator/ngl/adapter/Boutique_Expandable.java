/*
 * Backs an expandable list of sections: each group is a title string, and group i's children are
 * the BookShelf items in map_child.get(i), so the two lists must line up index by index. Group
 * rows show the title, and child rows show thumbnail, title, subtitle, running time and play
 * count, all in the "hk" typeface. Tapping a child row passes that item to Play_SDK.setPlaySDK
 * together with the context and the label "精品". Views are recycled through holders stored as tags,
 * but the child views are looked up again on every bind.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.ui.ECApplication;
import com.tortator.ngl.util.Play_SDK;
import com.tortator.ngl.util.ProDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Boutique_Expandable extends BaseExpandableListAdapter{
	
	private Context mContext;
	private LinkedList<String> map_group;
	private List<List<BookShelf>> map_child;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private Typeface typeface;
	private ProDialog prodialog;
	
	/**
	 * Null lists become empty ones, so the adapter reports zero groups rather than failing.
	 * Non-null lists are kept by reference, and map_child needs at least as many entries as
	 * map_group.
	 */
	public Boutique_Expandable(Context context,LinkedList<String> group_map,List<List<BookShelf>> child_map,ProDialog dialog){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		if (group_map!=null) {
			map_group = group_map;
		}else{
			map_group = new LinkedList<String>();
		}
		if (child_map!=null) {
			map_child = child_map;
		}else{
			map_child = new ArrayList<List<BookShelf>>();
		}
		
		this.prodialog = dialog;
	    typeface = StringUtils.get(context,"hk");
		loader = ImageLoader.getInstance();
	}
	@Override
	public int getGroupCount() {
		return map_group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Indexes map_child by group position, so a group without a matching child list throws
		// IndexOutOfBoundsException.
		return map_child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return map_group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map_child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the position within the group, so children of different groups share
		// ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.expandable_title_view, null);
			groupHolder = new GroupViewHolder();
			convertView.setTag(groupHolder);
		}else{
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		
		groupHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		groupHolder.tv_title.setTypeface(typeface);
		groupHolder.tv_title.setText(""+map_group.get(groupPosition).toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder;
		final BookShelf bookshelf = map_child.get(groupPosition).get(childPosition);
		
		if (convertView== null) {
			childHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.adapteritem, null);
			convertView.setTag(childHolder);
		}else{
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		childHolder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
		childHolder.tv_main_title = (TextView) convertView.findViewById(R.id.tv_main_title);
		childHolder.tv_child_title = (TextView) convertView.findViewById(R.id.tv_child_title);
		childHolder.tv_play_number = (TextView) convertView.findViewById(R.id.tv_play_number);
		childHolder.tv_time_play = (TextView) convertView.findViewById(R.id.tv_time_play);
		childHolder.tv_main_title.setTypeface(typeface);
		childHolder.tv_child_title.setTypeface(typeface);
		childHolder.tv_play_number.setTypeface(typeface);
		childHolder.tv_time_play.setTypeface(typeface);
		
		loader.displayImage(map_child.get(groupPosition).get(childPosition).getPicUrl(), childHolder.image_thumbnail, ECApplication.getOptions(R.drawable.default_thumbnail));
		childHolder.tv_main_title.setText(map_child.get(groupPosition).get(childPosition).getTitle());
		String subTitle = map_child.get(groupPosition).get(childPosition).getSubTitle();
		// A null subtitle is shown as empty text; without this check the "" + concatenation below
		// would print the word null.
		if (subTitle==null) {
			childHolder.tv_child_title.setText("");
		}else{
			childHolder.tv_child_title.setText(""+map_child.get(groupPosition).get(childPosition).getSubTitle());
		}
		childHolder.tv_time_play.setText(""+map_child.get(groupPosition).get(childPosition).getMovieTime());
		// The count follows a fixed label and a space, so a video count of 12 reads "播放 12".
		childHolder.tv_play_number.setText("播放"+" "+map_child.get(groupPosition).get(childPosition).getVideoCount());
		// A new listener is set on every bind, replacing the one from the row's previous child, so
		// a recycled row always plays the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// bookshelf is the final local captured at the top of getChildView, not a lookup
				// at click time, so later changes to map_child do not affect this click.
				Play_SDK.setPlaySDK(bookshelf, mContext, "精品",-1,-1);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	private class GroupViewHolder{
		private TextView tv_title;
	}
	private class ChildViewHolder{
		private ImageView image_thumbnail;
		private TextView tv_main_title;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_time_play;
	}
}
