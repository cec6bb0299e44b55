/*
 * Builds the ordered list of main-menu entries for a device and maps a screen position back to its
 * entry. Each MenuItem constant carries a title string, an icon, three availability flags and the
 * fragment class that shows it. A constructor fills mMenuItemList with each chosen item mapped to
 * its zero-based position. The positions count up from 0 in the order the puts run, so they have
 * no gaps. Callers then use getMenuItemNum for the count and getMenuItemAtIndex to find the item
 * at a position.
 */
package com.zennolor.avc.diga.maxjuke.menu;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.battery.BatteryIndicationFragment;
import com.zennolor.avc.diga.maxjuke.menu.common.MusicSourceFragment;
import com.zennolor.avc.diga.maxjuke.menu.devicesettings.DeviceSettingsFragment;
import com.zennolor.avc.diga.maxjuke.menu.djeffect.DJEffectFragment;
import com.zennolor.avc.diga.maxjuke.menu.djscratch.DjSamplerFragment;
import com.zennolor.avc.diga.maxjuke.menu.djscratch.DjscratchFragment;
import com.zennolor.avc.diga.maxjuke.menu.illumination.Akx4ColorsIlluminationFragment;
import com.zennolor.avc.diga.maxjuke.menu.illumination.AkxIlluminationFragment;
import com.zennolor.avc.diga.maxjuke.menu.illumination.AkxType2IlluminationFragment;
import com.zennolor.avc.diga.maxjuke.menu.illumination.IlluminationFragment;
import com.zennolor.avc.diga.maxjuke.menu.illumination.Max2020IlluminationFragment;
import com.zennolor.avc.diga.maxjuke.menu.illumination.TMaxIlluminationFragment;
import com.zennolor.avc.diga.maxjuke.menu.illumination.Type6IlluminationFragment;
import com.zennolor.avc.diga.maxjuke.menu.information.InformationFragment;
import com.zennolor.avc.diga.maxjuke.menu.karaoke.KaraokeEffectFragment;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.TopFragment;
import com.zennolor.avc.diga.maxjuke.menu.remocon.ControllerTopFragment;
import com.zennolor.avc.diga.maxjuke.menu.youtube.YoutubeFragment;

import java.util.EnumMap;

public class MenuItemList
{
	/**
	 * Model numbers whose menu gains each optional item; each array is scanned by the matching
	 * is...Supported method below. DJSAMPLERMAKER_SUPPORT_MODEL is empty, so its check is false
	 * for every model, and DJ_SCRATCH_MAKER is added only by the no-argument and MenuType
	 * constructors.
	 */
	private static final int[] KARAOKEEFFECT_SUPPORT_MODEL = { 58, 60, 61, 62, 63, 65, 66, 67, 68 };
	private static final int[] DJEFFECT_SUPPORT_MODEL = { 57, 58, 60, 61, 62, 63, 65, 66, 67, 68 };
	private static final int[] BATTERY_SUPPORT_MODEL = { 61 };
	private static final int[] DJSAMPLERMAKER_SUPPORT_MODEL = {  };
	private static final int[] DJSAMPLER_SUPPORT_MODEL = { 66, 67, 68 };
	private static final int[] DEVICE_SETTINGS_SUPPORT_MODEL = { 69 };
	
	/**
	 * Fixed layouts for the MenuItemList(MenuType) constructor; which items each one holds, and in
	 * what order, is set only in that constructor's switch.
	 */
	public enum MenuType
	{
		FULL,
		NO_SCRATCH_ILLUMI,
		NO_ILLUMI,
		NO_SCRATCH,
		FULL_AKX_ILLMINATION,
		NO_SCRATCH_AKX_ILLMINATION,
		FULL_2018,
		NO_ILLUMI_2018,
		NO_SCRATCH_ILLUMI_2018,
	}
	
	/**
	 * Maps each shown item to its zero-based position; items absent from the map are not shown.
	 * EnumMap iterates in the enum's declaration order, not by these values, so the menu order
	 * lives only in the stored integers.
	 */
	public EnumMap<MenuItem, Integer> mMenuItemList;
	
	/**
	 * Every menu entry the app knows of, with its display data. Seven illumination constants share
	 * one title and icon and differ only in the fragment class, and each constructor adds at most
	 * one of them.
	 */
	public enum MenuItem
	{
		MUSIC_PLAYER(R.string.ms_1_4_music_player, R.drawable.menu_icon_music_player, true, false, true, TopFragment.class),
		JUKEBOX(R.string.ms_1_5_jukebox, R.drawable.menu_icon_jukebox, true, true, true, MusicSourceFragment.class),
		DJ_SCRATCH_MAKER(R.string.ms_1_6_dj_scratch, R.drawable.menu_icon_dj_scratch, true, false, true, DjscratchFragment.class),
		DJ_SAMPLER(R.string.ms_1_14_dj_sampler, R.drawable.menu_icon_dj_scratch, true, false, true, DjSamplerFragment.class),
		KARAOKE_EFFECT(R.string.ms_1_11_karaoke_effect, R.drawable.menu_icon_karaoke_effect, true, false, true, KaraokeEffectFragment.class),
		DJ_EFFECT(R.string.ms_1_12_dj_effect, R.drawable.menu_icon_dj_effect, true, false, true, DJEffectFragment.class),
		REMOTE_CONTROL(R.string.ms_1_7_remote_control, R.drawable.menu_icon_remote, true, false, true, ControllerTopFragment.class),
		DJ_ILLUMINATION(R.string.ms_1_8_dj_illumination, R.drawable.menu_icon_dj_illumi, true, false, true, IlluminationFragment.class),
		AKX_DJ_ILLUMINATION(R.string.ms_1_8_dj_illumination, R.drawable.menu_icon_dj_illumi, true, false, true, AkxIlluminationFragment.class),
		AKX_TYPE2_DJ_ILLUMINATION(R.string.ms_1_8_dj_illumination, R.drawable.menu_icon_dj_illumi, true, false, true, AkxType2IlluminationFragment.class),
		FOUR_COLOR_DJ_ILLUMINATION(R.string.ms_1_8_dj_illumination, R.drawable.menu_icon_dj_illumi, true, false, true, Akx4ColorsIlluminationFragment.class),
		TMAX_DJ_ILLUMINATION(R.string.ms_1_8_dj_illumination, R.drawable.menu_icon_dj_illumi, true, false, true, TMaxIlluminationFragment.class),
		MAX2020_DJ_ILLUMINATION(R.string.ms_1_8_dj_illumination, R.drawable.menu_icon_dj_illumi, true, false, true, Max2020IlluminationFragment.class),
		TYPE6_DJ_ILLUMINATION(R.string.ms_1_8_dj_illumination, R.drawable.menu_icon_dj_illumi, true, false, true, Type6IlluminationFragment.class),
		YOUTUBE(R.string.ms_1_9_youtube, R.drawable.menu_icon_youtube, true, false, true, YoutubeFragment.class),
		BATTERY_STATUS(R.string.ms_1_13_battery_status, R.drawable.menu_icon_battery, true, false, true, BatteryIndicationFragment.class),
		DEVICE_SETTINGS(R.string.ms_1_15_device_settings, R.drawable.menu_icon_settings, true, false, true, DeviceSettingsFragment.class),
		INFORMATION(R.string.ms_1_10_information, R.drawable.menu_icon_information, true, true, true, InformationFragment.class);
		
		private final int titleResourceId;
		private final int iconResourceId;
		private final boolean availableForMaster;
		/**
		 * Only JUKEBOX and INFORMATION set this to true, while every constant sets the master and
		 * demonstration flags to true.
		 */
		private final boolean availableForGuest;
		private final boolean availableForDemonstration;
		private final Class fragmentClass;
		
		MenuItem(int titleResourceId, int iconResourceId, boolean availableForMaster, boolean availableForGuest, boolean availableForDemonstration, Class fragmentClass)
		{
			this.titleResourceId = titleResourceId;
			this.iconResourceId = iconResourceId;
			this.availableForMaster = availableForMaster;
			this.availableForGuest = availableForGuest;
			this.availableForDemonstration = availableForDemonstration;
			this.fragmentClass = fragmentClass;
		}
		
		int getTitleResourceId() { return this.titleResourceId; }
		int getIconResourceId() { return this.iconResourceId; }
		boolean getAvailableForMaster() { return this.availableForMaster; }
		boolean getAvailableForGuest() { return this.availableForGuest; }
		boolean getAvailableForDemonstration() { return this.availableForDemonstration; }
		Class getFragmentClass() { return this.fragmentClass; }
	}
	
	/**
	 * Builds the menu from the device's model number and version. The counter i is read and then
	 * incremented at each put, so each added item takes the next position and a skipped item
	 * leaves no gap. Trace for modelNum 61: MUSIC_PLAYER 0, JUKEBOX 1, KARAOKE_EFFECT 2, DJ_EFFECT
	 * 3, REMOTE_CONTROL 4, TMAX_DJ_ILLUMINATION 5, YOUTUBE 6, BATTERY_STATUS 7, INFORMATION 8,
	 * giving nine items.
	 */
	public MenuItemList(int modelNum, int modelVer)
	{
		this.mMenuItemList = new EnumMap<MenuItem, Integer>(MenuItem.class);
		int i = 0;
		this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
		this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
		// The version is used only here. modelNum 58 with modelVer 10 drops the karaoke entry,
		// which moves every later position down by one.
		if (isKaraokeEffectSupported(modelNum, modelVer)) {
			this.mMenuItemList.put(MenuItem.KARAOKE_EFFECT, i++);
		}
		if (isDJEffectSupported(modelNum)) {
			this.mMenuItemList.put(MenuItem.DJ_EFFECT, i++);
		}
		if (isDJSamplerMakerSupported(modelNum)) {
			this.mMenuItemList.put(MenuItem.DJ_SCRATCH_MAKER, i++);
		}
		if(isDJSamplerSupported(modelNum)){
			this.mMenuItemList.put(MenuItem.DJ_SAMPLER, i++);
		}
		this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
		// Picks at most one illumination variant. A model with no case here, such as 57, 60 or 65,
		// gets no illumination entry, and the next added item takes the position right after
		// REMOTE_CONTROL.
		switch (modelNum)
		{
			case 69: 
			{
				this.mMenuItemList.put(MenuItem.TYPE6_DJ_ILLUMINATION, i++);
				break;
			}
			case 68: 
			{
				this.mMenuItemList.put(MenuItem.DJ_ILLUMINATION, i++);
				break;
			}
			// Model numbers 67 and 66 fall through to the same case body, as 63, 62 and 61 do
			// below.
			case 67: 
			case 66: 
			{
				this.mMenuItemList.put(MenuItem.AKX_TYPE2_DJ_ILLUMINATION, i++);
				break;
			}
			case 63: 
			case 62: 
			case 61:
			{
				this.mMenuItemList.put(MenuItem.TMAX_DJ_ILLUMINATION, i++);
				break;
			}
			case 58:
			{
				this.mMenuItemList.put(MenuItem.FOUR_COLOR_DJ_ILLUMINATION, i++);
				break;
			}
		}
		// For modelNum 69, which is in neither the karaoke nor the DJ effect list, the positions
		// run REMOTE_CONTROL 2, TYPE6_DJ_ILLUMINATION 3, DEVICE_SETTINGS 4, YOUTUBE 5, INFORMATION
		// 6.
		if (isDeviceSettingsSupported(modelNum)) {
			this.mMenuItemList.put(MenuItem.DEVICE_SETTINGS, i++);
		}
		this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
		if (isBatterySupported(modelNum)) {
			this.mMenuItemList.put(MenuItem.BATTERY_STATUS, i++);
		}
		
		// INFORMATION is put last in this and every other constructor, so its position is
		// getMenuItemNum() minus one.
		this.mMenuItemList.put(MenuItem.INFORMATION, i++);
	}
	
	/**
	 * The count of entries in the map. Because positions start at 0 and have no gaps, it is also
	 * one more than the highest position.
	 */
	public int getMenuItemNum()
	{
		return this.mMenuItemList.size();
	}
	
	/**
	 * Scans every MenuItem constant and returns the one stored at idx; the map's Integer is
	 * unboxed to compare with idx. The containsKey test must come first, because get returns null
	 * for an absent item and unboxing null would throw NullPointerException. Returns null when idx
	 * is negative or at least getMenuItemNum().
	 */
	public MenuItem getMenuItemAtIndex(int idx)
	{
		for (MenuItem item : MenuItem.values()) {
			if ((this.mMenuItemList.containsKey(item)) && (this.mMenuItemList.get(item) == idx)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Returns true when modelNum is in KARAOKEEFFECT_SUPPORT_MODEL, except that modelNum 58 at
	 * modelVer 10 returns false. For any model outside the list, modelVer has no effect.
	 */
	private boolean isKaraokeEffectSupported(int modelNum, int modelVer)
	{
		for (int i : KARAOKEEFFECT_SUPPORT_MODEL) {
			if (i == modelNum)
			{
				if ((modelNum == 58) && (modelVer == 10)) {
					return false;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear search of DJEFFECT_SUPPORT_MODEL that returns at the first match. The checks below
	 * follow the same pattern against their own arrays.
	 */
	private boolean isDJEffectSupported(int modelNum)
	{
		for (int i : DJEFFECT_SUPPORT_MODEL) {
			if (i == modelNum) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The array is empty, so the loop body never runs and this returns false for every modelNum.
	 */
	private boolean isDJSamplerMakerSupported(int modelNum)
	{
		for (int i : DJSAMPLERMAKER_SUPPORT_MODEL) {
			if (i == modelNum) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isDJSamplerSupported(int modelNum)
	{
		for (int i : DJSAMPLER_SUPPORT_MODEL) {
			if (i == modelNum) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isBatterySupported(int modelNum)
	{
		for (int i : BATTERY_SUPPORT_MODEL) {
			if (i == modelNum) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isDeviceSettingsSupported(int modelNum)
	{
		for (int i : DEVICE_SETTINGS_SUPPORT_MODEL) {
			if (i == modelNum) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a fixed seven-item layout, positions 0 to 6, that does not depend on the model. It
	 * includes DJ_SCRATCH_MAKER and the plain DJ_ILLUMINATION, and it matches the FULL case of the
	 * MenuType constructor.
	 */
	public MenuItemList()
	{
		this.mMenuItemList = new EnumMap<MenuItem, Integer>(MenuItem.class);
		int i = 0;
		this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
		this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
		this.mMenuItemList.put(MenuItem.DJ_SCRATCH_MAKER, i++);
		this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
		this.mMenuItemList.put(MenuItem.DJ_ILLUMINATION, i++);
		this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
		this.mMenuItemList.put(MenuItem.INFORMATION, i++);
	}
	
	/**
	 * Builds one of the fixed layouts named by type. Each case declares its own counter i inside
	 * its own block, so every layout starts at position 0. A null type makes the switch throw
	 * NullPointerException before any item is added.
	 */
	public MenuItemList(MenuType type)
	{
		this.mMenuItemList = new EnumMap<MenuItem, Integer>(MenuItem.class);
		switch (type)
		{
			case FULL: 
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.DJ_SCRATCH_MAKER, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.DJ_ILLUMINATION, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			case NO_SCRATCH_ILLUMI: 
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			case NO_ILLUMI: 
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.DJ_SCRATCH_MAKER, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			// Unlike FULL, this layout has KARAOKE_EFFECT in place of DJ_SCRATCH_MAKER. It still
			// has seven items, and REMOTE_CONTROL stays at position 3 in both.
			case NO_SCRATCH: 
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.KARAOKE_EFFECT, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.DJ_ILLUMINATION, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			// Holds the same items as FULL_2018 below, except that the illumination entry is
			// AKX_DJ_ILLUMINATION: eight items at positions 0 to 7.
			case FULL_AKX_ILLMINATION: 
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.KARAOKE_EFFECT, i++);
				this.mMenuItemList.put(MenuItem.DJ_SCRATCH_MAKER, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.AKX_DJ_ILLUMINATION, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			// Holds the same items as NO_SCRATCH, except for AKX_DJ_ILLUMINATION at position 4.
			case NO_SCRATCH_AKX_ILLMINATION: 
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.KARAOKE_EFFECT, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.AKX_DJ_ILLUMINATION, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			case FULL_2018: 
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.KARAOKE_EFFECT, i++);
				this.mMenuItemList.put(MenuItem.DJ_SCRATCH_MAKER, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.DJ_ILLUMINATION, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			// The 2018 layouts keep KARAOKE_EFFECT at position 2 and drop the scratch or
			// illumination entry from FULL_2018, so the later items move up. Here YOUTUBE is at 5
			// and INFORMATION at 6.
			case NO_ILLUMI_2018:
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.KARAOKE_EFFECT, i++);
				this.mMenuItemList.put(MenuItem.DJ_SCRATCH_MAKER, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			case NO_SCRATCH_ILLUMI_2018:
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.KARAOKE_EFFECT, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
				break;
			}
			// Every current MenuType constant has its own case above, so only a constant without a
			// case reaches this branch. It builds the same seven items as FULL.
			default: 
			{
				int i = 0;
				this.mMenuItemList.put(MenuItem.MUSIC_PLAYER, i++);
				this.mMenuItemList.put(MenuItem.JUKEBOX, i++);
				this.mMenuItemList.put(MenuItem.DJ_SCRATCH_MAKER, i++);
				this.mMenuItemList.put(MenuItem.REMOTE_CONTROL, i++);
				this.mMenuItemList.put(MenuItem.DJ_ILLUMINATION, i++);
				this.mMenuItemList.put(MenuItem.YOUTUBE, i++);
				this.mMenuItemList.put(MenuItem.INFORMATION, i++);
			}
		}
	}
}
