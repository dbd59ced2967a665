/*
 * Handles the update-log exchange with the OBD device: it supplies the request bytes, validates
 * incoming frames by header, id, command, declared payload length and checksum, extracts their
 * payload, and writes it into a log file through ObdLogFileManager. A frame is laid out as header,
 * id, command, one payload-length byte, the payload and two trailing bytes. Whether the file
 * survives closing depends on sHasContent, which callers set through setHasContentToGenerateLog
 * before closeSavingStream; without it the file is deleted. isUpdateLogSupported gates the feature
 * on the HUD micom version.
 */
package com.ma.pontus.dataprocess.obdlog;

import com.soltavel.hud.mvp.homeSubViewMVP.HudVersionInfoModel;
import com.soltavel.hud.mvp.homeSubViewMVP.ObdAndMcanVersionInfoModel;
import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.util.Log;
import com.ma.pontus.util.VersionChecker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdateLogSupporter {
    private static String TAG = "UpdateLogSupporter";

    public static final int HEADER = 0x21;
    public static final int ID = 0x7e;
    public static final int TAIL = 0x2f;

    public static final int INDEX_HEADER = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_COMMAND = 2;
    public static final int INDEX_PAYLOAD_LEN = 3;
    public static final int INDEX_PAYLOAD = 4;

    public static final int COMMAND_UPDATE_LOG_START_ACK = 0x41;
    public static final int COMMAND_UPDATE_LOG_SEND = 0x43;
    public static final int COMMAND_UPDATE_LOG_SEND_LAST = 0x44;

    public static final long OBD_UPDATE_LOG_TIMEOUT = 600000;

    /**
     * Read and reset by closeSavingStream; it starts false, so a log closed without setting it is
     * deleted.
     */
    private static boolean sHasContent;


    public static void setHasContentToGenerateLog(boolean hasContent) {
        sHasContent = hasContent;
    }

    public static byte[] getUpdateLogStartBytes() {
        return HudConstants.REQUEST_UPDATE_LOG_START;
    }

    public static byte[] getUpdateLogBytes() {
        return HudConstants.REQUEST_UPDATE_LOG;
    }

    /**
     * A frame must hold the four bytes up to the length byte, then the declared payload plus two
     * trailing bytes: a payload length of 4 needs 4 + 4 + 2 = 10 bytes. The checksum is checked at
     * offset INDEX_PAYLOAD_LEN + 1 + payloadLen, 8 in that example, and only after header, id and
     * command match.
     */
    public static boolean isUpdateLogStartAck(byte[] response) {
        if (response == null) {
            Log.d(TAG, "isUpdateLogStartAck(): response == null");
            return false;
        }
        if (response.length < INDEX_PAYLOAD_LEN + 1) return false;

        // Masking with 0xFF reads the length byte as 0 to 255 rather than a signed value, so a
        // byte of 0x80 means 128, not -128.
        int payloadLen = response[INDEX_PAYLOAD_LEN] & 0xFF;
        if (response.length < INDEX_PAYLOAD_LEN + 1 + payloadLen + 2) return false;

        // The byte-to-int comparisons can match only because HEADER, ID and all command codes are
        // below 0x80; a constant of 0x80 or more would never equal a sign-extended byte.
        if (response[INDEX_HEADER] == HEADER &&
                response[INDEX_ID] == ID &&
                response[INDEX_COMMAND] == COMMAND_UPDATE_LOG_START_ACK) {
            if (BytesDataProcessor.isChecksumCorrect(response, INDEX_PAYLOAD_LEN + 1 + payloadLen) == false) return false;
            return true;
        }
        return false;
    }

    /**
     * Same length, header, id and checksum checks as isUpdateLogStartAck, with
     * COMMAND_UPDATE_LOG_SEND.
     */
    public static boolean isUpdateLogSend(byte[] response) {
        if (response == null) {
            Log.d(TAG, "isUpdateLogSend(): response == null");
            return false;
        }
        if (response.length < INDEX_PAYLOAD_LEN + 1) return false;

        int payloadLen = response[INDEX_PAYLOAD_LEN] & 0xFF;
        if (response.length < INDEX_PAYLOAD_LEN + 1 + payloadLen + 2) return false;

        if (response[INDEX_HEADER] == HEADER &&
                response[INDEX_ID] == ID &&
                response[INDEX_COMMAND] == COMMAND_UPDATE_LOG_SEND) {
            if (BytesDataProcessor.isChecksumCorrect(response, INDEX_PAYLOAD_LEN + 1 + payloadLen) == false) return false;
            return true;
        }
        return false;
    }

    /**
     * Same checks again, with COMMAND_UPDATE_LOG_SEND_LAST.
     */
    public static boolean isUpdateLogSendLast(byte[] response) {
        if (response == null) {
            Log.d(TAG, "isUpdateLogSendLast(): response == null");
            return false;
        }
        if (response.length < INDEX_PAYLOAD_LEN + 1) return false;

        int payloadLen = response[INDEX_PAYLOAD_LEN] & 0xFF;
        if (response.length < INDEX_PAYLOAD_LEN + 1 + payloadLen + 2) return false;

        if (response[INDEX_HEADER] == HEADER &&
                response[INDEX_ID] == ID &&
                response[INDEX_COMMAND] == COMMAND_UPDATE_LOG_SEND_LAST) {
            if (BytesDataProcessor.isChecksumCorrect(response, INDEX_PAYLOAD_LEN + 1 + payloadLen) == false) return false;
            return true;
        }
        return false;
    }

    /**
     * Reads only the first four payload bytes and checks no header or checksum, so the frame
     * should already be validated; response must not be null.
     */
    public static boolean hasObdUpdateLogContent(byte[] response) {
        if (response.length < INDEX_PAYLOAD + 4) {
            Log.d(TAG, "hasObdUpdateLogContent(): bytes.length < INDEX_PAYLOAD + 4");
            return false;
        }
        // unsigned 32-bit little-endian value at the payload start
        long contentLength = (response[INDEX_PAYLOAD] & 0xffL)
                | (response[INDEX_PAYLOAD + 1] & 0xffL) << 8
                | (response[INDEX_PAYLOAD + 2] & 0xffL) << 16
                | (response[INDEX_PAYLOAD + 3] & 0xffL) << 24;
        // Bytes 10 00 00 00 give 16 and count as content, while 0 and the all-ones value
        // 0xFFFFFFFF both mean no content. The 0xffL masks keep the top byte from sign-extending
        // into a negative value.
        if (contentLength == 0) {
            Log.d(TAG, "hasObdUpdateLogContent(): payload == 0");
            return false;
        }
        if (contentLength == 0xffffffffL) {
            Log.d(TAG, "hasObdUpdateLogContent(): payload == 0xfffffffff");
            return false;
        }
        return true;
    }

    /**
     * Copies payloadLen bytes starting at INDEX_PAYLOAD; the length check requires the payload to
     * fit but not the two trailing bytes. A length byte of 0 yields an empty array, and a
     * too-short frame yields null.
     */
    public static byte[] getUpdateLogContent(byte[] response) {
        if (response.length < INDEX_PAYLOAD_LEN + 1) {
            Log.d(TAG, "getUpdateLogContent(): response.length < INDEX_PAYLOAD_LEN");
            return null;
        }
        int payloadLen = response[INDEX_PAYLOAD_LEN] & 0xFF;
        if (response.length < INDEX_PAYLOAD_LEN + payloadLen + 1) {
            Log.d(TAG, "getUpdateLogContent(): response.length < INDEX_PAYLOAD_LEN + reponse[INDEX_PAYLOAD_LEN] + 1");
            return null;
        }

        byte[] content = new byte[payloadLen];
        for (int i = 0; i < payloadLen; i++) {
            content[i] = response[i + INDEX_PAYLOAD];
        }
        return content;
    }


    public static boolean openSavingStream() {
        return ObdLogFileManager.openSavingStream(getLogFileName());
    }

    public static boolean write(byte[] content) {
        return ObdLogFileManager.write(content);
    }

    public static boolean closeSavingStream() {
        // The flag is cleared only on this path, so each log must be marked again before its own
        // close.
        if (sHasContent) {
            sHasContent = false;
            return ObdLogFileManager.closeSavingStream();
        } else {
            // Without content, the file just written is closed and removed.
            return ObdLogFileManager.closeSavingStreamAndDelete();
        }
    }

    public static boolean isUpdateLogSupported() {
        HudVersionInfoModel model = HudVersionInfoModel.getInstance();
        String currentMicomVersion = model.getMicomVersion();

        int result = VersionChecker.compareGeneralVersions(currentMicomVersion, "0.1.6.7");
        if (result >= 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Unlike the packet log, no index is added: the name has the form
     * update_log_<yyyyMMddHHmmss>_<db version>_<fw version>.log, so two files opened within the
     * same second with unchanged versions get the same name, and the later open truncates the
     * earlier file.
     */
    private static String getLogFileName() {
        String timeString = getTimeString();
        String dbVersionString = getDbVersionString();
        String obdFwVersionString = getObdFwVersionString();

        String filename = "update_log" + "_" +
                timeString + "_" +
                dbVersionString + "_" +
                obdFwVersionString +
                ".log";

        return filename;
    }

    // ["yyyyMMddHHmmss"]
    private static String getTimeString() {
        // Local time from the default time zone, with ASCII digits through Locale.ENGLISH.
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String dateString = formatter.format(date);
        return dateString;
    }

    private static String getDbVersionString() {
        ObdAndMcanVersionInfoModel model = ObdAndMcanVersionInfoModel.getInstance();
        String dbVersionString = model.getObdDbVersionString();
        return dbVersionString;
    }

    private static String getObdFwVersionString() {
        ObdAndMcanVersionInfoModel model = ObdAndMcanVersionInfoModel.getInstance();
        String fwVersionString = model.getObdVersionString();
        return fwVersionString;
    }
}
