package com.soltavel.hud.dataprocess.wazedataprocess;

import com.soltavel.hud.waze.WazeManager;

/**
 *
 *The Waze mode status frame (0x5A):
 * payload 1 means in Waze mode, 0 means not in Waze mode;
 */
public class WazeModeSupporter {
    private final static String TAG = "WazeRouteStatus";

    /* index: 0, len: byte */
    public static final int INDEX_HEADER = 0;

    /* index: 1, len: byte */
    public static final int INDEX_ID = 1;

    /* index: 2, len: byte */
    public static final int INDEX_COMMAND = 2;

    /* index: 3, len: byte */
    public static final int INDEX_DATA_LEN = 3;

    /* index: 4, len: byte */
    public static final int INDEX_PAYLOAD = 4;

    /* index: 5, checksum */
    public static final int INDEX_CHECKSUM_MODE_STATUS = 5;

    /* index: 6, len: byte, tail */
    public static final int INDEX_TAIL_MODE_STATUS = 6;

    public static final int HEADER = 0x21;
    public static final int ID = 0x7e;
    public static final int LEN_PAYLOAD_MODE_STATUS = 1;
    public static final int TAIL = 0x2F;

    /**
     * Both 7-byte frames below carry their checksum at index 5, e.g. 0x21+0x7E+0x5A+0x01+0x01 =
     * 0xFB, and 0xFA for payload 0.
     */
    public static final int LEN_BYTES_APPLY = 7;

    /*
    * MODE_STATUS_IS_IN_WAZE
    * */
    public static final byte[] MODE_STATUS_IS_IN_WAZE =
            {0x21, 0x7E, 0x5A, 0x01, 0x01, (byte)0xFB, 0x2F};

    /*
     * MODE_STATUS_IS_NOT_IN_WAZE
    * */
    public static final byte[] MODE_STATUS_IS_NOT_IN_WAZE =
            {0x21, 0x7E, 0x5A, 0x01, 0x00, (byte)0xFA, 0x2F};

    /**
     * Queries WazeManager on every call. The shared constant arrays are returned, so callers must
     * not modify them.
     */
    public static byte[] getWazeModeStatusBytes() {
        return WazeManager.getInstance().isInWazeMode() ? MODE_STATUS_IS_IN_WAZE : MODE_STATUS_IS_NOT_IN_WAZE;
    }
}
