/*
 * Downloads one file for each queued intent on the IntentService worker and reports progress
 * through the caller's ResultReceiver. Loop progress is scaled to 99 at most, and 100 is sent only
 * after the file is closed. A receiver therefore sees 100 only when the write has finished. A
 * failed or unsuccessful request sends nothing further, so the last value it sent stays below 100.
 */
package com.tortator.ngl.ui;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.tortator.ngl.util.OkHttpUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads extra "url" into the file extra "fileName", one intent after another, and reports
 * the progress (0-100) to the "receiver" as SystemConfigItem.UPDATE_PROGRESS with the file name.
 * 100 is sent only when the whole file is written.
 */
public class DownLoadFileService extends IntentService {

	public DownLoadFileService() {
		super("DownLoadFileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String fileName = intent.getStringExtra("fileName");
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		// Without a url or file name the intent is dropped and no message is sent.
		if (url == null || url.length() == 0 || fileName == null) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			Response response = OkHttpUtil.execute(new Request.Builder().url(url).build());
			// An unsuccessful response returns without any message to the receiver.
			if (!response.isSuccessful()) {
				return;
			}
			long total = response.body().contentLength();
			File file = new File(fileName);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			in = response.body().byteStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			// Starts at -1 so the first progress value, even 0, is always sent.
			int lastSent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// Scaling by 99 keeps the loop below 100: 500 of 1000 bytes gives 49, and 1000 of
				// 1000 gives 99. Unknown length sends 0 once.
				int progress = total > 0 ? (int) (done * 99 / total) : 0;
				if (progress != lastSent) {
					send(receiver, progress, fileName);
					lastSent = progress;
				}
			}
			// Closing before reporting 100 ensures the data has been written; setting out to null
			// stops the finally block from closing it a second time.
			out.close();
			out = null;
			send(receiver, 100, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	private void send(ResultReceiver receiver, int progress, String fileName) {
		if (receiver == null) {
			return;
		}
		Bundle b = new Bundle();
		b.putInt("progress", progress);
		b.putString("fileName", fileName);
		receiver.send(SystemConfigItem.UPDATE_PROGRESS, b);
	}
}
