/*
 * Shows the FolderInfo titles in a list, one folders_row per item, and reuses recycled row views
 * through a ViewHolder kept in the view tag.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;

public class FoldersAdapter extends ArrayAdapter<FolderInfo> {
	private static final String TAG = FoldersAdapter.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	private LayoutInflater mLayoutInflater = null;
	
	public FoldersAdapter(Context context, FolderInfo[] objects){
		// The layout passed to super is not used for rows, because getView inflates folders_row
		// itself.
		super(context, R.layout.top_item_row, objects);
		
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		// Inflates and looks up the TextView only for a new row; a recycled row returns its cached
		// holder from the tag.
		if (convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.folders_row, null);
			holder = new ViewHolder();
			holder.folderName = (TextView) convertView.findViewById(R.id.textViewFolderName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FolderInfo fi = getItem(position);
		holder.folderName.setText(fi.getTitle());
		
		return convertView;
	}
	
	public static class ViewHolder {
		TextView folderName;
	}
}
