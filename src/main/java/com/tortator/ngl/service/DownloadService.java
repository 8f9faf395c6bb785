/*
 * Downloads an APK in the background and hands it to the system installer. The url comes from the
 * start or bind intent and must arrive before DownloadBinder.start, or start does nothing. start
 * runs download on a ThreadPoolManager worker. The worker updates mProgress, which the binder
 * reports, then posts finishDownload to the main thread. finishDownload clears the running flag,
 * opens the installer or shows a failure toast, and stops the service.
 */
package com.tortator.ngl.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.tortator.ngl.api.FileHelper;
import com.tortator.ngl.util.OkHttpUtil;
import com.tortator.ngl.util.ThreadPoolManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the new APK named by extra "url" (started and bound by NewMain); binder.start()
 * begins the download. When the file is complete it opens the system installer on it.
 */
public class DownloadService extends Service {
	public static final String APK_NAME = "ngl_english.apk";

	private final DownloadBinder binder = new DownloadBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUrl;
	/**
	 * Shared by the worker and the main thread: start sets it, and only finishDownload clears it,
	 * so a second start during a download is ignored.
	 */
	private boolean mRunning = false;
	/**
	 * A percentage from 0 to 100. 100 is set only after the whole body has been read, and download
	 * uses that value to decide success.
	 */
	private int mProgress = 0;

	public class DownloadBinder extends Binder {
		/** 开始下载（已在下载时不重复开始） */
		public void start() {
			if (mRunning || mUrl == null || mUrl.length() == 0) {
				return;
			}
			mRunning = true;
			mProgress = 0;
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					download();
				}
			});
		}

		/** 已下载的百分比 */
		public int getProgress() {
			return mProgress;
		}

		public boolean isRunning() {
			return mRunning;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("url") != null) {
			mUrl = intent.getStringExtra("url");
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent != null && intent.getStringExtra("url") != null) {
			mUrl = intent.getStringExtra("url");
		}
		return binder;
	}

	private void download() {
		File apk = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			Response response = OkHttpUtil.execute(new Request.Builder().url(mUrl).build());
			if (response.isSuccessful()) {
				// contentLength is -1 when the server sends no length; progress then stays 0 until
				// the end.
				long total = response.body().contentLength();
				// FileOutputStream truncates, so each download overwrites the previous
				// ngl_english.apk in temp/.
				apk = new File(FileHelper.getTempPath(), APK_NAME);
				in = response.body().byteStream();
				out = new FileOutputStream(apk);
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// For example, 4096 bytes of 8192 gives 4096 * 100 / 8192 = 50; the long
						// product avoids int overflow on large files.
						mProgress = (int) (done * 100 / total);
					}
				}
				mProgress = 100;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards the file, so finishDownload reports failure.
			apk = null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				// ignore
			}
		}
		// An unsuccessful response never sets mProgress, which stays 0 after start, so the result
		// becomes null and the toast is shown.
		final File done = mProgress == 100 ? apk : null;
		// Posted to the main looper so the Toast and startActivity run on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				finishDownload(done);
			}
		});
	}

	private void finishDownload(File apk) {
		mRunning = false;
		if (apk == null) {
			Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
		} else {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// A Service is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		}
		// After each attempt the service stops itself; while a client is still bound, Android
		// keeps it alive until unbind.
		stopSelf();
	}
}
