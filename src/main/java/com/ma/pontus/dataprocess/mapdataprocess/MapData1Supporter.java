/*
 * Packs turn-by-turn guidance from a MAIEventRG into a fixed 20-byte frame. The frame holds a
 * header '!', ID '~', command 0x0C, a payload-length byte, and 14 payload bytes with multi-byte
 * values little-endian. These are followed by a one-byte additive checksum over everything before
 * it and the tail 0x2F. The INDEX_ and LEN_ constants must stay consistent, because the checksum
 * loop and array size are derived from LEN_TBT_APPLY.
 */
package com.ma.pontus.dataprocess.mapdataprocess;

import com.ma.pontus.util.Log;
import com.selbetix.mai.event.rg.MAIEventRG;

public class MapData1Supporter {
    //-----------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------
    private final static String TAG = "MapData1Supporter";

    public static final int HEADER = 0x21; //!
    public static final int ID = 0x7E; //~
    public static final int COMMAND = 0x0C;
    public static final int TAIL = 0x2F;

    //-----------------------------------------------------------------------------
    // MapTbtData Definition
    //-----------------------------------------------------------------------------
    public static final int INDEX_HEADER = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_COMMAND = 2;
    public static final int INDEX_TBT_APPLY_LEN = 3;
    public static final int INDEX_CURTURNINFO_CODE = 4;
    public static final int INDEX_CURTURNINFO_REMAINDIST = 5;
    public static final int INDEX_NEXTTURNINFO_CODE = 7;
    public static final int INDEX_NEXTTURNINFO_REMAINDIST = 8;
    public static final int INDEX_REMAINDIST = 10;
    public static final int INDEX_REMAINTIME = 14;
    public static final int INDEX_SPEED = 16;
    public static final int INDEX_CHECKSUM = 18;
    public static final int INDEX_TAIL = 19;

    public static final int LEN_CURTURNINFO_CODE = 1;
    public static final int LEN_CURTURNINFO_REMAINDIST = 2;
    public static final int LEN_NEXTTURNINFO_CODE = 1;
    public static final int LEN_NEXTTURNINFO_REMAINDIST = 2;
    public static final int LEN_REMAINDIST = 4;
    public static final int LEN_REMAINTIME = 2;
    public static final int LEN_SPEED = 2;
    /**
     * 1+2+1+2+4+2+2 = 14 payload bytes.
     */
    public static final int LEN_PAYLOAD = LEN_CURTURNINFO_CODE + LEN_CURTURNINFO_REMAINDIST + LEN_NEXTTURNINFO_CODE +
            LEN_NEXTTURNINFO_REMAINDIST + LEN_REMAINDIST + LEN_REMAINTIME + LEN_SPEED;
    /**
     * 14 + 6 = 20, so the checksum sits at 18 and the tail at 19, matching INDEX_CHECKSUM and
     * INDEX_TAIL.
     */
    public static final int LEN_TBT_APPLY = LEN_PAYLOAD + 6; // 6 = HEADER + ID + COMMAND + TBT_APPLY_LEN + CHECKSUM + TAIL

    public static byte[] getMapTbtBytes(MAIEventRG event) {
        Log.d(TAG, "getMapSafeInfoBytes()");
        // Only the event itself is checked, so its curTurnInfo, nextTurnInfo and basicInfo must be
        // non-null.
        if (event == null) {
            Log.d(TAG, "event == null");
            return null;
        }

        byte[] param = new byte[LEN_TBT_APPLY];
        param[INDEX_HEADER] = MapData1Supporter.HEADER;
        param[INDEX_ID] = MapData1Supporter.ID;
        param[INDEX_COMMAND] = MapData1Supporter.COMMAND;
        // Counts payload bytes only (14), not the framing bytes.
        param[INDEX_TBT_APPLY_LEN] = MapData1Supporter.LEN_PAYLOAD;
        param[INDEX_CURTURNINFO_CODE] = (byte) event.curTurnInfo.code;
        // Low byte first, so remainDist 300 (0x012C) is sent as 0x2C then 0x01. Bits above 16 are
        // dropped.
        param[INDEX_CURTURNINFO_REMAINDIST] = (byte) (event.curTurnInfo.remainDist & 0x00ff);
        param[INDEX_CURTURNINFO_REMAINDIST + 1] = (byte) ((event.curTurnInfo.remainDist & 0xff00) >> 8);
        param[INDEX_NEXTTURNINFO_CODE] = (byte) event.nextTurnInfo.code;
        param[INDEX_NEXTTURNINFO_REMAINDIST] = (byte) (event.nextTurnInfo.remainDist & 0x00ff);
        param[INDEX_NEXTTURNINFO_REMAINDIST + 1] = (byte) ((event.nextTurnInfo.remainDist & 0xff00) >> 8);
        // Four bytes, low to high. For example, 70000 (0x00011170) becomes 0x70, 0x11, 0x01, 0x00.
        param[INDEX_REMAINDIST] = (byte) (event.basicInfo.remainDist & 0x000000ff);
        param[INDEX_REMAINDIST + 1] = (byte) ((event.basicInfo.remainDist & 0x0000ff00) >> 8);
        param[INDEX_REMAINDIST + 2] = (byte) ((event.basicInfo.remainDist & 0x00ff0000) >> 16);
        param[INDEX_REMAINDIST + 3] = (byte) ((event.basicInfo.remainDist & 0xff000000) >> 24);
        param[INDEX_REMAINTIME] = (byte) (event.basicInfo.remainTime & 0x00ff);
        param[INDEX_REMAINTIME + 1] = (byte) ((event.basicInfo.remainTime & 0xff00) >> 8);
        param[INDEX_SPEED] = (byte) (event.basicInfo.speed & 0x00ff);
        param[INDEX_SPEED + 1] = (byte) ((event.basicInfo.speed & 0xff00) >> 8);

        // The byte sum wraps modulo 256 and covers indices 0 to 17, which is every byte except the
        // checksum and tail.
        byte checkSum = 0;
        for(int i=0; i<MapData1Supporter.LEN_TBT_APPLY - 2; i++)
            checkSum += param[i];

        param[INDEX_CHECKSUM] = checkSum;
        param[INDEX_TAIL] = MapData1Supporter.TAIL;

        return param;
    }

    private static class Time {
        byte am_pm;
        byte hour;
        byte min;

        byte sec;
    }
}
