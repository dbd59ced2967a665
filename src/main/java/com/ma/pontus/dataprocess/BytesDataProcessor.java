/*
 * Static byte helpers for BLE frames: hex dumps, checksum checks, and expected lengths read from
 * the length byte at index 3.
 */
package com.ma.pontus.dataprocess;

import com.ma.pontus.util.Log;

public class BytesDataProcessor {
    private static final String TAG	= "BytesDataProcessor";

    private BytesDataProcessor() {

    }

    public static String toHexString(byte[] rawResponse) {
        if (rawResponse == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder(rawResponse.length);
            // Each byte becomes two uppercase hex digits and a space, so {0x21, 0x7E} gives "21 7E
            // " with a trailing space; negative bytes print in unsigned form, e.g. -1 as FF.
            for(byte b: rawResponse)
                builder.append(String.format("%02X ", b));
            return builder.toString();
        }
    }

    public static boolean isChecksumCorrect(byte[] bytes, int checkSumIndex) {
        if (bytes == null) {
            Log.d(TAG, "isChecksumCorrect(): bytes == null");
            return false;
        }
        if (checkSumIndex < 0) {
            Log.d(TAG, "isChecksumCorrect(): checkSumIndex < 0");
            return false;
        }
        if (bytes.length < checkSumIndex+1) {
            Log.d(TAG, "isChecksumCorrect(): bytes.length < checkSumIndex + 1");
            return false;
        }
        // The sum is kept in a byte, so it wraps modulo 256: '!' (33) plus '~' (126) is 159, held
        // as -97, and that value must equal the checksum byte.
        byte checkSum = 0;
        // sum of all bytes before the checksum byte
        for (int i = 0; i < checkSumIndex; i++) {
            checkSum += bytes[i];
        }

        return (checkSum == bytes[checkSumIndex]);
    }

    public static int getResponseLengthShouldBe(byte[] bytes){
        // Null input, or input shorter than 4 bytes, gives 5, because the -1 marker plus 6 is
        // returned.
        return getResponsePayloadLengthShouldBe(bytes) + 6;
    }

    public static int getResponsePayloadLengthShouldBe(byte[] bytes){
        if (bytes == null) {
            Log.d(TAG, "getResponsePayloadLengthShouldBe(): bytes == null");
            return -1;
        }
        if (bytes.length < 4) {
            Log.d(TAG, "getResponsePayloadLengthShouldBe(): bytes.length < 4");
            return -1;
        }

        return bytes[3];	// response payload length
    }
}
