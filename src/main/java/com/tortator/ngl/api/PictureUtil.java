/*
 * Looks up drawables by resource name, scales a drawable to the screen width, and decodes bitmaps
 * from file paths. The path decoders mirror ImageUtils, returning null on a missing file or an
 * out-of-memory error.
 */
package com.tortator.ngl.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PictureUtil {


	/**
	 * 根据图片名称返回一个图片在Drawable
	 * 
	 * @param picPath
	 * @param context
	 * @return
	 */
	public static Drawable getDrawableByPicName(String picPath, Context context) {
		// A null name looks up no_picture; getIdentifier returns 0 when nothing matches, which
		// leaves the result null.
		int pic = context.getResources().getIdentifier(
				picPath == null ? "no_picture" : picPath, "drawable",
				"com.meilian");
		Drawable myDrawable = null;
		if (pic > 0) {
			myDrawable = context.getResources().getDrawable(pic);
		}
		return myDrawable;
	}


	/**
	 * 缩放图片以适应屏幕的宽度
	 */
	public static Drawable scaleDrawableToWidth(Context context, Drawable d) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException.
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		// Example: width 720 and scaled bitmap width 360 give a scale of 2, so the result
		// fits the screen width.
		float scale = (float) dm.widthPixels / bm.getScaledWidth(dm);
		// Height is scaled by the same factor, keeping the aspect ratio; filtering is off.
		bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scale),
				(int) (bm.getHeight() * scale), false);
		return new BitmapDrawable(context.getResources(), bm);
	}
	
	
	
	
	public static Bitmap getBitmapByPath(String filePath)
	{
		return getBitmapByPath(filePath,null);
	}
	/**
	 * opts goes to BitmapFactory unchanged; if the file is missing, fis stays null and the catch
	 * around close absorbs the resulting exception.
	 */
	public static Bitmap getBitmapByPath(String filePath,BitmapFactory.Options opts)
	{
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try
		{
			File file = new File(filePath);
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis,null,opts); // 加载Bitmap
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		finally{
			try {
				fis.close();
			} catch (Exception e) {
				//do nothing
			}
		}
		return bitmap;
	}	

}
