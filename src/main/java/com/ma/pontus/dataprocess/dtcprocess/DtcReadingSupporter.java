package com.ma.pontus.dataprocess.dtcprocess;

import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the HUD's failure codes (DTC). The app sends the request (0x18); the HUD answers with
 * information frames (0x19), each acknowledged with its index (0x1A) before the next one comes.
 * Information payload: status (0 more frames follow, 1 last frame, 2 the car moves faster than
 * 5 km/h so nothing is read), frame index, code count n, then n codes of 2 bytes in SAE J2012
 * form, high byte first. One code P0301 reads 21 7E 19 05 01 00 01 03 01 C3 2F.
 */
public class DtcReadingSupporter {
    private static final String TAG = "DtcReadingSupporter";

    public static final int INDEX_STATUS = 4;
    public static final int INDEX_FRAME_INDEX = 5;
    public static final int INDEX_CODE_COUNT = 6;
    public static final int INDEX_FIRST_CODE = 7;
    public static final int LEN_INFORMATION_HEAD = 3;
    public static final int LEN_CODE = 2;

    public static final int STATUS_MORE = 0;
    public static final int STATUS_LAST = 1;
    public static final int STATUS_SPEED_OVER_5 = 2;

    /**
     * Codes gathered across the frames of one reading, until reinitCodes.
     */
    private static final List<Integer> sCodes = new ArrayList<>();

    public static byte[] getDtcRequestBytes() {
        return HudConstants.REQUEST_DTC;
    }

    /**
     * A whole 0x19 frame whose length matches its code count.
     */
    public static boolean isDtcInformationBytes(byte[] bytes) {
        if (!HudConstants.isFrameOf(bytes, HudConstants.COMMAND_DTC_INFORMATION)) {
            return false;
        }
        int payloadLen = bytes[3];
        if (payloadLen < LEN_INFORMATION_HEAD) {
            Log.d(TAG, "isDtcInformationBytes(): payload too short");
            return false;
        }
        return payloadLen == LEN_INFORMATION_HEAD + (bytes[INDEX_CODE_COUNT] & 0xFF) * LEN_CODE;
    }

    public static boolean dtcNotifiesSpeedIsOver5(byte[] bytes) {
        return bytes[INDEX_STATUS] == STATUS_SPEED_OVER_5;
    }

    /**
     * The first of several frames. A reading that fits in one frame is only a last frame.
     */
    public static boolean isFirstDtcInformation(byte[] bytes) {
        return bytes[INDEX_STATUS] == STATUS_MORE && bytes[INDEX_FRAME_INDEX] == 0;
    }

    public static boolean isLastDtcInformation(byte[] bytes) {
        return bytes[INDEX_STATUS] == STATUS_LAST;
    }

    public static void readCodesFromResponse(byte[] bytes) {
        int count = bytes[INDEX_CODE_COUNT] & 0xFF;
        for (int i = 0; i < count; i++) {
            int index = INDEX_FIRST_CODE + i * LEN_CODE;
            sCodes.add(((bytes[index] & 0xFF) << 8) | (bytes[index + 1] & 0xFF));
        }
        Log.d(TAG, "readCodesFromResponse(): " + sCodes.size() + " codes so far");
    }

    public static int getIndexFromDtcResponse(byte[] bytes) {
        return bytes[INDEX_FRAME_INDEX] & 0xFF;
    }

    public static byte[] getDtcAckBytes(int index) {
        return HudConstants.buildFrame(HudConstants.COMMAND_DTC_ACK, new byte[]{(byte) index});
    }

    /**
     * The raw 2-byte codes read so far, in arrival order. The live list: reinitCodes empties it.
     */
    public static List<Integer> getCodes() {
        return sCodes;
    }

    public static void reinitCodes() {
        sCodes.clear();
    }
}
