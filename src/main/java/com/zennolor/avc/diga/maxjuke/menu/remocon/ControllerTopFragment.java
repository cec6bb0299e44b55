/*
 * Shows the controller screen as a FragmentTabHost whose tabs depend on the remote control type of
 * the model read from MaxApplication. Type 2 gets remote and sound tabs, and any other type gets
 * remote, volume and sound tabs. Each tab button is a CustomTabRemoconView that swaps its image on
 * touch, and also when onTabChanged calls updateTabIcon on every button. setCurrentTab switches
 * tabs by posting a message to mChgScreenHandler rather than calling the tab host directly.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTabHost;

import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

/**
 * コントローラータブのFragment
 */
public class ControllerTopFragment extends MaxFragment implements TabHost.OnTabChangeListener {
	private static final boolean DEBUG = false;
	private static final String TAG = ControllerTopFragment.class.getSimpleName();
	public static final String TAB_TYPE_REMOCON = "tabRemocon";
	public static final String TAB_TYPE_VOLUMECONTROL = "tabVolume";
	public static final String TAB_TYPE_SOUNDCONTROL = "tabSoundcontrol";
	private FragmentTabHost mTabHost; // Main TabHost
	private CustomTabRemoconView mViewRemocon; // TabButton "Control"
	private CustomTabRemoconView mViewVolume; // TabButton "volumecontrol"
	private CustomTabRemoconView mViewSoundcontrol; // TabButton "soundcontrol"
	private MaxApplication mMaxApplication;
	/**
	 * Set in onCreate and read in onCreateView to pick the tab set, so onCreate has to run first,
	 * which the fragment lifecycle ensures.
	 */
	private int modelName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMaxApplication = (MaxApplication) this.getActivity().getApplication();
		modelName = mMaxApplication.getModelName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_top, container, false);

		mTabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
		// Tab fragments live in the child fragment manager and are shown in R.id.realtabcontent;
		// this setup has to run before any addTab.
		mTabHost.setup(getActivity(), getChildFragmentManager(),R.id.realtabcontent);
		
		
		// add Tabs
		if (CheckModelUtil.getRemoteControlType(modelName) == 2) {
			// REMOCON
			mViewRemocon = new CustomTabRemoconView(getActivity(),
				R.drawable.maintab2_remote_normal, R.drawable.maintab2_remote_select,
				R.drawable.maintab2_remote_press, TAB_TYPE_REMOCON);
			
			// Type 2 models use Type2RemoconFragment and the maintab2 images and get no volume
			// tab, so mViewVolume stays null.
			mTabHost.addTab(
				mTabHost.newTabSpec(TAB_TYPE_REMOCON).setIndicator(mViewRemocon),
					Type2RemoconFragment.class, null);
			
			// SOUNDCONTROL
			mViewSoundcontrol = new CustomTabRemoconView(getActivity(), R.drawable.maintab2_sound_normal,
					R.drawable.maintab2_sound_select, R.drawable.maintab2_sound_press, TAB_TYPE_SOUNDCONTROL);
			
			mTabHost.addTab(
				mTabHost.newTabSpec(TAB_TYPE_SOUNDCONTROL).setIndicator(mViewSoundcontrol),
					SoundControlTopFragment.class, null);

		} else {
			// REMOCON
			mViewRemocon = new CustomTabRemoconView(getActivity(), R.drawable.maintab_remote_normal,
					R.drawable.maintab_remote_select, R.drawable.maintab_remote_press, TAB_TYPE_REMOCON);

			// The remote tab is added first in both branches, which matches CustomTabRemoconView
			// starting only the remote button with its selected image.
			mTabHost.addTab(
				mTabHost.newTabSpec(TAB_TYPE_REMOCON).setIndicator(mViewRemocon),
					RemoconFragment.class, null);
			
			// volume
			mViewVolume = new CustomTabRemoconView(getActivity(), R.drawable.maintab_volume_normal,
					R.drawable.maintab_volume_select, R.drawable.maintab_volume_press, TAB_TYPE_VOLUMECONTROL);
			
			mTabHost.addTab(
				mTabHost.newTabSpec(TAB_TYPE_VOLUMECONTROL).setIndicator(mViewVolume),
					VolumeControlFragment.class, null);

			// SOUNDCONTROL
			mViewSoundcontrol = new CustomTabRemoconView(getActivity(), R.drawable.maintab_sound_normal,
					R.drawable.maintab_sound_select, R.drawable.maintab_sound_press, TAB_TYPE_SOUNDCONTROL);
			
			mTabHost.addTab(
				mTabHost.newTabSpec(TAB_TYPE_SOUNDCONTROL).setIndicator(mViewSoundcontrol),
					SoundControlTopFragment.class, null);
		}


		// Registered after all tabs are added, so the listener does not run for tab changes made
		// by addTab.
		this.mTabHost.setOnTabChangedListener(this);
		updateTitleBar(getString(R.string.ms_7_6_remotecontroller));

		return v;
	}
	
	/**
	 * The tag travels in msg.obj, and the switch runs later in handleMessage on the handler's
	 * looper rather than in this call.
	 */
	public void setCurrentTab(String tagName) {
		// 切替処理
		Message msg = new Message();
		msg.what = MESSAGE_SET_CURRENT_TAB;
		msg.obj = tagName;
		this.mChgScreenHandler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this fragment.
	 */
	private final Handler mChgScreenHandler = new Handler(){
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SET_CURRENT_TAB:
				String tabName = (String)msg.obj;
				
				// mTabHost is only set in onCreateView, so a message handled before then is
				// ignored.
				if (mTabHost != null) {
					mTabHost.setCurrentTabByTag(tabName);
				}
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * The only message code mChgScreenHandler acts on; any other code falls to default and does
	 * nothing.
	 */
	private static final int MESSAGE_SET_CURRENT_TAB = 1;
	
	
	@Override
	public void onTabChanged(String tag) {
		updateTabIcon(tag);
	}
	
	
	/**
	 * mViewVolume is null for type-2 models, hence the null checks; each button compares the new
	 * tag with its own.
	 */
	private void updateTabIcon(String tag) {
		if(mViewRemocon != null){
			mViewRemocon.updateIcon(tag);
		}
		
		if(mViewVolume != null){
			mViewVolume.updateIcon(tag);
		}
		
		if(mViewSoundcontrol != null){
			mViewSoundcontrol.updateIcon(tag);
		}
	}



	/**
	 * メインタブのFragment上に表示するオブジェクトのクラス<br>
	 * ボタン表示の切り替えを行う
	 */
	public class CustomTabRemoconView extends FrameLayout implements
			View.OnTouchListener {

		/**
		 * Initialised when the button is constructed, through the fragment's activity, so buttons
		 * can only be built while the fragment is attached, as they are in onCreateView.
		 */
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		private View mmTab;
		private ImageView mmIcon;
		private int mmNormalIcon;
		private int mmfocusIcon;
		private int mmPressIcon;

		public CustomTabRemoconView(Context context) {
			super(context);
		}

		/**
		 * コンストラクタ <br>
		 */
		public CustomTabRemoconView(Context context, int normalIcon,
				int pressIcon, int focusIcon, String tag) {
			// Callers pass the _select image as pressIcon and the _press image as focusIcon, so
			// mmPressIcon marks the current tab and mmfocusIcon shows while a finger is down.
			this(context);
			mmNormalIcon = normalIcon;
			mmPressIcon = pressIcon;
			mmfocusIcon = focusIcon;

			mmTab = inflater.inflate(R.layout.custom_tab_controller, null);
			mmIcon = (ImageView) mmTab.findViewById(R.id.imageview);
			// リモコンタブは選択状態のアイコンで開始する
			if (normalIcon == R.drawable.maintab_remote_normal || normalIcon == R.drawable.maintab2_remote_normal)
				mmIcon.setImageResource(mmPressIcon);
			else
				mmIcon.setImageResource(mmNormalIcon);
			mmTab.setFocusable(true);
			mmTab.setOnTouchListener(this);
			// The tag equals the tab spec tag, which both onTouch and updateIcon compare against.
			mmTab.setTag(tag);
			addView(mmTab);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MyLog.d(DEBUG, TAG, "<<tab onTouch>>");

			int eventtype = event.getAction();
			if (eventtype == MotionEvent.ACTION_UP) {
				// タッチアップ処理――――――――――――――
				if (v.getTag().equals(TAB_TYPE_REMOCON)) {
					mTabHost.setCurrentTabByTag(TAB_TYPE_REMOCON);
				} else if(v.getTag().equals(TAB_TYPE_VOLUMECONTROL)) {
					mTabHost.setCurrentTabByTag(TAB_TYPE_VOLUMECONTROL);
				} else if (v.getTag().equals(TAB_TYPE_SOUNDCONTROL)) {
					mTabHost.setCurrentTabByTag(TAB_TYPE_SOUNDCONTROL);
				}
				// Setting the selected image here replaces the ACTION_DOWN image even when the tab
				// was already current and no onTabChanged call follows.
				mmIcon.setImageResource(mmPressIcon);
				return true;

			} else if (eventtype == MotionEvent.ACTION_DOWN) {
				// タッチダウン処理――――――――――――――
				mmIcon.setImageResource(mmfocusIcon);
				// Returning false lets the event continue to the view's own touch handling; only
				// ACTION_UP returns true and consumes the event.
				return false;
			} else {
				// その他の処理――――――――――――――
				return false;
			}
		}

		/**
		 * コントローラータブのtabアイコン表示
		 *
		 * @param tag	選択中のIconのTag名
		 */
		public void updateIcon(String tag) {
			// For example, the tag "tabVolume" gives the volume button its selected image and
			// gives the remote and sound buttons their normal images.
			if (tag.equals(mmTab.getTag())) {
				// タグ選択の場合
				mmIcon.setImageResource(mmPressIcon);
			} else {
				mmIcon.setImageResource(mmNormalIcon);
			}
		}

	}
}
