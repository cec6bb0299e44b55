/*
 * Adapter for the selector menu list that binds each label string into a selector_item_row row's
 * text view. Recycled rows are reused through a ViewHolder kept in the view's tag, so the lookup
 * for the text view happens only once per inflated row.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;

/**
 * セレクターメニューで使うAdapter
 */
public class SelectorListAdapter extends ArrayAdapter<String> {

    /**
     * セレクターリスト用ビューホルダー
     */
    public static class ViewHolder {
        TextView itemTitle;         //セレクター文字列
    }
    private LayoutInflater mInflator;

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param objects   セレクター配列
     */
    public SelectorListAdapter(final Context context, final String[] objects) {
        // The layout passed to super is only used by ArrayAdapter's own getView; the override
        // below inflates the same layout itself.
        super(context, R.layout.selector_item_row, objects);
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view; the null parent means the row's
        // layout parameters are not taken from the list.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.selector_item_row, null);
            holder = new ViewHolder();
            holder.itemTitle = (TextView) convertView.findViewById(R.id.textViewSelectorItem);
            convertView.setTag(holder);
        } else {
            // Recycled rows always carry the holder set when they were first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        String selectorName = getItem(position);
        holder.itemTitle.setText(selectorName);

        return convertView;
    }

}
