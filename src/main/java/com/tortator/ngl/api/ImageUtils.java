/*
 * Decodes bitmaps from a path or a File, returning null instead of throwing when the file is
 * missing or decoding runs out of memory.
 */
package com.tortator.ngl.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/*
 * 图片处理工具类
 */

class ImageUtils {
	public static Bitmap getBitmapByPath(String filePath)
	{
		return getBitmapByPath(filePath,null);
	}
	/**
	 * opts is passed straight to BitmapFactory; null decodes at full size with default settings.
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
				// When the file was not found, fis is still null, and the exception this close
				// then throws is swallowed below.
				fis.close();
			} catch (Exception e) {
				//do nothing
			}
		}
		return bitmap;
	}
	public static Bitmap getBitmapByFile(  File file  )
	{
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try
		{
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis); // 加载Bitmap
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}finally{
			try {
				fis.close();
			} catch (Exception e) {
				//do nothing
			}
		}
		return bitmap;
	}
	

}
