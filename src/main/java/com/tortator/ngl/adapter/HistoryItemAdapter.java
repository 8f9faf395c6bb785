/*
 * Shows play history rows from HistoryInfo entries: a thumbnail, the item title, the time it was
 * played and one or two level tags. The thumbnail comes from FileUtils.getVideoDrawable for the
 * entry's dialogId when that returns a drawable; otherwise it is loaded from the network via
 * ImageLoader using the item's picture URL. The level string is split on "/", and each part fills
 * a tag whose background color depends on the label. Rows are recycled through a holder kept as
 * the view's tag.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.FileUtils;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.HistoryInfo;
import com.tortator.ngl.ui.ECApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryItemAdapter extends BaseAdapter {
    private Context mContext;
    private ImageLoader loader;
    private ArrayList<HistoryInfo> mItems;

    /**
     * Keeps the caller's list by reference; rows and count follow it after notifyDataSetChanged.
     */
    public HistoryItemAdapter(Context ctx, ArrayList<HistoryInfo> items) {
        super();
        this.mContext = ctx;
        this.mItems = items;
        this.loader = ImageLoader.getInstance();
    }

    private class HistoryViewHolder {
        ImageView mImageView;
        TextView mTextViewTitle;
        TextView mTextViewTime;
        TextView tv_level_one;
        TextView tv_level_two;
        ImageView mImageViewMask;
    }
    /**
     * One formatter is shared by all instances. The pattern omits the year and uses a 24-hour
     * clock, giving month-day followed by hours, minutes and seconds.
     */
    private static final SimpleDateFormat dateFormater=new SimpleDateFormat("MM-dd HH:mm:ss");
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewholder;
        final HistoryInfo info = mItems.get(position);
        if(convertView == null) {
            viewholder = new HistoryViewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.historyitem, null);
            viewholder.mTextViewTitle = (TextView)convertView.findViewById(R.id.title);
            viewholder.mImageView = (ImageView)convertView.findViewById(R.id.image_thumbnail);
            viewholder.mImageViewMask = (ImageView)convertView.findViewById(R.id.image_mask);
            viewholder.mTextViewTime = (TextView)convertView.findViewById(R.id.time_play);
            viewholder.tv_level_two = (TextView) convertView.findViewById(R.id.tv_level_two);
            viewholder.tv_level_one = (TextView) convertView.findViewById(R.id.tv_level_one);
            convertView.setTag(viewholder);
        } else {
            viewholder = (HistoryViewHolder)convertView.getTag();
        }

        // A drawable stored for this dialogId takes priority; only a null result falls back to
        // loading picUrl, with default_thumbnail given to getOptions.
        Drawable curDrawable = FileUtils.getVideoDrawable(info.dialogId, mContext);
        if(curDrawable ==null) {
        	loader.displayImage(info.curItem.getPicUrl(), viewholder.mImageView, ECApplication.getOptions(R.drawable.default_thumbnail));
        } else {
        	viewholder.mImageView.setImageDrawable(curDrawable);
        }

        Typeface mTypeface= StringUtils.get(mContext,"hk");
        viewholder.tv_level_two.setTypeface(mTypeface);
        viewholder.tv_level_one.setTypeface(mTypeface);
        viewholder.mTextViewTitle.setTypeface(mTypeface);
        viewholder.mTextViewTime.setTypeface(mTypeface);
        viewholder.mTextViewTitle.setText(info.curItem.getTitle());
        // SimpleDateFormat.format accepts a Date or a Number of milliseconds, so timePlay must be
        // one of those or format throws IllegalArgumentException.
        viewholder.mTextViewTime.setText(dateFormater.format(info.timePlay));
        String level = info.level;
        // Splitting drops trailing empty parts, so "入门/初级" gives two parts, while "入门/" and "入门"
        // each give one. An empty level gives a single empty part, and a null level throws here.
        String[] str = level.split("/");
        // With one part the second tag is hidden, and an empty part shows the fallback label 书架 in
        // the first tag.
        if (str.length==1) {
        	viewholder.tv_level_two.setVisibility(View.GONE);
        	if (str[0].equals("")||str[0].equals(null)) {
				viewholder.tv_level_one.setText("书架");
			}else{
				viewholder.tv_level_one.setText(str[0]);
			}	
		}else if (str.length==2) {
			// With two parts both tags are shown, and the first tag's background is picked by
			// matching its label against a fixed set.
			viewholder.tv_level_two.setVisibility(View.VISIBLE);
			// 入门 and 初级 each have their own background color; every other listed label shares the
			// same third color.
			if (str[0].equals("入门")) {
				viewholder.tv_level_one.setBackgroundColor(0xffb629ff);
				viewholder.tv_level_one.setText(str[0]);
			}else if (str[0].equals("初级")) {
				viewholder.tv_level_one.setBackgroundColor(0xff04a700);
				viewholder.tv_level_one.setText(str[0]);
			}else if (str[0].equals("高级")) {
				viewholder.tv_level_one.setBackgroundColor(0xffDC0000);
				viewholder.tv_level_one.setText(str[0]);
			}else if (str[0].equals("幼儿")) {
				viewholder.tv_level_one.setBackgroundColor(0xffDC0000);
				viewholder.tv_level_one.setText(str[0]);
			}else if (str[0].equals("学前")) {
				viewholder.tv_level_one.setBackgroundColor(0xffDC0000);
				viewholder.tv_level_one.setText(str[0]);
			}else if (str[0].equals("初中")) {
				viewholder.tv_level_one.setBackgroundColor(0xffDC0000);
				viewholder.tv_level_one.setText(str[0]);
			}else if (str[0].equals("小学")) {
				viewholder.tv_level_one.setBackgroundColor(0xffDC0000);
				viewholder.tv_level_one.setText(str[0]);
			}
			
			// The second part checks fewer labels than the first; any other label, such as "小学",
			// "学前" or "初中", is shown in the second tag with the red color.
			if (str[1].equals("入门")) {
				viewholder.tv_level_two.setBackgroundColor(0xffb629ff);
				viewholder.tv_level_two.setText(str[1]);
			}else if (str[1].equals("初级")) {
				viewholder.tv_level_two.setBackgroundColor(0xff04a700);
				viewholder.tv_level_two.setText(str[1]);
			}else if (str[1].equals("高级")) {
				viewholder.tv_level_two.setBackgroundColor(0xffDC0000);
				viewholder.tv_level_two.setText(str[1]);
			}else if (str[1].equals("幼儿")) {
				viewholder.tv_level_two.setBackgroundColor(0xffDC0000);
				viewholder.tv_level_two.setText(str[1]);
			}else {
				viewholder.tv_level_two.setBackgroundColor(0xffDC0000);
				viewholder.tv_level_two.setText(str[1]);
			}
		}
        return convertView;
    }
}
