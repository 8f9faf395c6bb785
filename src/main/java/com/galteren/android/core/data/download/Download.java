package com.galteren.android.core.data.download;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.util.Log;

import com.galteren.android.core.util.GA;
import com.galteren.android.core.util.HttpClientHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class Download {

	/**
	 * Downloads the url into the cache folder under a unique, timestamped file name.
	 * 
	 * @return the local uri as string, or the url as string on failure
	 */
	public static String get(Context ctx, String cacheFolder, String url) {
		int index = url.lastIndexOf('/');
		String filename = url;
		// index > 0 rather than >= 0, so a url whose only slash is its first character keeps the
		// whole url as the name.
		if (index > 0) {
			filename = url.substring(index + 1);
		}
		// The hex millisecond prefix keeps two downloads of the same url from sharing a file name;
		// stripping colons, spaces, question marks, ampersands and underscores also keeps the
		// name's only underscore as the separator after the prefix.
		filename = Long.toHexString(System.currentTimeMillis()) + "_" + filename.replaceAll("[\\: ?&_]","");
		return get(ctx, cacheFolder, url, filename, true);
	}

	/**
	 * @param force - if true force download
	 * @return the local uri as string or the url as string if failed
	 */
	public static String get(Context ctx, String cacheFolder, String url, String downloadAs, boolean force) {
		// Only the application context is used from here on, so no shorter-lived context reaches
		// the storage and client helpers.
		ctx = ctx.getApplicationContext();
		File f = getLocalFile(ctx, cacheFolder, downloadAs);
		if (f.exists()) {
			if (!force) {
				return f.toURI().toString();
			}
			// With force set, an existing file is deleted first, so a failed download leaves no
			// stale copy behind.
			f.delete();
		}

		boolean success = true;
		FileOutputStream fos = null;
		GA.startSpeedTracking("Download");
		AndroidHttpClient httpClient = HttpClientHelper.open(ctx);
		try {
			fos = new FileOutputStream(f);
			get(httpClient, url, fos);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		
		// Clean up
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The client is closed on both the success and the failure path, before the result is
		// decided.
		HttpClientHelper.close(httpClient);

		if (success) {
			GA.stopSpeedTracking("Downloader", "Download", url);
			return f.toURI().toString();
		} else {
			GA.cancelSpeedTracking("Download");
			GA.trackEvent(null, "1:Android.Download.ERROR", "AssetDownloadFailed", url, 1L);
			// The partly written file is deleted and the remote url is handed back, so callers can
			// still stream from the network.
			f.delete();
			return url;
		}
	}

	/**
	 * @return the contents as string or null on failure
	 */
	public static String getString(Context ctx, String url) {
		ctx = ctx.getApplicationContext();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GA.startSpeedTracking("GetString");
		AndroidHttpClient httpClient = HttpClientHelper.open(ctx);
		String result = null;
		try {
			get(httpClient, url, baos);
			// The body is decoded as UTF-8 whatever charset the response declares.
			result = baos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Clean up
		try {
			if (baos != null) {
				baos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpClientHelper.close(httpClient);

		// Speed tracking is stopped even when result is null, so a failed fetch is timed like a
		// successful one.
		GA.stopSpeedTracking("Downloader", "GetString", url);
		return result;
	}

	/**
	 * Any failure is held until the input stream has been closed and only then rethrown, so
	 * callers see the original exception, not a close error.
	 */
	private static void get(AndroidHttpClient client, String url, OutputStream os) throws Exception {
		InputStream is = null;
		Exception ex = null;
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = HttpClientHelper.executeWithRetries(client, request);

			is = response.getEntity().getContent();
			// Write from the input stream to the output stream.
			byte[] buf = new byte[1024];
			// read returns -1 only at end of stream; a read of 0 bytes writes nothing and the loop
			// continues.
			int len = is.read(buf);
			while (len != -1) {
				os.write(buf, 0, len);
				len = is.read(buf);
			}
		} catch (Exception e) {
			ex = e;
		}

		// Close the input stream.
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ex != null) {
			throw ex;
		}
	}

	/**
	 * get a local cache folder, creating it on disk if needed.
	 */
	public static File getLocalFolder(Context ctx, String cacheFolder) {
		File dir = null;
		if (isExternalStorageAvailable()) {
			// We can read and write the media
			dir = ctx.getExternalCacheDir();
		} else {
			// Fall back to the app's data directory.
			dir = new File(Environment.getDataDirectory().getPath() + "/data/"
					+ ctx.getPackageName());
		}
		File f = new File(dir, cacheFolder);
		// The result of mkdirs is ignored; an existing folder and a failed create both fall
		// through to returning the path.
		f.mkdirs();
		return f;
	}

	/**
	 * function to check if external storage (e.g. SDCARD) is mounted.
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get a local file, this may not exist on disk yet.
	 * 
	 * @return the local file pointer, possibly not exists on disk yet.
	 */
	public static File getLocalFile(Context ctx, String cacheFolder, String filename) {
		return new File(getLocalFolder(ctx, cacheFolder), filename);
	}

	/**
	 * Cleanup routine, removes the least recently used files from a folder based on filesystem timestamps. If there are
	 * more files then numMaxFiles in cacheFolder, all but numMaxFiles least recently used files will be permanently
	 * deleted. Only the numMaxFiles most recently used will survive in the cacheFolder.
	 */
	public static void removeLeastRecentlyUsedFilesFromFolder(Context ctx, String cacheFolder, int numMaxFiles) {
		final File cacheDir = getLocalFolder(ctx, cacheFolder);

		// Array of files in the directory
		File[] files = cacheDir.listFiles();
		// listFiles returns null when the folder is unreadable or missing, and then nothing is
		// removed.
		if (files != null) {
			// Sort by lastmodified desc.
			Arrays.sort(files, new LastModifiedTimeStampComparator());

			// Delete all files after index numMaxFiles:
			for (int i = numMaxFiles; i < files.length; i++) {
				boolean deleted = files[i].delete();
				Log.d("ModelHelper", files[i].getName() + ":" + files[i].lastModified() + " deleted:" + deleted);
			}
		}
	}

	/**
	 * Comparator function to sort files based on lastModified timestamps, newest first.
	 */
	static class LastModifiedTimeStampComparator implements Comparator<File> {
		@Override
		public int compare(File object1, File object2) {
			long modified1 = object1.lastModified();
			long modified2 = object2.lastModified();
			// Compares explicitly instead of subtracting the two longs, so large time differences
			// cannot overflow an int and flip the sign.
			return modified1 > modified2 ? -1 : (modified1 < modified2 ? 1 : 0);
		}
	}
}
