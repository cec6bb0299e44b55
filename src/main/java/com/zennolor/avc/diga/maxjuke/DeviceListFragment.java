/*
 * Shows a list of nearby Bluetooth devices and opens the app's menu for the one the user taps.
 * Discovery broadcasts fill mFoundDevices, and remakeDeviceList rebuilds the adapter from three
 * sources: paired devices, newly found devices and demonstration entries, each under a section
 * header row. A tap disconnects any other target, resets app data and then either enters the
 * demonstration flow or connects over the inherited mBluetoothManagerService. Status codes
 * arriving in receiveBluetoothStatusChanged drive retries and failure dialogs while the wait
 * dialog is up. reloadMaxData checks region and pairing before startMenu moves on; the pointer
 * fields mConnectDevice, mConnectWaitDialog and mConnectFailedAlertDialog carry the state between
 * these callbacks.
 */
package com.zennolor.avc.diga.maxjuke;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicService;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;
import java.util.Set;

public class DeviceListFragment extends MaxFragment implements WaitDialogFragment.OnWaitDialogListener {
	/**
	 * sppTest follows DEBUG, so both are false in this build.
	 */
	private final static boolean DEBUG = false;
	private final static boolean sppTest = DEBUG;
	/**
	 * Preference keys under which startMenu and the demo-dialog handler store the last chosen
	 * device.
	 */
	public static String KEY_LAST_DEVICE_NAME = "last_device_name";
	public static String KEY_LAST_DEVICE_ADDRESS = "last_device_address";
	public static String EXTRA_MAX_DEVICE = "max_device";
	private final static String TAG = DeviceListFragment.class.getSimpleName();

	private ListView mListViewDeviceList;
	private DeviceListAdapter mDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;

	private ArrayList<MaxBluetoothDevice> mDemonstrationDevices;
	private ArrayList<MaxBluetoothDevice> mFoundDevices;

	private static final String TAG_CONNECT_WAIT_DIALOG = "ConnectWaitDialog";
	private static final String TAG_DEMO_ALERT_DIALOG = "DemoAlertDialog";
	private static final String TAG_CONNECT_FAILED_ALERT_DIALOG = "ConnectFailedAlertDialog";
	private WaitDialogFragment mConnectWaitDialog;
	private AlertDialogFragment mAlertDialog;
	private AlertDialogFragment mConnectFailedAlertDialog;
	/**
	 * Device chosen by the last tap; startMenu, connectDevice, reloadMaxData and the dialog
	 * callbacks all read it, so it must be set before any of them runs.
	 */
	private MaxBluetoothDevice mConnectDevice;
	/**
	 * Set just before this fragment itself drops the serial connection, so that the next
	 * disconnect status (7) only stops playback instead of retrying or alerting; cleared when that
	 * status is handled.
	 */
	private boolean mDisconnectFromUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on the superclass's update detection.
		setEnableDetectUpdate(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_list, container, false);
		// The adapter lookup and receiver registration happen here, and the receiver is
		// unregistered in onDestroyView, so the two stay paired with the view's lifetime.
		initializeBluetooth();
		initializeBroadcast();
		mListViewDeviceList = (ListView)view.findViewById(R.id.listViewDevices);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When restored from saved state none of the setup below runs: the service, list adapter,
		// title bar and listeners stay unset, and the receiver's null guard then ignores all
		// broadcasts.
		if (savedInstanceState != null) {
			return;
		}

		// mBluetoothManagerService is inherited from the superclass and is filled from the
		// activity before anything here uses it.
		mBluetoothManagerService = ((MainActivity)getActivity()).getBluetoothManagerService();
		initializeParts();
		initTitleBar();

		// initializeParts must come first because doDiscovery clears and rebuilds the adapter it
		// creates.
		doDiscovery();

		((MainActivity)getActivity()).setFragmentActionListener(mOnSerivceStatusChangedFragmentActionListener);
		((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity)getActivity()).setFragmentActionListener(mOnKeyDownFragmentActionListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		((MainActivity)getActivity()).removeFragmentActionListener(mOnSerivceStatusChangedFragmentActionListener);
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		((MainActivity)getActivity()).removeFragmentActionListener(mOnKeyDownFragmentActionListener);

		// Restores the idle title-bar icon and stops any scan before the receiver goes away, so no
		// more discovery broadcasts are expected.
		setDiscoveringStatus(false);

		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}

		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Results of getBluetoothFeatureStatus: no adapter, adapter turned off, adapter turned on.
	 */
	private final int BT_FEATURE_NONE = 0;
	private final int BT_FEATURE_DISABLE = 1;
	private final int BT_FEATURE_ENABLE = 2;

	private void initTitleBar() {
		updateTitleBar(this.getString(R.string.ms_1_1_device_list));
		// The right-hand title-bar button rescans when Bluetooth is on. Otherwise it empties the
		// found list, rebuilds the rows without a scan and shows an alert.
		updateTitleBar(R.drawable.search_state, new TitleBarFragment.IButtonRightActionListener() {
			@Override
			public void onClickAction() {
				int status = getBluetoothFeatureStatus();
				if (status == BT_FEATURE_NONE || status == BT_FEATURE_DISABLE) {
					MyLog.e(DEBUG, TAG, "initTitleBar : bluetooth is disable");
					initializeDeviceList();
					mDeviceListAdapter.notifyDataSetChanged();
					AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_bluetooth_is_disable), 0,
							DeviceListFragment.this).show(getFragmentManager(), null);
					return;
				} else if (status == BT_FEATURE_ENABLE) {
					doDiscovery();
				}
			}
		});
	}

	/**
	 * Shows only the title text, with no buttons, and hides title-bar part 6.
	 */
	@Override
	protected void updateTitleBar(String title) {
		((MainActivity)getActivity()).updateTitleBar(title, 0, null, 0, null);
		((MainActivity)getActivity()).hidePartsOnTitleBar(6);
	}

	private void initializeBluetooth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			MyLog.d(DEBUG, TAG, "Not support bluetooth feature.");
		}
	}

	/**
	 * Retries the default-adapter lookup if it was null at view creation, so a later call can
	 * still find an adapter.
	 */
	private int getBluetoothFeatureStatus() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				return BT_FEATURE_NONE;
			}
		}
		if (!mBluetoothAdapter.isEnabled()) {
			return BT_FEATURE_DISABLE;
		}

		return BT_FEATURE_ENABLE;
	}

	private void initializeBroadcast() {
		IntentFilter foundIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		getActivity().registerReceiver(mBroadcastReceiver, foundIntent);

		IntentFilter cancelIntent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		getActivity().registerReceiver(mBroadcastReceiver, cancelIntent);
	}

	/**
	 * Handles one broadcast at a time. A found device passes isEnableDevice, is skipped if its
	 * address is already in mFoundDevices, and is appended otherwise. Discovery-finished restores
	 * the idle icon. Either way the whole row list is rebuilt from scratch.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive before initializeParts has built the lists are dropped.
			if (mDeviceListAdapter == null || mFoundDevices == null) {
				return;
			}

			if (BluetoothDevice.ACTION_FOUND.equals(action) || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
				BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (isEnableDevice(device)) {
					for (MaxBluetoothDevice tmp : mFoundDevices) {
						// Duplicates are detected by address, because the same device can be
						// reported many times in one scan.
						if (tmp.getAddress().equals(device.getAddress())) {
							return;
						}
					}
					MaxBluetoothDevice max = new MaxBluetoothDevice(0, device.getName(),
							device.getAddress());
					mFoundDevices.add(max);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setDiscoveringStatus(false);
			}

			remakeDeviceList();
			mDeviceListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Keeps only unpaired devices whose name starts with one of the app's prefixes. Paired ones
	 * are excluded because addBondedDevice already lists them, and devices with no name yet are
	 * dropped.
	 */
	private boolean isEnableDevice(BluetoothDevice device) {
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			return false;
		}

		String name = device.getName();
		if (name == null) {
			return false;
		}

		for (String str : MaxApplication.PREFIX_MAX_DEVICE) {
			if (name.startsWith(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both lists must exist before initializeDeviceList, because remakeDeviceList reads
	 * mFoundDevices and mDemonstrationDevices.
	 */
	private void initializeParts() {
		mDeviceListAdapter = new DeviceListAdapter(getActivity());
		initializeFoundList();

		initializeDemonstrationList();

		initializeDeviceList();

		mListViewDeviceList.setAdapter(mDeviceListAdapter);

		mListViewDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Disables the list for one second so that fast repeated taps cannot start two
				// connection attempts.
				mListViewDeviceList.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mListViewDeviceList.setEnabled(true);
					}
				}, 1000);

				// Stops any running scan before connecting.
				setDiscoveringStatus(false);
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.cancelDiscovery();
				}

				mConnectDevice = mDeviceListAdapter.getDevice(position);

				if (mConnectDevice == null) {
					return;
				}

				// Rows for which isEnable() is false do nothing when tapped.
				if (!mConnectDevice.isEnable()) {
					return;
				}

				MainActivity mainActivity = (MainActivity)getActivity();
				MaxBluetoothDevice device1 = mainActivity.getTargetDevice();
				IMusicService musicService = null;

				// A different device, or no current target, takes the full switch path. Tapping
				// the current target takes the reconnect path below.
				if (device1 == null || !device1.getAddress().equals(mConnectDevice.getAddress())) {
					// Disconnect a connected device
					if (mBluetoothManagerService != null) {
						mBluetoothManagerService.disconnectSpp();
						// Marks this disconnect as ours, so the resulting status 7 stops music
						// quietly instead of retrying or alerting.
						mDisconnectFromUser = true;
					}
					if (mBluetoothManagerService != null) {
						// The previous device is kept connected when switching to a demonstration
						// entry.
						if (device1 != null && !mConnectDevice.isDemonstration()) {
							mBluetoothManagerService.disconnect(device1.getAddress());
						}
					}

					musicService = ((MainActivity)getActivity()).getMusicService();
					if (musicService != null) {
						try {
							if (musicService.isPlaying()) {
								musicService.stop();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					MaxApplication app = (MaxApplication)mainActivity.getApplication();
					// Clears app-wide data from the previous device before the new target is set.
					app.initializeAllData();

					// Connect new device
					mainActivity.setTargetDevice(mConnectDevice);

					if (mConnectDevice.isDemonstration()) {
						startMenu();
					} else {
						connectDevice();
					}
				} else {
					// device1 is non-null here because the outer test failed, so it is the device
					// that was tapped again.
					if (mBluetoothManagerService != null) {
						if (mBluetoothManagerService.isConnectedSpp()) {
							// Already connected: request the device state again.
							mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
						} else {
							if (mConnectDevice.isDemonstration()) {
								startMenu();
							} else if (!mBluetoothManagerService.hasBondedDevice(mConnectDevice.getAddress())) {

								mBluetoothManagerService.disconnectSpp();
								mDisconnectFromUser = true;

								if (!mConnectDevice.isDemonstration()) {
									mBluetoothManagerService.disconnect(device1.getAddress());
								}

								musicService = ((MainActivity)getActivity()).getMusicService();
								if (musicService != null) {
									try {
										if (musicService.isPlaying()) {
											musicService.stop();
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}

								((MaxApplication)mainActivity.getApplication()).initializeAllData();
								mainActivity.setTargetDevice(mConnectDevice);
							}

							// connectDevice runs after whichever branch above ran.
							connectDevice();
						}
					}
				}
			}
		});
	}

	/**
	 * Adds a "paired" header whenever the adapter reports any paired device, then each paired
	 * device whose name starts with a known prefix. The header is added before names are filtered.
	 */
	private void addBondedDevice() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			mDeviceListAdapter.addDevice(new MaxBluetoothDevice(0, getString(R.string.ms_1_1_paired_device_list), null, true,
					false));
			for (BluetoothDevice device : pairedDevices) {
				String name = device.getName();
				MaxBluetoothDevice max = new MaxBluetoothDevice(0, name, device.getAddress());
				if (name != null) {
					for (String str : MaxApplication.PREFIX_MAX_DEVICE) {
						if (name.startsWith(str)) {
							// Inside the prefix loop, the same max object can match more than one
							// prefix; addDevice skips an object already present, so it appears
							// once.
							mDeviceListAdapter.addDevice(max);
						}
					}
				}
			}
		}
	}

	/**
	 * The header row only appears when at least one device has been found; the same rule holds for
	 * the demonstration section.
	 */
	private void addFoundDevice() {
		if (!mFoundDevices.isEmpty()) {
			mDeviceListAdapter.addDevice(new MaxBluetoothDevice(0, getString(R.string.ms_1_1_available_device_list), null,
					true, false));
		}
		for (MaxBluetoothDevice device : mFoundDevices) {
			mDeviceListAdapter.addDevice(device);
		}
	}

	private void addDemonstrationDevice() {
		if (!mDemonstrationDevices.isEmpty()) {
			mDeviceListAdapter.addDevice(new MaxBluetoothDevice(0, getString(R.string.ms_1_1_demo_device_list), null, true,
					false));
		}
		for (MaxBluetoothDevice device : mDemonstrationDevices) {
			mDeviceListAdapter.addDevice(device);
		}
	}

	/**
	 * Forgets every found device, so until new broadcasts arrive the list shows only paired and
	 * demonstration rows.
	 */
	private void initializeDeviceList() {
		mDeviceListAdapter.clear();

		mFoundDevices.clear();

		remakeDeviceList();
	}

	private void initializeFoundList() {
		mFoundDevices = new ArrayList<MaxBluetoothDevice>();
	}

	private void initializeDemonstrationList() {
		MainActivity mainActivity = (MainActivity)getActivity();
		MaxApplication app = (MaxApplication)mainActivity.getApplication();

		mDemonstrationDevices = new ArrayList<MaxBluetoothDevice>();
		// The name and address arrays are read together by index, so the address array must be at
		// least as long as the name array.
		String[] deviceName = getResources().getStringArray(R.array.demonstration_device_name_list);
		String[] deviceAddress = getResources().getStringArray(R.array.demonstration_device_address_list);
		for (int i = 0; i < deviceName.length; i++) {
			// プルダウン Region を、MAX_LOCALE_CANADA に変更した場合、デモモード機器選択リストから「Demo3」を削除する。
            if (app.isMaxLocaleCanadaMode() && deviceName[i].equals(getString(R.string.ms_1_2_device_name_demo3))) {
                continue;
            }
			// Demonstration entries are built with 3 as the first argument, where found and paired
			// devices use 0.
			MaxBluetoothDevice max = new MaxBluetoothDevice(3, deviceName[i],
					deviceAddress[i]);
			mDemonstrationDevices.add(max);
		}
	}

	/**
	 * Rebuilds rows in a fixed order: paired, then found, then demonstration. Clicks look rows up
	 * by position, so this order sets what each position means.
	 */
	private void remakeDeviceList() {
		mDeviceListAdapter.clear();

		addBondedDevice();
		addFoundDevice();
		addDemonstrationDevice();
	}

	/**
	 * The activity can be gone when this is called late, so a null activity is ignored. The flag
	 * swaps title-bar parts 2 and 3.
	 */
	private void setDiscoveringStatus(boolean isSearching) {
		MainActivity activity = (MainActivity)getActivity();
		if (activity == null) {
			return;
		}
		if (isSearching) {
			activity.hidePartsOnTitleBar(2);
			activity.showPartsOnTitleBar(3);
		} else {
			activity.showPartsOnTitleBar(2);
			activity.hidePartsOnTitleBar(3);
		}
	}

	private void startMenu() {
		MainActivity mainActivity = (MainActivity)getActivity();
		MaxApplication app = (MaxApplication)mainActivity.getApplication();

		// For demonstration entries the model is chosen by the first name substring that matches,
		// so order matters. A name containing UA70 gets 45, because its test comes before the
		// broader UA7 test that gives 32. Names with CMAX50 skip the CMAX5 test, and names with
		// CMAX100 skip the CMAX1 test. A name that matches nothing gets 0.
		if (mConnectDevice.isDemonstration()) {
			if (mConnectDevice.getName().indexOf("MAX770") != -1) {
				app.setModelName(0);
			} else if (mConnectDevice.getName().indexOf("MAX370") != -1) {
				app.setModelName(1);
			} else if (mConnectDevice.getName().indexOf("MAX170") != -1) {
				app.setModelName(2);
			} else if (mConnectDevice.getName().indexOf("MAX670") != -1) {
				app.setModelName(3);
			} else if (mConnectDevice.getName().indexOf("AKX78") != -1) {
				app.setModelName(4);
			} else if (mConnectDevice.getName().indexOf("AKX79") != -1) {
				app.setModelName(5);
			} else if (mConnectDevice.getName().indexOf("AKX58") != -1) {
				app.setModelName(6);
			} else if (mConnectDevice.getName().indexOf("AKX38") != -1) {
				app.setModelName(7);
			} else if (mConnectDevice.getName().indexOf("AKX18") != -1) {
				app.setModelName(8);
			} else if (mConnectDevice.getName().indexOf("CMAX5") != -1 && mConnectDevice.getName().indexOf("CMAX50") == -1) {
				app.setModelName(9);
			} else if (mConnectDevice.getName().indexOf("VKX95") != -1) {
				app.setModelName(10);
			} else if (mConnectDevice.getName().indexOf("VKX65") != -1) {
				app.setModelName(11);
			} else if (mConnectDevice.getName().indexOf("VKX25") != -1) {
				app.setModelName(12);
			} else if (mConnectDevice.getName().indexOf("UA70") != -1) {
				app.setModelName(45);
			} else if (mConnectDevice.getName().indexOf("UA90") != -1) {
				app.setModelName(46);
			} else if (mConnectDevice.getName().indexOf("MAX8000") != -1) {
				app.setModelName(13);
			} else if (mConnectDevice.getName().indexOf("MAX6000") != -1) {
				app.setModelName(15);
			} else if (mConnectDevice.getName().indexOf("MAX4000") != -1) {
				app.setModelName(16);
			} else if (mConnectDevice.getName().indexOf("AKX800") != -1) {
				app.setModelName(17);
			} else if (mConnectDevice.getName().indexOf("AKX600") != -1) {
				app.setModelName(18);
			} else if (mConnectDevice.getName().indexOf("AKX400") != -1) {
				app.setModelName(19);
			} else if (mConnectDevice.getName().indexOf("AKX200") != -1) {
				app.setModelName(20);
			} else if (mConnectDevice.getName().indexOf("MAX9000") != -1) {
				app.setModelName(21);
			} else if (mConnectDevice.getName().indexOf("MAX7000") != -1) {
				app.setModelName(22);
			} else if (mConnectDevice.getName().indexOf("MAX5000") != -1) {
				app.setModelName(23);
			} else if (mConnectDevice.getName().indexOf("AKX880") != -1) {
				app.setModelName(24);
			} else if (mConnectDevice.getName().indexOf("AKX660") != -1) {
				app.setModelName(25);
			} else if (mConnectDevice.getName().indexOf("AKX440") != -1) {
				app.setModelName(26);
			} else if (mConnectDevice.getName().indexOf("AKX220") != -1) {
				app.setModelName(27);
			} else if (mConnectDevice.getName().indexOf("AKX640") != -1) {
				app.setModelName(28);
			} else if (mConnectDevice.getName().indexOf("MAX4700") != -1) {
				app.setModelName(29);
			} else if (mConnectDevice.getName().indexOf("MAX8700") != -1) {
				app.setModelName(30);
			} else if (mConnectDevice.getName().indexOf("AKX100") != -1) {
				app.setModelName(31);
			} else if (mConnectDevice.getName().indexOf("UA7") >= 0) {
				app.setModelName(32);
			} else if (mConnectDevice.getName().indexOf("UX102") >= 0) {
                app.setModelName(33);
            } else if (mConnectDevice.getName().indexOf("UX100") >= 0) {
                app.setModelName(34);
            } else if (mConnectDevice.getName().indexOf("AKX300") >= 0) {
                app.setModelName(35);
            } else if (mConnectDevice.getName().indexOf("AKX500") >= 0) {
                app.setModelName(36);
            } else if (mConnectDevice.getName().indexOf("AKX700") >= 0) {
                app.setModelName(37);
            } else if (mConnectDevice.getName().indexOf("AKX900") >= 0) {
                app.setModelName(38);
            } else if (mConnectDevice.getName().indexOf("MAX5500") >= 0) {
                app.setModelName(39);
            } else if (mConnectDevice.getName().indexOf("UA3") != -1) {
                app.setModelName(40);
            } else if (mConnectDevice.getName().indexOf("UA4") >= 0) {
                app.setModelName(41);
            } else if (mConnectDevice.getName().indexOf("CMAX1") >= 0 && mConnectDevice.getName().indexOf("CMAX100") < 0) {
                app.setModelName(42);
            } else if (mConnectDevice.getName().indexOf("CMAX2") >= 0) {
                app.setModelName(43);
            } else if (mConnectDevice.getName().indexOf("AKX710") >= 0) {
                app.setModelName(47);
            } else if (mConnectDevice.getName().indexOf("AKX910") >= 0) {
                app.setModelName(48);
            } else if (mConnectDevice.getName().indexOf("MAX3500") >= 0) {
                app.setModelName(49);
            } else if (mConnectDevice.getName().indexOf("MAX6500") >= 0) {
                app.setModelName(50);
            } else if (mConnectDevice.getName().indexOf("UX104") >= 0) {
                app.setModelName(56);
            } else if (mConnectDevice.getName().indexOf("CMAX100") >= 0) {
                app.setModelName(59);
            } else if (mConnectDevice.getName().indexOf("CMAX50") >= 0) {
                app.setModelName(64);
            } else if (mConnectDevice.getName().indexOf("AKX320") >= 0) {
                app.setModelName(57);
            } else if (mConnectDevice.getName().indexOf("AKX520") >= 0) {
                app.setModelName(58);
            } else if (mConnectDevice.getName().indexOf("TMAX10") >= 0) {
                app.setModelName(60);
            } else if (mConnectDevice.getName().indexOf("TMAX20") >= 0) {
                app.setModelName(61);
            } else if (mConnectDevice.getName().indexOf("TMAX40") >= 0) {
                app.setModelName(62);
            } else if (mConnectDevice.getName().indexOf("TMAX50") >= 0) {
                app.setModelName(63);
            } else if (mConnectDevice.getName().indexOf("CMAX50") >= 0) {
                app.setModelName(64);
            } else if (mConnectDevice.getName().indexOf("TMAX9") >= 0) {
                app.setModelName(65);
            } else if (mConnectDevice.getName().indexOf("AKX730") >= 0) {
                app.setModelName(66);
            } else if (mConnectDevice.getName().indexOf("AKX930") >= 0) {
                app.setModelName(67);
            } else if (mConnectDevice.getName().indexOf("MAX3600") >= 0) {
                app.setModelName(68);
            } else if (mConnectDevice.getName().indexOf("TMAX5") >= 0) {
                app.setModelName(69);
            } else {
                app.setModelName(0);
            }

			// Drops any earlier demo dialog so that only one is showing under
			// TAG_DEMO_ALERT_DIALOG.
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}

			// The selector depends on the model just set and the current region.
			if (CheckModelUtil.isNoSupportInternalMemory(app.getModelName(), app.getRegion())) {
				app.setCurrentSelector(4);
			} else {
				app.setCurrentSelector(2);
			}

			// Demo navigation finishes only when this dialog's positive button reaches
			// onClickAlertDialogPositive.
			mAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_demo_introdution), 0,
					DeviceListFragment.this);
			mAlertDialog.show(getFragmentManager(), TAG_DEMO_ALERT_DIALOG);
		} else {
			// For a real device, state polling starts, the device is stored as last used, and base
			// fragment 1 is opened.
			mBluetoothManagerService.startOnGetStateSpp();

			setLastDeviceAddress(mConnectDevice.getAddress());
			setLastDeviceName(mConnectDevice.getName());

			mainActivity.setTargetDevice(mConnectDevice);
			mainActivity.setBaseFragment(1);
		}
	}

	/**
	 * Shows the wait dialog once; later retries find it non-null and reuse it. After 1.5 seconds
	 * the device is connected if paired, or pairing is started if not. Status 7 and 8 call back
	 * here while the dialog is up, so attempts repeat until status 4, 5 or 9 arrives or the
	 * 60-second timeout in onTimeoutWaitDialog fires.
	 */
	private void connectDevice() {
		if (mBluetoothManagerService == null) {
			showConnectFailedDialog();
		} else {
			if (mConnectWaitDialog == null) {
				mConnectWaitDialog = WaitDialogFragment.newInstance(false, 60000, this);
				mConnectWaitDialog.show(getFragmentManager(), TAG_CONNECT_WAIT_DIALOG);
			}

			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (mBluetoothManagerService.hasBondedDevice(mConnectDevice.getAddress())) {
						mBluetoothManagerService.connectSpp(mConnectDevice.getAddress());
					} else {
						mBluetoothManagerService.createBondDevice(mConnectDevice.getAddress());
					}
				}
			}, 1500);
		}

	}

	/**
	 * Created when the fragment is constructed, so posted tasks run on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Any state except STATE_OFF, including turning on, allows a scan.
	 */
	private void doDiscovery() {
		MyLog.d(DEBUG, TAG, "doDiscovery");

		if (mBluetoothAdapter != null && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
			// A scan already in progress is cancelled and restarted, and its searching icon stays
			// shown. Only a fresh start switches the icon.
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			} else {
				setDiscoveringStatus(true);
			}

			// Old results are cleared before the new scan so that stale devices are not shown.
			initializeDeviceList();
			mBluetoothAdapter.startDiscovery();
		}
	}

	@Override
	protected void receiveBluetoothStatusChanged(int status, BluetoothDevice device) {
		MyLog.e(DEBUG, TAG, "receiveBluetoothStatusChanged : " + status);

		// Status codes come from the superclass. Early returns below skip
		// super.receiveBluetoothStatusChanged, while break reaches it.
		switch (status) {
			// While connecting, status 4 asks the device for its status; the reply is what moves
			// the flow forward.
			case 4 :
				if (mConnectWaitDialog != null) {
					mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
				}
				break;
			case 7 :
				// Once a failure dialog is up, later 7 events are ignored so that alerts do not
				// stack.
				if (mConnectFailedAlertDialog != null) {
					return;
				}
				// A disconnect this fragment asked for only stops playback and resets the flag.
				if (mDisconnectFromUser == true) {
					receiveSppDisconnectedNonAlert();
					mDisconnectFromUser = false;
					return;
				}
				// fall through
			case 8 :
				if (mConnectWaitDialog != null) {
					connectDevice();
				}
				break;
			// Status 5 during a connection attempt ends the wait and shows the generic failure
			// alert.
			case 5 :
				if (mConnectWaitDialog != null) {
					mConnectWaitDialog.dismiss();
					mConnectWaitDialog = null;

					showConnectFailedDialog();
				}
				break;
			// Status 9 shows the device-specific message from showBondFailedDialog unless a
			// failure alert is already up.
			case 9 :
				if (mConnectFailedAlertDialog != null) {
					return;
				}
				if (mConnectWaitDialog != null) {
					mConnectWaitDialog.dismiss();
					mConnectWaitDialog = null;
				}
				showBondFailedDialog();
				break;

			default :
				break;
		}
		super.receiveBluetoothStatusChanged(status, device);
	}

	/**
	 * Stops playback after a disconnect we requested, unless the app is in demonstration mode.
	 */
	private void receiveSppDisconnectedNonAlert() {
		if(((MaxApplication)getActivity().getApplicationContext()).isDemonstration()){
			return;
		}

		IMusicService musicService = ((MainActivity)getActivity()).getMusicService();
		if (musicService != null) {
			try {
				if(musicService.isPlaying()) {
					musicService.stop();
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void reloadMaxData() {
		super.reloadMaxData();

		// Any pending connection wait ends here because the device has answered.
		if (mConnectWaitDialog != null) {
			mConnectWaitDialog.dismiss();
			mConnectWaitDialog = null;
		}

		MaxApplication app = (MaxApplication)getActivity().getApplication();
		// Regions above 15, and model 9 in region 13, are refused: the link is dropped as a user
		// disconnect and an alert is shown instead of the menu.
		if (app.getRegion() > 15
				|| (app.getModelName() == 9 && app.getRegion() == 13)) {
			mBluetoothManagerService.disconnectSpp();
			mDisconnectFromUser = true;
			AlertDialogFragment errAlert = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_not_supported_region), 0, this);
			errAlert.show(getFragmentManager(), null);
			return;
		}

		mConnectDevice.setMode(app.getMode());
		// A master-mode device that is no longer paired is disconnected with an alert rather than
		// opened.
		if (mConnectDevice.isMaster()) {
			if (!mBluetoothManagerService.hasBondedDevice(mConnectDevice.getAddress())) {
				mBluetoothManagerService.disconnectSpp();
				mDisconnectFromUser = true;

				AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_bluetooth_non_pairing), 0, this);
				alertDialog.show(getFragmentManager(), null);
				return;
			}
		}

		startMenu();
	}

	@Override
	public boolean receiveKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and asks the activity to confirm quitting instead of popping the
		// fragment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((MainActivity)getActivity()).showTerminateDialog();
			return true;
		}

		return false;
	}

	/**
	 * apply() writes asynchronously, so a read right after may still see the previous value.
	 */
	private void setLastDeviceName(String name) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_LAST_DEVICE_NAME, name);
		edit.apply();
	}

	private String getLastDeviceName() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return pref.getString(KEY_LAST_DEVICE_NAME, null);
	}

	private void setLastDeviceAddress(String address) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_LAST_DEVICE_ADDRESS, address);
		edit.apply();
	}

	private String getLastDeviceAddress() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return pref.getString(KEY_LAST_DEVICE_ADDRESS, null);
	}

	/**
	 * The reference is kept so that later status 7 and 9 events can see an alert is already up; it
	 * is cleared when the user confirms it.
	 */
	private void showConnectFailedDialog() {
		mConnectFailedAlertDialog = AlertDialogFragment.newInstance(null, getString(R.string.ms_6_1_bluetooth_cannot_connect),
				0, this);
		mConnectFailedAlertDialog.show(getFragmentManager(), TAG_CONNECT_FAILED_ALERT_DIALOG);
	}

	/**
	 * Falls back to the generic text when no device was chosen. The Japanese layout puts the
	 * device name before the message; other locales use the message, a space, the name and a
	 * period.
	 */
	private void showBondFailedDialog() {
		String str = getString(R.string.ms_6_1_bluetooth_cannot_connect);
		MaxApplication current = (MaxApplication)getActivity().getApplication();
		if (mConnectDevice != null) {

			if (current.isMaxLocaleJapaneseMode()) {
				str = mConnectDevice.getName() + getString(R.string.ms_6_1_bluetooth_sppdisconnected);
			} else {
				str = getString(R.string.ms_6_1_bluetooth_sppdisconnected) + " " + mConnectDevice.getName() + ".";
			}
		}
		mConnectFailedAlertDialog = AlertDialogFragment.newInstance(null, str, 0, this);
		mConnectFailedAlertDialog.show(getFragmentManager(), TAG_CONNECT_FAILED_ALERT_DIALOG);
	}

	@Override
	public void onTimeoutWaitDialog(String tag) {
		// Only the connection wait dialog's timeout is handled, and it ends as a failure.
		if (tag.equals(TAG_CONNECT_WAIT_DIALOG)) {
			if (mConnectWaitDialog != null) {
				mConnectWaitDialog.dismiss();
				mConnectWaitDialog = null;
			}
			showConnectFailedDialog();
		}
	}

	@Override
	public void onClickAlertDialogPositive(String tag) {
		// This tag returns before reaching super.
		if (tag.equals("SppDisconnectDialog")) {
			return;
		} else if (tag.equals(TAG_CONNECT_FAILED_ALERT_DIALOG)) {
			// Clearing the reference lets the next failure show a new alert.
			mConnectFailedAlertDialog = null;
		} else if (tag.equals(TAG_DEMO_ALERT_DIALOG)) {
			// Confirming the demo introduction completes what startMenu began for a demonstration
			// entry: it stores it as last device, sets it as target and opens base fragment 1.
			if (mConnectDevice.isDemonstration()) {
				mAlertDialog = null;

				setLastDeviceAddress(mConnectDevice.getAddress());
				setLastDeviceName(mConnectDevice.getName());

				MainActivity mainActivity = (MainActivity)getActivity();
				mainActivity.setTargetDevice(mConnectDevice);
				mainActivity.setBaseFragment(1);
			}
		}
		super.onClickAlertDialogPositive(tag);
	}

	@Override
	public void onCancelWaitDialog(String tag) {
		// nothing
	}

	/**
	 * Holds the flat row list that the ListView shows, with section headers stored as device
	 * objects.
	 */
	private class DeviceListAdapter extends BaseAdapter {

		private ArrayList<MaxBluetoothDevice> mDevices;
		private LayoutInflater mInflator;

		public DeviceListAdapter(Context context) {
			super();
			mDevices = new ArrayList<MaxBluetoothDevice>();
			mInflator = LayoutInflater.from(context);
		}

		/**
		 * Skips an entry that contains() already finds, so repeated adds of one object give one
		 * row.
		 */
		public void addDevice(MaxBluetoothDevice device) {
			if (!mDevices.contains(device)) {
				mDevices.add(device);
			}
		}

		public MaxBluetoothDevice getDevice(int position) {
			return mDevices.get(position);
		}

		public void clear() {
			mDevices.clear();
		}

		@Override
		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are only positions, because rows are rebuilt on every broadcast.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the view tag, so the lookups below run only
			// when a row is first inflated.
			if (view == null) {
				view = mInflator.inflate(R.layout.device_row, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceLayout = (LinearLayout)view.findViewById(R.id.deviceLayout);
				viewHolder.deviceAddress = (TextView)view.findViewById(R.id.textViewDeviceAddress);
				viewHolder.deviceName = (TextView)view.findViewById(R.id.textViewDeviceName);
				viewHolder.demoLayout = (LinearLayout)view.findViewById(R.id.demoLayout);
				viewHolder.demoName = (TextView)view.findViewById(R.id.textViewDemoName);
				viewHolder.sectionLayout = (LinearLayout)view.findViewById(R.id.sectionLayout);
				viewHolder.sectionName = (TextView)view.findViewById(R.id.textViewSectionName);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)view.getTag();
			}

			MaxBluetoothDevice device = mDevices.get(position);
			// A null entry hides all three layouts and gives an empty row.
			if (device == null) {
				viewHolder.sectionLayout.setVisibility(View.GONE);
				viewHolder.deviceLayout.setVisibility(View.GONE);
				viewHolder.demoLayout.setVisibility(View.GONE);
				return view;
			}

			String name = device.getName();
			// Exactly one of the section, demonstration and device layouts is made visible for
			// each row, because a recycled view may have shown a different kind.
			if (device.isSection()) {
				viewHolder.sectionLayout.setVisibility(View.VISIBLE);
				viewHolder.deviceLayout.setVisibility(View.GONE);
				viewHolder.demoLayout.setVisibility(View.GONE);
				viewHolder.sectionName.setText(name);
			} else if (device.isDemonstration()) {
				viewHolder.sectionLayout.setVisibility(View.GONE);
				viewHolder.deviceLayout.setVisibility(View.GONE);
				viewHolder.demoLayout.setVisibility(View.VISIBLE);
				viewHolder.demoName.setText(name);
			} else {
				viewHolder.sectionLayout.setVisibility(View.GONE);
				viewHolder.deviceLayout.setVisibility(View.VISIBLE);
				viewHolder.demoLayout.setVisibility(View.GONE);
				if (name != null && name.length() > 0) {
					viewHolder.deviceName.setText(name);
				}
				viewHolder.deviceAddress.setText(device.getAddress());
			}
			return view;
		}

		/**
		 * Caches the three row layouts and their text views for reuse.
		 */
		private class ViewHolder {
			public LinearLayout deviceLayout;
			public TextView deviceAddress;
			public TextView deviceName;
			public LinearLayout demoLayout;
			public TextView demoName;
			public LinearLayout sectionLayout;
			public TextView sectionName;
		}
	}
}
