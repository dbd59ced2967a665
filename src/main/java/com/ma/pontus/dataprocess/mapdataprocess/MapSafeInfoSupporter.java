/*
 * Packs safety-camera and speed-limit information from a MAIEventRG into an 18-byte frame with
 * command 0x0D. The frame holds a 12-byte payload of limit speed, camera code, remaining distance,
 * average speed, remaining time, an over-speed value and a safe code, with multi-byte values
 * little-endian. Framing matches the other map frames: '!', '~', command, payload length, payload,
 * a wrap-around additive checksum and tail 0x2F.
 */
package com.ma.pontus.dataprocess.mapdataprocess;

import com.ma.pontus.util.Log;
import com.selbetix.mai.event.rg.MAIEventRG;

public class MapSafeInfoSupporter {
    //-----------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------
    private static String TAG = "MapSafeInfoSupporter";

    public static final int HEADER = 0x21; //!
    public static final int ID = 0x7E; //~
    public static final int COMMAND = 0x0D;
    public static final int TAIL = 0x2F;

    //-----------------------------------------------------------------------------
    // MapSafeInfo Definition
    //-----------------------------------------------------------------------------
    public final static int INDEX_HEADER = 0;
    public final static int INDEX_ID = 1;
    public final static int INDEX_COMMAND = 2;
    public final static int INDEX_LEN = 3;
    // payload
    public final static int INDEX_LIMITSPEED = 4;
    public final static int INDEX_CAMERACODE = 5;
    public final static int INDEX_REMAINDIST = 6;
    public final static int INDEX_AVRSPEED = 10;
    public final static int INDEX_REMAINTIME = 12;
    public final static int INDEX_OVERSPEED = 14;
    public final static int INDEX_SAFECODE = 15;

    public final static int INDEX_CHECKSUM = 16;
    public final static int INDEX_TAIL = 17;

    // payload length
    public final static int LEN_LIMITSPEED = 1;
    public final static int LEN_CAMERACODE = 1;
    public final static int LEN_REMAINDIST = 4;
    public final static int LEN_AVRSPEED = 2;
    public final static int LEN_REMAINTIME = 2;
    public final static int LEN_OVERSPEED = 1;
    public final static int LEN_SAFECODE = 1;

    /**
     * 1+1+4+2+2+1+1 = 12 payload bytes.
     */
    public final static int LEN_PAYLOAD = LEN_LIMITSPEED + LEN_CAMERACODE + LEN_REMAINDIST +
            LEN_AVRSPEED + LEN_REMAINTIME + LEN_OVERSPEED + LEN_SAFECODE;
    /**
     * 12 + 6 = 18, so the checksum sits at 16 and the tail at 17, matching the index constants.
     */
    public final static int LEN_SAFEINFO_APPLY = LEN_PAYLOAD + 6; // 6 = HEADER + ID + COMMAND + LEN + CHECKSUM + TAIL

    public static byte[] getMapSafeInfoBytes(MAIEventRG event) {
        Log.d(TAG, "getMapSafeInfoBytes()");
        // safeInfo is not checked and must be non-null.
        if (event == null) {
            Log.d(TAG, "event == null");
            return null;
        }

        // New arrays start zeroed, and every index from 0 to 17 is written below.
        byte[] param = new byte[LEN_SAFEINFO_APPLY];
        // header
        param[INDEX_HEADER] = MapSafeInfoSupporter.HEADER;
        param[INDEX_ID] = MapSafeInfoSupporter.ID;
        param[INDEX_COMMAND] = MapSafeInfoSupporter.COMMAND;
        param[INDEX_LEN] = MapSafeInfoSupporter.LEN_PAYLOAD;

        // One-byte fields keep only the low 8 bits, so a value of 300 would be sent as 44 (0x2C).
        param[INDEX_LIMITSPEED] = (byte) event.safeInfo.limitSpeed;
        param[INDEX_CAMERACODE] = (byte) event.safeInfo.cameraCode;

        // remainDist
        param[INDEX_REMAINDIST] = (byte) (event.safeInfo.remainDist & 0x000000ff);
        // Remaining distance bytes follow from low to high.
        param[INDEX_REMAINDIST + 1] = (byte) ((event.safeInfo.remainDist & 0x0000ff00) >> 8);
        param[INDEX_REMAINDIST + 2] = (byte) ((event.safeInfo.remainDist & 0x00ff0000) >> 16);
        param[INDEX_REMAINDIST + 3] = (byte) ((event.safeInfo.remainDist & 0xff000000) >> 24);

        // average speed
        param[INDEX_AVRSPEED] = (byte) (event.safeInfo.avrSpeed & 0x000000ff);
        // Average speed is sent low byte first, so 260 (0x0104) becomes 0x04, 0x01.
        param[INDEX_AVRSPEED + 1] = (byte) ((event.safeInfo.avrSpeed & 0x0000ff00) >> 8);

        // remain time
        param[INDEX_REMAINTIME] = (byte) (event.safeInfo.remainTime & 0x000000ff);
        // Same two-byte little-endian layout as average speed, so bits above 16 are dropped.
        param[INDEX_REMAINTIME + 1] = (byte) ((event.safeInfo.remainTime & 0x0000ff00) >> 8);

        param[INDEX_OVERSPEED] = (byte) event.safeInfo.overSpeed;
        param[INDEX_SAFECODE] = (byte) event.safeInfo.safeCode;

        byte checkSum = 0;
        // Sums indices 0 to 15 and leaves out the checksum and tail, and the byte sum wraps modulo
        // 256.
        for(int i=0; i<LEN_SAFEINFO_APPLY - 2; i++)
            checkSum += param[i];

        param[INDEX_CHECKSUM] = checkSum;
        param[INDEX_TAIL] = MapSafeInfoSupporter.TAIL;

        return param;

    }
}
