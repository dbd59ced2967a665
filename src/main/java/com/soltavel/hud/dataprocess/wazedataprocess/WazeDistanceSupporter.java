package com.soltavel.hud.dataprocess.wazedataprocess;

import com.ma.pontus.util.Log;

/**
 *
 *The distance frame (0x51): 4 bytes of meters, low byte first.
 */

public class WazeDistanceSupporter {
    private static final String TAG = "WazeDistanceSupporter";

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
    public static final int COMMAND = 0x51;
    public static final int LEN_PAYLOAD  = 4;
    public static final int TAIL = 0x2F;

    public static final int LEN_BYTES_APPLY = 10;

    /**
     * @param meters distance in meters
     *
     * @return: bytes
     * */
    public static byte[] getDistanceBytes(int meters) {
        Log.d(TAG, "getDistanceBytes(): meters = " + meters);
        byte[] bytesDistance = new byte[LEN_BYTES_APPLY];
        bytesDistance[INDEX_HEADER] = (byte) HEADER;
        bytesDistance[INDEX_ID] = (byte) ID;
        bytesDistance[INDEX_COMMAND] = (byte) COMMAND;
        bytesDistance[INDEX_DATA_LEN] = (byte) LEN_PAYLOAD;
        // Low byte first: 1000 m (0x3E8) becomes E8 03 00 00. Negative values go out as their
        // two's-complement bytes.
        bytesDistance[INDEX_PAYLOAD] = (byte)(meters & 0xff);
        bytesDistance[INDEX_PAYLOAD + 1] = (byte)((meters & 0xff00) >> 8);
        bytesDistance[INDEX_PAYLOAD + 2] = (byte)((meters & 0xff0000) >> 16);
        // The mask 0xff000000 is a negative int, so the shift sign-extends, but the byte cast
        // keeps only the low 8 bits, which are the wanted ones.
        bytesDistance[INDEX_PAYLOAD + 3] = (byte)((meters & 0xff000000) >> 24);

        // Byte addition wraps, so this sums indices 0 to 7 modulo 256. For 1000 m:
        // 0x21+0x7E+0x51+0x04+0xE8+0x03 = 0x1DF, sent as 0xDF.
        byte checkSum = 0;
        for (int i = 0; i < INDEX_CHECKSUM; i ++) {
            checkSum += bytesDistance[i];
        }
        bytesDistance[INDEX_CHECKSUM] = checkSum;//Checksum is byte sum of all preceding bytes, take the low8bits;
        bytesDistance[INDEX_TAIL] = (byte) TAIL;
        return bytesDistance;
    }
}
