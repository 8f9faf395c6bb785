/*
 * Saves a loaded picture to disk as a PNG named after nDialogId. Only onLoadingComplete does any
 * work; the other callbacks are empty. The file is written once and never replaced.
 */
package com.tortator.ngl.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.tortator.ngl.api.FileHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a copy of a loaded video picture as &lt;base&gt;/res/&lt;nDialogId&gt;.png, the file
 * FileUtils.getVideoDrawable reads when offline.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
	/**
	 * Set by the user of the listener before loading starts; 0 or a negative id means nothing is
	 * saved.
	 */
	int nDialogId;

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage == null || nDialogId <= 0) {
			return;
		}
		FileOutputStream out = null;
		try {
			// getBasePath throws IOException when the base folder cannot be created, and the catch
			// below ends the save.
			File dir = new File(FileHelper.getBasePath(), "res");
			dir.mkdirs();
			// For example, nDialogId 42 gives res/42.png.
			File file = new File(dir, nDialogId + ".png");
			if (file.exists()) {
				// An existing file is kept, so the first saved copy of each id is the one that
				// remains.
				return;
			}
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect here.
			loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
