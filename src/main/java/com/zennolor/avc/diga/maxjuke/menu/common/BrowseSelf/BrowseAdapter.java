/*
 * Shows an array of BrowseData as rows of the browse_row layout, each with a name and an icon
 * whose visibility follows the item flag. getView reuses a recycled row and its ViewHolder when
 * one is passed in, and otherwise inflates a new row and stores the holder in its tag.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;

public class BrowseAdapter extends ArrayAdapter<BrowseData> {
	private LayoutInflater mLayoutInflater = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.browse_row, parent, false);
			holder = new ViewHolder();
			holder.playingImg = (ImageView) view
					.findViewById(R.id.ImageViewSongPlayAndStop);
			holder.titleText = (TextView) view
					.findViewById(R.id.TextViewFolderName);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		BrowseData browse = getItem(position);
		String title = browse.getName();

		holder.titleText.setText(title);
		// The icon shows when the flag is false and is hidden when it is true, with its space kept
		// in the layout.
		if (browse.getItemFlag() == false)
		{
			holder.playingImg.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.playingImg.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	public BrowseAdapter(Context context, BrowseData[] objects) {
		super(context, R.layout.browse_row, objects);
		mLayoutInflater = LayoutInflater.from(context);
	}

	public static class ViewHolder {
		ImageView playingImg;
		TextView titleText;
	}
}
