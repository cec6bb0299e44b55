/*
 * Loads album art in the background for the media id given as the first execute argument and shows
 * it in an ImageView. ImageCacheExternal is checked first. On a miss, the art path is looked up
 * through Funcs, decoded, and cached, and resource mId is used as the placeholder if nothing is
 * found. onPostExecute sets the image only if the view's tag still matches the tag captured at
 * construction, so a view that has since been tagged for another item keeps its contents.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zennolor.avc.diga.maxjuke.Funcs;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * 外部画像を非同期ロードタスク
 */
public class LoadTaskExternal extends AsyncTask<String, Void, Bitmap> {
	/** TAG */
	private static final String TAG = LoadTaskExternal.class.getSimpleName();
	/** DEBUG */
	private static final boolean DEBUG = false;
	/** リソースファイル */
	private Resources mRes;
	/** ImageView */
	private ImageView mImageView;
	/** 画像がない場合のリソースID */
	private int mId;
	/** タグ */
	private String mTag;	
	
	/**
	 * コンストラクタ
	 * @param res リソースファイル
	 */
	public LoadTaskExternal(Resources res, ImageView imgView, int id) {
		mRes = res;
		mImageView = imgView;
		// The view's tag must already be set, because toString() is called on it here.
		mTag = mImageView.getTag().toString();
		mId = id;
	}


	@Override
	protected Bitmap doInBackground(String... params) {

		Bitmap bitmap = null;

		bitmap = ImageCacheExternal.getImage(params[0]);
		
		if( bitmap == null){
			String uriStr = Funcs.getAlbumArtWithMediaId( mImageView.getContext(), params[0] );
			if( uriStr != null ){
				bitmap = Funcs.getBitmapFromExternal(mRes, Uri.parse(uriStr).getPath());
			}

			// The lookup result is cached before the placeholder is applied, so the mId resource
			// never goes into the cache.
			ImageCacheExternal.setImage(params[0], bitmap);
			
			if( bitmap == null){
				bitmap = BitmapFactory.decodeResource(mRes, mId);
			}
		}
 
		
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The captured text is compared with the current tag object, and a mismatch discards the
		// result.
		if (mTag.equals(mImageView.getTag())) {
			mImageView.setImageBitmap(result);
			MyLog.d(DEBUG, TAG, "<<onPostExecute>> same. koko.");
		} else {
			MyLog.d(DEBUG, TAG, "<<onPostExecute>> disparity.");
		}
	}
}
