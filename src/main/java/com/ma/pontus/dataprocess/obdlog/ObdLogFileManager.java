/*
 * Keeps one shared reading stream and one shared writing stream as static state for the OBD log
 * code in this package. getContentFromLogFile opens, reads and closes a UTF-8 file in a single
 * call. The saving stream is opened, written and closed by separate calls from ObdLogSupporter and
 * UpdateLogSupporter, so both use the same mSavingStream and sFile and only one log is written at
 * a time. Saved files go into the folder from Support.getExternalStoragePathReadLog, which
 * reinitLogFolder clears of .log files.
 */
package com.ma.pontus.dataprocess.obdlog;

import com.soltavel.hud.util.Support;
import com.ma.pontus.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ObdLogFileManager {
    private static String TAG = "ObdLogFileManager";
    /**
     * Set by openReadingStream and cleared by a successful closeReadingStream; read returns null
     * while it is null.
     */
    public static BufferedReader mReadingStream;
    public static BufferedOutputStream mSavingStream;
    /**
     * The file behind the current saving stream; closeSavingStream leaves it set, and only
     * closeSavingStreamAndDelete clears it.
     */
    public static File sFile;

    /**
     * If the file cannot be opened and no earlier stream is left open, read returns null and the
     * close step only logs, so a missing file yields null rather than an exception.
     */
    public static String getContentFromLogFile(File file) {
        openReadingStream(file);
        String content = read();
        closeReadingStream();
        return content;
    }

    private static boolean openReadingStream(File file) {
        try {
            mReadingStream = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each line, the first included, is prefixed with a newline, so lines "a" and "b" give
     * "\na\nb" and an empty file gives an empty string. An IOException partway through returns
     * whatever was collected so far.
     */
    private static String read() {
        String content = "";
        if (mReadingStream == null) {
            Log.d(TAG, "read(): mReadingStream == null");
            return null;
        }
        try {
            String line = mReadingStream.readLine();
            while (line != null) {
                content += "\n" + line;
                line = mReadingStream.readLine();
            }
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return content;
        }
    }

    /**
     * With no open stream the close call throws NullPointerException, which is caught and reported
     * as false; the field is reset to null only after a successful close.
     */
    private static boolean closeReadingStream() {
        try {
            mReadingStream.close();
            mReadingStream = null;
            return true;
        } catch (NullPointerException e) {
            Log.d(TAG, "closeReadingStream(): NullPointerException");
            return false;
        } catch (IOException e) {
            Log.d(TAG, "closeReadingStream(): IOException");
            return false;
        }
    }

    /**
     * FileOutputStream creates the file or truncates an existing one of the same name; sFile is
     * recorded only once the stream opens, so a failed open leaves the previous sFile in place.
     */
    static boolean openSavingStream(String fileName) {
        String dirPath = Support.getExternalStoragePathReadLog();
        File file = new File(dirPath, fileName);
        try {
            mSavingStream = new BufferedOutputStream(new FileOutputStream(file));
            sFile = file;
            Log.d(TAG, "fos");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Bytes go into the buffer first and reach the file when the buffer fills or the stream is
     * closed.
     */
    static boolean write(byte[] content) {
        if (mSavingStream == null) {
            Log.d(TAG, "write(): mSavingStream == null");
            return false;
        }
        try {
            mSavingStream.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    static boolean closeSavingStream() {
        try {
            mSavingStream.close();
            mSavingStream = null;
            return true;
        } catch (NullPointerException e) {
            Log.d(TAG, "closeSavingStream(): NullPointerException");
            return false;
        } catch (IOException e) {
            Log.d(TAG, "closeSavingStream(): IOException");
            return false;
        }
    }

    /**
     * The file is deleted even when closing fails, and the returned value reflects only the close.
     */
    static boolean closeSavingStreamAndDelete() {
        boolean result = closeSavingStream();
        if (sFile != null) {
            sFile.delete();
            sFile = null;
        }
        return result;
    }

    /**
     * Deletes only plain files whose names end in ".log", matched case-sensitively, which covers
     * the names both supporters generate; subdirectories and other files remain.
     */
    public static void reinitLogFolder() {
        String dirPath = Support.getExternalStoragePathReadLog();
        File directory = new File(dirPath);
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) continue;

            String fileName = file.getName();
            if (fileName.endsWith(".log") == false) continue;

            file.delete();
        }
    }

}
