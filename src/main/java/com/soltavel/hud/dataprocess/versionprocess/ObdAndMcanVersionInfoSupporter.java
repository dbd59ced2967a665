/*
 * Checks and decodes the OBD/MCAN version response into ObdAndMcanVersionInfoData. The packet has
 * header 0x21 at 0, id 0x7E at 1, command 0x23 at 2 and a length byte at 3. The OBD version sits
 * at 4..7, the OBD DB version at 8..11, the checksum at 12 and the tail at 13, for 14 bytes in
 * total. isObdAndMcanVersionInfoResponse checks header, id, command and checksum.
 * toObdAndMcanVersionInfoData checks length, header, id and command but not the checksum, so the
 * first call must precede decoding when the checksum matters. Neither method reads the payload
 * length byte.
 */
package com.soltavel.hud.dataprocess.versionprocess;

import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.util.Log;

public class ObdAndMcanVersionInfoSupporter {

    private static String TAG = "ObdAndMcanVersionInfoSupporter";

    public static final int HEADER = 0x21;
    public static final int ID = 0x7E;
    public static final int COMMAND_RESPONSE = 0x23;
    public static final int TAIL = 0x2F;

    public static final int INDEX_HEADER = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_COMMAND = 2;
    public static final int INDEX_PAYLOAD_LEN = 3;
    public static final int INDEX_OBDII_MAJOR = INDEX_PAYLOAD_LEN + 1;
    public static final int INDEX_OBDII_MINOR = INDEX_PAYLOAD_LEN + 2;
    public static final int INDEX_OBDII_REVISION = INDEX_PAYLOAD_LEN + 3;
    public static final int INDEX_OBDII_RES = INDEX_PAYLOAD_LEN + 4;
    public static final int INDEX_OBDII_DB_MAJOR = INDEX_PAYLOAD_LEN + 5;
    public static final int INDEX_OBDII_DB_MINOR = INDEX_PAYLOAD_LEN + 6;
    public static final int INDEX_OBDII_DB_REVISION = INDEX_PAYLOAD_LEN + 7;
    public static final int INDEX_OBDII_DB_RES = INDEX_PAYLOAD_LEN + 8;
    public static final int INDEX_RESPONSE_CHECKSUM = INDEX_PAYLOAD_LEN + 9;
    public static final int INDEX_RESPONSE_TAIL = INDEX_PAYLOAD_LEN + 10;
    public static final int LEN_RESPONSE_PAYLOAD = 8;
    /**
     * 8 payload bytes plus 6 framing bytes gives 14, placing the tail at index 13.
     */
    public static final int LEN_RESPONSE_PACKET = LEN_RESPONSE_PAYLOAD + 6;


    public static boolean isObdAndMcanVersionInfoResponse(byte[] bytes) {

        if (bytes == null) {
            Log.d(TAG, "isObdAndMcanVersionInfoResponse(): bytes == null");
            return false;
        }

        if (bytes.length < LEN_RESPONSE_PAYLOAD) return false;

        if (bytes[INDEX_HEADER] != HEADER) return false;
        if (bytes[INDEX_ID] != ID) return false;
        // Only 0x23 marks this response, which separates it from the HUD version response with
        // command 0x05 and the same header and id.
        if (bytes[INDEX_COMMAND] != COMMAND_RESPONSE) return false; // COMMAND RESPONSE TYPE

        // The checksum byte is at index 12.
        if (!BytesDataProcessor.isChecksumCorrect(
                bytes, INDEX_RESPONSE_CHECKSUM)) return false;

        return true;
    }

    public static boolean toObdAndMcanVersionInfoData(
            ObdAndMcanVersionInfoData data, byte[] bytes) {

        if (data == null) {
            Log.d(TAG, "toObdAndMcanVersionInfoData(): data == null");
            return false;
        }
        if (bytes == null) {
            Log.d(TAG, "toHudVersionInfoData(): bytes == null");
            return false;
        }

        // Requiring all 14 bytes keeps every read below, up to index 11, in bounds.
        if (bytes.length < LEN_RESPONSE_PACKET) return false;

        if (bytes[INDEX_HEADER] != HEADER) return false;
        if (bytes[INDEX_ID] != ID) return false;
        if (bytes[INDEX_COMMAND] != COMMAND_RESPONSE) return false; // COMMAND RESPONSE TYPE

        // The bytes go to the setter without masking, so they are sign-extended, e.g. 0xFF arrives
        // as -1 and 0x7F as 127.
        data.setObdVersion(
                bytes[INDEX_OBDII_MAJOR],
                bytes[INDEX_OBDII_MINOR],
                bytes[INDEX_OBDII_REVISION],
                bytes[INDEX_OBDII_RES]
        );

        data.setObdDbVersion(
                bytes[INDEX_OBDII_DB_MAJOR],
                bytes[INDEX_OBDII_DB_MINOR],
                bytes[INDEX_OBDII_DB_REVISION],
                bytes[INDEX_OBDII_DB_RES]
        );

        return true;
    }

}
