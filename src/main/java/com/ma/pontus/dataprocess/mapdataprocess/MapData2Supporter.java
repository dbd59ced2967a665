/*
 * Builds an 11-byte frame with command 0x23 that carries the route-guidance mode, a route flag,
 * and an estimated arrival clock time in 12-hour form. The arrival time is computed as the current
 * local time plus basicInfo.remainTime seconds. Framing matches the other map frames: header '!',
 * ID '~', command, payload length, payload, an additive checksum over the preceding bytes, and
 * tail 0x2F.
 */
package com.ma.pontus.dataprocess.mapdataprocess;

import com.ma.pontus.util.Log;
import com.selbetix.mai.event.rg.MAIEventRG;

import java.util.Calendar;
import java.util.Date;

public class MapData2Supporter {
    //-----------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------
    private static String TAG = "MapData2Supporter";

    public static final int HEADER = 0x21; //!
    public static final int ID = 0x7E; //~
    public static final int COMMAND = 0x23;
    public static final int TAIL = 0x2F;

    //-----------------------------------------------------------------------------
    // MapTbtData Definition
    //-----------------------------------------------------------------------------
    public static final int INDEX_HEADER = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_COMMAND = 2;
    public static final int INDEX_TBT_APPLY_LEN = 3;
    public static final int INDEX_REGMODE = 4;
    public static final int INDEX_ISROUTE = 5;
    public static final int INDEX_ESTIMATETIME_AM_PM = 6;
    public static final int INDEX_ESTIMATETIME_HOUR = 7;
    public static final int INDEX_ESTIMATETIME_MINUTE = 8;
    public static final int INDEX_CHECKSUM = 9;
    public static final int INDEX_TAIL = 10;

    public static final int LEN_REGMODE = 1;
    public static final int LEN_ISROUTE = 1;
    public static final int LEN_ESTIMATETIME_AM_PM = 1;
    public static final int LEN_ESTIMATETIME_HOUR = 1;
    public static final int LEN_ESTIMATETIME_MINUTE = 1;
    /**
     * Five one-byte fields, so the frame is 5 + 6 = 11 bytes, with the checksum at 9 and the tail
     * at 10.
     */
    public static final int LEN_PAYLOAD = (LEN_REGMODE + LEN_ISROUTE + LEN_ESTIMATETIME_AM_PM +
            LEN_ESTIMATETIME_HOUR + LEN_ESTIMATETIME_MINUTE);
    public static final int LEN_TBT_APPLY = LEN_PAYLOAD + 6;

    public static byte[] getMapTbtBytes(MAIEventRG event) {
        Log.d(TAG, "getMapSafeInfoBytes()");
        if (event == null) {
            Log.d(TAG, "event == null");
            return null;
        }

        byte[] param = new byte[LEN_TBT_APPLY];
        param[INDEX_HEADER] = MapData2Supporter.HEADER;
        param[INDEX_ID] = MapData2Supporter.ID;
        param[INDEX_COMMAND] = MapData2Supporter.COMMAND;
        param[INDEX_TBT_APPLY_LEN] = MapData2Supporter.LEN_PAYLOAD;
        param[INDEX_REGMODE] = (byte) event.basicInfo.rgMode;
        // The boolean becomes a single flag byte, 0x01 for true and 0x00 for false.
        if (event.routeInfo.isRoute)
            param[INDEX_ISROUTE] = 0x01;
        else
            param[INDEX_ISROUTE] = 0x00;
        // remainTime is treated as seconds and added to the current time.
        Time time = parseTime(event.basicInfo.remainTime);
        param[INDEX_ESTIMATETIME_AM_PM] = time.am_pm;
        param[INDEX_ESTIMATETIME_HOUR] = time.hour;
        param[INDEX_ESTIMATETIME_MINUTE] = time.min;

        byte checkSum = 0;
        // Sums indices 0 to 8 with byte wrap-around and leaves out the checksum and tail.
        for(int i=0; i<MapData2Supporter.LEN_TBT_APPLY - 2; i++)
            checkSum += param[i];

        param[INDEX_CHECKSUM] = checkSum;
        param[INDEX_TAIL] = MapData2Supporter.TAIL;

        return param;
    }

    /**
     * Uses the default time zone through Calendar and Date. For example, at 22:50 with remainTime
     * 1800 the result is 23:20, giving hour 11, am_pm 0x01 and min 20. A negative remainTime moves
     * the time backwards.
     */
    private static Time parseTime(int remainTime) {
        Time time = new Time();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, remainTime);
        Date date = calendar.getTime();
        int hour = date.getHours();
        // Midnight (hour 0) is shown as 12 with the AM flag.
        if (hour == 0) {
            time.hour = (byte) 12;
            time.am_pm = (byte) 0x00;
        } else if(0<=hour && hour<=11) {
            time.hour = (byte) hour;
            time.am_pm = (byte) 0x00;
        } else if(12<=hour) {
            // Noon stays 12, and hours 13 to 23 become 1 to 11, all with the PM flag.
            time.hour = (byte) (hour > 12 ? hour - 12 : hour);
            time.am_pm = (byte) 0x01;
        }
        time.min = (byte) date.getMinutes();
        time.sec = (byte) date.getSeconds();

        return time;
    }

    /**
     * am_pm is 0x00 for AM and 0x01 for PM. hour holds 1 to 12.
     */
    private static class Time {
        byte am_pm;
        byte hour;
        byte min;

        byte sec;
    }
}
