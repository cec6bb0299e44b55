/*
 * Builds the top browse screen. execute sets the device name as the title and stores three fixed
 * category entries, and complete shows them through dispTop as an array.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;
import android.content.res.Resources;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

import java.util.ArrayList;

public class CallbackTop extends CallbackBrowsSelfBase {
    private static final String TAG = "CallbackTop";
    private static final boolean DEBUG = false;

    @Override
    public boolean execute(Activity activity, StateMachineParamBase param) {
        boolean result = false;

        super.execute(activity, param);

        MyLog.d(DEBUG, TAG, "execute:");

        if(activity == null || param == null || getParamater() == null ||
                getFragment() == null) {
            MyLog.d(DEBUG, TAG, "execute: param is null.");
            result = true;
        } else {
            getParamater().setTitlePattern(0);
            // The device name is the title, so no string resource is needed at this level.
            getParamater().setTitleString(getParamater().getDeviceName());

            getParamater().setBrowseData(getItems(this.getActivity().getResources()));
        }

        return result;
    }

    @Override
    public boolean complete() {
        super.complete();
        MyLog.d(DEBUG, TAG, "complete:");

        if(getActivity() == null || getParamater() == null ||
                getFragment() == null) {
            MyLog.d(DEBUG, TAG, "complete: param is null.");
            return true;
        }

        //Top
        ArrayList<BrowseData> browseData = getParamater().getBrowseData();
        getFragment().dispTop(
                getParamater().getTitleString(),
                browseData.toArray(new BrowseData[browseData.size()]));

        // Returns true even on success, where most callbacks in this package return false after
        // their fragment call.
        return true;
    }

    /**
     * Adds Artist, Album and Songs in that order, with every other field left null or false. Their
     * positions 0, 1 and 2 match the select ids that CallbackTopNext maps to artists, albums and
     * songs.
     */
    private ArrayList<BrowseData> getItems(Resources resources) {
        ArrayList<BrowseData> arCatgoryData = new ArrayList<BrowseData>();

        //Artist BrowseElement
        arCatgoryData.add(new BrowseData(
                resources.getString(R.string.ms_2_1_artist),
                null, false, null, null, null, null, null, null, null));

        //Album BrowseElement
        arCatgoryData.add(new BrowseData(
                resources.getString(R.string.ms_2_2_album),
                null, false, null, null, null, null, null, null, null));

        //Songs BrowseElement
        arCatgoryData.add(new BrowseData(
                resources.getString(R.string.ms_2_3_songs),
                null, false, null, null, null, null, null, null, null));

        return arCatgoryData;
    }
}
