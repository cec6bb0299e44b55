/*
 * Holds one song slot: its index, its title, and a flag that is true once the title has been
 * filled in.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

/**
 * リクエスト曲情報格納クラス
 *
 */

public class JukeboxMusicInfo {

	private int id;				//ID
	private String title;		//曲名
	private boolean bAcp;		//曲報有無フラグ
	
	//コンストラクタ
	public JukeboxMusicInfo(int id, String title, boolean bAcp) {
		this.id = id;
		this.title = title;
		this.bAcp = bAcp;
	}
	
	//idを返す
	public int getId() {
		return id;
	}
	
	//titleを返す
	public String getTitle() {
		return title;
	}
	
	//bAcpを返す
	public boolean isAcp() {
		return bAcp;
	}		
	
}
