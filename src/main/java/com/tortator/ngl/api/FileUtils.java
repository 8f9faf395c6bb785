/*
 * Loads XML streams and drawables, preferring files under FileHelper's base path and falling back
 * to bundled assets or resources when a file is absent. Image lookups build the path as base path
 * + /res/ + id + extension and decode it through ImageUtils. Bitmaps are saved by compressing into
 * memory first and then writing the bytes to a file. The class also copies files byte for byte and
 * stores the last video id and name in SharedPreferences. Every method is static and keeps no
 * state of its own.
 */
package com.tortator.ngl.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tortator.ngl.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{

	/**
	 * Returns a stream from the base-path file when it exists, otherwise from the asset with the
	 * same name; an IOException yields null, so callers must check.
	 */
	public static InputStream getXMLInputStream(String fileName, Context context)
	{
		InputStream is = null;
		AssetManager am = context.getAssets();
		try
		{
		   if (FileHelper.checkFileExists(FileHelper.getBasePath() + "/" + fileName) == false)
		   {
			    is = am.open(fileName);
		   } else
		   {
			   is = new FileInputStream(FileHelper.getBasePath() + "/" + fileName);
		   }
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		return is;
	}

	/**
	 * When the jpg is absent, only ad1 and ad2 fall back to default_thumbnail; any other missing
	 * id, or an IOException, gives null.
	 */
	public static Drawable getHomeAdvDrawable(String id, Context curContext)
	{
		Drawable myDrawable = null;
		try
		{
			String picPath = FileHelper.getBasePath() + "/res/" + id + ".jpg";
			if (FileHelper.checkFileExists(picPath) == false)
			{
				if( id.equals("ad1") ){
					myDrawable = curContext.getResources().getDrawable(R.drawable.default_thumbnail);
				}else if( id.equals("ad2") ){
					myDrawable = curContext.getResources().getDrawable(R.drawable.default_thumbnail);
				}
			} else
			{
				Bitmap bitmap = ImageUtils.getBitmapByPath(picPath);
				myDrawable = new BitmapDrawable(bitmap);

			}
		} catch (IOException e1)
		{}
		return myDrawable;
	}

	/**
	 * A missing png falls back to a drawable resource named ec plus the id, e.g. 12 gives ec12.
	 */
	public static Drawable getVideoDrawable(long videoid, Context curContext)
	{
		Drawable myDrawable = null;
		try
		{
			String picPath = FileHelper.getBasePath() + "/res/" + videoid + ".png";
			if (FileHelper.checkFileExists(picPath) == false)
			{
				myDrawable = PictureUtil.getDrawableByPicName("ec" + videoid, curContext);
			} else
			{
				Bitmap bitmap = ImageUtils.getBitmapByPath(picPath);
				myDrawable = new BitmapDrawable(bitmap);

			}
		} catch (IOException e1)
		{}
		return myDrawable;
	}

	 /**
	  * Returns null when the jpg for this id is absent; there is no fallback.
	  */
	 public static Drawable getUserFaceDrawable(int id)
	    {
	        Drawable myDrawable = null;
	        try
	        {
	            String picPath = FileHelper.getBasePath() + "/res/" + Integer.toString(id) + ".jpg";
	            if (FileHelper.checkFileExists(picPath) == true)
	            {
	                Bitmap bitmap = ImageUtils.getBitmapByPath(picPath);
	                myDrawable = new BitmapDrawable(bitmap);
	            }
	        } catch (IOException e1)
	        {
	        }
	        return myDrawable;
	    }
	
	 

	/**
	 * Compresses to JPEG with quality q into memory, then writes the bytes; a null bitmap opens no
	 * file and writes nothing.
	 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int q) throws IOException
	{
		if (bitmap != null)
		{
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, q, byteArrayOutputStream);
			byte[] bb = byteArrayOutputStream.toByteArray();
			fileOutputStream.write(bb);
			fileOutputStream.close();
		}
	}
	
	/**
	 * Same steps as saveImageToSD but with PNG, for which Android ignores the quality value.
	 */
	public static void savePngImageToSD(String filePath, Bitmap bitmap, int q) throws IOException
    {
        if (bitmap != null)
        {
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, q, byteArrayOutputStream);
            byte[] bb = byteArrayOutputStream.toByteArray();
            fileOutputStream.write(bb);
            fileOutputStream.close();
        }
    }
	
	
	/**
	 * Copies in 1024-byte chunks; returns 0 on success and -1 on any exception.
	 */
	public static int CopySdcardFile(String fromFile, String toFile)
    {

        try
        {

            InputStream fosfrom = new FileInputStream(fromFile);

            OutputStream fosto = new FileOutputStream(toFile);

            byte bt[] = new byte[1024];

            int c;

            while ((c = fosfrom.read(bt)) > 0)
            {

                fosto.write(bt, 0, c);

            }

            fosfrom.close();

            fosto.close();

            return 0;

        } catch (Exception ex)
        {

            return -1;

        }

    }

	/**
	 * Stores the id and name in the private preferences file video_id; commit writes
	 * synchronously, and each call overwrites the previous pair.
	 */
	public static void save_Video_id(long video_id , Context ctx,String video_name)
	{
		SharedPreferences sp = ctx.getSharedPreferences("video_id", 0);

		SharedPreferences.Editor editor = sp.edit();

		editor.putLong("video_id", video_id);
		editor.putString("video_name", video_name );
		editor.commit();

	}
	
	
}
