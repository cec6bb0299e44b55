/*
 * Keeps a list of song slots that are filled in a piece at a time. initList makes max placeholder
 * entries with empty titles and the flag off. mergeJukeboxMusicInfo fills in titles starting at an
 * offset, and isCache reports whether a range has been loaded.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

import java.util.ArrayList;

/**
 * リクエスト曲情報リスト
 *
 */

public class JukeboxMusicList extends ArrayList<JukeboxMusicInfo> {
	
	private static final long serialVersionUID = 6560232773126838323L;
	
	/**
	 * Only initList reads this. If setMax is never called, it stays 0 and initList leaves the list
	 * empty.
	 */
	private int max;
	
	//コンストラクタ
	public JukeboxMusicList() {
	}
	
	//最大値をセットする
	public void setMax(int max) {
		this.max = max;
	}

	//リストをクリアする
	public void clearList() {
		this.clear();
	}

	//リストを初期化する
	public void initList() {
		this.clear();
		for(int i = 0; i < max; i++) {
			this.add(new JukeboxMusicInfo(i,"",false));
		}
	}
		
	//曲リストにセットする
	public int mergeJukeboxMusicInfo(int offset, String[] titleArray) {
		JukeboxMusicInfo p_jukeboxMusicInfo;
		int i;
		p_jukeboxMusicInfo = null;
		for(i = 0; i < titleArray.length; i++) {
			// Stops at the end of the list. For example, with size 10, offset 8 and 5 titles, only
			// slots 8 and 9 are set.
			if(this.size() < (offset + (i + 1))) {
				break;
			}
			p_jukeboxMusicInfo = this.get(offset + i);
			// A slot that is already loaded keeps its first title. The method always returns 0.
			if(p_jukeboxMusicInfo.isAcp() == true) {
				continue;
			}
			this.set(offset + i, new JukeboxMusicInfo(offset + i,titleArray[i],true));
		}
		return 0;
	}
	
	public JukeboxMusicInfo[] toArray2(){
		return this.toArray(new JukeboxMusicInfo[this.size()]);
	}

	public boolean isCache(int offset, int number){
		boolean ret=true;
		// Indices past the end count as loaded. For example, with size 10, isCache(8,5) checks
		// only slots 8 and 9, and a number of 0 returns true.
		if(offset < 0) return false;
		for(int i=offset;i<(offset+number);i++){
			if(this.size() <=i ) break;
			if(!this.get(i).isAcp()) {
				ret=false;
				break;
			}
		}
		return ret;
	}
	
}
