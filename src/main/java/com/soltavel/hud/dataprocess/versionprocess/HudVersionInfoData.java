package com.soltavel.hud.dataprocess.versionprocess;

import com.ma.pontus.util.VersionChecker;

public class HudVersionInfoData {

    private static final String TAG = "HudVersionInfoData";

    // Member Variables
    private int mMicomMajor = 0;
    private int mMicomMinor = 0;
    private int mMicomRevision = 0;
    private int mMicomRes = 0;

    private int mMicomNorMajor = 0;
    private int mMicomNorMinor = 0;
    private int mMicomNorRevision = 0;

    private int mUniqueIdMajor = 0;
    private int mUniqueIdMinor = 0;
    private int mUniqueIdRevision = 0;
    private int mUniqueIdRes = 0;

    private int mBleMajor = 0;
    private int mBleMinor = 0;
    private int mBleRevision = 0;

    /**
     * Stores all four parts with no range check, so whatever the caller passes, including
     * negatives, is kept as is.
     */
    public void setMicomVersion(int major, int minor, int revision, int res) {
        this.mMicomMajor = major;
        this.mMicomMinor = minor;
        this.mMicomRevision = revision;
        this.mMicomRes = res;
    }

    public int getMicomMajor() {
        return mMicomMajor;
    }

    public int getMicomMinor() {
        return mMicomMinor;
    }

    public int getMicomRevision() {
        return mMicomRevision;
    }

    public int getMicomRes() {
        return mMicomRes;
    }

    public String getMicomVersion() {
        String line = "";
        line = line.concat(Integer.toString(mMicomMajor) + "."
                + Integer.toString(mMicomMinor) + "."
                + Integer.toString(mMicomRevision) + "."
                + Integer.toString(mMicomRes));
        return line;
    }

    public String getDisplayedMicomVersion() {
        // The displayed form is whatever VersionChecker.parseDisplayedMicomVersion returns for the
        // four-part dotted string built above.
        return VersionChecker.parseDisplayedMicomVersion(getMicomVersion());
    }

    /**
     * The NOR tuple has no res part, so it holds only three values.
     */
    public void setMicomNorVersion(int major, int minor, int revision) {
        this.mMicomNorMajor = major;
        this.mMicomNorMinor = minor;
        this.mMicomNorRevision = revision;
    }

    public int getMicomNorMajor() {
        return mMicomNorMajor;
    }

    public int getMicomNorMinor() {
        return mMicomNorMinor;
    }

    public int getMicomNorRevision() {
        return mMicomNorRevision;
    }

    /**
     * Three parts only, e.g. 2, 0, 5 gives "2.0.5".
     */
    public String getMicomNorVersion() {
        String line = "";
        line = line.concat(Integer.toString(mMicomNorMajor) + "."
                + Integer.toString(mMicomNorMinor) + "."
                + Integer.toString(mMicomNorRevision));
        return line;
    }

    public void setUniqueId(int major, int minor, int revision, int res) {
        this.mUniqueIdMajor = major;
        this.mUniqueIdMinor = minor;
        this.mUniqueIdRevision = revision;
        this.mUniqueIdRes = res;
    }

    public int getUniqueIdMajor() {
        return mUniqueIdMajor;
    }

    public int getUniqueIdMinor() {
        return mUniqueIdMinor;
    }

    public int getUniqueIdRevision() {
        return mUniqueIdRevision;
    }

    public int getUniqueIdRes() {
        return mUniqueIdRes;
    }

    /**
     * Formats the unique ID the same way as the Micom version, as four dot-joined decimal numbers.
     */
    public String getUniqueId() {
        String line = "";
        line = line.concat(Integer.toString(mUniqueIdMajor) + "."
                + Integer.toString(mUniqueIdMinor) + "."
                + Integer.toString(mUniqueIdRevision) + "."
                + Integer.toString(mUniqueIdRes));
        return line;
    }

    public void setBleVersion(int major, int minor, int revision) {
        this.mBleMajor = major;
        this.mBleMinor = minor;
        this.mBleRevision = revision;
    }

    public int getBleMajor() {
        return mBleMajor;
    }

    public int getBleMinor() {
        return mBleMinor;
    }

    public int getBleRevision() {
        return mBleRevision;
    }

    /**
     * Three parts, e.g. 4, 1, 0 gives "4.1.0".
     */
    public String getBleVersion() {
        String line = "";
        line = line.concat(Integer.toString(mBleMajor) + "."
                + Integer.toString(mBleMinor) + "."
                + Integer.toString(mBleRevision));
        return line;
    }


    public void loadLastValues() {
    }

    public void saved() {
    }
}
