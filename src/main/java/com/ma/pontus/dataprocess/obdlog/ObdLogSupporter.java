/*
 * Drives the packet-log side of the OBD protocol: it hands out the request bytes that start and
 * stop logging, recognises the matching acknowledgements by prefix, and opens, writes and closes
 * the log file through ObdLogFileManager. Each opened file gets a name built from the local time,
 * the OBD database and firmware version strings and a rolling two-digit index kept in
 * SharedPreferences across app restarts. The index lookup and save need MainActivity.sContext to
 * be set before openSavingStream is called.
 */
package com.ma.pontus.dataprocess.obdlog;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.dataprocess.carcodeprocess.CarCodeData;
import com.soltavel.hud.mvp.homeSubViewMVP.ObdAndMcanVersionInfoModel;
import com.ma.pontus.dataprocess.HudConstants;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ObdLogSupporter {
    private static String TAG = "ObdLogSupporter";

    public static final int HEADER = 0x21;
    public static final int ID = 0x7e;
    public static final int TAIL = 0x2f;

    public static final int INDEX_HEADER = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_COMMAND = 2;
    public static final int INDEX_DATA_LEN = 3;

    public static final String SHARED_PREFERENCES = "ObdLogSupporter";
    public static final String INDEX = "index";

    public static BufferedReader mReadingStream;
    public static BufferedOutputStream mSavingStream;

    public static int SAVING_INTERVAL = 600000;



    public static byte[] getLogSaveStartBytes() {
        return HudConstants.REQUEST_LOGSAVE_START;
    }

    public static byte[] getLogSaveStopBytes() {
        return HudConstants.REQUEST_LOGSAVE_STOP;
    }

    /**
     * Only the first RESPONSE_LOGSAVE_START_ACK.length bytes are compared, so trailing bytes are
     * ignored: with a 3-byte ack, a 5-byte response whose first 3 bytes match returns true, and a
     * 2-byte response returns false.
     */
    public static boolean isLogSaveStartAck(byte[] bytes) {
        if (bytes == null) return false;
        if (bytes.length < HudConstants.RESPONSE_LOGSAVE_START_ACK.length) return false;

        for (int i = 0; i < HudConstants.RESPONSE_LOGSAVE_START_ACK.length; i++) {
            if (bytes[i] != HudConstants.RESPONSE_LOGSAVE_START_ACK[i]) return false;
        }
        return true;
    }

    /**
     * Same prefix match as isLogSaveStartAck, against RESPONSE_LOGSAVE_STOP_ACK.
     */
    public static boolean isLogSaveStopAck(byte[] bytes) {
        if (bytes == null) return false;
        if (bytes.length < HudConstants.RESPONSE_LOGSAVE_STOP_ACK.length) return false;

        for (int i = 0; i < HudConstants.RESPONSE_LOGSAVE_STOP_ACK.length; i++) {
            if (bytes[i] != HudConstants.RESPONSE_LOGSAVE_STOP_ACK[i]) return false;
        }
        return true;
    }


    /**
     * Each call consumes a new index, because getLogFileName saves the incremented value.
     */
    public static boolean openSavingStream() {
        return ObdLogFileManager.openSavingStream(getLogFileName());
    }

    public static boolean write(byte[] content) {
        return ObdLogFileManager.write(content);
    }

    public static boolean closeSavingStream() {
        return ObdLogFileManager.closeSavingStream();
    }



    /**
     * The index runs 1 to 99 and wraps: with nothing stored it reads 0 and becomes 1, a stored 42
     * becomes 43, and a stored 99 becomes 1. The new value is saved after the name is built, so
     * the next file gets the following index.
     */
    private static String getLogFileName() {
        int index = getCurrentIndex();
        index++;
        if (index > 99) index = 1;

        String timeString = getTimeString();
        String dbVersionString = getDbVersionString();
        String obdFwVersionString = getObdFwVersionString();
        String indexString = toIndexString(index);

        // The result has the form pkt_<yyyyMMddHHmmss>_<db version>_<fw version>_07.log, with the
        // version strings inserted exactly as the model returns them.
        String filename = "pkt" + "_" +
                timeString + "_" +
                dbVersionString + "_" +
                obdFwVersionString + "_" +
                indexString +
                ".log";

        saveIndex(index);

        return filename;
    }

    // ["yyyyMMddHHmmss"]
    private static String getTimeString() {
        // Calendar.getInstance uses the default time zone, so the stamp is local time;
        // Locale.ENGLISH keeps the digits ASCII.
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String dateString = formatter.format(date);
        return dateString;
    }

    private static String getCarCodeString() {
        CarCodeData carCodeData = CarCodeData.getInstance();
        String carCodeString = carCodeData.getCarCodeString();
        return carCodeString;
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

    private static String toIndexString(int index) {
        // Pads to at least two digits, so 7 gives "07" and 99 stays "99".
        String indexString = String.format(Locale.ENGLISH,"%02d", index);
        return indexString;
    }


    /**
     * Returns 0 when no index has been saved yet; the default of 1 passed to getInt is not reached
     * because contains is checked first.
     */
    private static int getCurrentIndex() {
        SharedPreferences prefs = MainActivity.sContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int index = 0;
        if (prefs.contains(INDEX)) {
            index = prefs.getInt(INDEX, 1);
        }
        return index;
    }

    private static void saveIndex(int index) {
        SharedPreferences prefs = MainActivity.sContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(INDEX, index);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getCurrentIndex already sees the new value.
        editor.apply();
    }
}
