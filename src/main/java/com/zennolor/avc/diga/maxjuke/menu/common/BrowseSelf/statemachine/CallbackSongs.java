/*
 * Builds the list of all songs. execute fills the parameter object with the title, the external
 * audio media URI, a case-insensitive title sort and cleared artist and album keys, then gets a
 * cursor from getCursor. It then has MediaStoreAudioBrowsUtil.getItemList fill a new browse list
 * and, on FTP-capable setups only, a MaxFtpDataContainer. complete gives the title, cursor and FTP
 * data to dispSongs and drops the cursor from the parameter object.
 */
package com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine;

import android.app.Activity;
import android.provider.MediaStore;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MaxFtpDataContainer;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MediaStoreAudioBrowsUtil;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineParamBase;

import java.util.ArrayList;

public class CallbackSongs extends CallbackBrowsSelfBase {
    private static final String TAG = "CallbackSongs";
    private static final boolean DEBUG = false;

    @Override
    public boolean execute(Activity activity, StateMachineParamBase param) {
        boolean result = false;

        super.execute(activity, param);

        MyLog.d(DEBUG, TAG, "execute:");

        if(activity == null || param == null || getParamater() == null ||
                getFragment() == null) {
            result = true;
        } else {
            // All query fields are set before getCursor is called, because that call receives this
            // same parameter object.
            getParamater().setFirstSelect(2);
            getParamater().setTitlePattern(0);
            getParamater().setTitleString(getActivity().getResources().getString(R.string.ms_2_3_songs));
            getParamater().setContentUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            getParamater().setContentSortOrder("lower(title)");
            getParamater().setContentArtistKey(null);
            getParamater().setContentAlbumKey(null);
            getParamater().setCursor(getCursor(getParamater()));

            ArrayList<BrowseData> browseDataArrayList = new ArrayList<>();

            // FTP 対応機種のみ送信データを用意する
            MaxFtpDataContainer ftpSendData = null;
            // Without FTP support ftpSendData stays null. The parameter object and getItemList
            // then both get null, and dispSongs later does too.
            if(isFtpSupported()) {
                ftpSendData = new MaxFtpDataContainer();
            }

            getParamater().setBrowseData(browseDataArrayList);
            // FTP 送信のために曲名の一覧を保持する
            getParamater().setFtpSendData(ftpSendData);


            // ArrayList にいれていく
            MediaStoreAudioBrowsUtil.getItemList(
                    getParamater().getCursor(),
                    getParamater().getBrowseData(),
                    getParamater().getFtpSendData());
        }

        return result;
    }

    @Override
    public boolean complete() {
        super.complete();
        MyLog.d(DEBUG, TAG, "complete:");

        if(getActivity() == null || getParamater() == null ||
                getFragment() == null) {
            return true;
        }

        getFragment().dispSongs(getParamater().getTitleString(),
                       getParamater().getCursor(),
                       getParamater().getFtpSendData());
        // After the cursor is handed to dispSongs, the parameter object no longer holds a
        // reference to it.
        getParamater().setCursor(null);
        return false;
    }

    /**
     * Checks the application's model name, region and current selector. It is called only from
     * execute's else branch, where getParamater() has already been checked for null.
     */
    protected boolean isFtpSupported() {
        return CheckModelUtil.isFtpSupported(
                getParamater().getMaxApplication().getModelName(),      //modelname
                getParamater().getMaxApplication().getRegion(),         //region
                getParamater().getMaxApplication().getCurrentSelector() //selector
        );
    }
}
