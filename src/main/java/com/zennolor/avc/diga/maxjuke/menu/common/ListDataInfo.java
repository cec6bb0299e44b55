/*
 * Holds the data for one list row: its title, whether it is a section header, and whether it is
 * enabled.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

public class ListDataInfo {
    private String mName;
    private boolean mIsSection;
    private boolean mIsEnable;

    public ListDataInfo(String name, boolean isSection, boolean isEnable) {
        this.mName = name;
        this.mIsSection = isSection;
        this.mIsEnable = isEnable;
    }

    public String getTitle() {
        return this.mName;
    }

    public boolean isSection() {
        return this.mIsSection;
    }

    public boolean isEnable() {
        return this.mIsEnable;
    }
}
