/*
 * Base fragment for the app's screens, tied to MainActivity. On activity creation it fetches the
 * Bluetooth manager service from the activity, and on resume it clears the activity's
 * fragment-changing flag. It holds listener objects for service status, Bluetooth status, key
 * dispatch and key down, each forwarding to a protected receive method that subclasses can
 * override. A Bluetooth status of 7 stops playing music and shows one disconnect alert, whose
 * positive button calls setBaseFragment(2) on the activity. destroyView strips drawables from a
 * whole view tree.
 */
package com.zennolor.avc.diga.maxjuke;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicService;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class MaxFragment extends Fragment implements AlertDialogFragment.OnClickAlertDialogListener
{
    private static final String TAG = MaxFragment.class.getSimpleName();
    private static boolean DEBUG = false;
    
    /**
     * Read and written in this class only through the accessors below.
     */
    protected boolean mEnableDetectUpdate = false;
    protected boolean mUpdated = false;

    protected final static String TAG_SPP_DISCONNECT_DIALOG = "SppDisconnectDialog";

    // Bluetooth管理サービス
    protected MaxBluetoothManagerService mBluetoothManagerService;
    /**
     * Set when the disconnect alert is shown; while it is non-null, later disconnect events show
     * no second alert.
     */
    protected AlertDialogFragment mSppAlertDialog;
    
    /**
     * Takes the service reference from the activity, which must therefore be a MainActivity or the
     * cast throws ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.gc();
        
        // ActivityからサービスをGETしてくる
        mBluetoothManagerService = ((MainActivity)getActivity()).getBluetoothManagerService();
    }

    /**
     * Tells MainActivity the fragment switch has finished once this fragment is back in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setIsChangingFragment(false);
    }
    
    /**
     * Shows the title with the menu_state icon on the left button, whose click returns to the menu
     * fragment; 0 and null are passed for the right-hand arguments.
     */
    protected void updateTitleBar(String title){
        final MainActivity activity = (MainActivity)getActivity();
        activity.updateTitleBar(title, R.drawable.menu_state, new TitleBarFragment.IButtonLeftActionListener(){
            @Override
            public void onClickAction() {
                activity.returnMenuFragment();
            }                
        }, 0, null);
    }
    protected void updateTitleBar(int resId, TitleBarFragment.IButtonRightActionListener rl) {
        ((MainActivity)getActivity()).updateTitleBar(resId, rl);
    }
    
    public boolean isEnableDetectUpdate() {
        return mEnableDetectUpdate;
    }
    public void setEnableDetectUpdate(boolean flag) {
        mEnableDetectUpdate = flag;
    }
    public boolean isUpdated() {
        return mUpdated;
    }
    public void setUpdated(boolean flag) {
        mUpdated = flag;
    }

    public void reloadMaxData() {
        MyLog.d(DEBUG, TAG, "reloadMaxData");
    }
    /**
     * The default key hooks return false, reporting the event as not handled; subclasses override
     * them to take keys.
     */
    protected boolean receiveDispatchKeyEvent(KeyEvent event) {
        return false;
    }
    protected boolean receiveKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    // サービスの開始/終了を受け取る
    protected MainActivity.IOnSerivceStatusChangedFragmentActionListener mOnSerivceStatusChangedFragmentActionListener = new MainActivity.IOnSerivceStatusChangedFragmentActionListener() {

        @Override
        public void onSerivceStatusChangedFragmentAction(int status) {
            receiveServiceStatusChanged(status);
        }
    };

    // サービスの開始/終了のアクションを実行
    protected void receiveServiceStatusChanged(int status){
        // Status 1 means the service started, so the reference is fetched again. Any other status
        // drops it to null, so code using mBluetoothManagerService must check for null.
        if(status == 1) // サービス開始
        {
            mBluetoothManagerService = ((MainActivity)getActivity()).getBluetoothManagerService();
        }
        else
        {
            mBluetoothManagerService = null;
        }
    }

    // Bluetooth状態変化を受取るイベントリスナー
    protected MainActivity.IOnBluetoothStatusChangedFragmentActionListener mOnBluetoothStatusChangedFragmentActionListener = new MainActivity.IOnBluetoothStatusChangedFragmentActionListener(){
        // Forwards to receiveBluetoothStatusChanged so subclasses can extend the handling by
        // overriding that method.
        public void onBluetoothStatusChangedFragmentAction(int status, BluetoothDevice newDevice){
            receiveBluetoothStatusChanged(status, newDevice);
        }
    };
    
    // SPP切断の共通アクション
    protected void disconnectBluetoothSppAction(){
        // ★通信断をアクティビティに伝達する
        ((MainActivity)getActivity()).setBaseFragment(2);
    }
    
    // BTの状態変化（SPPリンクの切断など）を検知して表示を切り替える
    protected void receiveBluetoothStatusChanged(int status, BluetoothDevice newDevice){
        switch(status){
        // Only status 7, the SPP link dropping, is handled; other statuses do nothing.
        case 7: // SPP切断
            // Demonstration mode skips everything here, including stopping playback.
            if(((MaxApplication)getActivity().getApplicationContext()).isDemonstration()){
                //デモプレイ中は切断されてもアラートダイアログを出さない
                return;
            }
            if(mSppAlertDialog != null){
                //すでに切断ダイアログが表示されている場合は。
                //二重に表示させないようにそのまま。
                return;
            }
	            // Playback is stopped before the alert is built. A RemoteException from the
	            // service is printed, and the alert is still shown.
	            IMusicService serviceObj = ((MainActivity)getActivity()).getMusicService();
            	if (serviceObj != null)
            	{
            		try
            		{
            			if (serviceObj.isPlaying() == true)
            			{
            				serviceObj.stop();
            			}
            		}
            		catch (RemoteException e)
            		{
            			e.printStackTrace();
            		}
            	}
            
            MaxApplication application = ((MaxApplication)getActivity().getApplication());
            String str = "";
            MaxBluetoothDevice tDev = ((MainActivity)getActivity()).getTargetDevice();
            if(tDev != null && tDev.getName() != null){
                // Word order differs by locale: Japanese mode puts the device name first, and
                // other locales put it after the first string with a space. A missing device or
                // name falls back to the cannot-connect message.
                if(application.isMaxLocaleJapaneseMode()){    // 日本語
                    str = tDev.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected) + getString(R.string.ms_6_1_bluetooth_sppdisconnected_rear);
                }else{
                    str = getString(R.string.ms_6_1_bluetooth_sppdisconnected)+" "+tDev.getName()+getString(R.string.ms_6_1_bluetooth_sppdisconnected_rear);
                }
            }else{
                str = getString(R.string.ms_6_1_bluetooth_cannot_connect);
            }

            // The dialog reports back to this fragment, and its tag lets
            // onClickAlertDialogPositive tell this alert apart from others.
            mSppAlertDialog = AlertDialogFragment.newInstance(null, str, 0, this);
            mSppAlertDialog.show(getFragmentManager(), TAG_SPP_DISCONNECT_DIALOG);
            break;
        }
    }

    protected boolean isCheckedA2dpConnect(){
        MaxApplication application = (MaxApplication)getActivity().getApplication();
        
        return false;
    }

    @Override
    public void onClickAlertDialogPositive(String tag) {
        // Only the disconnect alert's positive button acts; other tags are ignored here.
        if(tag.equals(TAG_SPP_DISCONNECT_DIALOG)){
            disconnectBluetoothSppAction();
        }
    }

    @Override
    public void onClickAlertDialogNegative(String tag) {
    }

    @Override
    public void onClickAlertDialogList(String tag, int which) {
    }
    
    /**
     * Both key listeners forward to the overridable receive methods above.
     */
    protected MainActivity.IDispatchKeyEventFragmentActionListener mDispatchKeyEventFragmentActionListener = new MainActivity.IDispatchKeyEventFragmentActionListener() {
        @Override
        public boolean dispatchKeyEventFragmentAction(KeyEvent event) {
            return receiveDispatchKeyEvent(event);
        }
    };
    protected MainActivity.IOnKeyDownFragmentActionListener mOnKeyDownFragmentActionListener = new MainActivity.IOnKeyDownFragmentActionListener() {
        @Override
        public boolean onKeyDownFragmentAction(int keyCode, KeyEvent event) {
            return receiveKeyDown(keyCode, event);
        }
    };
    
    /**
     * Walks the view tree depth-first, clearing image, progress and background drawables so the
     * views no longer reference them.
     */
    public void destroyView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageButton) {
            ((ImageButton)view).setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            ((SeekBar)view).setProgressDrawable(null);
        }
        
        // The background is cleared for every view, whatever its type.
        view.setBackgroundDrawable(null);
        
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            // Children are cleared before removeAllViews detaches them, so the loop can still
            // index them by position with the count taken up front.
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                destroyView(viewGroup.getChildAt(i));
            }
            viewGroup.removeAllViews();
        }
    }
}
