/*
 * Builds and creates paths under an "NGL" folder on external storage and offers small file-name
 * and copy helpers. getBasePath creates the base folder and throws if it cannot. getResourcePath
 * builds on getBasePath and turns that failure into null. getTempPath builds the same base on its
 * own and never fails, ending its result with a separator so callers can append a file name. The
 * name helpers and CopySdcardFile only work on the paths they are given.
 */
package com.tortator.ngl.api;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用在外部存储上的目录：基础目录（下载的列表 XML），res/（图片），temp/（下载中的文件）
 */
public class FileHelper {
	private static final String APP_DIR = "NGL";

	public static String getBasePath() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR);
		// The exists check comes first because mkdirs returns false for a folder that is already
		// there, which would otherwise count as a failure.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return dir.getPath();
	}

	/** 建好 res/ 目录并返回其路径；建不成时返回 null */
	public static String getResourcePath() {
		try {
			File dir = new File(getBasePath(), "res");
			// The mkdirs result is ignored, so the path comes back even when res/ could not be
			// made.
			dir.mkdirs();
			return dir.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	/** temp/ 目录，以分隔符结尾 */
	public static String getTempPath() {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_DIR), "temp");
		dir.mkdirs();
		// The trailing separator lets callers join names directly, as in ".../NGL/temp/" +
		// "ngl_english.apk".
		return dir.getPath() + File.separator;
	}

	public static boolean checkFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** 路径的最后一段，如 "a/b/daily.xml" 得 "daily.xml" */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// With no separator, lastIndexOf gives -1 and the +1 makes it 0, so the whole string is
		// returned.
		return path.substring(path.lastIndexOf(File.separatorChar) + 1);
	}

	/** 不带扩展名的文件名，如 "a/b/daily.xml" 得 "daily" */
	public static String getFileNameNoFormat(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// The test is dot > 0 rather than >= 0, so a name such as ".nomedia" keeps its leading
		// dot; with no dot, the whole name is returned.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** 复制文件；0 成功，-1 失败 */
	public static int CopySdcardFile(String fromFile, String toFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			File to = new File(toFile);
			// A bare file name has no parent, so no folder is created for it.
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
