/*
 * Keeps the cache limits in a private SharedPreferences file and falls back to defaults when a key
 * was never written. The setters use commit, which writes synchronously. AssetManager.init reads
 * these values once when it builds the cache, so a change reaches an existing cache only after
 * init runs again.
 */
package com.galteren.android.core.asset;

import android.content.Context;
import android.content.SharedPreferences;

public class AssetManagerConfig {
	
	/**
	 * 60 * 60 = 3600 seconds, which is one hour.
	 */
	private static final long DEFAULT_CACHE_MAX_KEEP_ALIVE_SEC = 60 * 60;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes. The product fits in int arithmetic before it is widened
	 * to long.
	 */
	private static final long DEFAULT_CACHE_SIZE_BYTE_SIZE = 5 * 1024 * 1024;
	/**
	 * The file name comes from AssetManager but the keys come from AssetManagerConfig. Renaming
	 * either class changes these strings, and values stored earlier are then no longer found.
	 */
	private static final String PREFERENCE_NAME = AssetManager.class.getName()+".preference";
	private static final String PREFERENCE_CACHE_SIZE = AssetManagerConfig.class.getName()+".cache_size";
	private static final String PREFERENCE_CACHE_MAX_KEEP_ALIVE_SEC = AssetManagerConfig.class.getName()+".cache_max_keep_alive";
	
	private SharedPreferences preference;
	
	public AssetManagerConfig(Context context) {
		preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public void setCacheSize(long byteSize) {
		SharedPreferences.Editor edit = preference.edit();
		edit.putLong(PREFERENCE_CACHE_SIZE, byteSize);
		edit.commit();
	}
	
	public long getCacheSize() {
		return preference.getLong(PREFERENCE_CACHE_SIZE, DEFAULT_CACHE_SIZE_BYTE_SIZE);
	}
	
	public long getCacheMaxKeepAliveSec() {
		return preference.getLong(PREFERENCE_CACHE_MAX_KEEP_ALIVE_SEC, DEFAULT_CACHE_MAX_KEEP_ALIVE_SEC);
	}
	
	public void setCacheMaxKeepAliveSec(long cacheMaxKeepAliveSec) {
		SharedPreferences.Editor edit = preference.edit();
		edit.putLong(PREFERENCE_CACHE_MAX_KEEP_ALIVE_SEC, cacheMaxKeepAliveSec);
		edit.commit();
	}
}
