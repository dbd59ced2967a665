/*
 * Compares firmware versions bundled as raw resources, or OBD firmware files found in a folder on
 * external storage, against the versions held by the HudVersionInfoModel and
 * ObdAndMcanVersionInfoModel singletons. Bundled versions are read from the trailing numeric parts
 * of resource names, which are split on underscores and dots into VersionInfo fields or a dotted
 * string. The public isNew...InApp checks need MainActivity.sContext to be set and return false
 * without it. For the folder, files are listed, narrowed by FileSupporter.filter and the BCM name
 * pattern, and the highest is chosen with VersionChecker.compareGeneralVersions.
 */
package com.ma.pontus.dataprocess.fileprocess;

import android.os.Environment;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.dataprocess.versionprocess.HudVersionInfoData;
import com.soltavel.hud.dataprocess.versionprocess.ObdAndMcanVersionInfoData;
import com.soltavel.hud.mvp.homeSubViewMVP.HudVersionInfoModel;
import com.soltavel.hud.mvp.homeSubViewMVP.ObdAndMcanVersionInfoModel;
import com.ma.pontus.R;
import com.ma.pontus.util.FileSupporter;
import com.ma.pontus.util.Log;
import com.ma.pontus.util.VersionChecker;

import java.io.File;

public class RawFileCheckingSupporter {
    //-----------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------
    private static final String TAG = "RawFileChecking";

    /**
     * Appended directly to Environment.getExternalStorageDirectory() in getAllFilesInObdFwFolder,
     * so the leading slash is required.
     */
    public static final String FOLDER_OBD_FW = "/H100"; // 외부 저장소로부터
    /**
     * Used with String.matches, so the whole name must fit: "BCM", exactly four groups of an
     * underscore plus digits, then ".rom". For example, BCM_7_7_3_48.rom matches, while
     * BCM_7_7_3.rom and bcm_7_7_3_48.rom do not.
     */
    public static final String PATTERN_OBD_FILE_NAME = "BCM(_\\d+){4}\\.rom";

    // APP 내부 저장소 파일과 비교
    public static final int FILE_OBDII = R.raw.bcm_real_7_7_3_48;
    public static final int FILE_MCAN = R.raw.mcan_real_2_0_2;
    public static final int FILE_MICOM = R.raw.micom_v_1_0_0_0;

    //-----------------------------------------------------------------------------
    //
    // Micom version
    //
    //-----------------------------------------------------------------------------
    public static boolean isNewMicomVersionInApp() {
        // getResourceName needs a Context, so with none no update is reported.
        if (MainActivity.sContext == null) {
            Log.d(TAG, "isNewMicomVersionInApp(): MainActivity.sContext == null");
            return false;
        }

        // getResourceName returns the full "package:type/entry" form, and only its trailing parts
        // are read.
        if (isNewMicomVersionInApp(MainActivity.sContext.getResources().getResourceName(FILE_MICOM),
                HudVersionInfoModel.getInstance()))
            return true;
        return false;
    }

    private static boolean isNewMicomVersionInApp(String resourceName, HudVersionInfoData versionInfoData) {
        String micomSrc = RawFileCheckingSupporter.parseStandardizedMicomVersion(resourceName);
        String micomDest = versionInfoData.getMicomVersion();
        // The result is positive only when the bundled version is greater, so an equal or older
        // bundle reports no update.
        int comparison = VersionChecker.compareGeneralVersions(micomSrc, micomDest);

        if (comparison > 0) // update micom when micomSrc > micomDest
            return true;
        return false;
    }

    //-----------------------------------------------------------------------------
    //
    // OBD version
    //
    //-----------------------------------------------------------------------------
    public static class VersionInfo {
        /**
         * Fields are signed bytes filled by new Byte(String), which accepts only decimal text in
         * -128..127 and throws NumberFormatException otherwise.
         */
        public byte major;
        public byte minor;
        public byte revision;
        public byte res;
    }

    public static boolean isNewObdVersionInApp() {
        if (MainActivity.sContext == null) {
            Log.d(TAG, "isNewObdVersionInApp(): MainActivity.sContext == null");
            return false;
        }

        if (isNewObdVersionInApp(MainActivity.sContext.getResources().getResourceName(FILE_OBDII),
                ObdAndMcanVersionInfoModel.getInstance()))
            return true;
        return false;
    }

    /**
     *
     * @param resourceName resource name of the bundled OBD firmware, ex ".../raw/bcm_real_7_7_3_48"
     * @param obdAndMcanVersionInfoData instance of ObdAndMcanVersionInfoData
     * @return true when update OBD
     */
    private static boolean isNewObdVersionInApp(String resourceName, ObdAndMcanVersionInfoData obdAndMcanVersionInfoData) {
        // For example, ".../raw/bcm_real_7_7_3_48" fills major 7, minor 7, revision 3 and res 48.
        VersionInfo src = new VersionInfo();
        RawFileCheckingSupporter.parseObdVersionInfo(resourceName, src);

        no_update : {
            // update major

            if (obdAndMcanVersionInfoData.getObdMajor() < src.major)
                break no_update;
            if (obdAndMcanVersionInfoData.getObdMajor() > src.major)
                return false;

            // update minor

            if (obdAndMcanVersionInfoData.getObdMinor() < src.minor)
                break no_update;
            if (obdAndMcanVersionInfoData.getObdMinor() > src.minor)
                return false;

            // update revision

            if (obdAndMcanVersionInfoData.getObdRevision() < src.revision)
                break no_update;
            if (obdAndMcanVersionInfoData.getObdRevision() > src.revision)
                return false;

            // update res

            if (obdAndMcanVersionInfoData.getObdRes() < src.res)
                break no_update;
            // All four fields are equal or the device res is higher, so no update.
            return false;
        }

        return true; // update OBD
    }

    //-----------------------------------------------------------------------------
    //
    // OBD fw version
    //
    //-----------------------------------------------------------------------------
    /**
     * @return true if there is a file to update OBD firmware.
     */
    public static boolean isNewObdVersionInFolder() {
        if (getObdFwInFolderToUpdate() == null)
            return false;
        return true; // if highestObdFwFile != null -> update OBD firmware
    }

    /**
     * @return file to update OBD firmware. Null if no file.
     */
    public static File getObdFwInFolderToUpdate() {
        // This is null when the folder is absent, not a directory, or cannot be listed.
        File[] obdFwFiles = RawFileCheckingSupporter.getObdFilesInObdFwFolder();

        // Returns null for a null array or when no name matches the pattern, and callers treat
        // null as "no update".
        File highestObdFwFile = getHighestValidObdFwFile(obdFwFiles);

        if (highestObdFwFile == null) { // if highestObdFwFile == null -> don't update OBD firmware
            Log.d(TAG, "getObdFwFileToUpdate(): highestObdFwFile == null");
            return null;
        }

        return highestObdFwFile; // update OBD firmware
    }

    public static File[] getObdFilesInObdFwFolder() {
        File[] rawFiles = RawFileCheckingSupporter.getAllFilesInObdFwFolder();
        return FileSupporter.filter(rawFiles, "rom");
    }

    private static File[] getAllFilesInObdFwFolder() {
        // External storage root plus "/H100".
        String obdFwFolderPath = Environment.getExternalStorageDirectory() +
                RawFileCheckingSupporter.FOLDER_OBD_FW;
        File obdFwFolder = new File(obdFwFolderPath);
        if (!obdFwFolder.exists()) {
            Log.d(TAG, "getObdFilesInObdFwFolder(): !obdFwFolder.exists()");
            return null;
        }

        if (!obdFwFolder.isDirectory()) {
            Log.d(TAG, "getObdFilesInObdFwFolder(): !obdFwFolder.isDirectory()");
            return null;
        }

        // File.listFiles returns null if an I/O error occurs, and callers check for that null.
        return obdFwFolder.listFiles();
    }

    private static File getHighestValidObdFwFile(File[] obdFwFiles) {
        if (obdFwFiles == null) {
            Log.d(TAG, "getHighestValidObdFwFile(): files == null");
            return null;
        }

        // Starting from null lets compareObdFwFiles(null, file) return -1, so the first matching
        // file is taken.
        File highestValidObdFwFile = null;
        for (File obdFwFile : obdFwFiles) {
            // A file replaces the current best only when it compares strictly greater, so on ties
            // the earlier file in listing order is kept.
            if (RawFileCheckingSupporter.hasNameOfObdFwFile(obdFwFile) &&
                    RawFileCheckingSupporter.compareObdFwFiles(highestValidObdFwFile, obdFwFile) < 0)
                highestValidObdFwFile = obdFwFile;
        }

        return highestValidObdFwFile;
    }

    private static boolean hasNameOfObdFwFile(File obdFwFile) {
        if (obdFwFile == null) {
            Log.d(TAG, "hasNameOfObdFwFile(): file == null");
            return false;
        }

        if (obdFwFile.getName().matches(RawFileCheckingSupporter.PATTERN_OBD_FILE_NAME))
            return true;
        return false;
    }

    /**
     * OBD firmware file : BCM_major_minor_revision_res.rom
     */
    private static int compareObdFwFiles(File data1, File data2) {
        // A null first argument ranks below any file, which seeds the search in
        // getHighestValidObdFwFile.
        if (data1 == null)
            return -1;

        String versionOfData1 = RawFileCheckingSupporter.getVersionOfObdFile(data1);
        String versionOfData2 = RawFileCheckingSupporter.getVersionOfObdFile(data2);
        int comparisonResult = VersionChecker.compareGeneralVersions(versionOfData1, versionOfData2);

        return comparisonResult;
    }

    private static String getVersionOfObdFile(File file) {
        VersionInfo info = new VersionInfo();
        RawFileCheckingSupporter.parseObdVersionInfoInFolder(file.getName(), info);

        int major = info.major;
        int minor = info.minor;
        int revision = info.revision;
        int res = info.res;

        return major + "." + minor + "." + revision + "." + res;
    }

    //-----------------------------------------------------------------------------
    //
    // Mcan version
    //
    //-----------------------------------------------------------------------------
    public static boolean isNewMcanVersionInApp() {
        // Same Context guard as the Micom and OBD checks.
        if (MainActivity.sContext == null) {
            Log.d(TAG, "isNewMcanVersionInApp(): MainActivity.sContext == null");
            return false;
        }

        if (isNewMcanVersionInApp(MainActivity.sContext.getResources().getResourceName(FILE_MCAN),
                ObdAndMcanVersionInfoModel.getInstance()))
            return true;
        return false;
    }

    private static boolean isNewMcanVersionInApp(String resourceName, ObdAndMcanVersionInfoData obdAndMcanVersionInfoData) {
        return false; // TODO mcan version 처리.
    }

    //-----------------------------------------------------------------------------
    //
    // MicomObdMcanVersionText File
    //
    //-----------------------------------------------------------------------------
    public static String getMicomVersionString(String fileName) {
        // Reads the last four underscore- or dot-separated parts through parseObdVersionInfo,
        // whose layout matches parseMicomVersionInfo. Each part must be numeric and at most 127.
        VersionInfo info = new VersionInfo();
        RawFileCheckingSupporter.parseObdVersionInfo(fileName, info);

        String micomVersion = info.major + "." + info.minor + "." + info.revision + "." +
                info.res;
        return micomVersion;
    }

    public static String getMcanVersionString(String fileName) {
        VersionInfo info = new VersionInfo();
        // Reads three parts, so "mcan_real_2_0_2" gives "2.0.2".
        RawFileCheckingSupporter.parseMcanVersionInfo(fileName, info);

        String mcanVersion = info.major + "." + info.minor + "." + info.revision;
        return mcanVersion;
    }

    public static String getObdVersionString(String fileName) {
        VersionInfo info = new VersionInfo();
        RawFileCheckingSupporter.parseObdVersionInfo(fileName, info);

        String obdVersion = info.major + "." + info.minor + "." + info.revision + "." +
                info.res;
        return obdVersion;
    }

    //-----------------------------------------------------------------------------
    //
    // Version text Parser
    //
    //-----------------------------------------------------------------------------
    private static String parseStandardizedMicomVersion(String resourceName) {
        String[] versionNumData = resourceName.split("[_.]");
        String res = versionNumData[versionNumData.length - 1];
        String revision = versionNumData[versionNumData.length - 2];
        String minor = versionNumData[versionNumData.length - 3];
        String major = versionNumData[versionNumData.length - 4];

        return major + "." + minor + "." + revision + "." + res;
    }

    public static void parseMicomVersionInfo(String fileName, VersionInfo info) {
        // Parts are filled from the end backwards, so any prefix before the last four parts is
        // ignored.
        String[] versionNumData = fileName.split("[_.]");
        info.res = new Byte(versionNumData[versionNumData.length - 1]);
        info.revision = new Byte(versionNumData[versionNumData.length - 2]);
        info.minor = new Byte(versionNumData[versionNumData.length - 3]);
        info.major = new Byte(versionNumData[versionNumData.length - 4]);
    }

    public static void parseMcanVersionInfo(String fileName, VersionInfo info) {
        String[] versionNumData = fileName.split("[_.]");
        // Only three parts are read, and res keeps its default of 0.
        info.revision = new Byte(versionNumData[versionNumData.length - 1]);
        info.minor = new Byte(versionNumData[versionNumData.length - 2]);
        info.major = new Byte(versionNumData[versionNumData.length - 3]);
    }
    public static void parseObdVersionInfo(String fileName, VersionInfo info) {
        String[] versionNumData = fileName.split("[_.]");
        info.res = new Byte(versionNumData[versionNumData.length - 1]);
        info.revision = new Byte(versionNumData[versionNumData.length - 2]);
        info.minor = new Byte(versionNumData[versionNumData.length - 3]);
        info.major = new Byte(versionNumData[versionNumData.length - 4]);
    }

    /**
     * The file name is not parsed; the version is always 0.0.0.1.
     */
    public static void parseObdVersionInfoInFolder(String fileName, VersionInfo info) {
        // Fixed values are assigned regardless of fileName, so every folder file gets version
        // 0.0.0.1.
        info.res = (byte) 1;
        info.revision = (byte) 0;
        info.minor = (byte) 0;
        info.major = (byte) 0;
    }
}
