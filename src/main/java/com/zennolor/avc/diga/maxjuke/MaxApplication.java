/*
 * Holds app-wide state for a connected audio unit in the Android Application object, so every
 * screen reads and writes one shared copy. onCreate calls initializeAllData, which picks the
 * model-prefix list for the current locale, zeroes the device fields and fills the code-to-name
 * map. updateDeviceStatusOnMaxApplication parses a raw status reply into those same fields and
 * reports whether anything visible changed, while initializeDeviceStatusOnMaxApplication clears
 * them again. Other fields (lighting, jukebox demo requests, sound mode, notification payloads,
 * locale flag) are plain getter and setter stores that the reset methods mostly leave alone.
 */
package com.zennolor.avc.diga.maxjuke;

import android.app.Application;

import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetDeviceStatusData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetMainUnitSettingsData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyBatteryStatusData;
import com.zennolor.avc.diga.maxjuke.bluetooth.retdata.RetNotifyLatestConditionData;
import com.zennolor.avc.diga.maxjuke.menu.djscratch.DjscratchCommon;

import java.util.HashMap;
import java.util.Locale;

public class MaxApplication extends Application {
	private static final String TAG = "MaxApplication";
	private static final boolean DEBUG = false;

	public final boolean checkA2dpConnection = false;
	
	/**
	 * Model-name prefixes used when the default locale is not Canadian French; this list has 69
	 * entries in the order of its initializer.
	 */
	public static final String PREFIX_MAX_DEVICE_DEFAULT[] = {
		"SC-MAX770",
		"SC-MAX370",
		"SC-MAX170",
		"SC-MAX670",
		"SC-AKX78",
		"SC-AKX79",
		"SC-AKX58",
		"SC-AKX38",
		"SC-AKX18",
		"SC-CMAX5",
		"SC-VKX95",
		"SC-VKX65",
		"SC-VKX25",
		"SC-MAX8000",
		"SC-MAX6000",
		"SC-MAX4000",
		"SC-AKX800",
		"SC-AKX600",
		"SC-AKX400",
		"SC-AKX200",
		"SC-MAX9000",
		"SC-MAX7000",
		"SC-MAX5000",
		"SC-AKX880",
		"SC-AKX660",
		"SC-AKX440",
		"SC-AKX220",
		"SC-AKX640",
		"SC-MAX4700",
		"SC-MAX8700",
		"SC-AKX100",
		"SC-UA7",
		"SC-UX102",
		"SC-UX100",
		"SC-AKX300",
		"SC-AKX500",
		"SC-AKX700",
		"SC-AKX900",
		"SC-MAX5500",
		"SC-UA3",
		"SC-UA4",
		"SC-CMAX1",
		"SC-CMAX2",
		"SC-UA70",
		"SC-UA90",
		"SC-AKX710",
		"SC-AKX910",
		"SC-MAX3500",
		"SC-MAX6500",
		"SC-UA30",
		"SC-AKX690",
		"SC-CMAX4",
		"SC-AKX510",
		"SC-AKX310",
		"SC-AKX110",
		"SC-UX104",
		"SC-CMAX100",
		"SC-AKX320",
		"SC-AKX520",
		"SC-TMAX10",
		"SC-TMAX20",
		"SC-TMAX40",
		"SC-TMAX50",
		"SC-CMAX50",
		"SC-TMAX9",
		"SC-AKX730",
		"SC-AKX930",
		"SC-MAX3600",
		"SC-TMAX5",
	};

	/**
	 * Prefix list chosen for the Canadian French locale: the same entries as the default list
	 * without SC-MAX8000, SC-MAX6000, SC-MAX4000, SC-AKX800, SC-AKX600, SC-AKX400 and SC-AKX200,
	 * leaving 62.
	 */
	public static final String PREFIX_MAX_DEVICE_FR_RCA[] = {
			"SC-MAX770",
			"SC-MAX370",
			"SC-MAX170",
			"SC-MAX670",
			"SC-AKX78",
			"SC-AKX79",
			"SC-AKX58",
			"SC-AKX38",
			"SC-AKX18",
			"SC-CMAX5",
			"SC-VKX95",
			"SC-VKX65",
			"SC-VKX25",
			"SC-MAX9000",
			"SC-MAX7000",
			"SC-MAX5000",
			"SC-AKX880",
			"SC-AKX660",
			"SC-AKX440",
			"SC-AKX220",
			"SC-AKX640",
			"SC-MAX4700",
			"SC-MAX8700",
			"SC-AKX100",
			"SC-UA7",
			"SC-UX102",
			"SC-UX100",
			"SC-AKX300",
			"SC-AKX500",
			"SC-AKX700",
			"SC-AKX900",
			"SC-MAX5500",
			"SC-UA3",
			"SC-UA4",
			"SC-CMAX1",
			"SC-CMAX2",
			"SC-UA70",
			"SC-UA90",
			"SC-AKX710",
			"SC-AKX910",
			"SC-MAX3500",
			"SC-MAX6500",
			"SC-UA30",
			"SC-AKX690",
			"SC-CMAX4",
			"SC-AKX510",
			"SC-AKX310",
			"SC-AKX110",
			"SC-UX104",
			"SC-CMAX100",
			"SC-AKX320",
			"SC-AKX520",
			"SC-TMAX10",
			"SC-TMAX20",
			"SC-TMAX40",
			"SC-TMAX50",
			"SC-CMAX50",
			"SC-TMAX9",
			"SC-AKX730",
			"SC-AKX930",
			"SC-MAX3600",
			"SC-TMAX5",
	};
	/**
	 * Static and reassigned by initializeAllData to one of the two arrays above, so it stays null
	 * until onCreate has run and is shared by all code that reads the class field.
	 */
	public static String PREFIX_MAX_DEVICE[];

	/**
	 * Numeric model codes used as keys of mMap; they do not follow the prefix arrays' order, so
	 * use getModelNameString rather than indexing an array with them.
	 */
	public static final int MODEL_NAME_MAX770 = 0;
	public static final int MODEL_NAME_MAX370 = 1;
	public static final int MODEL_NAME_MAX170 = 2;
	public static final int MODEL_NAME_MAX670 = 3;
	public static final int MODEL_NAME_AKX78 = 4;
	public static final int MODEL_NAME_AKX79 = 5;
	public static final int MODEL_NAME_AKX58 = 6;
	public static final int MODEL_NAME_AKX38 = 7;
	public static final int MODEL_NAME_AKX18 = 8;
	public static final int MODEL_NAME_CMAX5 = 9;
	public static final int MODEL_NAME_VKX95 = 10;
	public static final int MODEL_NAME_VKX65 = 11;
	public static final int MODEL_NAME_VKX25 = 12;
	public static final int MODEL_NAME_MAX8000 = 13;
	public static final int MODEL_NAME_MAX6000 = 15;
	public static final int MODEL_NAME_MAX4000 = 16;
	public static final int MODEL_NAME_AKX800 = 17;
	public static final int MODEL_NAME_AKX600 = 18;
	public static final int MODEL_NAME_AKX400 = 19;
	public static final int MODEL_NAME_AKX200 = 20;
	public static final int MODEL_NAME_MAX9000 = 21;
	public static final int MODEL_NAME_MAX7000 = 22;
	public static final int MODEL_NAME_MAX5000 = 23;
	public static final int MODEL_NAME_AKX880 = 24;
	public static final int MODEL_NAME_AKX660 = 25;
	public static final int MODEL_NAME_AKX440 = 26;
	public static final int MODEL_NAME_AKX220 = 27;
	public static final int MODEL_NAME_AKX640 = 28;
	public static final int MODEL_NAME_MAX4700 = 29;
	public static final int MODEL_NAME_MAX8700 = 30;
	public static final int MODEL_NAME_AKX100 = 31;
	public static final int MODEL_NAME_UA7 = 32;
	public static final int MODEL_NAME_UX102 = 33;
	public static final int MODEL_NAME_UX100 = 34;
	public static final int MODEL_NAME_AKX300 = 35;
	public static final int MODEL_NAME_AKX500 = 36;
	public static final int MODEL_NAME_AKX700 = 37;
	public static final int MODEL_NAME_AKX900 = 38;
	public static final int MODEL_NAME_MAX5500 = 39;
	public static final int MODEL_NAME_UA3 = 40;
	public static final int MODEL_NAME_UA4 = 41;
	public static final int MODEL_NAME_CMAX1 = 42;
	public static final int MODEL_NAME_CMAX2 = 43;
	public static final int MODEL_NAME_UA70 = 45;
	public static final int MODEL_NAME_UA90 = 46;
	public static final int MODEL_NAME_AKX710 = 47;
	public static final int MODEL_NAME_AKX910 = 48;
	public static final int MODEL_NAME_MAX3500 = 49;
	public static final int MODEL_NAME_MAX6500 = 50;
	public static final int MODEL_NAME_UA30 = 44;
	public static final int MODEL_NAME_AKX690 = 51;
	public static final int MODEL_NAME_CMAX4 = 52;
	public static final int MODEL_NAME_AKX510 = 53;
	public static final int MODEL_NAME_AKX310 = 54;
	public static final int MODEL_NAME_AKX110 = 55;
	public static final int MODEL_NAME_UX104 = 56;
	public static final int MODEL_NAME_CMAX100 = 59;
	public static final int MODEL_NAME_AKX320 = 57;
	public static final int MODEL_NAME_AKX520 = 58;
	public static final int MODEL_NAME_TMAX10 = 60;
	public static final int MODEL_NAME_TMAX20 = 61;
	public static final int MODEL_NAME_TMAX40 = 62;
	public static final int MODEL_NAME_TMAX50 = 63;
	public static final int MODEL_NAME_CMAX50 = 64;
	public static final int MODEL_NAME_TMAX9 = 65;
	public static final int MODEL_NAME_AKX730 = 66;
	public static final int MODEL_NAME_AKX930 = 67;
	public static final int MODEL_NAME_MAX3600 = 68;
	public static final int MODEL_NAME_TMAX5 = 69;

	public static final int REGION_GS = 1;
	public static final int REGION_E = 2;
	public static final int REGION_P = 3;
	public static final int REGION_PH = 4;
	public static final int REGION_LX = 5;
	public static final int REGION_PN = 6;
	public static final int REGION_PR = 7;
	public static final int REGION_GN = 8;
	public static final int REGION_LM = 9;
	public static final int REGION_LB = 10;
	public static final int REGION_GA = 11;
	public static final int REGION_EE = 12;
	public static final int REGION_JPN = 13;
	public static final int REGION_EB = 14;
	public static final int REGION_PS = 15;
	/**
	 * Has the same value as REGION_PS, so a check against REGION_LAST matches a region of 15.
	 */
	public static final int REGION_LAST = 15;
	public static final int REGION_GW = 16;
	public static final int REGION_PU = 0;

	public static final int SELECTOR_CDMP3	= 0;
	public static final int SELECTOR_CDDA	= 1;
	public static final int SELECTOR_IM		= 2;
	public static final int SELECTOR_USB_A	= 3;
	public static final int SELECTOR_USB_B	= 4;
	public static final int SELECTOR_BLUETOOTH	= 5;
	public static final int SELECTOR_FM		= 6;
	public static final int SELECTOR_AM		= 7;
	public static final int SELECTOR_AUX1	= 8;
	public static final int SELECTOR_AUX2	= 9;
	public static final int SELECTOR_OPTICAL= 16;
	public static final int SELECTOR_DAB	= 16;

	public static final int JUKEBOX_STATUS_OFF = 0;
	public static final int JUKEBOX_STATUS_ON  = 1;

	/**
	 * Operating mode; 3 means demonstration (see isDemonstration). Neither reset of device status
	 * touches it, only initializeAllData.
	 */
	private int mMode;
	private int mProtocolVersion;
	private int mModelName;
	private int mRegion;
	private int mCurrentSelector;
	private int mMediaId;
	private int mJukeBoxStatus;
	private int mTotalNumberOfMusicId;
	private int mNumberOfReservedMusic;
	private int mCurrentPlayingMusicId;

	/**
	 * Up to 24 queued demo requests, each a row of five strings: track, album, artist, folder,
	 * type, in the order setJukeBoxDemoRequest writes them. Rows stay null until
	 * clearJukeBoxDemoRequestIndex fills every cell with an empty string.
	 */
	private String[][] mJukeBoxDemoRequest = new String[24][5];
	/**
	 * Number of rows filled in mJukeBoxDemoRequest and the index the next request is written to;
	 * kept between 0 and 24 by setJukeBoxDemoRequest.
	 */
	private int mJukeBoxSetRequestMusicCount = 0;

	private int mIllumiColorPattern = 1;
	private boolean mIllumiMusicSync = true;
	private boolean millumiOnOff = true;
	/**
	 * Separate from mCurrentSelector, which comes from device status; this one is only changed
	 * through setmSelector and is not reset by either initialize method.
	 */
	private int mSelector = 0;
	private int mAuxLevel = 0;
	private boolean mAPD = false;
	private boolean mBTStandby = false;
	private boolean mMute = false;

	private DjscratchCommon.SoundMode mDjScratchSoundMode = DjscratchCommon.SoundMode.USER_SOUND_MODE;

	/**
	 * Last notification payloads handed in by other code; null until set, and not cleared by
	 * initializeAllData.
	 */
	private RetNotifyLatestConditionData mNotifyLatestCondition = null;
	private RetNotifyBatteryStatusData mNotifyBatteryStatus = null;
	private RetMainUnitSettingsData mNotifyMainUnitSettings = null;

	/**
	 * Maps model codes to display names; filled by setMap during initializeAllData.
	 */
	private HashMap<Integer, String>mMap = new HashMap<Integer, String>();

	private boolean mLocaleConfigurationChanged = false;

	@Override
	public void onCreate() {
		super.onCreate();
		initializeAllData();
	}

	/**
	 * Besides the device fields, resets mode, the demo request count, the lighting pattern and
	 * music sync and the scratch sound mode. It leaves lighting on/off, mSelector, aux level, APD,
	 * standby, mute, the notification payloads and the locale flag as they were, and does not
	 * clear the demo request strings, only their count.
	 */
	public void initializeAllData () {
		// Reads the locale each time, so calling this again after a locale change switches
		// PREFIX_MAX_DEVICE to the matching list.
		if (isMaxLocaleCanadaMode()) {
			PREFIX_MAX_DEVICE = PREFIX_MAX_DEVICE_FR_RCA;
		} else {
			PREFIX_MAX_DEVICE = PREFIX_MAX_DEVICE_DEFAULT;
		}

		mMode = 0;
		mProtocolVersion = 0;
		mModelName = 0;
		mRegion = 0;
		mCurrentSelector = 0;
		mMediaId = 0;
		mJukeBoxStatus = 0;
		mTotalNumberOfMusicId = 0;
		mNumberOfReservedMusic = 0;
		mCurrentPlayingMusicId = 0;
		mJukeBoxSetRequestMusicCount = 0;

		mIllumiColorPattern = 1;
		mIllumiMusicSync = true;

		mDjScratchSoundMode = DjscratchCommon.SoundMode.USER_SOUND_MODE;

		// Reputs the same keys on each call, so repeated initialization overwrites entries rather
		// than growing the map.
		setMap();
	}

	/**
	 * Clears the nine fields that updateDeviceStatusOnMaxApplication fills, leaving mMode alone;
	 * after this, the next status reply with any nonzero field other than protocol version returns
	 * true.
	 */
	public void initializeDeviceStatusOnMaxApplication() {
		mProtocolVersion = 0;
		mModelName = 0;
		mRegion = 0;
		mCurrentSelector = 0;
		mMediaId = 0;
		mJukeBoxStatus = 0;
		mTotalNumberOfMusicId = 0;
		mNumberOfReservedMusic = 0;
		mCurrentPlayingMusicId = 0;
	}

	/**
	 * Builds a RetDeviceStatusData from the raw bytes, copies each parsed field that differs from
	 * the stored one and returns true when any of the eight fields other than protocol version
	 * changed. Example: stored region 0 and a reply with region 2 and all else equal stores 2 and
	 * returns true; a reply differing only in protocol version returns false.
	 */
	public boolean updateDeviceStatusOnMaxApplication(byte[] asciiData) {
		boolean updated = false;

		RetDeviceStatusData deviceStatus = new RetDeviceStatusData(asciiData);

		// A protocol version change alone is not reported as an update.
		if (mProtocolVersion != deviceStatus.getProtocolVersion()) {
			mProtocolVersion = deviceStatus.getProtocolVersion();
		}

		if (mModelName != deviceStatus.getModelName()) {
			mModelName = deviceStatus.getModelName();
			updated = true;
		}
		if (mRegion != deviceStatus.getRegion()) {
			mRegion = deviceStatus.getRegion();
			updated = true;
		}
		if (mCurrentSelector != deviceStatus.getCurrentSelector()) {
			mCurrentSelector = deviceStatus.getCurrentSelector();
			updated = true;
		}
		if (mMediaId != deviceStatus.getMediaId()) {
			mMediaId = deviceStatus.getMediaId();
			updated = true;
		}
		if (mJukeBoxStatus != deviceStatus.getJukeBoxStatus()) {
			mJukeBoxStatus = deviceStatus.getJukeBoxStatus();
			updated = true;
		}
		if (mTotalNumberOfMusicId != deviceStatus.getTotalNumberOfMusicId()) {
			mTotalNumberOfMusicId = deviceStatus.getTotalNumberOfMusicId();
			updated = true;
		}
		if (mNumberOfReservedMusic != deviceStatus.getNumberOfReservedMusic()) {
			mNumberOfReservedMusic = deviceStatus.getNumberOfReservedMusic();
			updated = true;
		}
		if (mCurrentPlayingMusicId != deviceStatus.getCurrentPlayingMusicId()) {
			mCurrentPlayingMusicId = deviceStatus.getCurrentPlayingMusicId();
			updated = true;
		}

		// False also when nothing differed at all, so callers can skip a refresh.
		return updated;
	}

	/**
	 * Mode 3 is treated as demonstration; every other value, including the 0 set at start, is not.
	 */
	public boolean isDemonstration(){
		return (mMode == 3);
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getProtocolVersion() {
		return mProtocolVersion;
	}

	public void setProtocolVersion(int protocolVersion) {
		mProtocolVersion = protocolVersion;
	}

	public int getModelName() {
		return mModelName;
	}

	public void setModelName(int modelName) {
		mModelName = modelName;
	}

	public int getRegion() {
		return mRegion;
	}

	public void setRegion(int region) {
		mRegion = region;
	}

	public int getCurrentSelector() {
		return mCurrentSelector;
	}

	public void setCurrentSelector(int selector) {
		mCurrentSelector = selector;
	}

	public int getMediaId() {
		return mMediaId;
	}

	public void setMediaId(int mediaId) {
		mMediaId = mediaId;
	}

	public int getJukeBoxStatus() {
		return mJukeBoxStatus;
	}

	public void setJukeBoxStatus(int status) {
		mJukeBoxStatus = status;
	}

	public int getTotalNumberOfMusicId() {
		return mTotalNumberOfMusicId;
	}

	public void setTotalNumberOfMusicId(int totalNumber) {
		mTotalNumberOfMusicId = totalNumber;
	}

	public int getNumberOfReservedMusic() {
		return mNumberOfReservedMusic;
	}

	public void setNumberOfReservedMusic(int reservedMusic) {
		mNumberOfReservedMusic = reservedMusic;
	}

	public int getCurrentPlayingMusicId() {
		return mCurrentPlayingMusicId;
	}

	public void setCurrentPlayingMusicId(int currentPlayingMusicId) {
		mCurrentPlayingMusicId = currentPlayingMusicId;
	}

	public int getJukeBoxDemoRequestCount(){
		return mJukeBoxSetRequestMusicCount;
	}

	/**
	 * Returns the row only for an index below the current count, so after three requests index 2
	 * gives the third row and index 3 gives null. The first check returns null for a count above
	 * 24, which setJukeBoxDemoRequest never produces.
	 */
	public String[] getJukeBoxDemoRequest(int index) {
		if (mJukeBoxSetRequestMusicCount > 24) return null;
		if (index < mJukeBoxSetRequestMusicCount) {
			return mJukeBoxDemoRequest[index];
		} else {
			return null;
		}
	}

	/**
	 * Returns the backing array itself with all 24 rows regardless of the count, so rows past the
	 * count may be null or old data, and writes by the caller change this state.
	 */
	public String[][] getJukeBoxDemoRequest() {
		return mJukeBoxDemoRequest;
	}

	/**
	 * Appends one request at the current count and advances it; once 24 rows are filled, further
	 * calls are ignored without error.
	 */
	public void setJukeBoxDemoRequest(String tarck, String album, String artist, String folder, String type) {
		if (mJukeBoxSetRequestMusicCount >= 24) return;
		mJukeBoxDemoRequest[mJukeBoxSetRequestMusicCount][0] = tarck;
		mJukeBoxDemoRequest[mJukeBoxSetRequestMusicCount][1] = album;
		mJukeBoxDemoRequest[mJukeBoxSetRequestMusicCount][2] = artist;
		mJukeBoxDemoRequest[mJukeBoxSetRequestMusicCount][3] = folder;
		mJukeBoxDemoRequest[mJukeBoxSetRequestMusicCount][4] = type;
		mJukeBoxSetRequestMusicCount++;
	}

	/**
	 * Overwrites all 24 rows with empty strings, not just the filled ones, then restarts appending
	 * at row 0.
	 */
	public void clearJukeBoxDemoRequestIndex() {
		for (int i=0; i<24; i++) {
			for (int j=0; j<5; j++) {
				mJukeBoxDemoRequest[i][j] = "";
			}
		}
		mJukeBoxSetRequestMusicCount = 0;
	}

	public void setColorPattern(int pattern) {
		mIllumiColorPattern = pattern;
	}

	public void setmSelector(int selector) {
		mSelector = selector;
	}

	public int getColorPattern() {
		return mIllumiColorPattern;
	}

	public void setmMusicSync(boolean sync) {
		mIllumiMusicSync = sync;
	}

	public void setmIllumiOnOff(boolean onoff) {
		millumiOnOff = onoff;
	}

	public boolean getMusicSync() {
		return mIllumiMusicSync;
	}

	public boolean getIllumiOnOff() {
		return millumiOnOff;
	}

	public void setmAPD(boolean sApd) {
		mAPD = sApd;
	}

	public void setmBTStandby(boolean sBt) {
		mBTStandby = sBt;
	}

	public void setmMute(boolean sMu) {
		mMute = sMu;
	}

	public void setmAuxLevel(int sAux) {
		mAuxLevel = sAux;
	}

	public boolean getmAPD() {
		return mAPD;
	}

	public boolean getmBTStandby() {
		return mBTStandby;
	}

	public boolean getmMute() {
		return mMute;
	}

	public int getmAuxLevel() {
		return mAuxLevel;
	}

	public int getmSelector() {
		return mSelector;
	}


	/**
	 * Starts as USER_SOUND_MODE and returns to it on initializeAllData.
	 */
	public void setDjScratchSoundMode(DjscratchCommon.SoundMode setSoundMode) {
		mDjScratchSoundMode = setSoundMode;
	}
	public DjscratchCommon.SoundMode getDjScratchSoundMode() {
		return mDjScratchSoundMode;
	}

	public void setNotifyLatestConditionData(RetNotifyLatestConditionData notify) {
		mNotifyLatestCondition = notify;
	}

	public void setNotifyBatteryStatusData(RetNotifyBatteryStatusData notify) {
		mNotifyBatteryStatus= notify;
	}

	public RetNotifyLatestConditionData getNotifyLatestConditionData() {
		return this.mNotifyLatestCondition;
	}

	public RetNotifyBatteryStatusData getNotifyBatteryStatusData() {
		return this.mNotifyBatteryStatus;
	}

	public void setNotifyMainUnitSettingsData(RetMainUnitSettingsData notify) {
		mNotifyMainUnitSettings = notify;
	}

	public RetMainUnitSettingsData getNotifyMainUnitSettingsData() {
		return this.mNotifyMainUnitSettings;
	}

	/**
	 * Compares the whole default locale with Locale.CANADA_FRENCH, so only language fr with
	 * country CA matches; plain fr or fr_FR does not, and the result decides which prefix list
	 * initializeAllData selects.
	 */
	public boolean isMaxLocaleCanadaMode() {
		final Locale LOCALE = Locale.getDefault();
		return Locale.CANADA_FRENCH.equals(LOCALE);
	}

	public boolean isMaxLocaleJapaneseMode() {
		final Locale LOCALE = Locale.getDefault();
		// Accepts either ja_JP or the bare ja language locale; ja with another country does not
		// match.
		return Locale.JAPAN.equals(LOCALE) || Locale.JAPANESE.equals(LOCALE);
	}

	/**
	 * Only stored here; whoever sets it must also clear it, since neither initialize method resets
	 * it.
	 */
	public void setLocaleConfigurationChanged(boolean localeChanged) {
		mLocaleConfigurationChanged = localeChanged;
	}

	public boolean getLocaleConfigurationChanged() {
		return mLocaleConfigurationChanged;
	}

	/**
	 * Looks the code up in mMap and returns an empty string for a code with no entry, for example
	 * 14, which no model constant uses; before setMap has run, every lookup returns an empty
	 * string.
	 */
	public String getModelNameString(int index) {
		if(mMap.containsKey(index)) {
			return mMap.get(index);
		} else {
			return "";
		}

	}

	/**
	 * Fills mMap with one entry per model constant, mapping each to the same prefix text used in
	 * the prefix arrays; a new model needs a constant, an entry here and an entry in each prefix
	 * list that should accept it.
	 */
	private void setMap() {
		mMap.put(MODEL_NAME_MAX770,"SC-MAX770");
		mMap.put(MODEL_NAME_MAX370,"SC-MAX370");
		mMap.put(MODEL_NAME_MAX170,"SC-MAX170");
		mMap.put(MODEL_NAME_MAX670,"SC-MAX670");
		mMap.put(MODEL_NAME_AKX78,"SC-AKX78");
		mMap.put(MODEL_NAME_AKX79,"SC-AKX79");
		mMap.put(MODEL_NAME_AKX58,"SC-AKX58");
		mMap.put(MODEL_NAME_AKX38,"SC-AKX38");
		mMap.put(MODEL_NAME_AKX18,"SC-AKX18");
		mMap.put(MODEL_NAME_CMAX5,"SC-CMAX5");
		mMap.put(MODEL_NAME_VKX95,"SC-VKX95");
		mMap.put(MODEL_NAME_VKX65,"SC-VKX65");
		mMap.put(MODEL_NAME_VKX25,"SC-VKX25");
		mMap.put(MODEL_NAME_MAX8000,"SC-MAX8000");
		mMap.put(MODEL_NAME_MAX6000,"SC-MAX6000");
		mMap.put(MODEL_NAME_MAX4000,"SC-MAX4000");
		mMap.put(MODEL_NAME_AKX800,"SC-AKX800");
		mMap.put(MODEL_NAME_AKX600,"SC-AKX600");
		mMap.put(MODEL_NAME_AKX400,"SC-AKX400");
		mMap.put(MODEL_NAME_AKX200,"SC-AKX200");
		mMap.put(MODEL_NAME_MAX9000,"SC-MAX9000");
		mMap.put(MODEL_NAME_MAX7000,"SC-MAX7000");
		mMap.put(MODEL_NAME_MAX5000,"SC-MAX5000");
		mMap.put(MODEL_NAME_AKX880,"SC-AKX880");
		mMap.put(MODEL_NAME_AKX660,"SC-AKX660");
		mMap.put(MODEL_NAME_AKX440,"SC-AKX440");
		mMap.put(MODEL_NAME_AKX220,"SC-AKX220");
		mMap.put(MODEL_NAME_AKX640,"SC-AKX640");
		mMap.put(MODEL_NAME_MAX4700,"SC-MAX4700");
		mMap.put(MODEL_NAME_MAX8700,"SC-MAX8700");
		mMap.put(MODEL_NAME_AKX100,"SC-AKX100");
		mMap.put(MODEL_NAME_UA7,"SC-UA7");
		mMap.put(MODEL_NAME_UX102,"SC-UX102");
		mMap.put(MODEL_NAME_UX100,"SC-UX100");
		mMap.put(MODEL_NAME_AKX300,"SC-AKX300");
		mMap.put(MODEL_NAME_AKX500,"SC-AKX500");
		mMap.put(MODEL_NAME_AKX700,"SC-AKX700");
		mMap.put(MODEL_NAME_AKX900,"SC-AKX900");
		mMap.put(MODEL_NAME_MAX5500,"SC-MAX5500");
		mMap.put(MODEL_NAME_UA3,"SC-UA3");
		mMap.put(MODEL_NAME_UA4,"SC-UA4");
		mMap.put(MODEL_NAME_CMAX1,"SC-CMAX1");
		mMap.put(MODEL_NAME_CMAX2,"SC-CMAX2");
		mMap.put(MODEL_NAME_UA70,"SC-UA70");
		mMap.put(MODEL_NAME_UA90,"SC-UA90");
		mMap.put(MODEL_NAME_AKX710,"SC-AKX710");
		mMap.put(MODEL_NAME_AKX910,"SC-AKX910");
		mMap.put(MODEL_NAME_MAX3500,"SC-MAX3500");
		mMap.put(MODEL_NAME_MAX6500,"SC-MAX6500");
		mMap.put(MODEL_NAME_UA30,"SC-UA30");
		mMap.put(MODEL_NAME_AKX690,"SC-AKX690");
		mMap.put(MODEL_NAME_CMAX4,"SC-CMAX4");
		mMap.put(MODEL_NAME_AKX510,"SC-AKX510");
		mMap.put(MODEL_NAME_AKX310,"SC-AKX310");
		mMap.put(MODEL_NAME_AKX110,"SC-AKX110");
		mMap.put(MODEL_NAME_UX104,"SC-UX104");
		mMap.put(MODEL_NAME_CMAX100,"SC-CMAX100");
		mMap.put(MODEL_NAME_AKX320,"SC-AKX320");
		mMap.put(MODEL_NAME_AKX520,"SC-AKX520");
		mMap.put(MODEL_NAME_TMAX10,"SC-TMAX10");
		mMap.put(MODEL_NAME_TMAX20,"SC-TMAX20");
		mMap.put(MODEL_NAME_TMAX40,"SC-TMAX40");
		mMap.put(MODEL_NAME_TMAX50,"SC-TMAX50");
		mMap.put(MODEL_NAME_CMAX50,"SC-CMAX50");
		mMap.put(MODEL_NAME_TMAX9,"SC-TMAX9");
		mMap.put(MODEL_NAME_AKX730,"SC-AKX730");
		mMap.put(MODEL_NAME_AKX930,"SC-AKX930");
		mMap.put(MODEL_NAME_MAX3600,"SC-MAX3600");
		mMap.put(MODEL_NAME_TMAX5,"SC-TMAX5");
	}
}
