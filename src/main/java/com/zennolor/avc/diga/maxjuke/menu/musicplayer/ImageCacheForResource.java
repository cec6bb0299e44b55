/*
 * Decodes drawable resources on first request and keeps the Bitmaps in a static map keyed by
 * resource id, which every caller shares until clear() empties it.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.HashMap;

/**
 * 内部リソースのキャッシュの実装
 */
public class ImageCacheForResource {
	/** TAG */
	private static final String TAG = ImageCacheForResource.class.getSimpleName();
	/** DEBUG */
	private static final boolean DEBUG = false;

	/** キャッシュデータが格納されるMap(Key : リソースID , Value : Bitmap) */
	private static HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

	/**
	 * キーに対応するキャッシュデータを返します
	 * <br>なければリソースから取得
	 * @param res リソース
	 * @param id キーとなるリソースID
	 * @return 画像
	 */
	public static Bitmap getImage(Resources res ,int id) {

		Bitmap bitmap;
		if(cache.containsKey(id)){
			MyLog.d(DEBUG, TAG, "cache hit!");
			bitmap = cache.get(id);
		}else{
			// On a miss, the result of the decode is stored, so later requests for this id skip
			// decoding.
			bitmap = BitmapFactory.decodeResource(res, id);
			cache.put(id, bitmap);
		}

		return bitmap;
	}

	/**
	 * キャッシュにデータをクリア
	 */
	public static void clear() {
		// After clearing, the next getImage call for each id decodes the resource again.
		cache.clear();
	}

}
