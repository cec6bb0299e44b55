/*
 * Turns a list of ListDataInfo entries into rows built from a single layout. Each row shows one of
 * three exclusive states: a section header, a disabled row, or an enabled row with a title, folder
 * icon and arrow. getView inflates a row only when none is recycled and caches its child views in
 * a ViewHolder stored as the view's tag. On every call it resets the visibility of every
 * sub-layout, so a recycled row left in another state still displays correctly.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;

import java.util.ArrayList;

public class TopListAdapter extends ArrayAdapter<ListDataInfo>
{
	/**
	 * Created once from the constructor's context and reused for each row that has to be inflated.
	 */
	private LayoutInflater mInflator;

	public TopListAdapter(Context context, ArrayList<ListDataInfo> items)
	{
		super(context, R.layout.top_item_row, items);

		mInflator = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;

		// A null convertView means no recycled row is available, so the children are looked up
		// here once and later calls skip findViewById.
		if (convertView == null)
		{
			// inflate the single view for the list.
			convertView = mInflator.inflate(R.layout.top_item_row, null);

			holder = new ViewHolder();
			holder.itemTitle = (TextView) convertView
			        .findViewById(R.id.textViewTopItem);
			holder.EnableLayout = (LinearLayout) convertView
			        .findViewById(R.id.enable_layout);
			holder.imageFolders = (ImageView) convertView
			        .findViewById(R.id.imageViewFolder);
			holder.imageArrow = (ImageView) convertView
			        .findViewById(R.id.imageViewArrow);

			holder.sectionLayout = (LinearLayout) convertView
			        .findViewById(R.id.section_model_layout);
			holder.itemModelTitle = (TextView) convertView
			        .findViewById(R.id.title_text);

			holder.notEnableLayout = (LinearLayout) convertView
			        .findViewById(R.id.not_enable_layout);
			convertView.setTag(holder);
		} else
		{
			// A recycled row carries the holder attached when this method first inflated it.
			holder = (ViewHolder) convertView.getTag();
		}
		ListDataInfo dataInfo = this.getItem(position);
		// The section test runs before the enabled test, so a section entry that is also not
		// enabled still renders as a header.
		if (dataInfo.isSection())
		{
			// A zero minimum lets the header shrink to its content, and the other branches set the
			// height again because a recycled header would keep this zero.
			convertView.setMinimumHeight(0);
			holder.EnableLayout.setVisibility(View.GONE);
			holder.imageFolders.setVisibility(View.GONE);
			holder.imageArrow.setVisibility(View.GONE);
			holder.sectionLayout.setVisibility(View.VISIBLE);
			holder.notEnableLayout.setVisibility(View.GONE);
			holder.itemModelTitle.setText(dataInfo.getTitle());
		} else if (!dataInfo.isEnable())
		{
			convertView.setMinimumHeight(getContext().getResources()
			        .getDimensionPixelSize(R.dimen.screen_list_size));
			holder.EnableLayout.setVisibility(View.GONE);
			holder.imageFolders.setVisibility(View.GONE);
			holder.imageArrow.setVisibility(View.GONE);
			holder.sectionLayout.setVisibility(View.GONE);
			holder.notEnableLayout.setVisibility(View.VISIBLE);
		} else
		{
			convertView.setMinimumHeight(getContext().getResources()
			        .getDimensionPixelSize(R.dimen.screen_list_size));
			holder.EnableLayout.setVisibility(View.VISIBLE);
			holder.imageFolders.setVisibility(View.VISIBLE);
			holder.imageArrow.setVisibility(View.VISIBLE);
			holder.sectionLayout.setVisibility(View.GONE);
			holder.notEnableLayout.setVisibility(View.GONE);
			// Only enabled rows write itemTitle; headers write itemModelTitle, and disabled rows
			// set no text.
			holder.itemTitle.setText(dataInfo.getTitle());
		}
		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter instance.
	 */
	public static class ViewHolder
	{
		TextView itemTitle;
		LinearLayout EnableLayout;
		ImageView imageFolders;
		ImageView imageArrow;

		LinearLayout sectionLayout;
		TextView itemModelTitle;

		LinearLayout notEnableLayout;
	}
}
