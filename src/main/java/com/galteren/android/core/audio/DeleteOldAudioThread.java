package com.galteren.android.core.audio;

import java.io.File;

/**
 * Each run deletes at most one file, the oldest by modification time, and only when the
 * directory's total size is above 5 MB, so a directory far over the limit needs several runs to
 * shrink.
 */
public class DeleteOldAudioThread extends Thread {

	private static final long MAX_SIZE = 5 * 1024 * 1024; // 5 MB
	private File storageDirectory;

	public DeleteOldAudioThread(File dir) {
		storageDirectory = dir;
	}

	@Override
	public void run() {
		File oldestFile = null;
		// Starts at the largest long so any file's timestamp replaces it; on an empty directory
		// oldestFile stays null and nothing is deleted.
		long dateOfOldestFile = Long.MAX_VALUE;
		long directorySize = 0;

		// Find the oldest file, while counting up the directory size
		if (storageDirectory != null) {
			File[] fileArray = storageDirectory.listFiles();
			if(fileArray != null) {
				for (File f : fileArray) {
					directorySize += f.length();
					long date = f.lastModified();
					if (date < dateOfOldestFile) {
						dateOfOldestFile = date;
						oldestFile = f;
					}
				}

				// Check to see if we are over the target size yet
				if ((directorySize > MAX_SIZE) && (oldestFile != null)) {
					oldestFile.delete();
				}
			}
		}
	}

}
