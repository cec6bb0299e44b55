/*
 * Holds one tutorial entry's title, image resource number and description, where the constructor
 * used sets the mode: screen entries carry no description, item entries carry one.
 */
package com.zennolor.avc.diga.maxjuke.tutorial;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class TutorialData {

    private static final String TAG = TutorialData.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final int TUTORIAL_DATA_MODE_SCREEN = 1;
    public static final int TUTORIAL_DATA_MODE_ITEM = 2;
    /**
     * Only the field's starting value, since both constructors overwrite it, so getMode on a built
     * object returns SCREEN or ITEM.
     */
    protected static final int TUTORIAL_DATA_MODE_UNKNOWN = 0;
    private int mMode = TUTORIAL_DATA_MODE_UNKNOWN;
    private int mImageId = 0;
    private String mTitle = null;
    private CharSequence mDescription = null;

    public TutorialData (String title, int imageId) {
        setData(TUTORIAL_DATA_MODE_SCREEN, title, imageId, null);
    }

    /**
     * Mode stays ITEM even if description is null, so callers should test the mode, not the
     * description.
     */
    public TutorialData (String title, int imageId, CharSequence description) {
        setData(TUTORIAL_DATA_MODE_ITEM, title, imageId, description);
    }

    private void setData (int mode, String title, int imageId, CharSequence description) {
        mMode = mode;
        mTitle = title;
        mImageId = imageId;
        mDescription = description;
        // Runs after all four fields are set, so the log shows final values.
        MyLog.d(DEBUG, TAG, this.toString());
    }

    public int getMode () {
        return mMode;
    }

    public String getTitle () {
        return mTitle;
    }

    public CharSequence getDescription () {
        return mDescription;
    }

    public int getImageId () {
        return mImageId;
    }

    /**
     * Null fields print as the text null, e.g. Description='null' for a screen entry.
     */
    public String toString () {
        return "Mode='" + mMode +
                "', Title='" + mTitle +
                "', ImageID='" + mImageId +
                "', Description='" + mDescription + "'";
    }
}
