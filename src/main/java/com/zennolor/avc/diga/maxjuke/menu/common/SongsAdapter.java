/*
 * Adapter for song lists that binds each SongsMusicInfo title into a row and shows an info button
 * only when the adapter was built with withInfo and the item's isAcp is true. Pressing the button
 * calls performItemClick on the parent ListView with the row's position, so the list's item click
 * listener handles both row and button taps, and it receives the button as the view. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;

/**
 * ミュージックレイヤで使うAdapter
 */
public class SongsAdapter extends ArrayAdapter<SongsMusicInfo> {

    /**
     * Debugフラグ
     */
    private static final boolean DEBUG = false;

    private static final String TAG = SongsAdapter.class.getSimpleName();

    /**
     * ViewHolder定義
     */
    static public class ViewHolder {

        TextView tvTrackName;   //楽曲タイトル

        ImageButton imageButtonTrackInfo;   //詳細ボタン
    }

    private LayoutInflater mLayoutInflater = null;

    //詳細ボタン表示
    private boolean mWithInfo = false;

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param objects   楽曲タイトル配列
     * @param withInfo  詳細ボタン表示
     */
    public SongsAdapter(final Context context, final SongsMusicInfo[] objects, final boolean withInfo) {
        super(context, R.layout.selector_misic_list_row, objects);

        //LayoutInflaterを使用してViewを作成
        mLayoutInflater = LayoutInflater.from(context);

        // Fixed for the adapter's lifetime; when false, every row hides its info button.
        mWithInfo = withInfo;

    }

    /* (非 Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        //まだViewが作成されていない場合
        ViewHolder holder;
        // The holder is created only for new rows; recycled rows reuse the views looked up here.
        if (convertView == null) {
            //レイアウトXMLからViewを作成
            convertView = mLayoutInflater.inflate(R.layout.selector_misic_list_row, null);

            //ViewHolderを作成
            holder = new ViewHolder();

            holder.tvTrackName = (TextView) convertView.findViewById(R.id.TextViewTrackName);
            holder.imageButtonTrackInfo = (ImageButton) convertView.findViewById(R.id.ImageButtonTrackInfo);

            //ViewHolderをセット
            convertView.setTag(holder);
        } else {
            //すでにViewが作成済みの場合は、ViewHolderを取り出す
            holder = (ViewHolder) convertView.getTag();
        }

        //対象のデータを取得
        SongsMusicInfo info = getItem(position);

        holder.tvTrackName.setText(info.getTitle());
        // Both conditions are required; an entry whose isAcp is false, such as a placeholder from
        // SongsMusicList.initList, never shows the button.
        if (mWithInfo && info.isAcp()) {
            holder.imageButtonTrackInfo.setVisibility(View.VISIBLE);
            // A focusable button inside a ListView row stops the row itself from receiving item
            // clicks, so focus is turned off.
            holder.imageButtonTrackInfo.setFocusable(false);

            // A new listener is set on each bind because a recycled row may now show a different
            // position. The parent is cast to ListView, so this adapter must be attached to one.
            holder.imageButtonTrackInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    ((ListView) parent).performItemClick(v, position, 0);

                }
            });

        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            holder.imageButtonTrackInfo.setVisibility(View.GONE);
        }

        return convertView;
    }
}
