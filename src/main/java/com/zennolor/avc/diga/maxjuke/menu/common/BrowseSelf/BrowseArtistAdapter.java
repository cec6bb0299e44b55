/*
 * Binds MediaStore artist rows from a cursor to the browse_row layout also used by BrowseAdapter,
 * putting the artist name in the folder-name text view and showing the row icon. newView only
 * inflates, and bindView fills the views each time a row, new or recycled, is shown.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * アーチストのリストを表示するデータアダプタ。
 */
public class BrowseArtistAdapter extends CursorAdapter{

	private static final String TAG = BrowseArtistAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;

	private LayoutInflater mInflater = null;


	public BrowseArtistAdapter(Context context, Cursor cursor) {
		// Passing true turns on CursorAdapter's automatic requery when the data changes.
		super(context, cursor,true);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// With no cursor or no rows, an error is logged and the row's views are left unchanged.
		if(cursor==null || cursor.getCount()<=0){
			MyLog.e(DEBUG, TAG, "bindView cursor is null or not data");
			return;
		}
		// row を構成するオブジェクト群取り出し
		ImageView imgView = (ImageView)view.findViewById(R.id.ImageViewSongPlayAndStop);
		TextView txtView  = (TextView)view.findViewById(R.id.TextViewFolderName);

		// 各オブジェクトに表示情報をセット
		// アーチスト名
		String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
		txtView.setText(artist);

		// アイコンを常に表示
		imgView.setVisibility(View.VISIBLE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.browse_row, parent, false);
	}

}
