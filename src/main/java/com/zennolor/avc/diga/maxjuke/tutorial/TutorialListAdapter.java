package com.zennolor.avc.diga.maxjuke.tutorial;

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

/**
 * Adapter for tutorial rows; mode 1 uses the screen layout, mode 2 the item layout with a
 * description, and any other mode leaves the row as inflated.
 */
public class TutorialListAdapter extends ArrayAdapter<TutorialData> {
	
	private LayoutInflater	mLayoutInflater = null;

	public TutorialListAdapter(Context context, ArrayList<TutorialData> objects) {
		super(context, R.layout.tutorial_item_row, objects);
		
		mLayoutInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  			
	}
	
	/*
	 *  getView
	 */
	// override method
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are recycled, so each branch below sets visibility explicitly instead of relying
		// on the inflated state.
		View v = convertView;

		if (v == null) {
			// create new View
			v = mLayoutInflater.inflate(R.layout.tutorial_item_row, parent, false);
		}

		// get data
		TutorialData data = getItem(position);
		// A null item, or a mode other than 1 or 2, returns the view unchanged, so a recycled row
		// can still show the previous item's content.
		if (data == null) {
			
			// no data
			
			// return simple View
			return v;
		}

		ImageView imageViewIcon = null; 
		TextView textViewTitle = null;
		TextView textViewDescription = null;
		
		// get parts
		LinearLayout linearLayoutScreen = (LinearLayout)v.findViewById(R.id.linearLayoutScreen);
		LinearLayout linearLayoutItem = (LinearLayout)v.findViewById(R.id.linearLayoutItem);
		LinearLayout linearLayoutItemTitle = (LinearLayout)v.findViewById(R.id.linearLayoutItemTitle);
		
		// what mode?
		if (data.getMode() == 1) {
			
			// mode screen
			
			// updat parts' visibility
			linearLayoutScreen.setVisibility(View.VISIBLE);
			linearLayoutItem.setVisibility(View.GONE);
			linearLayoutItemTitle.setVisibility(View.GONE);
			
			// get parts
			imageViewIcon = (ImageView)v.findViewById(R.id.imageViewScreenIcon);
			textViewTitle = (TextView)v.findViewById(R.id.textViewScreenTitle);
		}
		else if (data.getMode() == 2) {
			
			// mode item
			
			// updat parts' visibility
			linearLayoutScreen.setVisibility(View.GONE);
			linearLayoutItem.setVisibility(View.VISIBLE);
			linearLayoutItemTitle.setVisibility(View.VISIBLE);
			
			// get parts
			imageViewIcon = (ImageView)v.findViewById(R.id.imageViewItemIcon);
			textViewTitle = (TextView)v.findViewById(R.id.textViewItemTitle);
			textViewDescription = (TextView)v.findViewById(R.id.textViewItemDescription);
		}
		else {
			
			// invalid mode
			
			// return simple View
			return v;
		}
		
		// set icon
		if (imageViewIcon != null) {
			if (data.getImageId() != 0) {
				
				// set Image Id
				
				// make icon visible
				imageViewIcon.setVisibility(View.VISIBLE);
				
				// set image resource
				imageViewIcon.setImageResource(data.getImageId());
			}
			else {
				
				// no icon
				
				// keep icon invisible
				imageViewIcon.setVisibility(View.INVISIBLE);
			}
		}
		
		// set title
		if (textViewTitle != null) {
			// An empty title hides linearLayoutItemTitle, even in mode 1 where that layout is
			// already gone; a null title only blanks the text.
			if (data.getTitle() != null) {
				
				// with title
				
				if (data.getTitle().equals("")) {
					
					// invisible title - set gone
					linearLayoutItemTitle.setVisibility(View.GONE);
				}
				else {
					
					// set title string
					textViewTitle.setText(data.getTitle());
					
					// enable marquee
					textViewTitle.setSelected(true);
				}
			}
			else {
				
				// null title
				
				// display blank
				textViewTitle.setText("");
			}
		}
		
		// set description
		if (textViewDescription != null) {
			if (data.getDescription() != null) {
				
				// with description
				
				// set description string
				textViewDescription.setText(data.getDescription());
			}
			else {
				
				// no description - display blank
				textViewDescription.setText("");
			}
		}
	
		return v;
	}

	/**
	 * Every row is disabled, so no row takes clicks or selection.
	 */
	@Override
	public boolean isEnabled(int position) {
		
		// no selection (all are disabled)
		return false;
	}
}
