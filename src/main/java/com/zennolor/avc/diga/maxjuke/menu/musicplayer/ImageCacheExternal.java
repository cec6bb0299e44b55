package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.graphics.Bitmap;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.HashMap;

/**
 * キャッシュの実装
 */
public class ImageCacheExternal {
	/** TAG */
	private static final String TAG = ImageCacheExternal.class.getSimpleName();
	/** DEBUG */
	private static final boolean DEBUG = false;

	/** キャッシュデータが格納されるMap(Key : String , Value : CacheData) */
	private static HashMap<String, CacheData> cache = new HashMap<String, CacheData>();
	
	/**
	 * キャッシュデータ
	 */
	static class CacheData{
		/** 画像 */
		Bitmap image;
		
		/**
		 * コンストラクタ
		 * @param image イメージデータ
		 */
		private CacheData(Bitmap image) {
			this.image = image;
		}
	}

	/**
	 * キーに対応するキャッシュデータを返します
	 * @param key キーとなる文字列
	 * @return 画像(ヒットしたなければnull)
	 */
	public static Bitmap getImage(String key) {
		
		// A key stored with a null bitmap still counts as a hit and returns null, so a lookup that
		// found no art is not retried.
		if(cache.containsKey(key)){
			MyLog.d(DEBUG, TAG, "cache hit!");
			return cache.get(key).image;
		}
		
		return null;
	}

	/**
	 * キーに対応するキャッシュデータが存在するか調べます
	 * @param key キーとなる文字列
	 * @return  true:ヒット false:ヒットせず
	 */
	public static boolean containsKey(String key){
		
		if(cache.containsKey(key)){
			MyLog.d(DEBUG, TAG, "cache hit!");
			return true;
		}
		
		return false;
	}
	
	/**
	 * キャッシュにデータを追加します。
	 * @param key キーとなる文字列
	 * @param bitmap 画像
	 */
	public static void setImage(String key, Bitmap bitmap) {
		// An existing entry for the key is replaced.
		cache.put(key, new CacheData(bitmap));
	}
	
}
