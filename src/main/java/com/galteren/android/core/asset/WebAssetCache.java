package com.galteren.android.core.asset;

import android.util.Log;

import java.io.File;

public class WebAssetCache {

	private String basePath;
	private long maxCacheByteSize;
	private long cacheKeepAliveSec;

	public WebAssetCache(String basePath, long cacheKeepAliveSec, long maxCacheByteSize) {
		this.basePath = basePath;
		this.cacheKeepAliveSec = cacheKeepAliveSec;
		this.maxCacheByteSize = maxCacheByteSize;
	}
	
	public String getOrCreateCache(String cacheId, String url) {
		Log.i(WebAssetCache.class.getSimpleName(), "getOrCreateCache()");
		String returnUrl = url;
		String cacheIdWithExt = createCacheIdWithExt(cacheId, url);
		if (isCached(cacheIdWithExt)) {
			returnUrl = "file://";
			returnUrl += getCacheBasePath();
			returnUrl += File.separator;
			returnUrl += cacheIdWithExt;
			Log.i(WebAssetCache.class.getSimpleName(), "Returning cached file for : " + url + " -->> " + returnUrl);
		} else {
			String cachePath = getCacheBasePath() + File.separator + cacheIdWithExt;
			createCache(cachePath, url);
		}
		// Cleanup starts on both hits and misses. The static flag in SizeCheckerThread makes
		// overlapping starts return early.
		startCleanUp();
		return returnUrl;
	}
	
	public static String createTempFilename(String path) {
		return path + ".temp";
	}
	
	private String createCacheIdWithExt(String cacheId, String url) {
		return cacheId + url.substring(url.lastIndexOf("."));
	}
	
	private boolean isCached(String cacheId) {
		File file = new File(getCacheBasePath()+"/"+cacheId);
		// A file that exists but cannot be written counts as not cached, so a fresh download is
		// started for it.
		return (file.exists() && file.canWrite()) ? true : false;
	}
	
	/**
	 * mkdirs runs on every lookup, so the directory is recreated if it has been removed.
	 */
	private String getCacheBasePath() {
		String cacheBasePath = this.basePath;
		createFolderIfDoesNotExist(cacheBasePath);
		return cacheBasePath;
	}
	
	private void createFolderIfDoesNotExist(String folderPath) {
		File baseFolder = new File(folderPath);
		baseFolder.mkdirs();
	}
	
	private void createCache(String cachePath, String url) {
		// No new download is started while the temp file for this path exists.
		if (!isAlreadyDownloading(cachePath)) {
			HttpDownloader httpDownloader = new HttpDownloader(cachePath, url);
			httpDownloader.start();
			Log.i(WebAssetCache.class.getSimpleName(), "Caching : " + url);
		}
	}
	
	private boolean isAlreadyDownloading(String cachePath) {
		File tmpfile = new File(WebAssetCache.createTempFilename(cachePath));
		return tmpfile.exists();
	}
	
	private void startCleanUp() {
		new SizeCheckerThread(getCacheBasePath(), cacheKeepAliveSec, maxCacheByteSize).start();
	}
	
	public boolean removeCache(final String cacheId, final String url) {
		String cacheIdWithExt = createCacheIdWithExt(cacheId, url);
		File file = new File(getCacheBasePath()+File.separator+cacheIdWithExt);
		// Returns false when the file does not exist. A download still in progress keeps its temp
		// file, so its rename can create the file again afterwards.
		return file.delete();
	}
}
