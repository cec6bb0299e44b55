/*
 * Drives the music player's on-device browse screen on top of a shared browse base, and adds
 * file-transfer selection and playback hand-off. On API 23 and above, with both storage
 * permissions granted, it binds to MusicService and registers a callback that redraws the list. It
 * unbinds in onDestroyView. Four buttons and onCheckedChanged change the shared selection set,
 * after which setFtpSizeTimeText recomputes the remaining-memory and estimated-time labels.
 * checkFtpSizeCount warns once when a count or size limit is first crossed. playMusic copies the
 * chosen tracks and position into Defines and preferences and switches the parent TopFragment to
 * its playing tab. The parent fragment must be a TopFragment, since it is cast without a check.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.maxjuke.Defines;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseFragmentBase;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseSongAdapter;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.MaxFtpDataContainer;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.statemachine.StateMachineBrowsSelfParam;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.statemachine.StateMachineMusicPlayerSelfStateTable;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;
import com.zennolor.avc.diga.maxjuke.util.statemachine.StateMachineStateTableBase;

import java.util.ArrayList;
import java.util.Locale;

public class BrowseFragment extends BrowseFragmentBase {

    private static final boolean DEBUG = false;
    private static final String TAG = "BrowseFragment";

    private   IMusicService mMusicPlayer = null;
    private boolean mIsMusicBound = false;
    private TextView mFtpMemory = null;
    private TextView mFtpTime = null;

    /**
     * Service callbacks arrive on a binder thread. updateView therefore posts the redraw to the
     * main looper, because list views may only be touched on the UI thread. notifyErr does
     * nothing.
     */
    private IMusicServiceCallback.Stub mCallback = new IMusicServiceCallback.Stub() {
        @Override
        public void updateView() throws RemoteException {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListView.invalidateViews();
                }
            });
        }

        @Override
        public void notifyErr() throws RemoteException {
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicPlayer = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The generated asInterface returns null for a null binder, so the early return skips
            // registering the callback.
            mMusicPlayer = IMusicService.Stub.asInterface(service);

            if (mMusicPlayer == null) return;

            try {
                mMusicPlayer.registerCallback(mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The flag is set as soon as binding is requested, so doUnbindMusicService unbinds even if the
     * connection never completed.
     */
    private void doBindMusicService() {
        getActivity().bindService(new Intent(getActivity(), MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsMusicBound = true;
    }

    private void doUnbindMusicService() {
        // unbindService is called only while the flag is set, because unbinding a connection that
        // is not bound throws IllegalArgumentException. The callback is unregistered only when a
        // service interface was obtained.
        if (mIsMusicBound) {
            try {
                if (mMusicPlayer != null) {
                    mMusicPlayer.unregisterCallback(mCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            getActivity().unbindService(mConnection);
            mIsMusicBound = false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        mFtpMemory = (TextView) view.findViewById(R.id.ftp_size_text);
        mFtpTime = (TextView) view.findViewById(R.id.ftp_time_text);
        mFtpFileTransferButtonView.setOnClickListener(mFtpFileTransferButtonListener);
        mFtpSongRecButtonView.setOnClickListener(mFtpSongRecButtonListener);
        view.findViewById(R.id.ftp_allselect_button).setOnClickListener(mFtpAllSelectButtonListener);
        view.findViewById(R.id.ftp_unselect_button).setOnClickListener(mFtpUnSelectButtonListener);
        // Below API 23, or without both permissions, no binding happens. The list then gets no
        // redraw from the service.
        if (Build.VERSION.SDK_INT >= 23){
            if(IsPermissionGranted()){
                doBindMusicService();
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLog.v(DEBUG, TAG, "onActivityCreated:");
        super.onActivityCreated(savedInstanceState);
        // The parent's current and last selector are both set to the device model name.
        TopFragment topFrag = (TopFragment) getParentFragment();
        topFrag.setSelector(Build.MODEL);
        topFrag.setLastSelector(Build.MODEL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doUnbindMusicService();
    }

    @Override
    protected StateMachineStateTableBase getTable() {
        return new StateMachineMusicPlayerSelfStateTable();
    }

    @Override
    protected void setFtpSizeTimeText() {
        MyLog.v(DEBUG, TAG, "setFtpSizeTimeText:");
        super.setFtpSizeTimeText();
        long selectsize = mFtpSelects.getSizeSelect();
        // The remaining memory is the device's reported remaining size minus the bytes selected.
        // It turns negative when the selection is larger than the space left.
        double remainmemorysize = (double)(mFSMParam.getMaxRemainingMemorySize() - selectsize);

        // Activityから外れている場合は何もしない
        if (this.getActivity() == null || this.getResources() == null) {
            return;
        }

        String strRemainMemorySize = getResources().getString(R.string.ms_2_10_memorysizeremain);
        // The absolute value picks the unit, and decimal units are used. 45,600,000 shows "45.6M",
        // -30,000,000 shows "-30.0M", and 2,500,000,000 shows "2.5G".
        double checkRemainMemorySize = remainmemorysize * (0.0 <= remainmemorysize ? 1.0 : -1.0);
        if (checkRemainMemorySize < 100000000.0) {  // 100MBより小さい場合はMB表記にする
            strRemainMemorySize = String.format(strRemainMemorySize, String.format(Locale.getDefault(), "%.1fM", remainmemorysize / 1000 / 1000));
        } else {
            strRemainMemorySize = String.format(strRemainMemorySize, String.format(Locale.getDefault(), "%.1fG", remainmemorysize / 1000 / 1000 / 1000));
        }

        mFtpMemory.setText(strRemainMemorySize);

        // 残りメモリのチェック
        if (0.0 >= remainmemorysize) {
            // 残りメモリがない時は時間表示を空白に。
            mFtpTime.setText("");
            return;
        }

        // 推定時間の計算
        String strEstimatedTime = new String("");
        // The estimate is 30 seconds per 1,000,000 selected bytes, truncated. For example,
        // 121,500,000 bytes gives 3645 s, which is 1 hour, 0 minutes and 45 seconds.
        int selectsec = (int) (selectsize * 30 / 1000 / 1000);
        int hour = (int) (selectsec / 3600);
        int min = (int) ((selectsec - (hour * 3600)) / 60);
        int sec = (int) (selectsec - ((hour * 60 + min) * 60));
        if (hour != 0) {    // 1時間以上の場合
            // From one hour up, 30 seconds or more round the minutes up and seconds are dropped,
            // so 3645 s shows "01HOUR 01MIN ". 7199 s is 1:59:59, and rounding takes minutes to
            // 60, which carries into "02HOUR ".
            if (sec >= 30) {    // 30秒以上は分に繰り上げ
                if (++min >= 60) {
                    ++hour;
                    min -= 60;
                }
            }
            sec = 0;    // 秒は削除してしまう
            strEstimatedTime = String.format(Locale.getDefault(), "%02dHOUR ", hour);
        }

        // 分の処理
        if (min != 0) {
            // Zero parts are omitted. Under an hour, 95 s gives "01MIN 35SEC".
            String targetMin = String.format(Locale.getDefault(), "%02dMIN ", min);
            strEstimatedTime += targetMin;
        }

        // 秒の処理
        if (sec != 0) {
            String targetSec = String.format(Locale.getDefault(), "%02dSEC", sec);
            strEstimatedTime += targetSec;
        }

        // An empty result means the estimate was 0 s, which happens for any selection under 33,334
        // bytes.
        if (strEstimatedTime.length() == 0) {   // 0秒になった場合
            strEstimatedTime = new String("0SEC"); // メモリ容量があるのに時間表示がない場合は不自然なため、0SECを表示
        }

        String strFormatEstimatedTime = getResources().getString(R.string.ms_2_11_estimatedtime);
        strEstimatedTime = String.format(strFormatEstimatedTime, strEstimatedTime);

        mFtpTime.setText(strEstimatedTime);
        return;
    }

    private View.OnClickListener mFtpFileTransferButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyLog.v(DEBUG, TAG, "mFtpFileTransferButtonListener.onClick:");
            // Event 7 is sent to the base state machine with the shared parameter object.
            sendEvent(7, mFSMParam);
        }
    };

    private View.OnClickListener mFtpSongRecButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyLog.v(DEBUG, TAG, "mFtpSongRecButtonListener.onClick:");
            startFtpConfirmation();
        }
    };

    private View.OnClickListener mFtpAllSelectButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A select-all that fails still refreshes the labels and the list, with the message
            // shown first.
            if (null == mFtpSelects) return;

            if (!mFtpSelects.allSelect()) {
                showMessage(R.string.ms_6_1_cannot_do_file_transfer_over_tracks);
            }
            setFtpSizeTimeText();
            // Only a BrowseSongAdapter list is told to redraw its selection marks.
            if (null != mLastAdapter && mLastAdapter instanceof BrowseSongAdapter) {
                mLastAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener mFtpUnSelectButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mFtpSelects.clearSelect();
            setFtpSizeTimeText();
            if (null != mLastAdapter && mLastAdapter instanceof BrowseSongAdapter) {
                mLastAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * UIにある歌アリストをクリックした場合の処理
     *
     * @param param the state machine parameter
     */
    @Override
    public void playMusic(StateMachineBrowsSelfParam param) {

        MyLog.v(DEBUG, TAG, "playMusic:");
        // The selected id indexes the track list directly, so it must be within that list's
        // bounds.
        int selectID = param.getSelectId();

        ArrayList<BrowseData> dmsTrackList   = param.getBrowseData();

        setPreferencesLastContentId(dmsTrackList.get(selectID).getId());
        setPreferencesLastContentType(param.getFirstSelect());
        setPreferencesLastContentArtistKey(param.getContentArtistKey());
        setPreferencesLastContentAlbumKey(param.getContentAlbumKey());

        Defines.setLastWake(false);
        Defines.setNewPlayingPos(selectID);

        // The shared static playlist is replaced by the references in this browse result.
        Defines.dmsContentList.clear();
        Defines.dmsContentList.addAll(dmsTrackList);

        setPreferencesSystemMode(Defines.getLastSystemType());
        Defines.setPlayHead(true);
        Defines.setSongSelect(true);
        setPreferencesLastContentTitle(param.getTitleString());
        ((TopFragment)getParentFragment()).setCurrentTab("tabPlaying");

    }

    /**
     * This is a process when changing the contents of the list was performed.
     * Defines the contents of processing during processing in the list of FTP. <br>
     * If you want to change the contents of the process of each screen,
     * overriding this method. <br>
     * 指定されたPositionでリスト内容が変更された場合の処理 <br>
     * FTPのリストで処理時の内容を定義している default では　ファイル転送の選択・解除時の容量計算となっています。
     * 各画面で処理の内容を変えたい場合、このメソッドをオーバーライド<br>
     *
     * @param position the position
     */
    @Override
    protected void onCheckedChanged(int position) {
        //選択しすぎのチェック
        if(mFtpSelects.getCountSelect() > 500){
            // More than 500 selections undoes the tick just made at this position and writes it
            // back. The message is shown with its own tag, and the labels are not recomputed.
            MaxFtpDataContainer.FtpSelectInfo info;
            info = mFtpSelects.get(position);
            info.setFtpSelect(false);
            mFtpSelects.put(position, info);
            showMessage(R.string.ms_6_1_cannot_do_file_transfer_over_tracks, "TransferCountErrorDialog");
            return;
        }else{
            setFtpSizeTimeText();
            checkFtpSizeCount();
        }
    }

    /**
     * Checks whether the selected count or size is over the limit and shows a message if so.
     *
     * @return true if a message was shown.
     * <br>false otherwise.
     */
    private boolean checkFtpSizeCount() {
        MyLog.d(DEBUG, TAG, "checkFtpSizeCount: ");
        long sizeSelected = mFtpSelects.getSizeSelect();
        int countSelected = mFtpSelects.getCountSelect();
        // The count limit is the maximum content count minus the songs already registered on the
        // device.
        long maxRemainingMemorySize = mFSMParam.getMaxRemainingMemorySize();
        int id = 0;
        int tmp = mFSMParam.getMaxRegistrationSongsCount();
        int restCount = StateMachineBrowsSelfParam.getMaxContentCount() - tmp;
        // A message is raised only on the step that crosses a limit. With restCount 100, a move
        // from 100 to 101 selections warns, and the next move from 101 to 102 does not. If both
        // limits are crossed at once, the size message id replaces the count one.
        if (countSelected > restCount && mFSMParam.getPrevTotalSelectCount() <= restCount) {
            id = onBluetoothFtpSendCountMax();
        }
        if (sizeSelected > maxRemainingMemorySize && mFSMParam.getPrevTotalSelectSize() <= maxRemainingMemorySize) {
            id = onBluetoothFtpSendSizeOver();
        }
        // The previous totals are updated on every call, whether or not a message is shown.
        mFSMParam.setPrevTotalSelectCount(countSelected);
        mFSMParam.setPrevTotalSelectSize(sizeSelected);
        if (id != 0) {
            showMessage(id);
            return true;
        }
        return false;
    }

    @Override
    protected boolean isFtpSupported(){
        return CheckModelUtil.isFtpSupported(getApplication().getModelName(),getApplication().getRegion());
    }

    @Override
    public int getCurrentFunctionMode(){
        return 1;
    }

    @Override
    protected int onBluetoothFtpSendCountMax() {
        return R.string.ms_6_1_only8000songsselected;
    }

    @Override
    protected int onBluetoothFtpSendSizeOver(){
        int ms_id;
        // Devices matching any of the four isMaxDevice checks get one size message, and all other
        // models get the other.
        if (CheckModelUtil.isMaxDevice2016(getApplication().getModelName())
            || CheckModelUtil.isMaxDevice2018(getApplication().getModelName())
            || CheckModelUtil.isMaxDevice2019(getApplication().getModelName())
            || CheckModelUtil.isMaxDevice2020(getApplication().getModelName())) {
            ms_id = R.string.ms_6_1_cannot_do_file_transfer_memory_size_over;
        }else{
            ms_id = R.string.ms_6_1_memoryinsufficientunselectsomesongs;
        }
         return ms_id;
    }

    /**
     * Both storage permissions must be granted for the service to be bound.
     */
    String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The loop stops at the first denied permission. It returns true only when every listed
     * permission is granted.
     */
    private boolean IsPermissionGranted(){
        boolean isGranted = true;
        for (String permission : mPermissions){
            if(ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED){
                isGranted = false;
                break;
            }
        }
        return isGranted;
    }

}
