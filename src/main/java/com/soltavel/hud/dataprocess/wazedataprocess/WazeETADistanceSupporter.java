/*
 * Builds the 10-byte ETA distance frame from a meter count. The frame has a fixed header, id,
 * command 0x56 and length 4, then the meters as four bytes low byte first, then a one-byte
 * checksum and the tail. The layout lives in the index and value constants, which
 * getETADistanceBytes writes in order, summing bytes 0 to 7 only after the payload is placed.
 */
package com.soltavel.hud.dataprocess.wazedataprocess;

import com.ma.pontus.util.Log;

/**
 *
 *The ETA distance frame (0x56): 4 bytes of meters, low byte first.
 */

public class WazeETADistanceSupporter {
    private static final String TAG = "WazeETADistanceSupporter";

    /* index: 0, len:1 */
    public static final int INDEX_HEADER = 0;

    /* index: 1, len:1 */
    public static final int INDEX_ID = 1;

    /* index: 2, len:1 */
    public static final int INDEX_COMMAND = 2;

    /* index: 3, len:1 */
    public static final int INDEX_DATA_LEN = 3;

    /* index: 4~7 -> 4 bytes as distance */
    public static final int INDEX_PAYLOAD = 4;

    /* index: 8, checksum */
    public static final int INDEX_CHECKSUM = 8;

    /* index: 9, len:1 */
    public static final int INDEX_TAIL = 9;

    public static final int HEADER = 0x21;
    public static final int ID = 0x7e;
    public static final int COMMAND = 0x56;
    public static final int LEN_PAYLOAD   = 4;
    public static final int TAIL = 0x2F;

    public static final int LEN_BYTES_APPLY = 10;

    /**
     * @param meters distance in meters
     *
     * @return: bytes
     * */
    public static byte[] getETADistanceBytes(int meters) {
        Log.d(TAG, "getETADistanceBytes(): meters = " + meters);
        byte[] bytesETADistance = new byte[LEN_BYTES_APPLY];
        bytesETADistance[INDEX_HEADER] = (byte) HEADER;
        bytesETADistance[INDEX_ID] = (byte) ID;
        bytesETADistance[INDEX_COMMAND] = (byte) COMMAND;
        bytesETADistance[INDEX_DATA_LEN] = (byte) LEN_PAYLOAD;
        // For 1500 m (0x05DC) the payload is DC 05 00 00, and a negative count goes out as its
        // two's-complement bytes.
        bytesETADistance[INDEX_PAYLOAD] = (byte)(meters & 0xff);
        bytesETADistance[INDEX_PAYLOAD + 1] = (byte)((meters & 0xff00) >> 8);
        bytesETADistance[INDEX_PAYLOAD + 2] = (byte)((meters & 0xff0000) >> 16);
        bytesETADistance[INDEX_PAYLOAD + 3] = (byte)((meters & 0xff000000) >> 24);

        // Byte addition wraps, so the sum keeps only its low 8 bits: for 1500 m, 21+7E+56+04+DC+05
        // = 0x1DA, which is stored as 0xDA.
        byte checkSum = 0;
        for (int i = 0; i < INDEX_CHECKSUM; i ++) {
            checkSum += bytesETADistance[i];
        }
        bytesETADistance[INDEX_CHECKSUM] = checkSum;
        bytesETADistance[INDEX_TAIL] = (byte) TAIL;
        return bytesETADistance;
    }
}
