/*
 * A mutable holder for the nine basic HUD setup values, all kept as plain ints. Each value starts
 * at a named default or at 0, and reset() restores the same set. Setters store what they get with
 * no range check: the four plain-typed pairs are void, and the two combined-choice setters report
 * a result. Nothing here is synchronized, so callers on different threads must coordinate
 * themselves.
 */
package com.soltavel.hud.dataprocess.basicsetupprocess;

/**
 * Holds the basic HUD setup values with their defaults. A setter keeps the value it is given.
 */
public class HudBasicSetupData
{
    // display angle in degrees
    public static final int DEGREE_DEFAULT = 90;

    /**
     * An int flag rather than a boolean: 1 means automatic brightness is on, which is the starting
     * state.
     */
    public static final int BRIGHTNESS_AUTO_ON = 1;

    /**
     * The manual brightness level starts at its top value, 100.
     */
    public static final int BRIGHTNESS_MANUAL_MAX = 100;
    public static final int BRIGHTNESS_OFFSET_DEFAULT = 10;

    public static final int DEMO_OFF = 0;

    /**
     * Unit code 0 stands for kilometres, the starting unit.
     */
    public static final int DISTANCE_UNIT_KM = 0;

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
    /**
     * Both combined selectors start at choice 0.
     */
    private int mDistanceOrFuelRemainingOrTemperature = 0;
    private int mDPFOrMileageOrDrivingTime = 0;

    /**
     * Restores the same defaults as the field initializers, so keep both in step.
     */
    public void reset() {
        // Each assignment is independent, so their order does not matter; any new field must be
        // added here as well as to the initializers.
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

    /**
     * Any int is kept as given; for example, 400 is stored unchanged, with no wrap to 40.
     */
    public void setDegree(int val) {
        mDegree = val;
    }

    public int getDegree() {
        return mDegree;
    }

    public void setBrightnessAuto(int val) {
        mBrightnessAuto = val;
    }

    public int getBrightnessAuto() {
        return mBrightnessAuto;
    }

    public void setBrightnessManual(int val) {
        mBrightnessManual = val;
    }

    public int getBrightnessManual() {
        return mBrightnessManual;
    }

    public void setBrightnessOffset(int val) {
        mBrightnessOffset = val;
    }

    public int getBrightnessOffset() {
        return mBrightnessOffset;
    }

    public void setDemo(int val) {
        mDemo = val;
    }

    public int getDemo() {
        return mDemo;
    }

    public void setImageBackground(int val) {
        mImageBackground = val;
    }

    public int getImageBackground() {
        return mImageBackground;
    }

    public void setDistanceUnit(int val) {
        mDistanceUnit = val;
    }

    public int getDistanceUnit() {
        return mDistanceUnit;
    }

    /**
     * Returns true on every call because nothing is checked, so the result cannot reveal an
     * out-of-range choice such as 7.
     */
    public boolean setDistanceOrFuelRemainingOrTemperature(int val) {
        mDistanceOrFuelRemainingOrTemperature = val;
        return true;
    }

    public int getDistanceOrFuelRemainingOrTemperature() {
        return mDistanceOrFuelRemainingOrTemperature;
    }

    /**
     * Like the setter above, it stores any value and always reports success.
     */
    public boolean setDPFOrMileageOrDrivingTime(int val) {
        mDPFOrMileageOrDrivingTime = val;
        return true;
    }

    public int getDPFOrMileageOrDrivingTime() {
        return mDPFOrMileageOrDrivingTime;
    }
}
