/*
 * Maps a device model number and a country number to one preset-EQ list type and one default focus
 * value, and can build the matching list of preset entries. The constructor makes both choices in
 * one long if/else chain, then builds the list only when phgType is 1. setPreseteqRemoconData
 * reads the chosen type and fills mRemoconData through setRemoconData, which pairs a string
 * resource id with a two-byte code. The default focus can be read through getEqDefaultFocus
 * whether or not the list was built.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.CheckModelUtil;

import java.util.ArrayList;

public class SoundControlRemocon {

    /**
     * Type constants choose which branch setPreseteqRemoconData takes. Their values 0 to 11 are
     * distinct, so exactly one comparison can match. SMALL is 0, while LATIN is 1 and is also the
     * fallback list.
     */
    public final static int PRESET_EQ_TYPE_LATIN = 1;
    public final static int PRESET_EQ_TYPE_SMALL = 0;
    public final static int PRESET_EQ_TYPE_LOCAL = 2;
    public final static int PRESET_EQ_TYPE_LOCAL_KARAOKE = 3;
    public final static int PRESET_EQ_TYPE_LATIN_KARAOKE = 4;
    public final static int PRESET_EQ_TYPE_LOCAL_VOICE_EX = 5;
    public final static int PRESET_EQ_TYPE_LATIN_VOICE_EX = 6;
    public final static int PRESET_EQ_TYPE_CMAX = 7;
    public final static int PRESET_EQ_TYPE_UA7_JPN = 8;
    public final static int PRESET_EQ_TYPE_9 = 9;
    public final static int PRESET_EQ_TYPE_10 = 10;
    public final static int PRESET_EQ_TYPE_11 = 11;
    /**
     * Focus values 0 to 4 are what getEqDefaultFocus returns. They overlap numerically with the
     * type constants, so a focus must never be compared against a type constant.
     */
    public final static int PRESET_EQ_FOCUS_FLAT = 0;
    public final static int PRESET_EQ_FOCUS_HEAVY = 1;
    public final static int PRESET_EQ_FOCUS_MALAYPOP = 2;
    public final static int PRESET_EQ_FOCUS_ROCK = 3;
    public final static int PRESET_EQ_FOCUS_MUSIC = 4;

    @SuppressWarnings("unused")
    private final int SOUNDCONTROL_VIEW_PRESETEQ = 1;
    @SuppressWarnings("unused")
    private final int SOUNDCONTROL_VIEW_DBASS = 2;

    /**
     * Both initial values are always overwritten, because every branch of the constructor,
     * including the switch default, assigns both fields.
     */
    private int mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
    private int mPresetEqType = PRESET_EQ_TYPE_LATIN;


    /**
     * This stays null unless the constructor received phgType 1. When setPreseteqRemoconData runs,
     * it replaces the list with a new one.
     */
    ArrayList<SoundControlRemoconData> mRemoconData;


    /**
     * Works in two phases: pick mPresetEqType and mEqDefaultFocus, then optionally build the entry
     * list from the type just picked. The order matters, because setPreseteqRemoconData reads
     * mPresetEqType.
     */
    public SoundControlRemocon(int model, int country, int phgType){

        // Tests run top to bottom and the first match wins. Explicitly listed model numbers are
        // therefore settled before any CheckModelUtil predicate is consulted, and those predicates
        // are never called for them.
        if ((model == 33) || (model == 56)) {
            mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
            mPresetEqType = PRESET_EQ_TYPE_LOCAL;
        } else if ((model == 52) || (model == 64) || (model == 59)) {
            mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
            mPresetEqType = PRESET_EQ_TYPE_10;
        } else if (model == 44) {
            // For model 44, countries 1, 2, 3, 8 and 14 get ROCK with TYPE_9, and every other
            // country gets FLAT with TYPE_10. Example: model 44 with country 8 gives focus 3 and
            // type 9.
            if ((country == 1) || (country == 2) || (country == 14) || (country == 8) || (country == 3)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_9;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                mPresetEqType = PRESET_EQ_TYPE_10;
            }
        } else if (model == 51) {
            mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
            mPresetEqType = PRESET_EQ_TYPE_LATIN;

        } else if ((model == 42) || (model == 43)) {

            mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
            mPresetEqType = PRESET_EQ_TYPE_CMAX;

        } else if ((model == 40) || (model == 41)) {

            // For models 40 and 41, country 8 is split from 1, 2, 3 and 14: it gets LOCAL instead
            // of LOCAL_KARAOKE. Country 10 gets plain LATIN, and everything else gets
            // LATIN_KARAOKE.
            if ((country == 2) || (country == 14) || (country == 1) || (country == 3)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL_KARAOKE;
            } else if (country == 8) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL;
            } else if (country == 10) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                mPresetEqType = PRESET_EQ_TYPE_LATIN;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                mPresetEqType = PRESET_EQ_TYPE_LATIN_KARAOKE;
            }

        } else if (model == 32) {

            // Model 32 is the only model whose branch can pick UA7_JPN with MUSIC focus, through
            // country 13. Its other outcomes are the two VOICE_EX lists with ROCK focus.
            if ((country == 1) || (country == 2) || (country == 14) || (country == 8) || (country == 3)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL_VOICE_EX;
            } else if (country == 13) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_MUSIC;
                mPresetEqType = PRESET_EQ_TYPE_UA7_JPN;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LATIN_VOICE_EX;
            }

        } else if (model == 39) {

            // For model 39, only country 1 gets the karaoke list. Countries 2, 3, 8 and 14 share
            // plain LOCAL, and countries 5, 6 and 15 get LATIN_KARAOKE.
            if (country == 1) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL_KARAOKE;
            } else if ((country == 2) || (country == 14) || (country == 8) || (country == 3)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL;
            } else if ((country == 6) || (country == 15) || (country == 5)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                mPresetEqType = PRESET_EQ_TYPE_LATIN_KARAOKE;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                mPresetEqType = PRESET_EQ_TYPE_LATIN;
            }

        } else if ((model == 58) && (country == 10)) {

            // Model 58 is matched here only with country 10. Model 58 with any other country falls
            // through to the CheckModelUtil predicates below.
            mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
            mPresetEqType = PRESET_EQ_TYPE_LATIN;

        } else if (CheckModelUtil.isPresetEQType1_4(model)) {

            // Reached only when no explicit model check above matched and isPresetEQType1_4
            // returned true. Because the predicates are tried in sequence, a model accepted by
            // several of them takes the earliest one.
            if ((country == 1) || (country == 2) || (country == 3) || (country == 8) || (country == 14)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL_KARAOKE;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LATIN_KARAOKE;
            }

        } else if (CheckModelUtil.isPresetEQType2_3(model)) {

            if ((country == 1) || (country == 2) || (country == 3) || (country == 8) || (country == 14)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LATIN;
            }

        } else if (CheckModelUtil.isPresetEQType9_10(model)) {

            // This country set also includes 16, which none of the other country groups in the
            // constructor contain. Example: country 16 here gives TYPE_9, while in the next
            // country-based branches it would go to the non-local outcome.
            if ((country == 1) || (country == 2) || (country == 3) || (country == 8) || (country == 14) || (country == 16)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_9;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_10;
            }

        } else if (CheckModelUtil.isPresetEQType11(model)) {

            // The only predicate branch that ignores the country entirely.
            mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
            mPresetEqType = PRESET_EQ_TYPE_11;

        } else if (CheckModelUtil.isMaxDevice2018(model)) {

            // Differs from the isPresetEQType1_4 branch only in the non-local case, which gets
            // FLAT focus instead of ROCK.
            if ((country == 1) || (country == 2) || (country == 3) || (country == 8) || (country == 14)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL_KARAOKE;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                mPresetEqType = PRESET_EQ_TYPE_LATIN_KARAOKE;
            }

        } else if (CheckModelUtil.isPresetEQTypeMax(model)) {

            // Country 1 alone gets the karaoke list. The remaining countries of the usual group
            // get plain LOCAL, and all others get LATIN with FLAT focus.
            if (country == 1) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL_KARAOKE;
            } else if ((country == 2) || (country == 3) || (country == 8) || (country == 14)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_ROCK;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                mPresetEqType = PRESET_EQ_TYPE_LATIN;
            }

        } else if (CheckModelUtil.isPresetEQTypeAkx(model)) {

            if ((country == 1) || (country == 2) || (country == 3) || (country == 8) || (country == 14)) {
                mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
                mPresetEqType = PRESET_EQ_TYPE_LOCAL;
            } else {
                mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                mPresetEqType = PRESET_EQ_TYPE_LATIN;
            }

        } else {

            // Fallback for every model no earlier test accepted, decided by country alone. Case 3
            // is the only path in the constructor that selects SMALL and HEAVY.
            switch(country) {
                case 1:
                    mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
                    mPresetEqType = PRESET_EQ_TYPE_LOCAL_KARAOKE;
                    break;
                case 2:
                    mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
                    mPresetEqType = PRESET_EQ_TYPE_LOCAL;
                    break;
                case 3:
                    mEqDefaultFocus = PRESET_EQ_FOCUS_HEAVY;
                    mPresetEqType = PRESET_EQ_TYPE_SMALL;
                    break;
                // Countries 8 and 14 land on the same outcome as case 2.
                case 8:
                case 14:
                    mEqDefaultFocus = PRESET_EQ_FOCUS_MALAYPOP;
                    mPresetEqType = PRESET_EQ_TYPE_LOCAL;
                    break;
                // Covers every other country value, including negative or unexpected numbers, so
                // both fields are always set.
                default:
                    mEqDefaultFocus = PRESET_EQ_FOCUS_FLAT;
                    mPresetEqType = PRESET_EQ_TYPE_LATIN;
                    break;

            }
        }

        // The list is built only when phgType is exactly 1. For any other value mRemoconData
        // remains null, and code reading it must allow for that.
        if(phgType == 1){
            setPreseteqRemoconData();
        }
    }

    /**
     * Returns the focus fixed by the constructor. This value does not depend on phgType or on
     * whether the list exists.
     */
    int getEqDefaultFocus(){

        return mEqDefaultFocus;
    }

    /**
     * Allocates a fresh list, then adds entries for the single branch that matches mPresetEqType.
     * Entry order is the order of the calls, not the numeric order of the codes.
     */
    private void setPreseteqRemoconData() {

        //リモコンデータ生成
        mRemoconData = new ArrayList<SoundControlRemoconData>();

        // The only list with five entries and with codes 0x30 to 0x33. Like most lists, it ends
        // with the flat entry, code 0x34.
        if (mPresetEqType == PRESET_EQ_TYPE_SMALL) {

            setRemoconData(R.string.ms_7_35_heavy, (byte) 1, (byte) 0x30);
            setRemoconData(R.string.ms_7_36_soft, (byte) 1, (byte) 0x31);
            setRemoconData(R.string.ms_7_37_clear, (byte) 1, (byte) 0x32);
            setRemoconData(R.string.ms_7_38_vocal, (byte) 1, (byte) 0x33);
            setRemoconData(R.string.ms_7_28_flat, (byte) 1, (byte) 0x34);

        } else if(mPresetEqType == PRESET_EQ_TYPE_LOCAL) {

            // 14 entries. The 0x2A to 0x2F block is inserted after pop, so codes do not ascend.
            // Example: the third entry carries 0x2A, while the ninth carries 0x1F.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_29_afrobeat, (byte) 1, (byte) 0x2A);
            setRemoconData(R.string.ms_7_30_arabic, (byte) 1, (byte) 0x2B);
            setRemoconData(R.string.ms_7_31_persian, (byte) 1, (byte) 0x2C);
            setRemoconData(R.string.ms_7_32_indiabass, (byte) 1, (byte) 0x2D);
            setRemoconData(R.string.ms_7_33_dangdut, (byte) 1, (byte) 0x2E);
            setRemoconData(R.string.ms_7_34_malaypop, (byte) 1, (byte) 0x2F);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_27_football, (byte) 1, (byte) 0x29);
            setRemoconData(R.string.ms_7_28_flat, (byte) 1, (byte) 0x34);

        } else if(mPresetEqType == PRESET_EQ_TYPE_LOCAL_KARAOKE) {

            // The LOCAL list plus a karaoke entry with code 0x35 appended last, for 15 entries.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_29_afrobeat, (byte) 1, (byte) 0x2A);
            setRemoconData(R.string.ms_7_30_arabic, (byte) 1, (byte) 0x2B);
            setRemoconData(R.string.ms_7_31_persian, (byte) 1, (byte) 0x2C);
            setRemoconData(R.string.ms_7_32_indiabass, (byte) 1, (byte) 0x2D);
            setRemoconData(R.string.ms_7_33_dangdut, (byte) 1, (byte) 0x2E);
            setRemoconData(R.string.ms_7_34_malaypop, (byte) 1, (byte) 0x2F);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_27_football, (byte) 1, (byte) 0x29);
            setRemoconData(R.string.ms_7_28_flat, (byte) 1, (byte) 0x34);
            setRemoconData(R.string.ms_7_46_karaoke, (byte) 1, (byte) 0x35);

        } else if(mPresetEqType == PRESET_EQ_TYPE_LATIN_KARAOKE) {

            // 15 entries. Codes run consecutively from 0x1D to 0x29, then jump to 0x34 and 0x35.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_19_cumbia, (byte) 1, (byte) 0x21);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_21_forro, (byte) 1, (byte) 0x23);
            setRemoconData(R.string.ms_7_22_funk ,(byte) 1 ,(byte)0x24);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_24_sertanejo, (byte) 1, (byte) 0x26);
            setRemoconData(R.string.ms_7_25_axe ,(byte) 1 ,(byte)0x27);
            setRemoconData(R.string.ms_7_26_mpb ,(byte) 1 ,(byte)0x28);
            setRemoconData(R.string.ms_7_27_football, (byte) 1, (byte) 0x29);
            setRemoconData(R.string.ms_7_28_flat ,(byte) 1 ,(byte)0x34);
            setRemoconData(R.string.ms_7_46_karaoke, (byte) 1, (byte) 0x35);

        } else if(mPresetEqType == PRESET_EQ_TYPE_LOCAL_VOICE_EX) {

            // Same as LOCAL_KARAOKE, with voice_ex1 (0x48) placed just before karaoke, for 16
            // entries.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_29_afrobeat, (byte) 1, (byte) 0x2A);
            setRemoconData(R.string.ms_7_30_arabic, (byte) 1, (byte) 0x2B);
            setRemoconData(R.string.ms_7_31_persian, (byte) 1, (byte) 0x2C);
            setRemoconData(R.string.ms_7_32_indiabass, (byte) 1, (byte) 0x2D);
            setRemoconData(R.string.ms_7_33_dangdut, (byte) 1, (byte) 0x2E);
            setRemoconData(R.string.ms_7_34_malaypop, (byte) 1, (byte) 0x2F);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_27_football, (byte) 1, (byte) 0x29);
            setRemoconData(R.string.ms_7_28_flat, (byte) 1, (byte) 0x34);
            setRemoconData(R.string.ms_7_49_voice_ex1, (byte) 1, (byte) 0x48);
            setRemoconData(R.string.ms_7_46_karaoke, (byte) 1, (byte) 0x35);

        } else if(mPresetEqType == PRESET_EQ_TYPE_LATIN_VOICE_EX) {

            // The LATIN_KARAOKE list with voice_ex1 (0x48) placed before karaoke, for 16 entries.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_19_cumbia, (byte) 1, (byte) 0x21);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_21_forro, (byte) 1, (byte) 0x23);
            setRemoconData(R.string.ms_7_22_funk ,(byte) 1 ,(byte)0x24);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_24_sertanejo, (byte) 1, (byte) 0x26);
            setRemoconData(R.string.ms_7_25_axe ,(byte) 1 ,(byte)0x27);
            setRemoconData(R.string.ms_7_26_mpb ,(byte) 1 ,(byte)0x28);
            setRemoconData(R.string.ms_7_27_football, (byte) 1, (byte) 0x29);
            setRemoconData(R.string.ms_7_28_flat ,(byte) 1 ,(byte)0x34);
            setRemoconData(R.string.ms_7_49_voice_ex1, (byte) 1, (byte) 0x48);
            setRemoconData(R.string.ms_7_46_karaoke, (byte) 1, (byte) 0x35);

        } else if(mPresetEqType == PRESET_EQ_TYPE_CMAX) {

            // 13 entries: the LATIN sequence without the football entry (0x29) and with no karaoke
            // entry.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_19_cumbia, (byte) 1, (byte) 0x21);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_21_forro, (byte) 1, (byte) 0x23);
            setRemoconData(R.string.ms_7_22_funk ,(byte) 1 ,(byte)0x24);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_24_sertanejo, (byte) 1, (byte) 0x26);
            setRemoconData(R.string.ms_7_25_axe ,(byte) 1 ,(byte)0x27);
            setRemoconData(R.string.ms_7_26_mpb ,(byte) 1 ,(byte)0x28);
            setRemoconData(R.string.ms_7_28_flat ,(byte) 1 ,(byte)0x34);

        } else if(mPresetEqType == PRESET_EQ_TYPE_UA7_JPN) {

            // Seven consecutive codes, 0x4A to 0x50, that appear in no other list. This is the
            // only list without the flat entry.
            setRemoconData(R.string.ms_7_51_music, (byte) 1, (byte) 0x4A);
            setRemoconData(R.string.ms_7_52_bgm, (byte) 1, (byte) 0x4B);
            setRemoconData(R.string.ms_7_53_cinema, (byte) 1, (byte) 0x4C);
            setRemoconData(R.string.ms_7_54_night, (byte) 1, (byte) 0x4D);
            setRemoconData(R.string.ms_7_55_sports, (byte) 1, (byte) 0x4E);
            setRemoconData(R.string.ms_7_56_tv, (byte) 1, (byte) 0x4F);
            setRemoconData(R.string.ms_7_57_standard, (byte) 1, (byte) 0x50);

        } else if (mPresetEqType == PRESET_EQ_TYPE_9) {

            // Identical to LOCAL_KARAOKE except that football (0x29) is left out, for 14 entries.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_29_afrobeat, (byte) 1, (byte) 0x2A);
            setRemoconData(R.string.ms_7_30_arabic, (byte) 1, (byte) 0x2B);
            setRemoconData(R.string.ms_7_31_persian, (byte) 1, (byte) 0x2C);
            setRemoconData(R.string.ms_7_32_indiabass, (byte) 1, (byte) 0x2D);
            setRemoconData(R.string.ms_7_33_dangdut, (byte) 1, (byte) 0x2E);
            setRemoconData(R.string.ms_7_34_malaypop, (byte) 1, (byte) 0x2F);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_28_flat, (byte) 1, (byte) 0x34);
            setRemoconData(R.string.ms_7_46_karaoke, (byte) 1, (byte) 0x35);

        } else if (mPresetEqType == PRESET_EQ_TYPE_10) {

            // Identical to LATIN_KARAOKE except that football (0x29) is left out, for 14 entries.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_19_cumbia, (byte) 1, (byte) 0x21);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_21_forro, (byte) 1, (byte) 0x23);
            setRemoconData(R.string.ms_7_22_funk ,(byte) 1 ,(byte)0x24);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_24_sertanejo, (byte) 1, (byte) 0x26);
            setRemoconData(R.string.ms_7_25_axe ,(byte) 1 ,(byte)0x27);
            setRemoconData(R.string.ms_7_26_mpb ,(byte) 1 ,(byte)0x28);
            setRemoconData(R.string.ms_7_28_flat, (byte) 1, (byte) 0x34);
            setRemoconData(R.string.ms_7_46_karaoke, (byte) 1, (byte) 0x35);

        } else if (mPresetEqType == PRESET_EQ_TYPE_11) {

            // Identical to LOCAL except that football (0x29) is left out, for 13 entries.
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_29_afrobeat, (byte) 1, (byte) 0x2A);
            setRemoconData(R.string.ms_7_30_arabic, (byte) 1, (byte) 0x2B);
            setRemoconData(R.string.ms_7_31_persian, (byte) 1, (byte) 0x2C);
            setRemoconData(R.string.ms_7_32_indiabass, (byte) 1, (byte) 0x2D);
            setRemoconData(R.string.ms_7_33_dangdut, (byte) 1, (byte) 0x2E);
            setRemoconData(R.string.ms_7_34_malaypop, (byte) 1, (byte) 0x2F);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_28_flat, (byte) 1, (byte) 0x34);

        }else{
            // PRESET_EQ_TYPE_LATIN and any other type
            setRemoconData(R.string.ms_7_15_rock, (byte) 1, (byte) 0x1D);
            // Together with the rock entry above, this branch builds 14 entries: LATIN_KARAOKE
            // without karaoke.
            setRemoconData(R.string.ms_7_16_pop, (byte) 1, (byte) 0x1E);
            setRemoconData(R.string.ms_7_17_electronica, (byte) 1, (byte) 0x1F);
            setRemoconData(R.string.ms_7_18_reggaeton, (byte) 1, (byte) 0x20);
            setRemoconData(R.string.ms_7_19_cumbia, (byte) 1, (byte) 0x21);
            setRemoconData(R.string.ms_7_20_salsa, (byte) 1, (byte) 0x22);
            setRemoconData(R.string.ms_7_21_forro, (byte) 1, (byte) 0x23);
            setRemoconData(R.string.ms_7_22_funk ,(byte) 1 ,(byte)0x24);
            setRemoconData(R.string.ms_7_23_samba, (byte) 1, (byte) 0x25);
            setRemoconData(R.string.ms_7_24_sertanejo, (byte) 1, (byte) 0x26);
            setRemoconData(R.string.ms_7_25_axe ,(byte) 1 ,(byte)0x27);
            setRemoconData(R.string.ms_7_26_mpb ,(byte) 1 ,(byte)0x28);
            setRemoconData(R.string.ms_7_27_football, (byte) 1, (byte) 0x29);
            setRemoconData(R.string.ms_7_28_flat, (byte) 1, (byte) 0x34);
        }
    }

    /**
     * Each entry is built from a string resource id and two bytes. Every call shown passes 1 as
     * the first byte. It requires mRemoconData to be non-null, which holds only because
     * setPreseteqRemoconData allocates the list before any call.
     */
    private void setRemoconData(int _textId, byte _type, byte _code) {
        // A new two-byte array is made per entry, so entries never share a code array.
        SoundControlRemoconData remoconData = new SoundControlRemoconData(_textId, new byte[]{_type, _code});
        mRemoconData.add(remoconData);
    }

    /**
     * リモコン用データクラス
     */
    class SoundControlRemoconData {
        /**
         * An R.string resource id for the entry's label.
         */
        int mTextId;
        /**
         * Two bytes in the order {type, code}, as assembled by setRemoconData.
         */
        byte[] mCode;

        /**
         * Stores the given array reference as is, without copying it.
         */
        public SoundControlRemoconData(int _textId, byte[] _code) {
            mTextId = _textId;
            mCode = _code;
        }
    }
}
