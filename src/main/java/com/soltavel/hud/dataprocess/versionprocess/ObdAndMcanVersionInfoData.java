/*
 * Holds two four-part versions, one for OBD and one for the OBD database. Each setter replaces a
 * whole tuple, and each tuple is read back by part or as a dot-joined string. All parts start at
 * zero. ObdAndMcanVersionInfoSupporter.toObdAndMcanVersionInfoData fills an instance with raw
 * signed bytes, so each part lies in -128..127.
 */
package com.soltavel.hud.dataprocess.versionprocess;

public class ObdAndMcanVersionInfoData {

    private static final String TAG = "ObdAndMcanVersionInfoData";

    // Member Variables
    private int mObdMajor = 0;
    private int mObdMinor = 0;
    private int mObdRevision = 0;
    private int mObdRes = 0;

    private int mObdDbMajor = 0;
    private int mObdDbMinor = 0;
    private int mObdDbRevision = 0;
    private int mObdDbRes = 0;

    /**
     * Stores the parts exactly as given, with no range check.
     */
    public void setObdVersion(int major, int minor, int revision, int res) {
        this.mObdMajor = major;
        this.mObdMinor = minor;
        this.mObdRevision = revision;
        this.mObdRes = res;
    }

    public int getObdMajor() {
        return mObdMajor;
    }

    public int getObdMinor() {
        return mObdMinor;
    }

    public int getObdRevision() {
        return mObdRevision;
    }

    public int getObdRes() {
        return mObdRes;
    }

    public String getObdVersionString() {
        String line = "";
        line = line.concat(Integer.toString(mObdMajor) + "."
                + Integer.toString(mObdMinor) + "."
                + Integer.toString(mObdRevision) + "."
                + Integer.toString(mObdRes));
        return line;
    }

    /**
     * Stores the database tuple exactly as given, with no range check.
     */
    public void setObdDbVersion(int major, int minor, int revision, int res) {
        this.mObdDbMajor = major;
        this.mObdDbMinor = minor;
        this.mObdDbRevision = revision;
        this.mObdDbRes = res;
    }

    public int getObdDbMajor() {
        return mObdDbMajor;
    }

    public int getObdDbMinor() {
        return mObdDbMinor;
    }

    public int getObdDbRevision() {
        return mObdDbRevision;
    }

    public int getObdDbRes() {
        return mObdDbRes;
    }

    public String getObdDbVersionString() {
        String line = "";
        line = line.concat(Integer.toString(mObdDbMajor) + "."
                + Integer.toString(mObdDbMinor) + "."
                + Integer.toString(mObdDbRevision) + "."
                + Integer.toString(mObdDbRes));
        return line;
    }
}
