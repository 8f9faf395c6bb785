/*
 * Wraps the shared ImageLoader behind one lazily created instance. Its single set of display
 * options is built on the first getInstance, uses a default thumbnail as the placeholder, and
 * caches in memory and on disk. The display and load methods differ only in which options and
 * listener they pass to the loader.
 */
package com.tortator.ngl.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tortator.ngl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片管理类 直接调用即可
 * 
 */

public class ImageMgr {

	private static ImageMgr mImageMgr;
	private DisplayImageOptions options;

	private void Init() {
		// resetViewBeforeLoading clears the view before a new load. This keeps a recycled
		// ImageView from briefly showing its previous picture.
		options = new DisplayImageOptions.Builder() // 显示图片的配置
				.showImageOnLoading(R.drawable.default_thumbnail) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.default_thumbnail) // image连接地址为空时
				.showImageOnFail(R.drawable.default_thumbnail) // image加载失败
				.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build(); // 创建配置过得DisplayImageOption对象
	}
	
	/**
	 * Creates and fills the instance on the first call; later calls return the same object with
	 * the same options.
	 */
	public static ImageMgr getInstance() {
		if (mImageMgr == null) {
			mImageMgr = new ImageMgr();
			mImageMgr.Init();
		}
		return mImageMgr;
	}

	public void displayImage(String strPicUrl, ImageView imageview, int nDialogId) {
		// A new listener is made per call, so each display carries its own dialog id.
		SimpleImageLoadingListener curListener = new SimpleImageLoadingListener();
		curListener.nDialogId = nDialogId;
		ImageLoader.getInstance().displayImage(strPicUrl, imageview, options, curListener);
	}
	
	public void displayImage(String strPicUrl, ImageView imageview) {
		// Passes no options, so the loader's own defaults apply instead of this class's
		// placeholder and caching.
		ImageLoader.getInstance().displayImage(strPicUrl, imageview);
	}
	
	/**
	 * 我的界面显示自定义图片，取消渐显动画显示机制
	 * */
	public void displayMyImage(String strPicUrl, ImageView imageview) {
		// Uses the shared options but passes no listener.
		ImageLoader.getInstance().displayImage(strPicUrl, imageview, options);
	}

	public Bitmap loadImageSync(String uri, int nDialogId) {
		SimpleImageLoadingListener curListener = new SimpleImageLoadingListener();
		curListener.nDialogId = nDialogId;
		// Loads on the calling thread and returns the bitmap directly, using this class's options.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri, options);

		return bitmap;
	}
}
