package com.soltavel.hud.dataprocess.basicsetupprocess;

import com.ma.pontus.util.Log;

/**
 * Holds the basic HUD setup values with their defaults. A setter given out-of-range input
 * returns false and leaves the field unchanged.
 */
public class HudBasicSetupData
{
    private static final String TAG = "HudBasicSetupData";

    // display angle in degrees, set in steps of 10
    public static final int DEGREE_MIN = 50;
    public static final int DEGREE_MAX = 100;
    public static final int DEGREE_DEFAULT = 90;

    public static final int BRIGHTNESS_AUTO_OFF = 0;
    public static final int BRIGHTNESS_AUTO_ON = 1;

    public static final int BRIGHTNESS_MANUAL_MAX = 100;
    public static final int BRIGHTNESS_OFFSET_MAX = 20;
    public static final int BRIGHTNESS_OFFSET_DEFAULT = 10;

    public static final int DEMO_OFF = 0;
    public static final int DEMO_ON = 1;

    // 0 to 4 light backgrounds, 5 to 8 dark ones
    public static final int IMAGE_BACKGROUND_MAX = 8;

    public static final int DISTANCE_UNIT_KM = 0;
    public static final int DISTANCE_UNIT_MILE = 1;

    // possible distance / remaining fuel / coolant temperature, and driving distance / time / DPF
    public static final int CHOICE_MAX = 2;

    /**
     * These initial values must match reset().
     */
    private int mDegree = DEGREE_DEFAULT;
    private int mBrightnessAuto = BRIGHTNESS_AUTO_ON;
    private int mBrightnessManual = BRIGHTNESS_MANUAL_MAX;
    private int mBrightnessOffset = BRIGHTNESS_OFFSET_DEFAULT;
    private int mDemo = DEMO_OFF;
    private int mImageBackground = 0;
    private int mDistanceUnit = DISTANCE_UNIT_KM;
    private int mDistanceOrFuelRemainingOrTemperature = 0;
    private int mDPFOrMileageOrDrivingTime = 0;

    /**
     * Restores the same defaults as the field initializers, so keep both in step.
     */
    public void reset() {
        mDegree = DEGREE_DEFAULT;
        mBrightnessAuto = BRIGHTNESS_AUTO_ON;
        mBrightnessManual = BRIGHTNESS_MANUAL_MAX;
        mBrightnessOffset = BRIGHTNESS_OFFSET_DEFAULT;
        mDemo = DEMO_OFF;
        mImageBackground = 0;
        mDistanceUnit = DISTANCE_UNIT_KM;
        mDistanceOrFuelRemainingOrTemperature = 0;
        mDPFOrMileageOrDrivingTime = 0;
    }

    private static boolean isInRange(String name, int val, int min, int max) {
        Log.d(TAG, name + "(): " + val);
        if ((val < min) || (val > max)) {
            Log.d(TAG, "Invalid value");
            return false;
        }
        return true;
    }

    public boolean setDegree(int val) {
        if (!isInRange("setDegree", val, DEGREE_MIN, DEGREE_MAX)) return false;
        mDegree = val;
        return true;
    }

    public int getDegree() {
        return mDegree;
    }

    public boolean setBrightnessAuto(int val) {
        if (!isInRange("setBrightnessAuto", val, BRIGHTNESS_AUTO_OFF, BRIGHTNESS_AUTO_ON)) return false;
        mBrightnessAuto = val;
        return true;
    }

    public int getBrightnessAuto() {
        return mBrightnessAuto;
    }

    public boolean setBrightnessManual(int val) {
        if (!isInRange("setBrightnessManual", val, 0, BRIGHTNESS_MANUAL_MAX)) return false;
        mBrightnessManual = val;
        return true;
    }

    public int getBrightnessManual() {
        return mBrightnessManual;
    }

    public boolean setBrightnessOffset(int val) {
        if (!isInRange("setBrightnessOffset", val, 0, BRIGHTNESS_OFFSET_MAX)) return false;
        mBrightnessOffset = val;
        return true;
    }

    public int getBrightnessOffset() {
        return mBrightnessOffset;
    }

    public boolean setDemo(int val) {
        if (!isInRange("setDemo", val, DEMO_OFF, DEMO_ON)) return false;
        mDemo = val;
        return true;
    }

    public int getDemo() {
        return mDemo;
    }

    public boolean setImageBackground(int val) {
        if (!isInRange("setImageBackground", val, 0, IMAGE_BACKGROUND_MAX)) return false;
        mImageBackground = val;
        return true;
    }

    public int getImageBackground() {
        return mImageBackground;
    }

    public boolean setDistanceUnit(int val) {
        if (!isInRange("setDistanceUnit", val, DISTANCE_UNIT_KM, DISTANCE_UNIT_MILE)) return false;
        mDistanceUnit = val;
        return true;
    }

    public int getDistanceUnit() {
        return mDistanceUnit;
    }

    public boolean setDistanceOrFuelRemainingOrTemperature(int val) {
        if (!isInRange("setDistanceOrFuelRemainingOrTemperature", val, 0, CHOICE_MAX)) return false;
        mDistanceOrFuelRemainingOrTemperature = val;
        return true;
    }

    public int getDistanceOrFuelRemainingOrTemperature() {
        return mDistanceOrFuelRemainingOrTemperature;
    }

    public boolean setDPFOrMileageOrDrivingTime(int val) {
        if (!isInRange("setDPFOrMileageOrDrivingTime", val, 0, CHOICE_MAX)) return false;
        mDPFOrMileageOrDrivingTime = val;
        return true;
    }

    public int getDPFOrMileageOrDrivingTime() {
        return mDPFOrMileageOrDrivingTime;
    }
}
