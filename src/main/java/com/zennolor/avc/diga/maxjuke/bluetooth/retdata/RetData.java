package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

/**
 * Base of every reply parser. A reply frame is laid out as MaxBluetoothManagerService builds its
 * requests:
 * [0] start of packet 0xAA, [1] command id, [2-3] payload length N (big-endian, payload only),
 * [4 .. 3+N] payload, [4+N] checksum, chosen so that all N+5 bytes sum to 0 mod 256.
 * All offsets in the subclasses are offsets in the whole frame, so the payload starts at 4.
 * The constructor reads only the header; each subclass calls setupData itself.
 */
public class RetData {

    /**
     * Offset of the first payload byte
     */
    private static final int HEADER_LENGTH = 4;

    /**
     * Received frame
     */
    private byte[] mData;

    private int mStartOfPacket = 0;
    private int mCommandId = 0;

    /**
     * Payload length
     */
    protected int mLength = 0;

    /**
     * Result code, payload byte 0
     */
    protected int mResult = 0;

    /**
     * <p>Constructor
     * @param data
     * </p>
     */
    public RetData(byte[] data) {
        mData = data;
        // A frame shorter than the header leaves every field 0, so it never passes the start of
        // packet check.
        if (data.length >= HEADER_LENGTH) {
            mStartOfPacket = data[0] & 0xFF;
            mCommandId = data[1] & 0xFF;
            // For example, bytes 0x01 0x05 give a payload length of 261.
            mLength = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        }
    }

    /**
     * <p>Sets up byte to format.
     * @param data
     * </p>
     */
    protected void setupData(byte[] data) {
        // This throws ArrayIndexOutOfBoundsException for a frame of 4 bytes or fewer. The length
        // check in the constructor does not protect this read.
        mResult = data[HEADER_LENGTH] & 0xFF;
    }

    /**
     * <p>Gets Start of packet.
     * @return mStartOfPacket
     * </p>
     */
    public int getStartOfPacket() {
        return mStartOfPacket;
    }

    /**
     * <p>Gets Command id.
     * @return mCommandId
     * </p>
     */
    public int getCommandId() {
        return mCommandId;
    }

    /**
     * <p>Gets Payload length.
     * @return mLength
     * </p>
     */
    public int getLength() {
        return mLength;
    }

    /**
     * <p>Gets Result.
     * @return mResult
     * </p>
     */
    public int getResult() {
        return mResult;
    }

    /**
     * <p>Judges the checksum after the payload is correct or not
     * @return true or false
     * </p>
     */
    protected boolean isValidateCheckSum() {
        // The checksum sits right after the payload, so a length of 1 puts it at index 5.
        int checksumPos = mLength + HEADER_LENGTH;
        // A frame cut off before the checksum counts as invalid instead of raising an index error.
        if (checksumPos >= mData.length) {
            return false;
        }
        int checksum = 0;
        // Summing signed bytes still gives the right low 8 bits, and only the sum mod 256 is
        // compared.
        for (int i = 0; i < checksumPos; i++) {
            checksum += mData[i];
        }
        // This is two's complement negation: a sum of 0x35 expects a checksum of 0xCB, so that all
        // bytes sum to 0x100.
        return (mData[checksumPos] & 0xFF) == ((~checksum + 1) & 0xFF);
    }
}
