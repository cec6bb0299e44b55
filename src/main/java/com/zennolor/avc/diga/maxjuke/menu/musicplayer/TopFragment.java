/*
 * Hosts the music player's tab screen: a FragmentTabHost holding a local browse/now-playing pair
 * and a selector browse/now-playing pair, with only the pair matching the current selector shown.
 * It also adds a source tab on models that support it. onCreate registers an SD-card media
 * receiver and, on API 23+ with storage permissions granted, binds MusicService. When the service
 * connects, the last-played content saved in "WSPrefer" (read in onResume) is queried from
 * MediaStore and appended to the shared Defines.dmsContentList. A tab switch to the browse tab is
 * then posted through a Handler. Custom tab views handle their own clicks and block now-playing
 * tabs with an alert when nothing is selected.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.Defines;
import com.zennolor.avc.diga.maxjuke.Funcs;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.common.BaseMusicSourceFragment;
import com.zennolor.avc.diga.maxjuke.menu.common.BrowseSelf.BrowseData;
import com.zennolor.avc.diga.maxjuke.menu.common.SelecterChangeFragment;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;

public class TopFragment extends MaxFragment implements TabHost.OnTabChangeListener {
	private static final String TAG = TopFragment.class.getSimpleName();
	private static final boolean DEBUG = false;
	private FragmentTabHost mTabHost;
	protected MaxApplication mMaxApplication;

	public static final String IP_CHANGE = "com.zennolor.avc.diga.musicstreaming.ipChange";
	public static final String WIFI_STATE_CHANGE = "com.zennolor.avc.diga.musicstreaming.wifiStateChange";
	/**
	 * Preferences file "WSPrefer"; onResume copies the last-content keys from it into the fields
	 * below.
	 */
	private SharedPreferences wsPrefers;
	/**
	 * mId, mType, mAlbumKey and mArtistKey are refreshed on every onResume and consumed by
	 * jugeTabForModeNone. If the service connects before onResume has run, mId is still null and
	 * the restore falls back to the browse tab top.
	 */
	private String mId = null;
	/**
	 * Default when "LastContentType" is absent; type 1 requires an album key in
	 * jugeTabForModeNone.
	 */
	private int mType = 1;
	private String mAlbumKey = null;
	private String mArtistKey = null;
	private boolean mIsMusicBound = false;
	/**
	 * Static so the static SdBroadcastReceiver can reach it without an outer instance. It is set
	 * on connect and nulled on disconnect, so it holds whichever instance connected last.
	 */
	private static IMusicService mMusicPlayer;
	/**
	 * Holds the cursor from the last restore query; it is closed only in onDestroy.
	 */
	private Cursor mLocalCursor = null;
	private CustomTabContentView mViewSource;
	private CustomTabContentView mViewBrowse;
	private CustomTabContentView mViewPlaying;
	private CustomTabContentView mViewSelectorBrowse;
	private CustomTabContentView mViewSelectorPlaying;
	private AlertDialogFragment mAlertDialog;
	private String mFileName;
	/**
	 * A null selector is treated as the local device by onCreateView, onActivityCreated and
	 * reloadMaxData, but not by onResume or switchSelectSongTab.
	 */
	private String mSelector;
	private String mLastSelector;
	/**
	 * Outside demonstration mode, this flag alone decides whether the selector now-playing tab may
	 * be opened.
	 */
	private boolean mEnableSelectorNowPlaying = false;
	public static final String TAB_TYPE_SOURCE = "tabSource";
	public static final String TAB_TYPE_BROWSE = "tabBrowse";
	public static final String TAB_TYPE_SELECTOR_BROWSE = "tabSelectorBrowse";
	public static final String TAB_TYPE_SELECTOR_PLAYING = "tabSelectorPlaying";
	public static final String TAB_TYPE_PLAYING = "tabPlaying";

	SdBroadcastReceiver mSdReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.i(DEBUG, TAG, "onCreate start");

		mMaxApplication = (MaxApplication)getActivity().getApplication();

		wsPrefers = getActivity().getSharedPreferences(
				"WSPrefer", Context.MODE_PRIVATE);

		// The receiver is unregistered in onDestroy, so this registration and that call must stay
		// paired on the same activity.
		mSdReceiver = new SdBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount broadcasts carry a file: URI, and an IntentFilter with no data scheme would
		// not match them.
		filter.addDataScheme("file");
		getActivity().registerReceiver(mSdReceiver, filter);

		// Both storage permissions must already be granted; this fragment does not request them.
		// Below API 23 no bind happens here, so jugeTab is never triggered from this fragment.
		if(Build.VERSION.SDK_INT >= 23 && IsPermissionGranted()){
			doBindMusicService();
		}

		setEnableDetectUpdate(true);
		MyLog.i(DEBUG, TAG, "onCreate end");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.tab_top, container, false);
		mTabHost = (FragmentTabHost)inflate.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		// getArguments() must be non-null and carry "menu"; the value is forwarded only to the
		// source and browse tabs, while the playing tabs get null arguments.
		int menu = getArguments().getInt("menu");


		final Bundle bundle = new Bundle();
		bundle.putInt("menu", menu);

		// The source tab exists only on models with selector display support, so mViewSource stays
		// null otherwise.
		if(CheckModelUtil.isSelectorDisplaySupport(mMaxApplication.getModelName())) {
			mViewSource = new CustomTabContentView(getActivity(),
					getResources().getString(R.string.ms_2_7_musicsource),
					R.drawable.r_tab_selector_normal,
					R.drawable.r_tab_selector_press, true,
					TAB_TYPE_SOURCE);
			mTabHost.addTab(mTabHost.newTabSpec(TAB_TYPE_SOURCE).setIndicator(mViewSource),
					SelecterChangeFragment.class, bundle);
		}

		// Every remaining tab is always added; hiding one later only sets its indicator view to
		// GONE, and the tab stays registered in the host.
		mViewBrowse = new CustomTabContentView(getActivity(),
				getResources().getString(R.string.ms_2_4_selectsong),
				R.drawable.r_tab_selectsong_nomal,
				R.drawable.r_tab_selectsong_press, true,
				TAB_TYPE_BROWSE);
		mTabHost.addTab(mTabHost
				.newTabSpec(TAB_TYPE_BROWSE).setIndicator(
						mViewBrowse), BrowseFragment.class,
				bundle);

		mViewSelectorBrowse = new CustomTabContentView(getActivity(), getResources().getString(R.string.ms_2_4_selectsong),
				R.drawable.r_tab_selectsong_nomal, R.drawable.r_tab_selectsong_press, true, TAB_TYPE_SELECTOR_BROWSE);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TYPE_SELECTOR_BROWSE).setIndicator(mViewSelectorBrowse),
				BaseMusicSourceFragment.class, bundle);

		mViewPlaying = new CustomTabContentView(
				getActivity(),
				getResources().getString(R.string.ms_2_5_nowplaying),
				R.drawable.r_tab_nowplaying_nomal,
				R.drawable.r_tab_nowplaying_press, true,
				TAB_TYPE_PLAYING);
		mTabHost.addTab(
				mTabHost.newTabSpec(TAB_TYPE_PLAYING)
						.setIndicator(mViewPlaying),
				PlayingFragment.class, null);

		mViewSelectorPlaying = new CustomTabContentView(
				getActivity(),
				getResources().getString(R.string.ms_2_5_nowplaying),
				R.drawable.r_tab_nowplaying_nomal,
				R.drawable.r_tab_nowplaying_press, true,
				TAB_TYPE_SELECTOR_PLAYING);
		// The model picks which fragment class backs the selector now-playing tab; both variants
		// use the same tag and indicator.
		if(CheckModelUtil.isNewNowPlayingPage(mMaxApplication.getModelName())) {
			mTabHost.addTab(
					mTabHost.newTabSpec(TAB_TYPE_SELECTOR_PLAYING)
							.setIndicator(mViewSelectorPlaying),
					SelectorPlayingFragmentNew.class, null);
		} else {
			mTabHost.addTab(
					mTabHost.newTabSpec(TAB_TYPE_SELECTOR_PLAYING)
							.setIndicator(mViewSelectorPlaying),
					SelectorPlayingFragment.class, null);
		}

		// The selector is compared with Build.MODEL by content. A null
		// selector counts as the local device, and the selector pair of tabs is hidden.
		if(Build.MODEL.equals(getSelector()) || getSelector() == null) {
			mViewSelectorPlaying.setVisibility(View.GONE);
			mViewSelectorBrowse.setVisibility(View.GONE);
			// 画面遷移を行う
			mTabHost.setCurrentTabByTag(TAB_TYPE_BROWSE);
		} else {
			mViewPlaying.setVisibility(View.GONE);
			mViewBrowse.setVisibility(View.GONE);
			// 画面遷移を行う
			mTabHost.setCurrentTabByTag(TAB_TYPE_SELECTOR_BROWSE);
		}

		// The listener is attached after the initial setCurrentTabByTag, so that first selection
		// does not reach updateTabIcon and every icon starts in its normal state.
		mTabHost.setOnTabChangedListener(TopFragment.this);
		return inflate;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Title変更
		updateTitleBar(getString(R.string.ms_1_4_music_player));
		// The title-bar flag shown here for the local case is hidden again with the same value in
		// onDestroyView.
		if(getSelector() == null || getSelector().equals(Build.MODEL)) {
			((MainActivity)getActivity()).showPartsOnTitleBar(1 << 2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.i(DEBUG, TAG, "onResume start");

		// Unlike onActivityCreated, a null selector does not refresh the speaker icon here; only
		// an exact model match does.
		if(getSelector() != null && getSelector().equals(Build.MODEL)) {
			((MainActivity) getActivity()).updateSpeakerButtonIconOnTitleBar();
		}

		mId = wsPrefers.getString("LastContentId", null);
		mType = wsPrefers.getInt("LastContentType", 1);
		mAlbumKey = wsPrefers.getString("LastContentAlbumKey", null);
		mArtistKey = wsPrefers.getString("LastContentArtistKey", null);

		MyLog.i(DEBUG, TAG, "onResume end");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyLog.i(DEBUG, TAG, "onDestroyView start");

		// With mTabHost nulled, a tab-switch message still queued in mChgScreenHandler is dropped
		// instead of touching a dead view.
		mTabHost = null;
		((MainActivity) getActivity()).hidePartsOnTitleBar(1 << 2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.i(DEBUG, TAG, "onDestroy start");
		// Cleanup order: unbind the service, drop the receiver and cursor, then reset the global
		// control flag and content list, so a later instance starts with an empty list.
		doUnbindMusicService();
		getActivity().unregisterReceiver(mSdReceiver);
		if( mLocalCursor != null ) {
			mLocalCursor.close();
		}
		Defines.setControlAct(false);
		Defines.dmsContentList.clear();
		if(mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		MyLog.i(DEBUG, TAG, "onDestroy end");
	}

	/**
	 * The only message type mChgScreenHandler acts on; msg.obj carries the tab tag.
	 */
	private final static int MESSAGE_SET_CURRENT_TAB = 0x01;

	/*
	 * メインスレッドへの集約用Handler
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mChgScreenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SET_CURRENT_TAB:
					final String tabId = (String)msg.obj;
					// The message may be delivered after onDestroyView, when mTabHost is null.
					if(mTabHost != null) {
						mTabHost.setCurrentTabByTag(tabId);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Posts rather than switches directly, so a caller such as the service-connection callback
	 * returns before the tab actually changes. Visibility changes made after this call in the same
	 * method take effect first.
	 */
	public void setCurrentTab(String tab_id) {
		final Message message = new Message();
		message.what = MESSAGE_SET_CURRENT_TAB;
		message.obj = tab_id;
		mChgScreenHandler.sendMessage(message);
	}

	/**
	 * 最後に停音楽が再生された時のタブの判定処理
	 */
	private void jugeTab() {
		// Delegates straight to the mode-none check, which is the only decision path.
		jugeTabForModeNone();
	}

	/*
	 * モード未選択時のタブ判定
	 */
	private void jugeTabForModeNone() {
		// Rows are collected locally and copied into the shared list only after the saved id is
		// found, so a failed scan leaves Defines.dmsContentList untouched.
		ArrayList<BrowseData> aContent_List = new ArrayList<BrowseData>();
		MyLog.d(DEBUG, TAG, "<<jugeTabForModeNone>> start.");

		// An id is always required. Type 1 also needs an album key, and type 0 needs both album
		// and artist keys; other types need only the id. Example: mType 0 with mArtistKey null
		// fails the guard and shows the browse top.
		if (mId != null
				&& (mType != 1 || mAlbumKey != null)
				&& (mType != 0 || (mAlbumKey != null && mArtistKey != null))) {
			// Type 1 selects one album in track order, type 0 one album-and-artist pair by
			// lower-cased title, and type 2 the whole external audio library by title.
			if (mType == 1) {
				mLocalCursor = getActivity().getContentResolver()
						.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								null, "album_key" + " = ?",
								new String[]{mAlbumKey}, MediaStore.Audio.Media.TRACK);
			} else if (mType == 0) {
				mLocalCursor = getActivity()
						.getContentResolver()
						.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								null, MediaStore.Audio.Media.ALBUM_KEY
										+ " = ? AND " + MediaStore.Audio.Media.ARTIST_KEY + " = ?",
								new String[]{mAlbumKey, mArtistKey}, "lower(title)");
			} else if (mType == 2) {
				mLocalCursor = getActivity().getContentResolver()
						.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "lower(title)");
			} else {
				// Any other stored type skips querying and shows the browse tab from its top.
				Defines.setBrowseDispTop(true);
				setCurrentTab(TAB_TYPE_BROWSE);
				return;
			}

			// A null cursor or one with zero rows takes the else branch and shows the browse top.
			if (mLocalCursor != null && mLocalCursor.getCount() > 0) {
				String id = null;
				boolean flg = false;
				int pos = 0;
				// Rewinds to before the first row so the scan always starts at row 0.
				mLocalCursor.moveToPosition(-1);
				while (mLocalCursor.moveToNext()) {
					id = mLocalCursor.getString(mLocalCursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
					// A single row without an _ID aborts the whole restore, discarding rows
					// already collected.
					if (id == null) {
						Defines.setBrowseDispTop(true);
						setCurrentTab(TAB_TYPE_BROWSE);
						return;
					}
					// pos counts rows before the first match and stops counting once flg is set,
					// so a saved id on the third row gives pos 2. Every row is still added to the
					// list either way.
					if(!flg) {
						if(mId.equals(id)) {
							flg = true;
						} else {
							pos++;
						}
					}

					final long DURATION = Funcs.getDURATION(mLocalCursor);

					// Arguments are built in this order: title, _ID, true, artist, album, null,
					// duration as text, size, data path, and MIME type.
					aContent_List.add(new BrowseData(
							mLocalCursor
									.getString(mLocalCursor
											.getColumnIndex(MediaStore.Audio.Media.TITLE)),
							mLocalCursor.getString(mLocalCursor
									.getColumnIndex(MediaStore.Audio.Media._ID)),
							true, mLocalCursor
							.getString(mLocalCursor
									.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
							mLocalCursor
									.getString(mLocalCursor
											.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
							null,
							String.valueOf(DURATION),
							mLocalCursor
									.getString(mLocalCursor
											.getColumnIndex(MediaStore.Audio.Media.SIZE)),
							mLocalCursor
									.getString(mLocalCursor
											.getColumnIndex(MediaStore.Audio.Media.DATA)),
							mLocalCursor.
									getString(mLocalCursor
											.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE))));

				}

				// The saved id was not in the result set, so the collected rows are thrown away.
				if(!flg) {
					Defines.setBrowseDispTop(true);
					setCurrentTab(TAB_TYPE_BROWSE);
					return;
				}

				// Rows are appended to whatever the shared list already holds; only onDestroy and
				// the SD receiver clear it.
				Defines.dmsContentList.addAll(aContent_List);
				// 再生位置をSet
				Defines.setNewPlayingPos(pos);
				try {
					// The broad catch covers a RemoteException from the binder and a null
					// mMusicPlayer alike. In both cases the last-wake flag is left unchanged and
					// the tab still switches.
					if (mMusicPlayer.isPlaying()) {
						Defines.setLastWake(false);
					} else {
						Defines.setLastWake(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unlike every fallback path, a successful restore does not set the
				// browse-display-top flag.
				setCurrentTab(TAB_TYPE_BROWSE);
			} else {
				Defines.setBrowseDispTop(true);
				setCurrentTab(TAB_TYPE_BROWSE);
			}
		} else {
			Defines.setBrowseDispTop(true);
			setCurrentTab(TAB_TYPE_BROWSE);
		}

	}

	private void doBindMusicService() {
		// Binding through the application context, with unbinding through the same context in
		// doUnbindMusicService, keeps the bind and unbind pair matched.
		Intent intent = new Intent(getActivity(), MusicService.class);
		getActivity().getApplicationContext().bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
		// The flag is set without checking bindService's result. It only ensures unbindService
		// runs after a bind call was made.
		mIsMusicBound = true;
	}

	private void doUnbindMusicService() {
		if (mIsMusicBound) {
			getActivity().getApplicationContext().unbindService(mConnection);
			mIsMusicBound = false;
		}
	}

	/**
	 * 音楽サービスに接続するためのインスタンス
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Nulling the static reference makes SdBroadcastReceiver skip its stop/reset calls
			// until a reconnection.
			mMusicPlayer = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMusicPlayer = IMusicService.Stub.asInterface(service);
			// Runs on every connection, including reconnections, so the restore can append to the
			// shared list more than once.
			jugeTab();
		}
	};

	public static class SdBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver acts only when the last system type is 0; every other value ignores all
			// media events.
			if(Defines.getLastSystemType() != 0) {
				return ;
			}
			final String action = intent.getAction();
			// Of the four registered actions, only ACTION_MEDIA_SHARED has an effect. It stops and
			// resets the player, clears the shared list, and clears the selected server UUID.
			if(action.equals(Intent.ACTION_MEDIA_SHARED)) {
				if(mMusicPlayer != null) {
					try {
						mMusicPlayer.stop();
						mMusicPlayer.reset();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				Defines.dmsContentList.clear();

				Defines.setSelectServerUuid(null);
			}
		}
	}
	/**
	 * A selector equal in content to the device model takes the local branch.
	 */
	public void switchSelectSongTab() {
		// Build.MODEL.equals(null) is false, so a null selector takes the selector branch here,
		// unlike in onCreateView.
		if(Build.MODEL.equals(getSelector())) {
			mViewSelectorBrowse.setVisibility(View.GONE);
			mViewBrowse.setVisibility(View.VISIBLE);
			mViewPlaying.setVisibility(View.VISIBLE);
			mViewSelectorPlaying.setVisibility(View.GONE);

			// The browse fragment exists only once its tab has been created; until then
			// initAdapter is skipped.
			BrowseFragment fragment = (BrowseFragment)getChildFragmentManager().findFragmentByTag(TAB_TYPE_BROWSE);
			if(fragment != null) {
				fragment.initAdapter();
			}

			// 画面遷移を行う
			setCurrentTab(TAB_TYPE_BROWSE);
		} else {
			mViewSelectorBrowse.setVisibility(View.VISIBLE);
			mViewBrowse.setVisibility(View.GONE);

			setCurrentTab(TAB_TYPE_SELECTOR_BROWSE);
			mViewSelectorPlaying.setVisibility(View.VISIBLE);
			mViewPlaying.setVisibility(View.GONE);
		}
	}

	public void initSelectSongTab() {
		// Forces the local pair visible whatever the selector is, and leaves the current tab as it
		// is.
		mViewSelectorBrowse.setVisibility(View.GONE);
		mViewBrowse.setVisibility(View.VISIBLE);
		mViewPlaying.setVisibility(View.VISIBLE);
		mViewSelectorPlaying.setVisibility(View.GONE);

		BrowseFragment fragment = (BrowseFragment)getChildFragmentManager().findFragmentByTag(TAB_TYPE_BROWSE);
		if(fragment != null) {
			fragment.initAdapter();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		updateTabIcon(tabId);
	}

	private void updateTabIcon(String tabId) {
		// Tabが変更された際にアイコンの内容を変更
		if (mViewBrowse != null) {
			mViewBrowse.updateIcon(tabId);
		}
		if (mViewPlaying != null) {
			mViewPlaying.updateIcon(tabId);
		}
	}

	public void setDemoNowPlayingFileName(String name) {
		mFileName = name;
	}

	public String getDemoNowPlayingFileName() {
		return mFileName;
	}

	public void setSelector(String name) {
		mSelector = name;
	}

	public void setEnableSelectorNowPlaying(boolean enable) {
		mEnableSelectorNowPlaying = enable;
	}

	public String getSelector() {
		return mSelector;
	}

	public void setLastSelector(String name) {
		mLastSelector = name;
	}

	public String getLastSelector() {
		return mLastSelector;
	}

	/**
	 * An inner class because its inflater, click handling and alert dialogs all reach into the
	 * enclosing fragment, so it can only be built while getActivity() is non-null.
	 */
	public class CustomTabContentView extends FrameLayout implements
			View.OnClickListener {
		private View v;
		private int normalIcon;
		private int pressIcon;
		private ImageView imageView;
		/**
		 * This field initializer runs before either constructor body, so the inflater exists by
		 * the time the full constructor inflates custom_tab.
		 */
		LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		public CustomTabContentView(Context context) {
			super(context);
		}

		/**
		 * タブを各種パラメータを設定するコンストラクタ
		 *
		 * @param context
		 * @param text 表示するテキスト
		 * @param normalIconId 通常時のアイコン
		 * @param pressIconId アクティブ時のアイコン
		 * @param divideLine 区切り線を表示 (true:する, false:しない)
		 * @param tab_Id Tab識別用ID
		 */
		public CustomTabContentView(Context context, String text,
		                            int normalIconId, int pressIconId, boolean divideLine,
		                            String tab_Id) {
			this(context);
			normalIcon = normalIconId;
			pressIcon = pressIconId;

			// Inflated with a null root, so the layout's own root parameters are not applied, and
			// the view is then added as this frame's only child.
			v =
					inflater.inflate(R.layout.custom_tab, null);
			TextView textView = (TextView) v.findViewById(R.id.textview);
			imageView = (ImageView) v.findViewById(R.id.imageview);

			View divide = v.findViewById(R.id.divideline_view);

			textView.setTextColor(Color.WHITE);
			textView.setText(text);
			imageView.setImageResource(normalIcon);

			if (divideLine) {
				divide.setVisibility(View.VISIBLE);
			} else {
				divide.setVisibility(View.INVISIBLE);
			}

			v.setFocusable(true);
			v.setOnClickListener(this);
			// The tab id stored as the view tag is what onClick dispatches on and what updateIcon
			// compares against.
			v.setTag(tab_Id);
			addView(v);
		}

		@Override
		public void onClick(View v) {
			// Tab内のViewタグ種別に依る各種処理
			MyLog.d(DEBUG, TAG, "<<tab onClick>>");

			// Each branch selects its tab directly on mTabHost, so a click arriving after
			// onDestroyView would find mTabHost null.
			if (v.getTag().equals(TAB_TYPE_SOURCE)) {
				mTabHost.setCurrentTabByTag(TAB_TYPE_SOURCE);
				((MainActivity)getActivity()).setSpeakerButtonOnTitleBar(true);
				((MainActivity)getActivity()).updateSpeakerButtonIconOnTitleBar();
			} else if (v.getTag().equals(TAB_TYPE_BROWSE)) {
				mTabHost.setCurrentTabByTag(TAB_TYPE_BROWSE);
				((MainActivity)getActivity()).setSpeakerButtonOnTitleBar(true);
				((MainActivity)getActivity()).updateSpeakerButtonIconOnTitleBar();
			} else if (v.getTag().equals(TAB_TYPE_SELECTOR_BROWSE)) {
				mTabHost.setCurrentTabByTag(TAB_TYPE_SELECTOR_BROWSE);
				((MainActivity)getActivity()).setSpeakerButtonOnTitleBarSelectorChange(false);
			}
			else if (v.getTag().equals(TAB_TYPE_PLAYING)) {
				// An empty shared content list means nothing was restored or chosen, so the alert
				// is shown and the current tab is reselected instead of switching.
				if (Defines.dmsContentList.isEmpty()) {
					mAlertDialog = AlertDialogFragment.newInstance(null,  getString(R.string.ms_6_1_song_is_not_selected), 0, TopFragment.this);
					mAlertDialog.show(getFragmentManager(), null);

					// 画面遷移を行う
					mTabHost.setCurrentTabByTag(mTabHost.getCurrentTabTag());
				} else {
					mTabHost.setCurrentTabByTag(TAB_TYPE_PLAYING);
					((MainActivity)getActivity()).setSpeakerButtonOnTitleBar(true);
					((MainActivity)getActivity()).updateSpeakerButtonIconOnTitleBar();
				}
			} else if (v.getTag().equals(TAB_TYPE_SELECTOR_PLAYING)) {
				// In demonstration mode, a set demo file name is what permits opening the selector
				// now-playing tab; otherwise mEnableSelectorNowPlaying decides.
				boolean isDemonstration = false;
				if(mMaxApplication != null) {
					isDemonstration = mMaxApplication.isDemonstration();
				}

				if(isDemonstration) {
					if(getDemoNowPlayingFileName() == null) {
						mAlertDialog = AlertDialogFragment.newInstance(null,  getString(R.string.ms_6_1_song_is_not_selected), 0, TopFragment.this);
						mAlertDialog.show(getFragmentManager(), null);
						// 画面遷移を行う
						mTabHost.setCurrentTabByTag(mTabHost.getCurrentTabTag());
					} else {
						mTabHost.setCurrentTabByTag(TAB_TYPE_SELECTOR_PLAYING);
						((MainActivity)getActivity()).setSpeakerButtonOnTitleBarSelectorChange(false);
					}
				} else if(!mEnableSelectorNowPlaying) {
					mAlertDialog = AlertDialogFragment.newInstance(null,  getString(R.string.ms_6_1_song_is_not_selected), 0, TopFragment.this);
					mAlertDialog.show(getFragmentManager(), null);
					// 画面遷移を行う
					mTabHost.setCurrentTabByTag(mTabHost.getCurrentTabTag());
				} else {
					mTabHost.setCurrentTabByTag(TAB_TYPE_SELECTOR_PLAYING);
					((MainActivity)getActivity()).setSpeakerButtonOnTitleBarSelectorChange(false);
				}
			}
		}

		/**
		 * tab_Id is dereferenced, so it must be non-null; a matching tag shows the pressed icon
		 * and any other value shows the normal one.
		 */
		public void updateIcon(String tab_Id) {
			if (tab_Id.equals(v.getTag())) {
				imageView.setImageResource(pressIcon);
			} else {
				imageView.setImageResource(normalIcon);
			}
		}
	}

	@Override
	public void reloadMaxData() {
		super.reloadMaxData();
		String tag = TAB_TYPE_SELECTOR_BROWSE;
		// A null selector counts as the local device. The check picks the child browse tab, either the local
		// one or the selector one.
		if(getSelector() == null || getSelector().equals(Build.MODEL)) {
			tag = TAB_TYPE_BROWSE;
		}
		// Targets the browse child of whichever pair is active, found by its tab tag; if that tab
		// was never created, nothing is reloaded.
		MaxFragment maxFragment = (MaxFragment)getChildFragmentManager().findFragmentByTag(tag);
		if(maxFragment != null) {
			// The child is flagged as updated only around its own reload, and the flag is reset
			// even when the child is hidden or detached and skipped.
			maxFragment.setUpdated(true);
			if(maxFragment.isVisible() && !maxFragment.isDetached()) {
				maxFragment.reloadMaxData();
			}
			maxFragment.setUpdated(false);
		}
	}


	/**
	 * Both entries must be granted for IsPermissionGranted to return true.
	 */
	String[] mPermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	private boolean IsPermissionGranted() {
		boolean Granted = true;
		// Stops at the first permission not granted; with both granted the result stays true.
		for (String permission : mPermissions) {
			int checkResult = ContextCompat.checkSelfPermission(getActivity(),
					permission);

			if (checkResult != PackageManager.PERMISSION_GRANTED) {
				Granted = false;
				break;
			}
		}
		return Granted;
	}

}
