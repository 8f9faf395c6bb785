/*
 * Process-wide singleton that holds one WebAssetCache and the AssetManagerConfig it was built
 * from. init(context) must run before getOrCreateCache or removeCache, because the cache field
 * stays null until then. The static helpers build cache ids by adding a fixed suffix to the dialog
 * id, and WebAssetCache then adds the URL's file extension to make the file name.
 */
package com.galteren.android.core.asset;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcDialog;

public class AssetManager {

	private static AssetManager instance = null;
	private WebAssetCache cache;
	private AssetManagerConfig config;
	
	AssetManager() {}
	
	public static AssetManager getInstance() {
		if (instance==null) {
			instance = new AssetManager();
		}
		return instance;
	}
	
	public void init(Context context) {
		config = new AssetManagerConfig(context);
		cache = new WebAssetCache(
				context.getCacheDir().getAbsolutePath(), 
				config.getCacheMaxKeepAliveSec(), 
				config.getCacheSize());
	}
	
	public AssetManagerConfig getConfig() {
		return config;
	}
	
	public String getOrCreateCache(final String cacheId, final String url) {
		return cache.getOrCreateCache(cacheId, url);
	}
	
	public boolean removeCache(final String cacheId, final String url) {
		return cache.removeCache(cacheId, url);
	}
	
	/**
	 * For a dialog id of 42 this gives "42-video". The three suffixes keep the assets of one
	 * dialog under separate files.
	 */
	public static String createCacheIdForVideo(final EcDialog ecDialog) {
		return ecDialog.getDialogId()+"-video";
	}
	
	public static String createCacheIdForSlowSpeak(final EcDialog ecDialog) {
		return ecDialog.getDialogId()+"-slow_speak";
	}
	
	public static String createCacheIdForDemoPicture(final EcDialog ecDialog) {
		return ecDialog.getDialogId()+"-demo_picture";
	}
}
