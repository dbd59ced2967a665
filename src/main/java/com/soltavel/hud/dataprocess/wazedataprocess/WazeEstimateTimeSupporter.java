package com.soltavel.hud.dataprocess.wazedataprocess;

import java.util.Calendar;
import java.util.Date;

/**
 *
 *The estimate time frame (0x52):
 * The payload is the arrival time as hour and minute;
 */
public class WazeEstimateTimeSupporter {
    private final static String TAG = "WazeEstimateTimeSupporter";

    /* index: 0, len: byte */
    public static final int INDEX_HEADER = 0;

    /* index: 1, len: byte */
    public static final int INDEX_ID = 1;

    /* index: 2, len: byte */
    public static final int INDEX_COMMAND = 2;

    /* index: 3, len: byte */
    public static final int INDEX_PAYLOAD_LEN = 3;

    /* index: 4, len: byte, hour;  index: 5, len: byte, minute */
    public static final int INDEX_HOUR = 4;
    public static final int INDEX_MIN = 5;

    /* index: 6, len: byte */
    public static final int INDEX_CHECKSUM = 6;

    /* index: 7, len: byte */
    public static final int INDEX_TAIL = 7;

    public static final int HEADER = 0x21;
    public static final int ID = 0x7e;
    public static final int COMMAND = 0x52;
    public static final int LEN_PAYLOAD = 2;
    public static final int TAIL = 0x2F;

    public static final int LEN_BYTES_APPLY = 8;

    /*
    *In byte form, the unit is minute
    * */
    public static byte[] getEstimateTimeBytes(int estimateTimes) {
        byte[] bytesEstimateTime = new byte[LEN_BYTES_APPLY];
        bytesEstimateTime[INDEX_HEADER] = (byte) HEADER;
        bytesEstimateTime[INDEX_ID] = (byte) ID;
        bytesEstimateTime[INDEX_COMMAND] = (byte) COMMAND;
        bytesEstimateTime[INDEX_PAYLOAD_LEN] = (byte) LEN_PAYLOAD;

        // The hour comes out as 0 to 23 and the minute as 0 to 59, so both fit in a byte without a
        // sign problem.
        Time time = parseEstimateTime(estimateTimes);
        bytesEstimateTime[INDEX_HOUR] = time.hour;
        bytesEstimateTime[INDEX_MIN] = time.min;

        byte checkSum = 0;
        for (int i = 0; i < INDEX_CHECKSUM; i ++) {
            checkSum += bytesEstimateTime[i];
        }
        bytesEstimateTime[INDEX_CHECKSUM] = checkSum;
        bytesEstimateTime[INDEX_TAIL] = (byte) TAIL;
        return bytesEstimateTime;
    }

    /*
    * Now time + estimate time = arrival time;
    * */
    private static Time parseEstimateTime(int minutes) {
        Time time = new Time();

        Calendar calendar = Calendar.getInstance();

        // Local time in the default time zone. For example, 23:50 plus 20 gives 00:10, and a
        // negative argument moves the time back.
        calendar.add(Calendar.MINUTE, minutes);
        Date now = calendar.getTime();

        time.hour = (byte) now.getHours();
        time.min = (byte) now.getMinutes();

        return time;
    }

    /**
     * Holds the arrival hour and minute already narrowed to bytes.
     */
    private static class Time {
        byte hour;
        byte min;
    }
}
