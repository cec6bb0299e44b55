package com.zennolor.avc.diga.maxjuke.bluetooth;

/**
 * デバイスリスト・メニューで扱うMAX機器の情報です<br>
 * <br>
 * mode: 0 -> ステータス取得前, 1 -> マスター, 2 -> ゲスト, 3 -> デモンストレーション<br>
 * デバイスリストの見出し行は isSection() が true、isEnable() が false になります<br>
 */
public class MaxBluetoothDevice {

    private static final int MODE_MASTER = 1;
    private static final int MODE_GUEST = 2;
    private static final int MODE_DEMONSTRATION = 3;

    /**
     * Not final: setMode changes it once the status arrives.
     */
    private int mMode;
    private final String mName;
    private final String mAddress;
    private final boolean mIsSection;
    private final boolean mIsEnable;

    /**
     * 選択できる機器の行を作ります
     *
     * @param mode    モード
     * @param name    機器名(null可)
     * @param address MACアドレス
     */
    public MaxBluetoothDevice(int mode, String name, String address) {
        // Device rows are never section headings and can always be selected.
        this(mode, name, address, false, true);
    }

    /**
     * @param mode      モード
     * @param name      機器名、見出し行では見出しの文字列
     * @param address   MACアドレス、見出し行ではnull
     * @param isSection 見出し行か
     * @param isEnable  選択できるか
     */
    public MaxBluetoothDevice(int mode, String name, String address, boolean isSection,
                              boolean isEnable) {
        mMode = mode;
        mName = name;
        mAddress = address;
        mIsSection = isSection;
        mIsEnable = isEnable;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * For mode 0 or any unknown value, all three is...() checks are false.
     */
    public boolean isMaster() {
        return mMode == MODE_MASTER;
    }

    public boolean isGuest() {
        return mMode == MODE_GUEST;
    }

    public boolean isDemonstration() {
        return mMode == MODE_DEMONSTRATION;
    }

    public boolean isSection() {
        return mIsSection;
    }

    public boolean isEnable() {
        return mIsEnable;
    }
}
