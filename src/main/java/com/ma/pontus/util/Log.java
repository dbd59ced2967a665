/*
 * Forwards debug, error, warning and info messages to android.util.Log once they pass a tag
 * filter, then hands each one to appendLog. A separate routine prunes dated files in a log
 * directory and rescans only when the date value differs from the one it last saw.
 */
package com.ma.pontus.util;

import java.io.File;
import java.io.FilenameFilter;

public class Log {

    public static final String ERROR = "E";
    public static final String DEBUG = "D";
    public static final String WARN = "W";
    public static final String INFO = "I";
    public static final String VERBOSE = "V";

    private static final boolean enableLog = true;
    private static final boolean writeLogFile = false;

    private static String LOG_PATH = "/sdcard/Download/com.example.hud" + File.separator + "Log/";
    private static String LOG_FILE_NAME = "com.example.hud_LOG";
    private static String LOG_FILE_EXT = ".log";

    static private int deleteDate = -1;

    /**
     * 이 배열이 null이 아닌 경우 TAGS 배열, 즉 이름에 해당되는 TAG만 출력하고 배열에 이름이 없는경우 무시된다.
     * 기본값은 null이다.
     */
    private static String[] TAGS = null;

    /**
     * With TAGS null as declared, every tag passes. Otherwise the loop keeps scanning after a
     * match, and duplicates in TAGS change nothing.
     */
    private static boolean checkTag(String tag) {
        if (TAGS == null) return true;
        boolean ret = false;
        for (String s : TAGS) {
            if (s.equals(tag)) ret = true;
        }
        return ret;
    }

    public static void d(String tag, String data) {
        if (!checkTag(tag)) {
            return;
        }
        android.util.Log.d(tag, data);
        appendLog(DEBUG, tag, data);
    }

    public static void e(String tag, String data) {
        if (!checkTag(tag)) {
            return;
        }
        android.util.Log.e(tag, data);
        appendLog(ERROR, tag, data);
    }

    public static void w(String tag, String data) {
        if (!checkTag(tag)) {
            return;
        }
        android.util.Log.w(tag, data);
        appendLog(WARN, tag, data);
    }

    public static void i(String tag, String data) {
        if (!checkTag(tag)) {
            return;
        }
        android.util.Log.i(tag, data);
        appendLog(INFO, tag, data);
    }

    /**
     * Reads the first eight characters of today as a number, so a shorter or non-numeric string
     * throws. deleteDate starts at -1, so the first call scans, and a repeat call with the same
     * value returns at once.
     */
    private static void deleteOldFile(String today) {
        int date = Integer.parseInt(today.substring(0, 8));

        if (deleteDate != date) {
            deleteDate = date;

            File fp = new File(LOG_PATH);
            File[] sub = fp.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    if (filename.startsWith(LOG_FILE_NAME))
                        return true;
                    else
                        return false;
                }
            });

            if (sub == null) {
                return;
            }

            // Names no longer than the base name plus extension are skipped. For longer names, the
            // eight characters after the base name and one separator character are parsed, and a
            // file is deleted only when that number is below date - 1, so with date 100 a file
            // stamped 98 is removed and one stamped 99 is kept. An unparseable name prints a stack
            // trace and the loop moves on.
            for (int i = 0; i < sub.length; i++) {
                if (sub[i].getName().length() > LOG_FILE_NAME.length()
                        + LOG_FILE_EXT.length()) {
                    try {
                        int logDate = Integer.parseInt(sub[i].getName()
                                .substring(LOG_FILE_NAME.length() + 1,
                                        LOG_FILE_NAME.length() + 9));
                        if (logDate < date - 1) {
                            sub[i].delete();
                        }
                        System.out.println("file: " + sub[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void appendLog(String type, String tag, String data) {
    }
}
