/*
 * Recognises and unpacks the HUD's car code response, a frame of at least 14 bytes: header 0x21,
 * id 0x7E, command 0x17, payload length 8, eight code bytes from index 4, and a checksum at index
 * 12. isCarCodeResponse validates a frame, toCarCodeData copies its eight code bytes into
 * CarCodeData, and getRequestBytes supplies the request that asks for it.
 */
package com.soltavel.hud.dataprocess.carcodeprocess;

import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.util.Log;

public class CarCodeSupporter {
    private static String TAG = "UniqueIdSupporter";

    public static final int HEADER = 0x21;
    public static final int ID = 0x7E;
    public static final int TAIL = 0x2F;

    public static final int INDEX_HEADER		= 0;
    public static final int INDEX_ID            = 1;
    public static final int INDEX_COMMAND		= 2;
    public static final int INDEX_DATA_LEN		= 3;
    public static final int INDEX_FIRST_IDNUM	= 4;
    public static final int INDEX_CHECKSUM		= 12;

    public static final int LEN_CARCODE_RESPONSE = 14;
    public static final int LEN_CARCODE_RESPONSE_PAYLOAD = 8;


    public static final int INDEX_LAST_BYTE_CARCODE_RESPONSE = 13;

    public static byte[] getRequestBytes() {
        return HudConstants.REQUEST_CARCODE;
    }


    /**
     * Checks in order: non-null, at least 14 bytes, the four framing bytes, then the checksum at
     * index 12; any failure returns false. Longer arrays also pass, since only a minimum length is
     * required.
     */
    public static boolean isCarCodeResponse(byte[] response) {
        if (response == null) {
            Log.d(TAG, "isCarCodeResponse(): bytes == null");
            return false;
        }

        if (response.length < LEN_CARCODE_RESPONSE) {
            return false;
        }

        if ((response[INDEX_HEADER] != HEADER)
                || (response[INDEX_ID] != ID)
                || (response[INDEX_DATA_LEN] != LEN_CARCODE_RESPONSE_PAYLOAD)
                || (response[INDEX_COMMAND] != 0x17)) {
            return false;
        }

        if (!BytesDataProcessor.isChecksumCorrect(response, INDEX_CHECKSUM)) {
            return false;
        }

        return true;
    }

    /**
     * Repeats the length and framing checks of isCarCodeResponse but not the checksum, which only
     * that method verifies. On success it overwrites all eight slots of data.
     */
    public static boolean toCarCodeData(CarCodeData data, byte[] response) {
        if (data == null) {
            Log.d(TAG, "toCarCodeData(): data == null");
            return false;
        }

        if (response == null) {
            Log.d(TAG, "toCarCodeData(): bytes == null");
            return false;
        }

        if (response.length < LEN_CARCODE_RESPONSE) {
            return false;
        }

        if ((response[INDEX_HEADER] != HEADER)
                || (response[INDEX_ID] != ID)
                || (response[INDEX_DATA_LEN] != LEN_CARCODE_RESPONSE_PAYLOAD)
                || (response[INDEX_COMMAND] != 0x17)) {
            return false;
        }

        for (int i = 0; i < LEN_CARCODE_RESPONSE_PAYLOAD; i++) {
            // Masking with 0xFF maps a signed byte to 0 to 255, e.g. byte -63 (0xC1) is stored as
            // 193.
            data.setId(response[INDEX_FIRST_IDNUM + i] & 0xFF, i);
        }

        return true;
    }

    public static boolean isAvailableToRequestCarCode() {
        return true;
    }

    /**
     * Read as (year, month, day), this is true from year 1, month 1 or day 2 onward: (2,0,0) and
     * (1,0,2) give true, (1,0,1) and (0,5,9) give false.
     */
    private static boolean isAvailableToRequestCarCode(int year, int month, int day) {
        if (year > 1)
            return true;

        if ((year == 1) && (month > 0))
            return true;

        if ((year == 1) && (month == 0) && (day > 1))
            return true;

        return false;
    }
}
