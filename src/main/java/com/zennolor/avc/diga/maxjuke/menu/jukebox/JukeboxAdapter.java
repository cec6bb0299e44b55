/*
 * Array-backed list adapter that draws each JukeboxMusicInfo as a row with its title and an
 * optional info button. Rows are recycled through a ViewHolder stored in the view tag. The info
 * button appears only when withInfo is true and the item reports isAcp(). Clicking it is passed on
 * as an item click on the parent list.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;

public class JukeboxAdapter extends ArrayAdapter<JukeboxMusicInfo> {
    private static final boolean DEBUG = false;
    private static final String  TAG = JukeboxAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater = null;
    private boolean mWithInfo = false;

    public JukeboxAdapter(Context context, JukeboxMusicInfo[] jukeboxInfoList, boolean withInfo) {
        // The row layout is given to ArrayAdapter, but getView below does its own inflating and
        // binding.
        super(context,R.layout.jukebox_list_row, jukeboxInfoList);
        mLayoutInflater = LayoutInflater.from(context);
        mWithInfo = withInfo;
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if(v == null) {
            // A ViewHolder is created only for new rows; recycled rows reuse the one in their tag.
            v = mLayoutInflater.inflate(R.layout.jukebox_list_row, null);
            holder = new ViewHolder();
            holder.tvTrackName = (TextView) v.findViewById(R.id.TextViewTrackName);
            holder.imageButtonTrackInfo = (ImageButton)v.findViewById(R.id.ImageButtonTrackInfo);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final JukeboxMusicInfo musicInfo = getItem(position);
        holder.tvTrackName.setText(musicInfo.getTitle());

        // Both conditions must hold. Example: with withInfo false, every row hides the button
        // whatever isAcp() returns.
        if (mWithInfo && musicInfo.isAcp()) {
            holder.imageButtonTrackInfo.setVisibility(View.VISIBLE);
            // A focusable button inside a row would take the row's item clicks, so it is made
            // unfocusable.
            holder.imageButtonTrackInfo.setFocusable(false);
            // A new listener on each bind captures the current position, so a recycled row reports
            // the item it now shows.
            holder.imageButtonTrackInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView)parent).performItemClick(v, position, 0);
                }
            });
        } else {
            // Recycled rows may still show the button from an earlier item, so it must be hidden
            // explicitly.
            holder.imageButtonTrackInfo.setVisibility(View.GONE);
        }
        return v;
    }

    public static class ViewHolder {
        TextView tvTrackName;
        ImageButton imageButtonTrackInfo;
    }
}
