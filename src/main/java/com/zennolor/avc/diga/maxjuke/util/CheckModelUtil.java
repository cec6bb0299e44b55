package com.zennolor.avc.diga.maxjuke.util;

/**
 * Feature checks keyed on the operation model number, and for some calls a sub model number. Each
 * check is a linear search of a small fixed table, so an id can appear in several tables. An id in
 * none of them returns false, except getRemoteControlType, which returns 0.
 */
public class CheckModelUtil {
	
	// define for TAG
	private static final String TAG = CheckModelUtil.class.getSimpleName();

	// define for debug
	private static final boolean DEBUG = false;
	
	/////////////////////////
	// Operation Model ID
	/////////////////////////
	
	/**
	 * 2014年以前モデル  Max/Max/FACE
	 * */
	private static final int[] MAX_DEVICE_BEFORE_2014 = {0,1,2,3,4,5,6,7,8,9,10,11,12};
	/**
	 * 2015モデル  Max Lite/Max JUKE
	 * */	
	private static final int[] MAX_DEVICE_2015 = {13,15,16,17,18,19,20};
	
	/**
	 * 2016モデル  Max FX/Max Air
	 * */
	private static final int[] MAX_DEVICE_2016 = {21,22,23,24,25,26,27,30,29,28,31,32,33,34,35,36,37,38,39,40,41,42,43,51,53,54,55,56,
		44,
		52,
		59,
		64,	};
	/**
	 * 2018モデル  Max Edge/Max Sweat
	 * */
	private static final int[] MAX_DEVICE_2018 = {45,46,47,48,49,50};
	/**
	 * 2019モデル Max Lite Premium/Max FX Premium/Max Bar
	 * */	
	private static final int[] MAX_DEVICE_2019 = {57,58,60,61,62,63};
	/**
	 * 2020モデル Max Fise/Max Bird/Max Pop/Max Pocket/Max Air N2
	 * */	
	private static final int[] MAX_DEVICE_2020 = {65, 66, 67, 68, 69,};
    
    /**
	 * With illumination ON/OFF function
	 * */	
	private static final int[] MAX_DEVICE_WITH_ILLUMINATION_TYPE1 = {13,15,0,3,1,2};
    /**
     * Ids 49 and 50 are in TYPE2 and 47 and 48 are in TYPE3, so models from the same year can fall
     * into different illumination types.
     */
    private static final int[] MAX_DEVICE_WITH_ILLUMINATION_TYPE2 = {21,22,23,29,30,39,49,50,68};
    private static final int[] MAX_DEVICE_WITH_ILLUMINATION_TYPE3 = {47,48};
    
	/**
	 * FTP機能に対応する機種
	 * M/M/FC,ML/MJ,MAX FX/Air,Edge/Sweat
	 * Max System/Max Air N1
	 * 
	 */ 
	private static final int[] FTP_MUSICPLAYER_SUPPORT_DEVICE = {13,15,16,17,18,19,21,22,23,24,25,26,32,36,37,38,39,45,46,47,48,49,50,51,53};
	/**
	 * FTP機能に対応する機種(ミュージックジュークボックスモード)
	 * 
	 */ 
	private static final int[] FTP_JUKEBOX_IM_SUPPORT_DEVICE = {21,22,23,24,25,26,32,36,37,38,39,45,46,47,48,49,50,51,53};
	/**
	 * FTP機能に対応する機種(USBジュークボックスモード)
	 * 
	 */ 
	private static final int[] FTP_JUKEBOX_USB_SUPPORT_DEVICE = {21,22,23,24,25,26,27,31,32,33,34,35,36,37,38,39,40,41,42,43,45,46,47,48,49,50,51,53,54,55,44,52,57,58,59,64, 66,67,68};
	/**
	 * セレクタ・音源種別等を表示する機種
	 * 
	 */ 
	private static final int[] SELECTOR_DISPLAY_SUPPORT_DEVICE = {13,15,16,17,18,19,20,21,22,23,24,25,26,27,30,29,28,31,32,33,34,35,36,37,38,39,40,41,42,43,45,46,47,48,49,50,44,52,51,53,54,55,56,57,58,59,64, 60, 61, 62, 63, 65, 66, 67, 68, 69};
	/**
	 * リモコン報知等を対応する機種
	 * 
	 */ 
	private static final int[] REMOCON_CONTROL_SUPPORT_DEVICE = {13,15,16,17,18,19,20,21,22,23,24,25,26,27,30,29,28,31,32,33,34,35,36,37,38,39,40,41,42,43,45,46,47,48,49,50,44,52,51,53,54,55,56,57,58,59,64, 60, 61, 62, 63, 65, 66, 67, 68, 69};
	/**
	 * Refreshに対応する機種(ミュージックジュークボックスモード)
	 * 
	 */ 
	private static final int[] REFRESH_MUSICPLAYER_LIST_SUPPORT_DEVICE = {21,22,23,24,25,26,27,32,35,36,37,38,39,45,46,47,48,49,50,44,52,51,53,57,58,59,64, 60, 61, 62, 63, 65, 66, 67, 68, 69};
	/**
	 * Refreshに対応する機種(USBジュークボックスモード)
	 * 
	 */ 
	private static final int[] REFRESH_JUKEBOX_LIST_SUPPORT_DEVICE = {21,22,23,24,25,26,27,31,32,34,35,36,37,38,39,40,41,42,43,45,46,47,48,49,50,44,52,51,53,54,55,57,58,59,64, 60, 61, 62, 63, 65, 66, 67, 68, 69};
	/**
	 * 内蔵メモリー再生非対応機種
	 * 
	 */ 
	private static final int[] INTERNAL_MEMORY_NOT_SUPPORT_DEVICE = {20,27,30,29,28,31,32,33,34,35,40,41,42,43,46,47,49,50,44,52,54,55,56,57,58,59,64, 60, 61, 62, 63, 65, 66, 67, 68, 69};
	/**
	 * Max/MaxBTFACE PresetEQ Only Flat/PopMusic
	 * 
	 */ 
	private static final int[] PRESET_EQ_MAX_TYPE_MODEL = {30,29};
	/**
	 * PresetEQ AKX20/MAX FX/MAX FX Premium/Max Air N1
	 * 
	 */ 
	private static final int[] PRESET_EQ_AKX_TYPE_MODEL = {28,31,34,35,36,37,38,55,54};
	/**
	 * PresetEQ Type 1/Type 4
	 * 
	 */ 
	private static final int[] PRESET_EQ_TYPE1_TYPE4_MODEL = {58,62,63,66,67,68};
	/**
	 * PresetEQ Type 2/Type 3
	 * 
	 */ 
	private static final int[] PRESET_EQ_TYPE2_TYPE3_MODEL = {57};
	/**
	 * PresetEQ Type 9/Type 10
	 * 
	 */ 
	private static final int[] PRESET_EQ_TYPE9_TYPE10_MODEL = {60, 61, 65};
	/**
	 * PresetEQ Type 11
	 * 
	 */ 
	private static final int[] PRESET_EQ_TYPE11_MODEL = {69};
	/**
	 * Surround
	 * 
	 */ 
	private static final int[] SURROUND_NOT_SUPPORT_MODEL = {42,43,52,59, 44, 64, 60, 61, 65};
	/**
	 * DBASS BEAT
	 * 
	 */ 
	private static final int[] DBASSBEAT_NOT_SUPPORT_MODEL = {60, 61, 62, 63, 65};
	/**
	 * DBASS ONLY ONOFF AVAILABLE
	 * 
	 */ 
	private static final int[] DBASS_ONOFF_ONLY_SUPPORT_MODEL = {69};
	/**
	 * Single USB Device
	 * 
	 */ 
	private static final int[] SINGLE_USB_DEVICE = {31, 33, 34, 40, 41, 42, 43, 52, 56, 55, 44, 59, 64, 60, 61, 65, 69};
	
	/**
	 * 指定したオペレーションモデルのFTP処理がサポート出来る場合、trueを返却する。<br>
	 * 
	 * @param nOperationModel
	 * @param nSubOperationModel
	 * @return FTP処理対象フラグ
	 */	
	public static boolean isFtpSupported(final int nOperationModel, final int nSubOperationModel) {
		// The model must be in the table before any sub model rule applies; for example 32 with
		// sub model 3 or 13 gives false, and any other sub model gives true.
		for(int id : FTP_MUSICPLAYER_SUPPORT_DEVICE) {
			if(id==nOperationModel) {
				// Check for Max Air N1
				if(nOperationModel == 32) {
					// Sub models 3 and 13 of model 32 are excluded here, in both isFtpSupported
					// overloads and in both branches of isRefreshListSupport.
					if(nSubOperationModel == 3 || nSubOperationModel == 13) {
						return false;
					} else {
						return true;
					}
				}
				// Check for Max Edge/Sweat
				if(nOperationModel == 46 || nOperationModel == 47 || nOperationModel == 49 || nOperationModel == 50) {
					// For models 46, 47, 49 and 50 only sub model 3 is excluded.
					if(nSubOperationModel == 3) {
						return false;
					} else {
						return true;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 指定したオペレーションモデルのセレクタ・音源種別等を表示処理対象とする場合、trueを返却する。
	 * 
	 * @param nOperationModel
	 * @return セレクタ・音源種別等を表示処理対象
	 */
	public static boolean isSelectorDisplaySupport(final int nOperationModel) {
		// The selector and remote control tables hold the same ids, so a change to one usually
		// belongs in the other as well.
		for(int id : SELECTOR_DISPLAY_SUPPORT_DEVICE) {
			if(id == nOperationModel) {
				return true;
			}
		}
		return false; 
	}
	
	public static boolean isRemoconControlSupport(final int nOperationModel) {
		for(int id : REMOCON_CONTROL_SUPPORT_DEVICE) {
			if(id == nOperationModel) {
				return true;
			}
		}
		return false; 
	}
	
	/**
	 * @param nOperationModel
	 * @param nSubOperationModel
	 * @param isMusicPlayerMode
	 */
	public static boolean isRefreshListSupport(
			final int nOperationModel,
			final int nSubOperationModel, boolean isMusicPlayerMode) {
		// Two different tables are used: the music player mode applies fewer sub model rules than
		// the jukebox mode. For example, model 31 is in the jukebox table only, so it gives false
		// in music player mode.
		if (isMusicPlayerMode) {
			for(int id : REFRESH_MUSICPLAYER_LIST_SUPPORT_DEVICE) {
				if(id == nOperationModel) {
					if(nOperationModel == 32) {
						if(nSubOperationModel == 3 || nSubOperationModel == 13) {
							return false;
						} else {
							return true;
						}
					} else if(nOperationModel == 46 || nOperationModel == 47 ||
							nOperationModel == 49 || nOperationModel == 50) {
						if(nSubOperationModel == 3) {
							return false;
						} else {
							return true;
						}
					} else if(nOperationModel == 44) {
						// Model 44 in music player mode excludes sub models 1 to 3 but not 8.
						if(nSubOperationModel == 1 || nSubOperationModel == 2 ||
								nSubOperationModel == 3) {
							return false;
						} else {
							return true;
						}
					}
					return true;
				}
			}
			return false;
		} else {
			for(int id : REFRESH_JUKEBOX_LIST_SUPPORT_DEVICE) {
				if(id == nOperationModel) {
					// Models 31, 34, 40, 41, 42 and 43 exclude sub models 1, 2, 3 and 8; for
					// example 40 with sub model 8 gives false.
					if(nOperationModel == 31 || nOperationModel == 34) {
						if(nSubOperationModel == 1 || nSubOperationModel == 2 ||
								nSubOperationModel == 3 || nSubOperationModel == 8) {
							return false;
						} else {
							return true;
						}
					} else if(nOperationModel == 32) {
						if(nSubOperationModel == 3 || nSubOperationModel == 13) {
							return false;
						} else {
							return true;
						}
					} else if(nOperationModel == 40 || nOperationModel == 41) {
						if(nSubOperationModel == 1 || nSubOperationModel == 2 ||
								nSubOperationModel == 3 || nSubOperationModel == 8) {
							return false;
						} else {
							return true;
						}
					} else if(nOperationModel == 42 || nOperationModel == 43) {
						if(nSubOperationModel == 1 || nSubOperationModel == 2 ||
								nSubOperationModel == 3 || nSubOperationModel == 8) {
							return false;
						} else {
							return true;
						}
					} else if(nOperationModel == 46 || nOperationModel == 47 ||
							nOperationModel == 49 || nOperationModel == 50) {
						if(nSubOperationModel == 3) {
							return false;
						} else {
							return true;
						}
					} else if(nOperationModel == 44 || nOperationModel == 54 ||
							nOperationModel == 57 || nOperationModel == 58 ||
							nOperationModel == 60 || nOperationModel == 61 ||
							nOperationModel == 62 || nOperationModel == 63 ||
							nOperationModel == 65 || nOperationModel == 66 ||
							nOperationModel == 67 || nOperationModel == 68 ||
							nOperationModel == 55) {
						// Sub model 8 still returns true for this group, unlike 31 to 43 above.
						if(nSubOperationModel == 1 || nSubOperationModel == 2 ||
								nSubOperationModel == 3) {
							return false;
						} else {
							return true;
						}
					}
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * 指定したオペレーションモデル、指定したUSBジュークボックスモードのFTP処理がサポート出来る場合、trueを返却する。<br>
	 * 
	 * @param nOperationModel
	 * @param nSubOperationModel
	 * @param nJukeboxMode
	 * @return FTP処理対象フラグ
	 */	
	public static boolean isFtpSupported(final int nOperationModel, final int nSubOperationModel, final int nJukeboxMode) {
		// 2: IM jukebox mode
		if (nJukeboxMode == 2) {
			// Only jukebox modes 2 and 4 are handled; any other mode, including 0, ends in false.
			for(int id : FTP_JUKEBOX_IM_SUPPORT_DEVICE) {
				if(id==nOperationModel) {
					// Check for Max Air N1
					if(nOperationModel == 32) {
						if(nSubOperationModel == 3 || nSubOperationModel == 13) {
							return false;
						} else {
							return true;
						}
					}
					// Check for Max Edge/Sweat
					if(nOperationModel == 46 || nOperationModel == 47 || nOperationModel == 49 || nOperationModel == 50) {
						if(nSubOperationModel == 3) {
							return false;
						} else {
							return true;
						}
					}
					return true;
				}
			}
		// 4: USB jukebox mode
		} else if (nJukeboxMode == 4) {
			for(int id : FTP_JUKEBOX_USB_SUPPORT_DEVICE) {
				if(id==nOperationModel) {
					// Check for MAX FX
					if(nOperationModel == 40 || nOperationModel == 41 ||
							nOperationModel == 27 || 	nOperationModel == 31 || 
							nOperationModel == 34 || nOperationModel == 35) {
						// Models 27 and 35 get this sub model rule here but not in the refresh
						// checks.
						if(nSubOperationModel == 1 || nSubOperationModel == 2 ||
								nSubOperationModel == 3 || nSubOperationModel == 8) {
							return false;
						} else {
							return true;
						}
					}
					// Model 33 is in the USB table but always returns false here; this check must
					// stay before the generic return true.
					if(nOperationModel == 33) {
						return false;
					}
					// Check for Max Air N1
					if(nOperationModel == 32) {
						if(nSubOperationModel == 3 || nSubOperationModel == 13) {
							return false;
						} else {
							return true;
						}
					}
					// Check for Max Edge/Sweat
					if(nOperationModel == 46 || nOperationModel == 47 || nOperationModel == 49 || nOperationModel == 50) {
						if(nSubOperationModel == 3) {
							return false;
						} else {
							return true;
						}
					}
					// Check for Max Air N2
					if(nOperationModel == 44 || nOperationModel == 54 ||
							nOperationModel == 57 || nOperationModel == 58 ||
							nOperationModel == 60 || nOperationModel == 61 ||
							nOperationModel == 62 || nOperationModel == 63 ||
							nOperationModel == 65 || nOperationModel == 66 ||
							nOperationModel == 67 || nOperationModel == 68 ||
							nOperationModel == 55) {
						if(nSubOperationModel == 1 || nSubOperationModel == 2 ||
								nSubOperationModel == 3) {
							return false;
						} else {
							return true;
						}
					}
					// Ids in the USB table that match no rule above, such as 21 or 64, are
					// supported for every sub model.
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 対象機種の内蔵メモリー再生につい処理
	 * 
	 * @param nOperationModel
	 * @param nSubOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isNoSupportInternalMemory(final int nOperationModel, final int nSubOperationModel) {
		// This check is inverted: true means no internal memory playback. Model 32 or 46 with sub
		// model 3 gives true, and with any other sub model gives false.
		for(int id : INTERNAL_MEMORY_NOT_SUPPORT_DEVICE) {
			if(id == nOperationModel) {
				// Check for Max Air N1
				if(nOperationModel == 32) {
					if(nSubOperationModel != 3) {
						return false;
					}
				} else if(nOperationModel == 46 || nOperationModel == 47 || 
						nOperationModel == 49 || nOperationModel == 50) {
					if(nSubOperationModel != 3) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 対象機種はシングルUSB機種
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isSingleUsbDevice(final int nOperationModel) {
		// Plain membership test with no sub model rule.
		for (int id : SINGLE_USB_DEVICE) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare DiGa model with device name model
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isMaxDeviceWithIlluminationType1(final int nOperationModel) {
		for (int id : MAX_DEVICE_WITH_ILLUMINATION_TYPE1) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare DiGa model with device name model
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isMaxDeviceWithIlluminationType2(final int nOperationModel) {
		for (int id : MAX_DEVICE_WITH_ILLUMINATION_TYPE2) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isMaxDeviceWithIlluminationType3(final int nOperationModel) {
		for (int id : MAX_DEVICE_WITH_ILLUMINATION_TYPE3) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare DiGa model with device name model
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isMaxDevice2020(final int nOperationModel) {
		for (int id : MAX_DEVICE_2020) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare DiGa model with device name model
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isMaxDevice2019(final int nOperationModel) {
		for (int id : MAX_DEVICE_2019) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare DiGa model with device name model
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isMaxDevice2018(final int nOperationModel) {
		for (int id : MAX_DEVICE_2018) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare DiGa model with device name model
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isMaxDevice2016(final int nOperationModel) {
		for (int id : MAX_DEVICE_2016) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare DiGa model with device name model
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isMaxDevice2015(final int nOperationModel) {
		for (int id : MAX_DEVICE_2015) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare DiGa model with device name model
	 * 
	 * @param nOperationModel
	 * @return 機種チェック結果
	 */
	public static boolean isMaxDeviceBefore2014(final int nOperationModel) {
		for (int id : MAX_DEVICE_BEFORE_2014) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with PRESET_EQ_MAX_TYPE_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isPresetEQTypeMax(final int nOperationModel) {
		for (int id : PRESET_EQ_MAX_TYPE_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with PRESET_EQ_AKX_TYPE_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isPresetEQTypeAkx(final int nOperationModel) {
		for (int id : PRESET_EQ_AKX_TYPE_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with PRESET_EQ_TYPE1_TYPE4_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isPresetEQType1_4(final int nOperationModel) {
		for (int id : PRESET_EQ_TYPE1_TYPE4_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with PRESET_EQ_TYPE2_TYPE3_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isPresetEQType2_3(final int nOperationModel) {
		for (int id : PRESET_EQ_TYPE2_TYPE3_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with PRESET_EQ_TYPE9_TYPE10_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isPresetEQType9_10(final int nOperationModel) {
		for (int id : PRESET_EQ_TYPE9_TYPE10_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with PRESET_EQ_TYPE11_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isPresetEQType11(final int nOperationModel) {
		for (int id : PRESET_EQ_TYPE11_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with SURROUND_NOT_SUPPORT_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isSurroundNotSupport(final int nOperationModel) {
		for (int id : SURROUND_NOT_SUPPORT_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with DBASSBEAT_NOT_SUPPORT_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isDbassBeatNotSupport(final int nOperationModel) {
		for (int id : DBASSBEAT_NOT_SUPPORT_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compare Device Model Id with DBASS_ONOFF_ONLY_SUPPORT_MODEL
	 * 
	 * @param nOperationModel
	 * @return Operation Model Check Result
	 */
	public static boolean isDbassOnOffOnlySupport(final int nOperationModel) {
		for (int id : DBASS_ONOFF_ONLY_SUPPORT_MODEL) {
			if (id == nOperationModel) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Get Remote control's type
     *
     * @param nOperationModel Operation Model Check Result
     * @return remote-control type
     */
    public static int getRemoteControlType(final int nOperationModel) {
		// Only model 69 gets type 2; every other id, known or not, gets 0.
		if (nOperationModel == 69) {
			return 2;
		} else {
			return 0;
		}
    }
    
    /**
     * Check if model is auto jukebox mode
     *
     * @param nOperationModel Operation Model Check Result
     * @return auto detect mode
     */
    public static boolean isAutoJukeboxMode(final int nOperationModel) {
		return nOperationModel == 69;
    }
    
    /**
     * Check if model is new module in DiGa bluetooth
     *
     * @param nOperationModel Operation Model Check Result
     * @return if used in a new module
     * */
    public static boolean isNewBTModuleModel(final int nOperationModel) {
		// Fixed id list with no table, so adding a model means editing this expression.
		return nOperationModel == 57 || nOperationModel == 58 ||
				nOperationModel == 66 || nOperationModel == 67 || nOperationModel == 68;
    }
    
    /**
     * When isNewNowPlayingPage() == true, display New design of Nw FragmentPlayback
     *
     * @param nOperationModel Operation Model Check Result
     * @return New design Nw FragmentPlayback
     * */
    public static boolean isNewNowPlayingPage(final int nOperationModel) {
		return nOperationModel == 69;
    }
}
