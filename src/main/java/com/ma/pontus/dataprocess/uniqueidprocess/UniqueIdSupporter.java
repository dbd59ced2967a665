/*
 * Recognizes and unpacks the HUD's unique id answer. isUqniueIdResponse checks the size, the
 * framing fields and the checksum. toUniqueIdData runs that check first and only then copies the
 * eight id bytes into the UniqueIdData it is given through setId. The request frame that triggers
 * this answer comes from HudConstants.
 */
package com.ma.pontus.dataprocess.uniqueidprocess;

import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.util.Log;

/**
 * Handles the unique id frame: header 0x21, ID 0x7E, command 0x15, payload length 8, eight id
 * bytes at indexes 4 to 11, checksum at 12 and tail at 13. It is asked for with 0x14.
 */
public class UniqueIdSupporter {
    private static String TAG = "UniqueIdSupporter";

    /**
     * These values match HudConstants.HEADER, ID and TAIL. Comparing them with signed bytes works
     * because all three are below 0x80.
     */
    public static final int HEADER = 0x21;
    public static final int ID = 0x7E;
    public static final int TAIL = 0x2F;

    public static final int INDEX_HEADER		= 0;
    public static final int INDEX_ID            = 1;
    public static final int INDEX_COMMAND		= 2;
    public static final int INDEX_DATA_LEN		= 3;
    public static final int INDEX_FIRST_IDNUM	= 4;
    public static final int INDEX_CHECKSUM		= 12;

    public static final int LEN_UNIQUEID_RESPONSE = 14;
    public static final int LEN_UNIQUEID_RESPONSE_PAYLOAD = 8;

    public static byte[] getRequestBytes() {
        return HudConstants.REQUEST_UNIQUEID;
    }

    public static boolean isUqniueIdResponse(byte[] response) {
        if (response == null) {
            Log.d(TAG, "isUqniueIdResponse(): bytes == null");
            return false;
        }

        // Arrays shorter than 14 bytes are rejected. Longer ones pass this check, and their extra
        // bytes are ignored.
        if (response.length < LEN_UNIQUEID_RESPONSE) {
            return false;
        }

        if ((response[INDEX_HEADER] != HEADER)
                || (response[INDEX_ID] != ID)
                || (response[INDEX_DATA_LEN] != LEN_UNIQUEID_RESPONSE_PAYLOAD)
                || (response[INDEX_COMMAND] != HudConstants.COMMAND_UNIQUEID_RESPONSE)) {
            return false;
        }

        // The checksum byte at index 12 covers the twelve bytes before it.
        if (!BytesDataProcessor.isChecksumCorrect(response, INDEX_CHECKSUM)) {
            return false;
        }

        return true;
    }

    public static boolean toUniqueIdData(UniqueIdData data, byte[] response) {
        if (data == null) {
            Log.d(TAG, "toUniqueIdData(): data == null");
            return false;
        }

        // A rejected response leaves data untouched, so any earlier id stays in place.
        if (!isUqniueIdResponse(response)) {
            return false;
        }

        for (int i = 0; i < LEN_UNIQUEID_RESPONSE_PAYLOAD; i++) {
            // masked back to 0 to 255
            data.setId(response[INDEX_FIRST_IDNUM + i] & 0xFF, i);
        }

        return true;
    }

    public static boolean isAvailableToRequestUniqueId() {
        return true;
    }
}
