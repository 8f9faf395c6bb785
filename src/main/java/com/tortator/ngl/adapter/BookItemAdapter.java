/*
 * Fills list rows from a list of BookShelf items. Each row shows a cover loaded by the shared
 * ImageLoader from the item's unlock icon URL, plus the title and the name, both in the "hk"
 * typeface. New rows are inflated once, and their child views are cached in a holder kept as the
 * view's tag. Recycled rows reuse that holder and only rebind data.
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
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.ui.ECApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookItemAdapter extends BaseAdapter {
    private Context mContext;
    private ImageLoader loader;
    private ArrayList<BookShelf> mItems;

    /**
     * The list is stored as given, not copied, so later changes to it show up after
     * notifyDataSetChanged; a null list fails in getCount.
     */
    public BookItemAdapter(Context ctx, ArrayList<BookShelf> items) {
        super();
        this.mContext = ctx;
        this.mItems = items;
        this.loader = ImageLoader.getInstance();
    }

    private class BookViewHolder {
        ImageView mImageView;
        TextView mTextViewTitle;
        TextView mTextViewDesc;
        ImageView mImageViewMask;
    }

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
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder viewholder;
        final BookShelf info = mItems.get(position);
        if(convertView == null) {
            viewholder = new BookViewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.bookcoveritem, null);
            viewholder.mTextViewTitle = (TextView)convertView.findViewById(R.id.tv_main_title);
            viewholder.mImageView = (ImageView)convertView.findViewById(R.id.image_thumbnail);
            viewholder.mTextViewDesc = (TextView)convertView.findViewById(R.id.tv_child_title);
            convertView.setTag(viewholder);
        } else {
            viewholder = (BookViewHolder)convertView.getTag();
        }

        // Set on every bind, so a recycled row gets its new item's image; book_main is the
        // drawable passed to getOptions.
        loader.displayImage(info.getUnlockiconUrl(), viewholder.mImageView, ECApplication.getOptions(R.drawable.book_main));


        viewholder.mTextViewTitle.setText(info.getTitle());
        viewholder.mTextViewDesc.setText(info.getName());
        Typeface mTypeface= StringUtils.get(mContext,"hk");
        viewholder.mTextViewTitle.setTypeface(mTypeface);
        viewholder.mTextViewDesc.setTypeface(mTypeface);
        return convertView;
    }
}
