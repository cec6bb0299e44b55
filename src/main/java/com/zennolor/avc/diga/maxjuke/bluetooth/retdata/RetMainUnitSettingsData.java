/*
 * Parses a main-unit settings reply whose byte 4 selects one of two layouts: illumination state
 * (on/off, music sync, pattern) or basic unit info (selector, volume, mute, APD, Bluetooth
 * standby, AUX level, firmware version). Only the fields of the layout received are filled; the
 * getters return them as stored, and getFWVersion formats the two version bytes.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

public class RetMainUnitSettingsData extends RetData {

  public static final int RESULT_ILLUM_STATUS_ON      = 0x01;
  public static final int RESULT_ILLUM_STATUS_OFF     = 0x00;
  public static final int RESULT_ILLUM_MUSICSYNC_ON   = 0x01;
  public static final int RESULT_ILLUM_MUSICSYNC_OFF  = 0x00;
  public static final int RESULT_ILLUM_PATTERN_MODE_OFF   = 0x01; 
  public static final int RESULT_ILLUM_PATTERN_MODE_1   = 0x01; 
  public static final int RESULT_ILLUM_PATTERN_MODE_2   = 0x02; 
  public static final int RESULT_ILLUM_PATTERN_MODE_3   = 0x03; 
  public static final int RESULT_ILLUM_PATTERN_MODE_4   = 0x04; 
  public static final int RESULT_ILLUM_PATTERN_MODE_5   = 0x05; 
  public static final int RESULT_ILLUM_PATTERN_MODE_6   = 0x06; 
  public static final int RESULT_ILLUM_PATTERN_MODE_7   = 0x07; 
  public static final int RESULT_ILLUM_PATTERN_MODE_8   = 0x08; 
  public static final int RESULT_ILLUM_PATTERN_MODE_9   = 0x09; 
  public static final int RESULT_ILLUM_PATTERN_MODE_10   = 0x0A;
  
  public static final int RESULT_STATUS_ON  = 0x01;
  public static final int RESULT_STATUS_OFF = 0x00;
  
  public static final int RESULT_NOT_SUPPORTED  = 0xFF;
  public static final int RESULT_REQUEST_TYPE_RESERVED    = 0x00;
  public static final int RESULT_REQUEST_TYPE_ILLUMINATION    = 0x01;
  public static final int RESULT_REQUEST_TYPE_BASIC_INFO    = 0x02;
  
  public static final int RESULT_BASICINFO_SELECTOR_CDDA      = 0x01;
  public static final int RESULT_BASICINFO_SELECTOR_CDMP3     = 0x01;
  public static final int RESULT_BASICINFO_SELECTOR_IM    = 0x02;
  public static final int RESULT_BASICINFO_SELECTOR_USBA    = 0x03;
  public static final int RESULT_BASICINFO_SELECTOR_USBB      = 0x04;
  public static final int RESULT_BASICINFO_SELECTOR_BT    = 0x05;
  public static final int RESULT_BASICINFO_SELECTOR_FM    = 0x06;
  public static final int RESULT_BASICINFO_SELECTOR_AM    = 0x07;
  public static final int RESULT_BASICINFO_SELECTOR_AUX1    = 0x08;
  public static final int RESULT_BASICINFO_SELECTOR_AUX2    = 0x09;
  public static final int RESULT_BASICINFO_SELECTOR_OPTICAL    = 0x0A;
  public static final int RESULT_BASICINFO_SELECTOR_DAB       = 0x0B;
  
  /**
   * Each instance parses one reply, so the fields of the layout not received keep their defaults:
   * 0, false, or null for the version Integers.
   */
  private int iRequestType;//illum or basic info
  private boolean iIllumStatus;//on/off of illum
  private boolean iMusicSync;//on/off of music sync
  private int iPatternMode;//lightning pattern
  private int iSelector;//main unit source
  private int iVolume;//main unit vol
  private boolean iMuteStatus;//main unit mute
  private boolean iAPD;//mini unit off time
  private boolean iBTStandby;//bt standby
  private int iAUXInputLevel;//AUX In 1 Level
  private Integer iVerMSB;//main unit version
  private Integer iVerLSB;//main unit version
  
  public RetMainUnitSettingsData(byte[] data) {
    super(data);
    setupData(data);
  }
  
  /**
   * <p>Sets up byte to format.
   * @param data
   * </p>
   */
  @Override
  protected void setupData(byte[] data) {
    super.setupData(data);
    int requestType = data[4] & 0xFF;
    
    // Any request type other than 1 or 2 leaves every field at its default, including iRequestType
    // at 0.
    switch (requestType) {
      case RESULT_REQUEST_TYPE_ILLUMINATION:
        iRequestType = RESULT_REQUEST_TYPE_ILLUMINATION;
        // Any nonzero byte counts as on, not only RESULT_ILLUM_STATUS_ON.
        if ((data[5] & 0xFF) == 0) {
          iIllumStatus = false;
        } else {
          iIllumStatus = true;
        }
        if ((data[6] & 0xFF) == 0) {
          iMusicSync = false;
        } else {
          iMusicSync = true;
        }
        // Stored as received, 0 to 255, with no range check against the pattern constants.
        iPatternMode = (data[7] & 0xFF);
        break;
        
      case RESULT_REQUEST_TYPE_BASIC_INFO:
        iRequestType = RESULT_REQUEST_TYPE_BASIC_INFO;
        // Bytes 5 to 10 are selector, volume, mute, APD, Bluetooth standby and AUX level; the
        // three flags map nonzero to true.
        iSelector = (data[5] & 0xFF);
        iVolume = (data[6] & 0xFF);
        if ((data[7] & 0xFF) == 0) {
          iMuteStatus = false;
        } else {
          iMuteStatus = true;
        }
        if ((data[8] & 0xFF) == 0) {
          iAPD = false;
        } else {
          iAPD = true;
        }
        if ((data[9] & 0xFF) == 0) {
          iBTStandby = false;
        } else {
          iBTStandby = true;
        }
        iAUXInputLevel = (data[10] & 0xFF);
        // Autoboxed into the Integer fields; bytes 11 and 12 are the two version parts that
        // getFWVersion joins.
        iVerMSB = data[11] & 0xFF;
        iVerLSB = data[12] & 0xFF;
        break;
        
      default:
        // Do nothing
        break;
    }
  }
  
  /**
   * Returns 1 or 2 after a recognised reply and 0 otherwise; callers can check it before reading
   * the layout-specific getters.
   */
  public int getRequestType() {
    return iRequestType;
  }
  
  /**
   * Meaningful only when getRequestType is RESULT_REQUEST_TYPE_ILLUMINATION, as are getMusicSync
   * and getPatternMode.
   */
  public boolean getIllumStatus() {
    return iIllumStatus;
  }
  
  public boolean getMusicSync() {
    return iMusicSync;
  }
  
  public int getPatternMode() {
    return iPatternMode;
  }
  
  /**
   * Meaningful only after a basic-info reply, as are the getters below it through getAuxLevel.
   */
  public int getMainSelector() {
    return iSelector;
  }
  
  public int getMainVolume() {
    return iVolume;
  }
  
  public boolean getMainMuteStatus() {
    return iMuteStatus;
  }
  
  public boolean getAPD() {
    return iAPD;
  }
  
  public boolean getBTStandby() {
    return iBTStandby;
  }
  
  public int getAuxLevel() {
    return iAUXInputLevel;
  }

  /**
   * Gives the two parts joined by a dot with the second padded to two digits: bytes 1 and 5 give
   * "1.05", 1 and 23 give "1.23". It needs a basic-info reply first; otherwise iVerLSB is null and
   * unboxing it in the comparison throws NullPointerException.
   */
  public String getFWVersion() {
    StringBuilder info = new StringBuilder(7);
    info.append(iVerMSB);
    info.append('.');
    if (iVerLSB <= 0x09) {
      info.append('0');
    }
    info.append(iVerLSB);
    return info.toString();
  }
  
}
