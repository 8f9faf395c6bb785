/*
 * Cleanup thread that trims the cache directory. When the directory holds more than 75 entries, it
 * deletes the three plain files with the oldest modification times, then logs the total size. A
 * static flag, checked and set under a shared lock, lets one instance work at a time. Instances
 * started meanwhile return at once without doing anything. The keep-alive and maximum size passed
 * in feed the expiry and size checks in the helpers below.
 */
package com.galteren.android.core.asset;

import android.util.Log;

import java.io.File;

class SizeCheckerThread extends Thread {
	
	private long cacheKeepAliveSec;
	private static volatile boolean hasWorkerRunning = false;
	private static Object objForSynchronize = new Object();
	private String path;
	private long maxCacheSize;
	
	public SizeCheckerThread(String path, long cacheKeepAliveSec, long maxCacheSize) {
		this.path = path;
		this.cacheKeepAliveSec = cacheKeepAliveSec;
		this.maxCacheSize = maxCacheSize;
	}

	@Override
	public void run() {
		// Thread.run does nothing here, because no Runnable was given to the constructor.
		super.run();
		// Checking and setting the flag under one lock stops two threads from both seeing false
		// and running together.
		synchronized (objForSynchronize) {
			if (hasWorkerRunning) return;
			hasWorkerRunning = true;
		}
		File cacheDir = new File(path);
		if (cacheDir.exists()) {
			// The count includes temp files and subdirectories. For example, 76 entries triggers
			// three deletions, leaving 73.
			if (cacheDir.listFiles().length > 75) {
				removeLastTouchedFile(cacheDir);
			}
			Log.i(SizeCheckerThread.class.getSimpleName(), "folderSize: " + folderSize(cacheDir));
		}
		
		hasWorkerRunning = false;
	}
	
	/**
	 * Walks the files in listing order and recomputes the folder size before each one, stopping
	 * once the size is at or below maxCacheSize. A file is deleted only if it is also expired.
	 */
	private void removeExpiredCache(File cacheDir) {
		final File[] files = cacheDir.listFiles();
		for (int i=0;i<files.length;i++) {
			if (folderSize(cacheDir)<=maxCacheSize) {
				break;
			}
			removeIfExpired(files[i].getAbsoluteFile());
		}
	}
	
	private void removeLastTouchedFile(File cacheDir) {
		// deletes the three least recently modified files
		for (int i=0;i<3;i++) {
			// The directory is listed again on each round, so a file deleted in the previous round
			// is not returned again.
			File file = getLastModifiedFileFromPath(cacheDir);
			if (file!=null) {
				if (!file.delete()) {
					Log.w(SizeCheckerThread.class.getSimpleName(), "Unable to delete file : " + file.toString());
				} else {
					Log.i(SizeCheckerThread.class.getSimpleName(), "file deleted : " + file.toString());
				}
			}
		}
	}
	
	/**
	 * Returns the plain file with the smallest lastModified, which is the oldest one. Directories
	 * are skipped, and the result is null when there are no plain files.
	 */
	private File getLastModifiedFileFromPath(File cacheDir) {
		File[] files = cacheDir.listFiles();
		File olderFile=null;
		for (int i=0;i<files.length;i++) {
			File file = files[i];
			if (file.isFile() == false) continue;
			if (olderFile==null) {
				olderFile = file;
			} else {
				// The strict comparison keeps the file listed first when two files have the same
				// time.
				if (olderFile.lastModified() > file.lastModified()) {
					olderFile = file;
				}
			}
		}
		return olderFile;
	}
	
	private void removeIfExpired(File file) {
		if (file.isFile() && isExpired(file)) {
			if (!file.delete()) {
				Log.w(SizeCheckerThread.class.getSimpleName(), "Unable to delete file : " + file.toString());
			}
		}
	}
	
	private boolean isExpired(File file) {
		final long now = System.currentTimeMillis();
		final long last = file.lastModified();
		// Seconds are converted to milliseconds. With the 3600-second default, a file expires when
		// its age exceeds 3,600,000 ms.
		return now-last > cacheKeepAliveSec*1000;
	}
	
	/**
	 * Adds up file lengths, recursing into subdirectories. If a listing is null, the
	 * NullPointerException is caught and the sum reached so far is returned.
	 */
	public static long folderSize(File directory) {
	    long length = 0;
	    try {
	    	File[] files = directory.listFiles();
		    for (File file : files) {
		        if (file.isFile()) {
		            length += file.length();
		        } else {
		            length += folderSize(file);
		        }
		    }
	    } catch (NullPointerException e) {
	    	e.printStackTrace();
	    }
	    return length;
	}
}
