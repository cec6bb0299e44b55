/*
 * A fixed-size list of folder slots, filled in page by page. initList creates max placeholders
 * with empty titles and the flag false, mergeFolderList writes received titles from offset into
 * slots not yet filled, and isCache reports whether a range is filled.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import java.util.ArrayList;

public class FolderList extends ArrayList<FolderInfo>{

	private static final long serialVersionUID = 6560232773126838323L;

	private int max;
	
	public void setMax(int max){
		this.max = max;
	}
	public void clearList(){
		clear();
	}
	
	public void initList(){
		clear();
		for (int i = 0; i < max; i++)
			add(new FolderInfo(i, "", false));
	}

	public int mergeFolderList(int offset, String[] newfolderlist){
		for (int i = 0; i < newfolderlist.length; i++){
			if (this.size() < offset + i + 1)
				return 0;
			if (!get(offset + i).isAcp())
				set(offset + i, new FolderInfo(offset + i, newfolderlist[i], true));
		}
		return 0;
	}

	/**
	 * Indexes past the end count as cached. For example, size 10, offset 8 and count 5 check only
	 * slots 8 and 9.
	 */
	public boolean isCache(int offset, int count){
		for (int i = offset; i < offset+count; i++){
			if (this.size() <= i)
				return true;
			else if (!get(i).isAcp())
				return false;
		}
		return true;
	}
}
