package com.zennolor.avc.diga.maxjuke.menu.common;

/**
 * 楽曲情報
 */
public class SongsMusicInfo {

    private int id;

    private String title;

    /**
     * SongsMusicList also uses this flag to mark an entry whose title has been received.
     */
    private boolean bAcp;

    /**
     * コンストラクタ
     *
     * @param id        ID
     * @param title     タイトル
     * @param bAcp      ACP有効フラグ
     */
    public SongsMusicInfo(final int id, final String title, final boolean bAcp) {
        super();
        this.id = id;
        this.title = title;
        this.bAcp = bAcp;
    }

    /**
     * ID取得
     *
     * @return  ID
     */
    public int getId() {
        return id;
    }

    /**
     * タイトル取得
     *
     * @return  タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * ACP有効フラグ判定
     *
     * @return  true = ACP有効
     */
    public boolean isAcp() {
        return bAcp;
    }

}
