/*
 * Shows video tiles for BookShelf items: a thumbnail sized to a fixed ratio of the screen width,
 * an optional play or locked status icon, and the item's subtitle as the caption in the "hk"
 * typeface. The image sizes are set once when a row is inflated, while the image, status and
 * caption are rebound on every getView. The adapter also owns a Handler that can set an
 * ImageView's drawable from a file path sent to it in a message.
 */
package com.tortator.ngl.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.BookShelf;
import com.tortator.ngl.ui.ECApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HotVideoItemAdapter extends BaseAdapter {
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Created in the constructor with no Looper argument, so the adapter must be built on a thread
     * that has a Looper, and messages are handled on that thread.
     */
    private Handler mHandler;
    private ArrayList mItems;
    /**
     * When true, the row at position 0 gets the play icon and every other row gets the locked
     * icon; when false the status image is left untouched.
     */
    public boolean mbShowStatus = false;
    public boolean mbShowCategory = false;

    private class HotViewHolder {
        ImageView mImageView;
        ImageView mImageViewStatus;
        TextView mTextViewTitle;
        ImageView mImageViewMask;
    }

    public HotVideoItemAdapter(Context ctx) {
        // Starts with an empty list; the raw ArrayList must hold only BookShelf objects, since
        // getView casts each item.
        this(ctx, new ArrayList());
    }

    public HotVideoItemAdapter(Context ctx, ArrayList items) {
        super();
        this.mContext = ctx;
        this.mItems = items;
        this.mImageLoader = ImageLoader.getInstance();

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case 1:
                    // Expects obj to be the target ImageView and the data bundle to carry a
                    // "filepath" string; a path that cannot be decoded leaves the image as it was.
                    if( msg.obj != null ) {
                        Bundle bdl = msg.getData();
                        String filepath = bdl.getString("filepath");
                        if((filepath!=null)) {
                            Drawable d = Drawable.createFromPath(filepath);
                            if(d!=null)
                            ((ImageView)msg.obj).setImageDrawable(d);
                        }
                    }
                    break;
                }
            }
        };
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotViewHolder viewholder;
        final BookShelf info = (BookShelf) mItems.get(position);
        if(convertView == null) {
            viewholder = new HotViewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.hotviewitem, null);
            viewholder.mTextViewTitle = (TextView)convertView.findViewById(R.id.title);
            viewholder.mImageView = (ImageView)convertView.findViewById(R.id.image_thumbnail);
            viewholder.mImageViewStatus = (ImageView)convertView.findViewById(R.id.image_status);
            viewholder.mImageViewMask = (ImageView)convertView.findViewById(R.id.image_mask);
            // An alpha of zero makes the caption's background fully transparent.
            viewholder.mTextViewTitle.setBackgroundColor(0x00ffffff);
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                int iscrwidth= wm.getDefaultDisplay().getWidth();
                if(iscrwidth >0 ) {
                    // Height is width × 28 / 52 in integer math, so a 1080-pixel-wide screen gives
                    // 1080 × 28 / 52 = 581 pixels for both the thumbnail and its mask. A width of
                    // zero skips resizing.
                    int isclHeight =  iscrwidth * 28 / 52; 
                viewholder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, isclHeight));
                viewholder.mImageViewMask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, isclHeight));
                }
            convertView.setTag(viewholder);
        } else {
            viewholder = (HotViewHolder)convertView.getTag();
        }

       	mImageLoader.displayImage(info.getPicUrl(), viewholder.mImageView, ECApplication.getOptions(R.drawable.default_thumbnail));

        if(mbShowStatus) {
            if(position == 0) {
                viewholder.mImageViewStatus.setImageResource(R.drawable.play);
            } else {
                viewholder.mImageViewStatus.setImageResource(R.drawable.play_lock);
            }
        }
       	Typeface mTypeface= StringUtils.get(mContext,"hk");
        viewholder.mTextViewTitle.setTypeface(mTypeface);
        viewholder.mTextViewTitle.setText(info.getSubTitle());
        return convertView;
    }
}
