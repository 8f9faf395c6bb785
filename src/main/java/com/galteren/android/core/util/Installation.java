package com.galteren.android.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on the first run and kept in the app's files, so it lasts as long as the
 * installation (sent to the server as the visitor id).
 */
public final class Installation {

	private static final String INSTALLATION = "INSTALLATION";
	/**
	 * Cached for the life of the process, so the file is read at most once.
	 */
	private static String sID = null;

	private Installation() {
	}

	/**
	 * Synchronized so that two first calls cannot both write the file with different ids.
	 */
	public static synchronized String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					// Written only when absent, so the same id is returned after every restart.
					writeInstallationFile(installation);
				}
				sID = readInstallationFile(installation);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			// The whole file content is the id, with no trimming.
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes, "UTF-8");
		} finally {
			f.close();
		}
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
