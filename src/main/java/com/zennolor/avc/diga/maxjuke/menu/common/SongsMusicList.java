/*
 * A list of SongsMusicInfo used as a fixed-size cache of song titles. setMax and initList fill it
 * with placeholders that have empty titles and isAcp false. mergeSelectorMusicInfo then writes
 * received titles from an offset and marks those entries with isAcp true. isCache uses that flag
 * to tell whether a range is already filled, and toArray2 gives the array form that SongsAdapter
 * takes.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;

/**
 * 楽曲リスト
 */
public class SongsMusicList extends ArrayList<SongsMusicInfo> {


    private static final long serialVersionUID = 6560232773126838323L;

    /**
     * Debugフラグ
     */
    private static boolean DEBUG;

    private static final String TAG = SongsMusicList.class.getSimpleName();

    /**
     * Stays 0 until setMax is called, in which case initList produces an empty list.
     */
    private int max;

    /**
     * コンストラクタ
     */
    public SongsMusicList() {
        super();
    }

    /**
     * リスト数設定
     *
     * @param max
     */
    public void setMax(final int max) {
        this.max = max;
    }

    /**
     * リストクリア
     */
    public void clearList() {
        this.clear();
    }

    /**
     * リスト生成
     */
    public void initList() {
        this.clear();
        for (int i = 0; i < max; i++) {
            this.add(new SongsMusicInfo(i, "", false));
        }
    }

    /**
     * リスト更新
     * ・Offset 指定位置からデータを更新
     *
     * @param offset    オフセット
     * @param src       更新リスト
     */
    public int mergeSelectorMusicInfo(final int offset, final String[] src) {
        int rtn = 0;
        for (int i = 0; i < src.length; i++) {
            // Writing stops at the first index past the end without an error. Example: size 20,
            // offset 15 and 10 titles fill entries 15–19, then stop at i = 5 and return 0.
            if (this.size() < offset + i + 1) {
                // 取得したデータが想定よりも大きい場合、インデックスがオーバーフローするので無視する。
                break;
            } else {
                // get throws only for a negative offset, because the size check above already
                // covers the upper end; in that case the method returns -1 and nothing is written.
                try {
                    // Entries already marked isAcp keep their title, so only placeholders are
                    // replaced.
                    if (!this.get(offset + i).isAcp()) {
                        this.set(offset + i, new SongsMusicInfo((offset + i), src[i], true));
                    }
                } catch (IndexOutOfBoundsException e) {
                    MyLog.e(DEBUG, TAG,
                            "Invalid value received");
                    rtn = -1;
                    break;
                }

            }
        }

        return rtn;
    }

    /**
     * リストを配列に組み替え
     *
     * @return  変換後の配列
     */
    public SongsMusicInfo[] toArray2() {
        // Passing an array sized to the list makes toArray fill that array, typed as
        // SongsMusicInfo[].
        return toArray(new SongsMusicInfo[this.size()]);
    }

    /**
     * 指定範囲の取得済み確認
     *
     * @param offset    オフセット
     * @param length    確認する件数
     * @return  true = 指定範囲取得済み
     */
    public boolean isCache(final int offset, final int length) {
        // A negative offset is always reported as not cached.
        if (offset < 0) {
            return false;
        }
        for (int i = offset; i < offset + length; i++) {
            // Indices past the end count as cached. Example: size 10, isCache(8, 5) checks entries
            // 8 and 9, then returns true at 10.
            if (this.size() <= i) {
                return true;
            }
            if (!this.get(i).isAcp()) {
                return false;
            }
        }
        return true;
    }
}
