package com.soltavel.hud.dataprocess.wazedataprocess;

import com.soltavel.hud.waze.WazeManager;
import com.ma.pontus.util.Log;

/**
 *
 *The route status frame (0x5B):
 * payload 1 means navigating, 0 means not navigating;
 *The route request frame (0x5C) has no payload.
 */
public class WazeRouteStatus {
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
    public static final int INDEX_CHECKSUM_ROUTE_STATUS = 5;

    /* index: 6, len: byte, tail */
    public static final int INDEX_TAIL_ROUTE_STATUS = 6;

    public static final int HEADER = 0x21;
    public static final int ID = 0x7e;
    public static final int LEN_PAYLOAD_ROUTE_STATUS = 1;
    public static final int TAIL = 0x2F;

    /**
     * Applies to the two 7-byte status frames. ROUTE_REQUEST is 6 bytes because it has no payload.
     */
    public static final int LEN_BYTES_APPLY = 7;

    /*
    * ROUTE_STATUS_IS_NAVIGATING
    * */
    public static final byte[] ROUTE_STATUS_IS_NAVIGATING =
            {0x21, 0x7E, 0x5B, 0x01, 0x01, (byte)0xFC, 0x2F};

    /*
     * ROUTE_STATUS_IS_NOT_NAVIGATING
    * */
    public static final byte[] ROUTE_STATUS_IS_NOT_NAVIGATING =
            {0x21, 0x7E, 0x5B, 0x01, 0x00, (byte)0xFB, 0x2F};

    /* Request Route;  21-7E-5C-00-FB-2F */
    public static final byte[] ROUTE_REQUEST =
            {0x21, 0x7E, 0x5C, 0x00, (byte)0xFB, 0x2F};

    /**
     * Prefix match against ROUTE_REQUEST: bytes after the sixth are ignored, so a longer buffer
     * with the same start still counts.
     */
    public static boolean isRouteRequest(byte[] bytes) {
        if (null == bytes) {
            Log.d(TAG, "isRouteRequest(): bytes == null");
            return false;
        }
        // A null or shorter buffer is never a request. This check keeps the loop below in bounds.
        if (bytes.length < ROUTE_REQUEST.length) {
            return false;
        }

        for (int i = 0; i < ROUTE_REQUEST.length; i ++) {
            if (bytes[i] != ROUTE_REQUEST[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Queries WazeManager on every call. In both frames index 5 is the checksum, e.g.
     * 0x21+0x7E+0x5B+0x01+0x01 = 0xFC.
     */
    public static byte[] getWazeRouteStatusBytes() {
        return WazeManager.getInstance().isIsNavigating() ? ROUTE_STATUS_IS_NAVIGATING : ROUTE_STATUS_IS_NOT_NAVIGATING;
    }
}
