package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Parses a total tracks of folder reply (0xA3), in the layout of RetTotalFolder, payload length 3:
 * [4] result (0 success, 1 selector mismatch, 2 state changed, 3 loading),
 * [5-6] number of tracks in the folder (big-endian). With any other result only [4] is read, and
 * the payload may be that byte alone.
 */
public class RetTotalTracksOfFolder extends RetTotalFolder {

    public RetTotalTracksOfFolder(byte[] data) {
        super(data);
    }

    public int getTotalOfTracks() {
        // The layout matches, so the inherited folder count holds the track count for this reply.
        return getNumberofFolder();
    }
}
