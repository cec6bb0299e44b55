package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a folder music list reply (0x90), in the layout of RetMusicListData:
 * [4] result (0 success, 1..2 state changed, 3 selector mismatch, 4 loading), [5-6] offset of the
 * first music in the folder (big-endian), [7] number of names n (at most 15), [8+32i] name of
 * music i, 32 bytes UTF-8 each (padding kept), so payload length 4 + 32n. With any other result
 * only [4] is read, and the payload may be that byte alone.
 */
public class RetFolderMusicListData extends RetMusicListData {

    public RetFolderMusicListData(byte[] data) {
        super(data);
    }

    /**
     * Each name is a 32-byte UTF-8 field with padding kept, and one reply holds at most 15. The
     * index of the first name comes from getOffsetOfMusicID.
     */
    public String[] getFolderMusicName() {
        return getmMusicTitles();
    }
}
