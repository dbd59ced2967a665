/*
 * Packs current highway information from a MAIEventRG into a 16-byte frame with command 0x13. The
 * payload holds the remaining distance (4 bytes), the toll fee (4 bytes) and the speed (2 bytes),
 * all little-endian. The fee is sent only when the remaining distance is below
 * REMAIN_DISTANCE_TO_SHOW_TOLL_FEE and serviceType equals SERVICETYPE_TG, and zeros are sent
 * otherwise. Framing is '!', '~', command, payload length, payload, an additive checksum over the
 * preceding bytes, and tail 0x2F.
 */
package com.ma.pontus.dataprocess.mapdataprocess;

import com.ma.pontus.util.Log;
import com.selbetix.mai.event.rg.MAIEventRG;

public class MapHighwayInfoSupporter {
    //-----------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------
    private static String TAG = "MapHighwayInfoSupporter";

    public static final int HEADER = 0x21; //!
    public static final int ID = 0x7E; //~
    public static final int COMMAND = 0x13;
    public static final int TAIL = 0x2F;

    //-----------------------------------------------------------------------------
    // MapHighwayInfo Definition
    //-----------------------------------------------------------------------------
    public final static int INDEX_HEADER = 0;
    public final static int INDEX_ID = 1;
    public final static int INDEX_COMMAND = 2;
    public final static int INDEX_LEN = 3;
    // payload
    public static final int INDEX_REMAINDIST = 4;
    public static final int INDEX_FEE = 8;
    public static final int INDEX_SPEED = 12;

    public static final int INDEX_CHECKSUM = 14;
    public static final int INDEX_TAIL = 15;

    // payload length
    public static final int LEN_REMAINDIS = 4;
    public static final int LEN_FEE = 4;
    public static final int LEN_SPEED = 2;

    /**
     * 4 + 4 + 2 = 10 payload bytes, so the whole frame is 16, with the checksum at 14 and the tail
     * at 15.
     */
    public static final int LEN_PAYLOAD = LEN_REMAINDIS + LEN_FEE + LEN_SPEED;
    public static final int LEN_MAPHIGHWAYINFO_APPLY = LEN_PAYLOAD + 6; // 6 = HEADER + ID + COMMAND + LEN + CHECKSUM + TAIL

    /**
     * Strict less-than, in the same units as curHighwayInfo.remainDist, so exactly 5000 sends a
     * zero fee.
     */
    private static final int REMAIN_DISTANCE_TO_SHOW_TOLL_FEE = 5000;
    /**
     * The serviceType value that lets the fee be sent.
     */
    private static final int SERVICETYPE_TG = 4;

    public static byte[] getMapHighwayInfoBytes(MAIEventRG event) {
        Log.d(TAG, "getMapHighwayInfoBytes()");
        // curHighwayInfo is not checked and must be non-null.
        if (event == null) {
            Log.d(TAG, "event == null");
            return null;
        }

        byte[] param = new byte[LEN_MAPHIGHWAYINFO_APPLY];
        // header
        param[MapHighwayInfoSupporter.INDEX_HEADER] = MapHighwayInfoSupporter.HEADER;
        param[MapHighwayInfoSupporter.INDEX_ID] = MapHighwayInfoSupporter.ID;
        param[MapHighwayInfoSupporter.INDEX_COMMAND] = MapHighwayInfoSupporter.COMMAND;
        param[MapHighwayInfoSupporter.INDEX_LEN] = MapHighwayInfoSupporter.LEN_PAYLOAD;


        // These values are logged only and do not change the frame.
        Log.d(TAG, "remainDist = " + event.curHighwayInfo.remainDist);
        Log.d(TAG, "fee = " + event.curHighwayInfo.fee);
        Log.d(TAG, "speed = " + event.curHighwayInfo.speed);
        Log.d(TAG, "ioType = " + event.curHighwayInfo.ioType);
        Log.d(TAG, "serviceType = " + event.curHighwayInfo.serviceType);
        Log.d(TAG, "name = " + event.curHighwayInfo.name);
        Log.d(TAG, "nearName = " + event.curHighwayInfo.nearName);
        Log.d(TAG, "farName = " + event.curHighwayInfo.nearName);

        // remainDist
        param[MapHighwayInfoSupporter.INDEX_REMAINDIST] =
                (byte) (event.curHighwayInfo.remainDist & 0x000000ff);
        // Distance bytes run low to high. For example, 70000 (0x00011170) gives 0x70, 0x11, 0x01,
        // 0x00.
        param[MapHighwayInfoSupporter.INDEX_REMAINDIST + 1] =
                (byte) ((event.curHighwayInfo.remainDist & 0x0000ff00) >> 8);
        param[MapHighwayInfoSupporter.INDEX_REMAINDIST + 2] =
                (byte) ((event.curHighwayInfo.remainDist & 0x00ff0000) >> 16);
        param[MapHighwayInfoSupporter.INDEX_REMAINDIST + 3] =
                (byte) ((event.curHighwayInfo.remainDist & 0xff000000) >> 24);

        // fee
        if(event.curHighwayInfo.remainDist < REMAIN_DISTANCE_TO_SHOW_TOLL_FEE &&
                event.curHighwayInfo.serviceType == SERVICETYPE_TG) {
            // Reached only when both conditions hold. For example, remainDist 4999 with
            // serviceType 4 sends the fee, while remainDist 4999 with serviceType 3 sends zeros.
            param[MapHighwayInfoSupporter.INDEX_FEE] = (byte) (event.curHighwayInfo.fee & 0x000000ff);
            param[MapHighwayInfoSupporter.INDEX_FEE + 1] = (byte) ((event.curHighwayInfo.fee & 0x0000ff00) >> 8);
            param[MapHighwayInfoSupporter.INDEX_FEE + 2] = (byte) ((event.curHighwayInfo.fee & 0x00ff0000) >> 16);
            param[MapHighwayInfoSupporter.INDEX_FEE + 3] = (byte) ((event.curHighwayInfo.fee & 0xff000000) >> 24);
        } else {
            // A new byte array already holds zeros, so these writes only make the no-fee case
            // explicit.
            param[MapHighwayInfoSupporter.INDEX_FEE] = 0x00;
            param[MapHighwayInfoSupporter.INDEX_FEE + 1] = 0x00;
            param[MapHighwayInfoSupporter.INDEX_FEE + 2] = 0x00;
            param[MapHighwayInfoSupporter.INDEX_FEE + 3] = 0x00;
        }


        // speed
        param[MapHighwayInfoSupporter.INDEX_SPEED] = (byte) (event.curHighwayInfo.speed & 0x000000ff);
        // Only the low 16 bits of speed are sent.
        param[MapHighwayInfoSupporter.INDEX_SPEED + 1] = (byte) ((event.curHighwayInfo.speed & 0x0000ff00) >> 8);

        byte checkSum = 0;
        // Sums indices 0 to 13 with byte wrap-around, which covers every byte except the checksum
        // and tail.
        for(int i=0; i<MapHighwayInfoSupporter.LEN_MAPHIGHWAYINFO_APPLY - 2; i++)
            checkSum += param[i];

        param[MapHighwayInfoSupporter.INDEX_CHECKSUM] = checkSum;
        param[MapHighwayInfoSupporter.INDEX_TAIL] = MapHighwayInfoSupporter.TAIL;

        return param;

    }
}
