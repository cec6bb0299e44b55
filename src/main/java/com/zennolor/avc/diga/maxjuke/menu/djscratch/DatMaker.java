/*
 * Builds a fixed-layout .dat sound file from a 32 kHz WAV recording. The static makeRawData strips
 * the WAV header, checks the rate, and writes the PCM at 32 kHz plus two downsampled copies to
 * three files. makeDatFile loads those files into the per-section buffers of DatData, fills the
 * group and sample headers, joins the sections into one buffer, writes it out and deletes the
 * three files. setSoundName then patches a UTF-8 name into the written file. The DatData buffers
 * belong to the enum constants, so every DatMaker instance and call shares them.
 */
package com.zennolor.avc.diga.maxjuke.menu.djscratch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 *dat ファイル作成のためのクラス
 *
 */
public class DatMaker {
    
    // ログで使用する目印のタグ
    private final static String TAG = "DatMaker";
    // デバッグ用フラグ
    private final static boolean DEBUG = false;

    // サウンド名のオフセット値
    private final static int SOUND_NAME_OFFSET = 140;
    // サウンド名のサイズ
    private final static int SOUND_NAME_SIZE = 32;

    // .dat ファイルのバッファの各部サイズ
    public enum DatData {
        /**
         * Each offset is the previous offset plus the previous sumSize, e.g. GROUP_HEADER at 0 +
         * 44 + 84 = 128 and SAMPLE_HEADER_32 at 128 + 44 + 340 = 512; the last section ends at
         * 98304 + 16384 = 114688.
         */
        FILE_HEADER(0, 44, 84),
        GROUP_HEADER(128, 44, 340),
        SAMPLE_HEADER_32(512, 16, 496),
        RAW_DATA_32(1024, 64000, 0),
        SAMPLE_HEADER_16(65024, 16, 496),
        RAW_DATA_16(65536, 32256, 0),
        SAMPLE_HEADER_8(97792, 16, 496),
        RAW_DATA_8(98304, 16384, 0);

        /**
         * makeDatFile places sections by adding up sumSize rather than reading this field, so
         * offsets and sizes must stay in step.
         */
        int offset;
        int dataSize;
        int reserveSize;
        /**
         * Only the first dataSize bytes are copied into the file buffer; the reserve part is
         * skipped.
         */
        int sumSize;
        byte[] data;
        
        DatData(int offset, int dataSize, int reserveSize){
            this.offset = offset;
            this.dataSize = dataSize;
            this.reserveSize = reserveSize;
            sumSize = dataSize + reserveSize;
            // Created once per constant and reused by every later call, so each writer must
            // overwrite or clear what an earlier call left.
            data = new byte[sumSize];
        }
    }

    // ヘッダーを追加する時のオフセットのデフォルト値
    private final static int ofs32khz = DatData.SAMPLE_HEADER_32.offset - DatData.GROUP_HEADER.offset;
    /**
     * Offsets are relative to the group header start: 512 − 128 = 384 for 32 kHz, 65024 − 128 =
     * 64896 for 16 kHz, 97792 − 128 = 97664 for 8 kHz.
     */
    private final static int ofs16khz = DatData.SAMPLE_HEADER_16.offset - DatData.GROUP_HEADER.offset;
    private final static int ofs8khz = DatData.SAMPLE_HEADER_8.offset - DatData.GROUP_HEADER.offset;

    // DAT ファイルバッファ
    private final byte[] datData;

    /**
     * DAT ファイル作成への初期化処理を行う
     */
    public DatMaker() {
        int size = 0;
        // 各セクションサイズを加算して全体のサイズにする
        for (DatData datRecord : DatData.values()) {
            size += datRecord.sumSize;
        }
        // Sums to 114688 bytes; since makeDatFile writes only the data parts, the reserve gaps of
        // this buffer stay zero across repeated calls.
        datData = new byte[size];
    }

    /**
     * 各種 PCM　ファイルから .dat ファイルを作成する
     * 付与された PCM ファイルは削除される
     * @param outputDatFile 出力ファイル
     * @param rawDataFile32 PCM(32kソースファイル)
     * @param rawDataFile16 PCM(16kソースファイル)
     * @param rawDataFile8 PCM(8kソースファイル)
     * @return 作成に成功場合、true
     */
    public boolean makeDatFile(String outputDatFile, String rawDataFile32, String rawDataFile16,
            String rawDataFile8) {
        // 各種ソースファイルが存在していなければ失敗
        if (!new File(rawDataFile32).exists() || !new File(rawDataFile16).exists()
                || !new File(rawDataFile8).exists()) {
            return false;
        }

        int index = 0;

        // 32kHz、16kHz、8kHz の各サンプリングヘッダーへのオフセットをグループヘッダーに順に書き込む
        index = addLittleEndianByteArray(DatData.GROUP_HEADER.data, index, ofs32khz);
        index = addLittleEndianByteArray(DatData.GROUP_HEADER.data, index, ofs16khz);
        // Each call writes at the current index and returns it advanced by the converted length,
        // so the three offsets sit back to back from byte 0 of the group header.
        index = addLittleEndianByteArray(DatData.GROUP_HEADER.data, index, ofs8khz);

        // サンプリングヘッダーの作成
        makeSamplingHeader(DatData.SAMPLE_HEADER_32.data, 32000, DatData.SAMPLE_HEADER_32.reserveSize);
        makeSamplingHeader(DatData.SAMPLE_HEADER_16.data, 16000, DatData.SAMPLE_HEADER_16.reserveSize);
        // The reserve size 496 becomes each header's last field, matching the 496 reserve bytes
        // after the 16-byte header.
        makeSamplingHeader(DatData.SAMPLE_HEADER_8.data, 8000, DatData.SAMPLE_HEADER_8.reserveSize);

        // ローデータの読み込み
        loadRawData(DatData.RAW_DATA_32.data, rawDataFile32);
        loadRawData(DatData.RAW_DATA_16.data, rawDataFile16);
        loadRawData(DatData.RAW_DATA_8.data, rawDataFile8);

        index = 0;
        // 各種データをバッファに結合
        for (DatData dat : DatData.values()) {
            // Only dataSize bytes go out, e.g. 16 of SAMPLE_HEADER_32, while index skips its full
            // 512, so after the loop index equals 114688.
            System.arraycopy(dat.data, 0, datData, index, dat.dataSize);
            index += dat.sumSize;
        }

        // バッファをファイルに出力
        if (!DjscratchCommon.outputFile(outputDatFile, datData)) {
            // On a failed write the PCM sources are kept, so the call can be repeated with the
            // same files.
            return false;
        }
        // 出力が終わったら PCM ファイルを削除
        new File(rawDataFile32).delete();
        new File(rawDataFile16).delete();
        new File(rawDataFile8).delete();
        return true;
    }

    /**
     * すでに作成されている .dat ファイルにサウンド名を設定する
     * @param outputDatFile
     * @param soundName
     * @return 設定に成功したら true
     */
    public boolean setSoundName(String outputDatFile, String soundName) {
        File dat = new File(outputDatFile);
        if (!dat.exists()) {
            // 存在していなければ失敗（処理なし）
            return false;
        }
        byte[] byteName = null;
        try {
            // サウンド名から UTF-8 のバイトデータを作成
            byteName = soundName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        // The 32-byte limit matches offset 140 to 172, the end of the group header's 44 data bytes
        // (128 + 44); e.g. ten three-byte UTF-8 kana give 30 bytes and pass, eleven give 33 and
        // fail.
        if (byteName.length > SOUND_NAME_SIZE) {
            // サウンド名のデータサイズがオーバーしたら失敗
            return false;
        }

        // サウンド名を設定
        DjscratchCommon.postscriptFile(dat, SOUND_NAME_OFFSET, byteName.length,
                byteName);

        return true;
    }

    /**
     * 読み込んだ PCM ファイルを所定の配列にコピーする
     * 
     * @param byteDest 保存先の配列
     * @param srcFileName PCM ファイルの名前
     * @return 成功したらtrue
     */
    private boolean loadRawData(byte[] byteDest, String srcFileName) {
        if (srcFileName == null || byteDest == null) {
            return false;
        }
        File dat = new File(srcFileName);
        // File.length() returns 0 for a missing file, so sizing the array before the existence
        // check does not throw.
        final int datLength = (int) dat.length();
        byte[] byteSrc = new byte[datLength];
        if (!dat.exists()) {
            return false;
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(dat);
            // すべての内容を読み込むまでループ
            int size = 0;
            // read may return fewer bytes than asked, so the loop repeats until datLength bytes
            // are in or read returns -1; unread bytes stay zero.
            while (size < datLength) {
                int result = is.read(byteSrc, size, datLength - size);
                if (result < 0) {
                    break;
                }
                size += result;
            }
            is.close();
        } catch (IOException e) {
            // After an I/O error the method still copies what was read and returns true.
            e.printStackTrace();
        }

        // PCM ファイルの内容を保持場所にコピー
        final int datZ = byteDest.length;
        if (datZ >= datLength) {
            // 保持場所のほうが大きければ、PCM データ全体をコピー
            System.arraycopy(byteSrc, 0, byteDest, 0, datLength);
            // The tail must be cleared because the destination is a shared enum buffer that may
            // hold a longer file from an earlier call; e.g. a 20000-byte 16 kHz file fills bytes
            // 0–19999 of the 32256-byte section and zeroes 20000–32255.
            Arrays.fill(byteDest, datLength, datZ, (byte) 0);
        } else {
            // 保持場所のほうが小さければ、PCMのデータから一部を切り落とす
            System.arraycopy(byteSrc, 0, byteDest, 0, datZ);
        }
        return true;
    }

    /**
     * スクラッチデータのヘッダー情報を作成する
     * @param byteBuffer
     * @param samplingRate
     * @param size
     */
    private void makeSamplingHeader(byte[] byteBuffer, int samplingRate, int size) {
        // Both bytes are 0x00, so storing them in reverse order leaves the output unchanged.
        byte[] sampleHeader = new byte[] { (byte) 0x00, (byte) 0x00 };
        byte[] fotmatByte = new byte[] { (byte) 0x10, (byte) 0x00 };
        if (byteBuffer == null) {
            return;
        }
        // Field order is rate, rate, format 0x10 0x00, two zero bytes, then size; with four-byte
        // integers this fills exactly the 16-byte sample header.
        int index = 0;
        // サンプリングレートを 2 回書き込む
        index = addLittleEndianByteArray(byteBuffer, index, samplingRate);
        index = addLittleEndianByteArray(byteBuffer, index, samplingRate);

        // フォーマットバイトを格納
        byteBuffer[index++] = fotmatByte[0];
        byteBuffer[index++] = fotmatByte[1];
        // サンプルヘッダーの 2 バイトを逆順で格納
        byteBuffer[index++] = sampleHeader[1];
        byteBuffer[index++] = sampleHeader[0];
        // サンプルヘッダーの残りのサイズを加算
        index = addLittleEndianByteArray(byteBuffer, index, size);
    }

    /**
     * PCM ファイルを 16K 、 8Kに変換して出力する
     * @param rawAudioStream
     * @param rawData32KFileName
     * @param rawData16KFileName
     * @param rawData8KFileName
     * @return
     */
    public static boolean makeRawData(FileInputStream rawAudioStream, String rawData32KFileName,
            String rawData16KFileName, String rawData8KFileName) {
        // WAV ファイルから 32K の PCM 部分を抜き出す
        byte[] raw32khz = getRaw32kDataFromWavData(rawAudioStream);
        // null covers an I/O error from available or close, a stream under 44 bytes, a missing
        // "WAVE" tag and a rate other than 32000.
        if (raw32khz == null) {
            return false;
        }
        // PCM データをもとに出力して、 RAW データを作成
        if (!DjscratchCommon.outputFile(rawData32KFileName, raw32khz)) {
            // Each step stops at the first failed write, leaving files already written in place.
            return false;
        }

        // 16Kにダウンサンプリングした後、 RAW データを作成
        byte[] raw16khz = DjscratchCommon.downSampling(raw32khz);
        if (!DjscratchCommon.outputFile(rawData16KFileName, raw16khz)) {
            return false;
        }

        // 16Kをもとに8Kにダウンサンプリングした後、 RAW データを作成
        byte[] raw8khz = DjscratchCommon.downSampling(raw16khz);
        if (!DjscratchCommon.outputFile(rawData8KFileName, raw8khz)) {
            return false;
        }
        // The three files written here are the sources makeDatFile requires to exist.
        return true;
    }

    /**
     * WAV ファイルから PCM の部分を抜き出す
     * @param rawAudioStream
     * @return
     */
    private static byte[] getRaw32kDataFromWavData(FileInputStream rawAudioStream) {
        byte[] wavData = null;
        int length;
        // ファイル内容をすべて読み込む
        try {
            // available() is taken as the whole stream length and one read call fills the array;
            // finally closes the stream even if reading throws.
            length = rawAudioStream.available();
            wavData = new byte[length];
            try {
                rawAudioStream.read(wavData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                rawAudioStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        
        // 最低限のデータが存在しているかを確認（44）
        if (length < 44) {
            // 44 bytes is the size of a canonical WAV header, which ends with the data chunk
            // header at bytes 36–43.
            return null;
        }
        // 所定の位置に "WAVE" の文字列が存在するか否かを確認
        final byte[] wave = new byte[] {
                'W', 'A', 'V', 'E'
        };

        for (int n = 0; n < 4; n++) {
            // Bytes 8–11 hold the RIFF form type, "WAVE" in a standard WAV file.
            if (wavData[n + 8] != wave[n]) {
                return null;
            }
        }
        // Hz の値が 32K かを確認
        final int samplingRateFromRawData = DjscratchCommon.littleEndianByteToInt(wavData, 24);
        // Byte 24 is where the canonical header stores the sample rate as a little-endian 32-bit
        // value.
        if (samplingRateFromRawData != 32000) { // 32000
            // 32k 出なければ失敗
            return null;
        }
        // WAV ファイルから PCM 部分を抜き出し、出力
        final int rawLength = length - 44; // 44
        // Everything past byte 44 is taken as PCM; e.g. a 64044-byte file yields 64000 bytes,
        // exactly the RAW_DATA_32 section.
        byte[] rawData = new byte[rawLength];
        System.arraycopy(wavData, 44, rawData, 0, rawLength); // 44
        return rawData;
    }
    
    /**
     * 所定のインデックスに対して、数値をリトルエンディアンで追加してインデックスを後ろにシフトさせる
     * @param byteBuffer 追加先
     * @param index 転送先のインデックス
     * @param add 加算する値
     * @return 加算した後のインデックス
     */
    private int addLittleEndianByteArray(final byte[] byteBuffer, int index, final int add) {
        // 引数の数値をリトルエンディアンに変換
        byte[] byteInt = DjscratchCommon.intToByteLittleEndian(add);
        // バッファにコピーして、インデックスを引数の加算結果符の値に変更
        System.arraycopy(byteInt, 0, byteBuffer, index, byteInt.length);
        // The caller must leave room for the converted bytes at index, or arraycopy throws
        // IndexOutOfBoundsException.
        index += byteInt.length;
        return index;
    }
}
