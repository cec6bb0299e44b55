/*
 * Shows the device menu as a list. onCreate warns with a dialog when the target device is a guest.
 * onActivityCreated picks a MenuItemList variant from the application's model and region numbers
 * and binds it through MenuItemListAdapter. It also registers the Bluetooth-status and key-down
 * listeners with MainActivity, and onDestroyView removes them. Tapping a row allowed for the
 * connected device's master, guest or demonstration role builds that item's fragment class,
 * sometimes swapping in a jukebox or remote-control screen, and adds it as content; other rows
 * show a cannot-connect dialog. The adapter greys out the rows the current role may not use.
 */
package com.zennolor.avc.diga.maxjuke.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.TitleBarFragment;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.menu.jukebox.JukeboxMusicListFragment;
import com.zennolor.avc.diga.maxjuke.menu.remocon.RemoconFragment;
import com.zennolor.avc.diga.maxjuke.menu.remocon.Type2RemoconFragment;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;

/**
 * Bluetoothメニュー画面Fragment
 * 
 */
public class MenuFragment extends MaxFragment {
    
    /** デバッグ用 */
    private static final String TAG = MenuFragment.class.getSimpleName();
    private static boolean DEBUG = false;
    
    private ListView mListView;
    private MenuItemListAdapter mMenuListAdapter;
    private AlertDialogFragment mAlertDialog;
    private MaxApplication mMaxApplication;
    
    /**
     * Models with neither the scratch nor the illumination menu; in the non-custom branch this
     * list is checked before the other two.
     */
    private static final int[] NOT_SCRATCH_ILLUMI_MENU_MODEL_LIST = {
            55,
            54,
            53,
            56,
            51,
            
            42,
            43,
            40,
            41,
            38,
            37,
            36,
            35,
            
            34,
            33,
            28,
            31,
            32,
            24,
            25,
            26,
            27,
            
            17,
            18,
            19,
            20,
            
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
        };
    
    /**
     * Models without the illumination menu, checked only after the list above; 44, 52, 59 and 64
     * also count as 2018 models below.
     */
    private static final int[] NOT_ILLUMI_MENU_MODEL_LIST = {
            52,
            44,
            45,
            46,
            16,
            
            59,
            64,
    };   
    
    /**
     * Models that lose the scratch menu only in region 3, as the loop in onActivityCreated
     * decides.
     */
    private  static final int[] NOT_SCRATCH_MENU_MODEL_LIST = {
            49,
            50,
    };
    
    /**
     * Built once in onActivityCreated and shared by the adapter and the click listener, which both
     * index it by row position.
     */
    private MenuItemList mMenuItemList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setEnableDetectUpdate(true);
       
        // ゲストモードでの起動の場合
        MaxBluetoothDevice connectedDevice = ((MainActivity) getActivity())
                .getTargetDevice();
        mMaxApplication = (MaxApplication) getActivity()
                .getApplicationContext();
        
        // A null target device skips the warning, so the guest dialog appears only when a device
        // is set and is a guest.
        if (connectedDevice != null && connectedDevice.isGuest()) {
            mAlertDialog = AlertDialogFragment.newInstance(null,
                    getString(R.string.ms_6_1_guest_mode), 0,MenuFragment.this);
            mAlertDialog.show(getFragmentManager(), null);
        }
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        mListView = (ListView) v.findViewById(R.id.listViewMenuList);
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 機種依存機能の処理呼び出し
        int model = ((MaxApplication)getActivity().getApplication()).getModelName();
        int region = ((MaxApplication)getActivity().getApplication()).getRegion();

        boolean isNotSupportScratchIllum = false;
        // The loop does not break on a match, but the flag only ever becomes true, so the result
        // is the same.
        for (int notSupportModel : NOT_SCRATCH_ILLUMI_MENU_MODEL_LIST) {
            if (model == notSupportModel) {
                isNotSupportScratchIllum = true;
            }
        }
        
        boolean isNotSupportIllum = false;
        for (int notSupportModel : NOT_ILLUMI_MENU_MODEL_LIST) {
            if (model == notSupportModel) {
                isNotSupportIllum = true;
            }
        }
        
        boolean isNotSupportScratch = false;
        // The inner check repeats list membership, so only region decides. Model 49 in region 3
        // gives true; in any other region it gives false.
        for (int notSupportModel : NOT_SCRATCH_MENU_MODEL_LIST) {
            if (model == notSupportModel) {
                if (model == 49 
                        || model == 50) {
                    if (region == 3) {
                        isNotSupportScratch = true;
                    }
                }
            }
        }

        // Widens the 2018 set with four models that CheckModelUtil may not report as 2018, so they
        // reach the 2018 menu types.
        boolean is2018Model = (CheckModelUtil.isMaxDevice2018(model)
                                || model == 44
                                || model == 52
                                || model == 64
                                || model == 59);

        // Order sets precedence: 2019/2020 custom menus first, then illumination type 3, then
        // no-scratch-illumination, no-illumination, no-scratch, and finally full. For example,
        // model 44 fails neither of the first two checks only if CheckModelUtil rejects it; it is
        // in NOT_ILLUMI_MENU_MODEL_LIST and is2018Model, so it gets NO_SCRATCH_ILLUMI_2018 in
        // every region.
        if (isCustomMenu(model)) {
            mMenuItemList = new MenuItemList(model, region);

        } else if (CheckModelUtil.isMaxDeviceWithIlluminationType3(model)){
            // Among type 3 illumination models only 47 depends on region: region 3 drops scratch,
            // any other region gets the full menu.
            if (model == 47) {
                if (region == 3) {
                    mMenuItemList = new MenuItemList(MenuItemList.MenuType.NO_SCRATCH_AKX_ILLMINATION);
                } else {
                    mMenuItemList = new MenuItemList(MenuItemList.MenuType.FULL_AKX_ILLMINATION);
                }
            } else {
                mMenuItemList = new MenuItemList(MenuItemList.MenuType.FULL_AKX_ILLMINATION);
            }
        }else {
            if (isNotSupportScratchIllum) {
                mMenuItemList = new MenuItemList(MenuItemList.MenuType.NO_SCRATCH_ILLUMI);
            } else if(isNotSupportIllum) {
                if (is2018Model) {
                    // Model 46 follows the same region rule as the scratch list: region 3 gets
                    // NO_SCRATCH_ILLUMI_2018, any other region gets NO_ILLUMI_2018.
                    if (model == 46) {
                        if (region == 3) {
                            mMenuItemList = new MenuItemList(MenuItemList.MenuType.NO_SCRATCH_ILLUMI_2018);
                        } else {
                            mMenuItemList = new MenuItemList(MenuItemList.MenuType.NO_ILLUMI_2018);
                        }
                    } else if (model == 44
                            || model == 52
                            || model == 64
                            || model == 59 ) {
                        mMenuItemList = new MenuItemList(MenuItemList.MenuType.NO_SCRATCH_ILLUMI_2018);
                    } else {
                        mMenuItemList = new MenuItemList(MenuItemList.MenuType.NO_ILLUMI_2018);
                    }
                } else {
                    mMenuItemList = new MenuItemList(MenuItemList.MenuType.NO_ILLUMI);
                }
            } else if(isNotSupportScratch) {
                mMenuItemList = new MenuItemList(MenuItemList.MenuType.NO_SCRATCH);
            } else {
                if (is2018Model) {
                    mMenuItemList = new MenuItemList(MenuItemList.MenuType.FULL_2018);
                } else {
                    mMenuItemList = new MenuItemList(MenuItemList.MenuType.FULL);
                }
            }
        }
        
        mMenuListAdapter = new MenuItemListAdapter(getActivity(), mMenuItemList);
        mListView.setAdapter(mMenuListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Blocks further taps for 500 ms so a double tap cannot open two screens; the
                    // delayed runnable re-enables the list.
                    mListView.setEnabled(false);
                    
                    Handler uiHandler = new Handler();
                    uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setEnabled(true);
                            }
                        }, 500);
                    
                    MenuItemList.MenuItem item = mMenuItemList
                        .getMenuItemAtIndex(position);
                    // Anything thrown while picking or instantiating the fragment is only printed,
                    // so a failing row simply does nothing.
                    try {
                        Class menuClazz = item.getFragmentClass();
                        // Rows whose item has no fragment class ignore the tap without any dialog.
                        if (menuClazz != null) {

                            if (isAvailableMenuItem(item)) {
                                // When the model lacks selector display support, the jukebox row
                                // opens the music list screen instead of its own class.
                                if (!CheckModelUtil
                                        .isSelectorDisplaySupport(mMaxApplication
                                                .getModelName())
                                        && item.getTitleResourceId() == R.string.ms_1_5_jukebox) {
                                    menuClazz = JukeboxMusicListFragment.class;
                                }
        
                                // When the model lacks remote control support, the remote control
                                // row opens a screen chosen by remote control type: type 2 gets
                                // Type2RemoconFragment, any other type gets RemoconFragment.
                                if (!CheckModelUtil.isRemoconControlSupport(mMaxApplication.getModelName())
                                        && item.getTitleResourceId() == R.string.ms_1_7_remote_control) {
                                    
                                    int type = CheckModelUtil.getRemoteControlType(
                                            ( (MaxApplication) getActivity()
                                                    .getApplication()).getModelName());
                                    
                                    
                                    if (type == 2) {
                                        menuClazz = Type2RemoconFragment.class;
                                    } else {
                                        menuClazz = RemoconFragment.class;
                                    }
                                }
        
                                
        
                                // Reflection needs a public no-argument constructor on the chosen
                                // class; otherwise the catch below swallows the failure.
                                Fragment next = (Fragment) menuClazz
                                        .newInstance();
                                if (next != null) {
                                    Bundle arguments = new Bundle();
        
                                    // Only the music player and jukebox screens receive arguments,
                                    // the "menu" key holding the title resource id; every other
                                    // screen gets none.
                                    if (item.getTitleResourceId() == R.string.ms_1_4_music_player) {
        
                                        arguments.putInt("menu", R.string.ms_1_4_music_player);
                                        next.setArguments(arguments);
        
                                    } else if (item.getTitleResourceId() == R.string.ms_1_5_jukebox) {
        
                                        arguments.putInt("menu", R.string.ms_1_5_jukebox);
                                        next.setArguments(arguments);
        
                                    }
        
                                    updateContents(next);
                                }
                            } else {
                                // Dismisses any earlier dialog first so that replacing
                                // mAlertDialog does not leave an old dialog showing and
                                // unreachable.
                                dismissAlertDialog();
                                
                                mAlertDialog = AlertDialogFragment.newInstance(null,
                                        getString(R.string.ms_6_1_bluetooth_cannot_connect)
                                        , 0,MenuFragment.this);
                                mAlertDialog.show(getFragmentManager(), null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        
        // The title bar and both listeners are set here rather than in onCreateView, after the
        // adapter exists.
        updateTitleBar(getString(R.string.ms_1_3_menu));
        
        ((MainActivity) getActivity())
                .setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        
        ((MainActivity) getActivity())
                .setFragmentActionListener(mOnKeyDownFragmentActionListener);
    }

    @Override
    public void onDestroyView() {
        // Removes the two listeners registered in onActivityCreated so MainActivity stops
        // forwarding status changes and key presses once the view is gone.
        super.onDestroyView();
        ((MainActivity) getActivity())
                .removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
        
        ((MainActivity) getActivity())
                .removeFragmentActionListener(mOnKeyDownFragmentActionListener);
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Clearing the field makes repeated calls harmless, since a dismissed dialog is dismissed only
     * once.
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
    
    @Override
    public void updateTitleBar(String title) {
        // The left title-bar button always leaves this menu, whatever row state the list is in.
        TitleBarFragment.IButtonLeftActionListener ibtnLeftAction = new TitleBarFragment.IButtonLeftActionListener() {
            @Override
            public void onClickAction() {
                // 機器リストメニュー画面へ遷移
                ((MainActivity) getActivity()).setBaseFragment(2);
            }
        };

        ( (MainActivity) getActivity()).updateTitleBar(
                title, 
                R.drawable.device_list_state,
                ibtnLeftAction,
                0, 
                null);
        
        ( (MainActivity) getActivity()).showPartsOnTitleBar(6);
    }
    
    /**
     * Adds the screen on top of this one through MainActivity, leaving the stack handling to it.
     */
    public void updateContents(Fragment next) {
        ( (MainActivity) getActivity()).addContentsFragment(next);
    }
    
    
    @Override
    public boolean receiveKeyDown(int keyCode, KeyEvent event) {
        // Back shows the terminate dialog and consumes the event; any other key returns false so
        // it is handled elsewhere.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 終了ダイアログ表示
            ((MainActivity) getActivity()).showTerminateDialog();
            return true;
        }
        return false;
    }
    
    /**
     * Checks roles in the order master, guest, demonstration; a device with none of these roles
     * gets false. It expects MainActivity to hold a target device. The same rule is used by the
     * adapter's isEnabled, and the two must stay in step.
     */
    private boolean isAvailableMenuItem(MenuItemList.MenuItem item) {
        boolean flag = false;
        MainActivity mainActivity = (MainActivity) getActivity();
    
        MaxBluetoothDevice connectedDevice =mainActivity.getTargetDevice();
    
        if (connectedDevice.isMaster()) {
            flag = item.getAvailableForMaster();
        } else if (connectedDevice.isGuest()) {
            flag = item.getAvailableForGuest();
        } else if (connectedDevice.isDemonstration()) {
            flag = item.getAvailableForDemonstration();
        } else {
            flag = false;
        }
        
        return flag;
    }
    
    /**
     * 2019 and 2020 models skip the flag lists entirely and build their menu from model and
     * region.
     */
    private boolean isCustomMenu(int model){
        return CheckModelUtil.isMaxDevice2019(model) || CheckModelUtil.isMaxDevice2020(model) ;
    }

    /**
     * メニューリスト用のViewHolder
     */
    static class ViewHolder {
        TextView itemTitle;
        ImageView itemIcon;
    }
    
    /**
     * メニューリストのListAdapter
     */
    public class MenuItemListAdapter extends BaseAdapter {

        private LayoutInflater mInflator;
        private MenuItemList mMenuItemList;

        public MenuItemListAdapter(Context context, MenuItemList list) {
            mInflator = LayoutInflater.from(context);
            mMenuItemList = list;
        }

        @Override
        public int getCount() {
            // Row count and row order come straight from the shared MenuItemList, matching the
            // positions the click listener looks up.
            return mMenuItemList.getMenuItemNum();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItemList.getMenuItemAtIndex(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Without the inherited Bluetooth service every row is disabled, so the list cannot be
            // used until the service is bound.
            if (mBluetoothManagerService == null) {
                return false;
            }
            
            // The role check below repeats isAvailableMenuItem, so a row is enabled exactly when a
            // tap on it would open its screen.
            final MenuItemList.MenuItem item = (MenuItemList.MenuItem) getItem(position);
            
            MainActivity mainActivity = (MainActivity) getActivity();
            MaxBluetoothDevice connectedDevice =mainActivity.getTargetDevice();
            
            if (connectedDevice.isMaster()) {
                return item.getAvailableForMaster();
            } else if (connectedDevice.isGuest()) {
                return item.getAvailableForGuest();
            } else if (connectedDevice.isDemonstration()) {
                return item.getAvailableForDemonstration();
            } else {
                return false;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                // Inflated without a parent; the ViewHolder below caches the two child views so
                // recycled rows skip findViewById.
                convertView = mInflator.inflate(R.layout.menu_item_row, null);

                // ViewHolderのインスタンスを生成し、各プロパティに値を設定。
                holder = new ViewHolder();
                holder.itemTitle = (TextView) convertView.findViewById(R.id.textViewItemTitle);
                holder.itemIcon = (ImageView) convertView.findViewById(R.id.imageViewItemIcon);

                // ViewHolderをタグに設定
                convertView.setTag(holder);
            } else {
                // ViewHolderを使いまわす
                holder = (ViewHolder) convertView.getTag();
            }

            MenuItemList.MenuItem item = (MenuItemList.MenuItem) getItem(position);

            // Text size is set on every bind so a recycled row always shows the same size.
            holder.itemTitle.setTextSize(21f);
            holder.itemTitle.setText(getString(item.getTitleResourceId()));
            
            // Enabled and disabled rows show the same icon and differ only in text colour, white
            // for usable rows and grey for the rest.
            if (isEnabled(position)) {
                holder.itemTitle.setTextColor(getActivity().getResources().getColor(
                        R.color.list_text_white));
                holder.itemIcon.setImageResource(item.getIconResourceId());
            } else {
                holder.itemTitle.setTextColor(getActivity().getResources().getColor(
                        R.color.grey));
                holder.itemIcon.setImageResource(item.getIconResourceId());
            }

            return convertView;
        }
    }
}
