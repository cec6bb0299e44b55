/*
 * Shared enums and static helpers for the DJ sampler. The enums name the recording states and
 * sound-file modes. outputFile replaces a file's contents with a byte array, and postscriptFile
 * overwrites bytes at an offset inside an existing file. downSampling halves the sample count of
 * 16-bit little-endian PCM while restoring its positive peak. The two endian helpers convert
 * between an int and four little-endian bytes. The class keeps no mutable state, and each method
 * works only on its arguments.
 */
package com.zennolor.avc.diga.maxjuke.menu.djscratch;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * DJスクラッチ機能の共通情報
 */
public final class DjscratchCommon {

    private static final String TAG = "DjscratchCommon";
    private static final boolean DEBUG = false;

    public enum RecordMode {
        /**
         * 初期状態
         */
        INITIAL_MODE,
        /**
         * 再生状態
         */
        PLAYING_MODE,
        /**
         * 録音状態
         */
        RECORD_MODE,
        /**
         * 録音中
         */
        IS_RECORDING,
    }

    /**
     * 音源ファイルモード
     */
    public enum SoundMode {
        /**
         * 初期状態
         */
        INITIAL_MODE,
        /**
         * ユーザ音源モード
         */
        USER_SOUND_MODE,
        /**
         * プリセット音源モード
         */
        PRESET_SOUND_MODE,
    }

    public static final String FILE_08K = "_08k";
    public static final String FILE_16K = "_16k";
    public static final String FILE_32K = "_32k";

    /**
     * Byte arrayをファイルに保存する.
     *
     * @param filePath 保存先ファイルパス
     * @param data     Byte array
     * @return true:正常終了、false:異常終了
     */
    public static boolean outputFile(String filePath, byte[] data) {
        boolean success = true;
        File wfile = new File(filePath);
        // A null data array returns false before any disk access. Otherwise an existing file is
        // deleted first, so the result holds exactly data. Failure to delete, create, open, write
        // or close returns false.
        if (data == null) {
            return false;
        }

        if (wfile.exists()) {
            //ファイル削除
            if (wfile.delete() == false) {
                return false;
            }
        }

        try {
            wfile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        FileOutputStream wout;
        try {
            wout = new FileOutputStream(wfile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        // The inner finally closes the stream even when write throws, and the outer catch turns a
        // failed close into false.
        try {
            try {
                wout.write(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                wout.close();
            }
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }

        if (success) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Byte arrayをファイルに追記する.
     *
     * @param wfile   保存先ファイル
     * @param offset  追記位置
     * @param size    追記サイズ
     * @param destBuf Byte array
     * @return true:正常終了、false:異常終了
     */
    public static boolean postscriptFile(File wfile, int offset, int size, byte[] destBuf) {
        boolean success = true;
        if (destBuf == null) {
            return false;
        }
        if (wfile == null) {
            return false;
        }
        // The file must already exist, offset must be 0 or more and size at least 1. The whole of
        // destBuf is written whatever size is.
        if ((offset < 0) || (size < 1)) {
            return false;
        }
        if (!wfile.exists()) {
            return false;
        }

        RandomAccessFile wout;
        try {
            wout = new RandomAccessFile(wfile, "rw");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        try {
            try {
                // Overwrites in place, keeping every byte outside the written range. For offset 4
                // and a 4-byte buffer, bytes 4 to 7 are replaced, and writing past the end extends
                // the file.
                wout.seek(offset);
                wout.write(destBuf);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                wout.close();
            }
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }

        if (success) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 音声データ(16bit LittleEndian)をダウンサンプリングする
     *
     * @param inBuf Byte array
     * @return Byte array
     */
    public static byte[] downSampling(byte[] inBuf) {

        final boolean isDebug = false;
        // n input bytes give n/2 samples, and the output gets n/2 bytes rounded up to even, so it
        // holds about half as many samples. For example, 10 bytes give 5 samples and 6 output
        // bytes, carrying samples 0, 2 and 4.
        short[] buffer = new short[inBuf.length / 2];
        int outsize = (inBuf.length / 2);		// ファイル出力時だけ2バイト返還
        if ((outsize % 2) != 0) {
            outsize++;
        }
        byte[] dBuf = new byte[outsize];

        //short型に変換しながら最大値を探す。
        short maxValue = 0;
        for (int i = 0; i < buffer.length; i++) {

            //値をセット Byte order by LittleEndian
            buffer[i] = inBuf[i * 2 + 1];
            buffer[i] <<= 8;
            buffer[i] |= (inBuf[i * 2 + 0] & 0x00_FF);

            if (buffer[i] > maxValue) {
                maxValue = buffer[i];
            }
        }
        MyLog.d(isDebug, TAG, "Max Volume:" + maxValue);

        //3点平均を取る。
        short bMae = buffer[0];
        short bTouch;
        for (int i = 1; i < buffer.length - 1; i++) {
            bTouch = buffer[i];
            buffer[i] = (short) ((bMae + buffer[i] + buffer[i + 1]) / 3);

            bMae = bTouch;
        }

        // Peak of the even-indexed samples only, since those are the ones that reach the output.
        short postValue = 0;
        for (int i = 0; i < buffer.length; i = i + 2) {
            if (buffer[i] > postValue) {
                postValue = buffer[i];
            }
        }
        MyLog.d(isDebug, TAG, "After Volume:" + postValue);

        //音量の平準化
        float linePoint = (postValue > 0) ? (float) maxValue / (float) postValue : 1.0f;
        MyLog.d(isDebug, TAG, "Compare Volume:" + linePoint);
        int value;
        for (int i = 0; i < dBuf.length; i = i + 2) {
            value = (int) (buffer[i] * linePoint);

            if (Short.MIN_VALUE > value) {
                MyLog.d(isDebug, TAG, "Change MIN_VALUE:" + postValue);
                value = Short.MIN_VALUE;
            } else if (Short.MAX_VALUE < value) {
                MyLog.d(isDebug, TAG, "Change MAX_VALUE:" + postValue);
                value = Short.MAX_VALUE;

            }

            buffer[i] = (short) value;
        }

        //ファイル書き出し用バッファへの変換  --- Byte order by LittleEndian
        for (int i = 0; i < dBuf.length; i = i + 2) {
            dBuf[i] = (byte) (buffer[i] & 0x00_FF);
            dBuf[i + 1] = (byte) ((buffer[i] & 0xFF00) >> 8);
        }

        maxValue = 0;
        MyLog.d(isDebug, TAG, "Changed Max Volume:" + (int) maxValue);

        return dBuf;
    }

    /**
     * int型の数値をbyte配列とする.
     *
     * @param value int型数値
     * @return int型をbyte配列化した値
     */
    public static byte[] intToByteLittleEndian(int value) {
        // Writes the least significant byte first: 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
        // Negative values convert the same way, since only the low 8 bits of each shifted value
        // are kept.
        byte[] b = new byte[4];

        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (0xff & value); //切り捨て
            value >>= 8; //8ビット右へシフトする
        }

        return b;
    }

    /**
     * byte配列をint型数値とする.
     *
     * @param array  byte配列
     * @param offset 変換開始位置(指定バイト目)
     * @return byte配列をint型数値としたもの
     */
    public static int littleEndianByteToInt(byte[] array, int offset) {
        int retvalue = 0;

        // Reads array[offset] to array[offset + 3], lowest byte first, so offset + 3 must lie
        // inside the array. Bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678, which is the reverse of
        // intToByteLittleEndian.
        for (int i = 0; i < 4; i++) {
            //値をセット
            retvalue = retvalue | ((array[offset + i] & 0xff) << 8 * i);
        }

        return retvalue;
    }

}
