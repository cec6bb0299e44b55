/*
 * Binds MediaStore album rows from a cursor to the album_row layout, showing album name, artist
 * and album art. Art is looked up in ImageCacheExternal by album key. On a hit the cached bitmap
 * is shown at once, or a placeholder bitmap from ImageCacheForResource if the cached one is null.
 * On a miss a folder placeholder is shown and a LoadTaskExternal is started for the key.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.ImageCacheExternal;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.ImageCacheForResource;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.LoadTaskExternal;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.concurrent.RejectedExecutionException;

/**
 * アルバムのリストを表示するデータアダプタ。
 */
public class BrowseAlbumAdapter extends CursorAdapter{

	private static final String TAG = BrowseAlbumAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;

	private LayoutInflater mInflater = null;

	public BrowseAlbumAdapter(Context context, Cursor cursor) {
		// Passing true asks CursorAdapter to requery automatically when the cursor's content
		// changes.
		super(context, cursor,true);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// With no cursor or no rows, the row's views are left unchanged.
		if(cursor==null || cursor.getCount()<=0){
			return;
		}

		// row を構成するオブジェクト群取り出し
		TextView textViewAlbum = (TextView)view.findViewById(R.id.album_text);
		TextView textViewArtist = (TextView)view.findViewById(R.id.artist_text);
		ImageView imageViewAlbum = (ImageView)view.findViewById(R.id.album_image);

		// 各オブジェクトに表示情報をセット
		// アルバム名
		String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
		textViewAlbum.setText(album);
		// アーチスト名
		String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
		textViewArtist.setText(artist);

		// アルバムアートをImageViewにセット
		String albumKey = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY));

		if( ImageCacheExternal.containsKey( albumKey ) ){

			// Clearing the tag means a recycled row no longer carries the album key of an earlier
			// bind.
			imageViewAlbum.setTag("");

			Bitmap image = ImageCacheExternal.getImage(albumKey);
			if(image==null){
				image = ImageCacheForResource.getImage(context.getResources(), R.drawable.r_output_folder);
			}
			imageViewAlbum.setImageBitmap(image);
		}
		else{
			imageViewAlbum.setImageResource(R.drawable.r_output_folder);
			// The tag holds the key of the load started next, and it is set before the task runs.
			imageViewAlbum.setTag(albumKey);
			// アルバムアート取得/表示
			LoadTaskExternal loadTask = new LoadTaskExternal(context.getResources(), imageViewAlbum, R.drawable.r_output_folder);
			try {
				loadTask.execute(albumKey);
			} catch (RejectedExecutionException e) {
				// If the task is refused, only a debug log is written and the row keeps the
				// placeholder set above.
				MyLog.d(DEBUG, TAG, "LoadTaskExternal RejectedExecutionException");
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.album_row, parent, false);
	}

}
