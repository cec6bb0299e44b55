/*
 * Holds one folder entry: its index, title and the bAcp flag, which FolderList reads as "title
 * already received".
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

public class FolderInfo {

    private int id;
    private String title;
    private boolean bAcp;

    public FolderInfo(int id, String title, boolean bAcp){
        this.id = id;
        this.title = title;
        this.bAcp = bAcp;
    }

    public int getId(){
        return this.id;
    }

    public String getTitle(){
        return this.title;
    }

    public boolean isAcp(){
        return bAcp;
    }
}
