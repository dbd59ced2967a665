/*
 * Holds the OBD setup values for the HUD. Each setter checks its range, and on bad input it
 * returns false and keeps the old value. Setters and getters log every call. Defaults are 100 for
 * both correction factors, on for the three switches, and 0 for tank capacity and engine
 * displacement; reset restores them.
 */
package com.soltavel.hud.dataprocess.obdsetupprocess;

import com.ma.pontus.util.Log;

public class HudObdSetupData
{
    private static final String TAG = "HudObdSetupData";

    /**
     * Bounds for speed correction; setSpeedCorrection accepts any value between the 50 and 150
     * constants, not only these three.
     */
    public static final int SPEED_CORRECTION_50		 = 50;
    public static final int SPEED_CORRECTION_100	 = 100;
    public static final int SPEED_CORRECTION_150	 = 150;

    public static final int FUEL_CONSUMPTION_CORRECTION_50   = 50;
    public static final int FUEL_CONSUMPTION_CORRECTION_100  = 100;
    public static final int FUEL_CONSUMPTION_CORRECTION_150  = 150;

    /**
     * Each of the on/off settings below accepts only 0 or 1.
     */
    public static final int BATTERY_CHARGE_RATE_OFF  = 0;
    public static final int BATTERY_CHARGE_RATE_ON   = 1;

    public static final int AVERAGE_MILEAGE_OFF  = 0;
    public static final int AVERAGE_MILEAGE_ON   = 1;

    public static final int HUD_AUTO_START_OFF   = 0;
    public static final int HUD_AUTO_START_ON    = 1;

    public static final int SECOND_GUIDE_OFF   = 0;
    public static final int SECOND_GUIDE_ON    = 1;

    /**
     * The field initialisers and reset both define the defaults, so they must stay in step.
     */
    private int mSpeedCorrection = SPEED_CORRECTION_100;
    private int mFuelComsumptionCorrection = FUEL_CONSUMPTION_CORRECTION_100;
    private int mFuelTankCapacity = 0;
    private int mBatteryChargeRate = BATTERY_CHARGE_RATE_ON;
    private int mAverageMileage = AVERAGE_MILEAGE_ON;
    private int mHudAutoStart = HUD_AUTO_START_ON;
    private int mEngineDisplacement = 0;


    public void reset() {
        mSpeedCorrection = SPEED_CORRECTION_100;
        mFuelComsumptionCorrection = FUEL_CONSUMPTION_CORRECTION_100;
        mFuelTankCapacity = 0;
        mBatteryChargeRate = BATTERY_CHARGE_RATE_ON;
        mAverageMileage = AVERAGE_MILEAGE_ON;
        mHudAutoStart = HUD_AUTO_START_ON;
        mEngineDisplacement = 0;
    }

    /**
     * Inclusive range check: 50 and 150 pass, and 75 is stored as is; 49 and 151 return false and
     * keep the current value.
     */
    public boolean setSpeedCorrection(int val) {
        Log.d(TAG, "setSpeedCorrection(): " + val);

        if ((val < SPEED_CORRECTION_50) || (val > SPEED_CORRECTION_150)) {
            Log.d(TAG, "Invalid value");
            return false;
        }

        mSpeedCorrection = val;
        return true;
    }

    /**
     * Getters log the value they return on every call.
     */
    public int getSpeedCorrection() {
        Log.d(TAG, "getSpeedCorrection(): " + mSpeedCorrection);

        return mSpeedCorrection;
    }

    /**
     * Same inclusive 50 to 150 range as speed correction.
     */
    public boolean setFuelConsumptionCorrection(int val) {
        Log.d(TAG, "setFuelConsumptionCorrection(): " + val);

        if ((val < FUEL_CONSUMPTION_CORRECTION_50) || (val > FUEL_CONSUMPTION_CORRECTION_150)) {
            Log.d(TAG, "Invalid value");
            return false;
        }

        mFuelComsumptionCorrection = val;
        return true;
    }

    public int getFuelConsumptionCorrection() {
        Log.d(TAG, "getFuelConsumptionCorrection(): " + mFuelComsumptionCorrection);

        return mFuelComsumptionCorrection;
    }

    /**
     * 0 to 255 is the range of the single byte that HudObdSetupSuppoter writes this value into.
     */
    public boolean setFuelTankCapacity(int val) {
        Log.d(TAG, "setFuelTankCapacity(): " + val);

        if ((val < 0) || (val > 255)) {
            Log.d(TAG, "Invalid value");
            return false;
        }

        mFuelTankCapacity = val;
        return true;
    }

    public int getFuelTankCapacity() {
        Log.d(TAG, "getFuelTankCapacity(): " + mFuelTankCapacity);

        return mFuelTankCapacity;
    }

    /**
     * Anything other than 0 or 1, e.g. 2, is rejected.
     */
    public boolean setBatteryChangeRate(int val) {
        Log.d(TAG, "setBatteryChangeRate(): " + val);

        if ((val != BATTERY_CHARGE_RATE_ON) && (val != BATTERY_CHARGE_RATE_OFF)) {
            Log.d(TAG, "Invalid value");
            return false;
        }

        mBatteryChargeRate = val;
        return true;
    }

    public int getBatteryChangeRate() {
        Log.d(TAG, "getBatteryChangeRate(): " + mBatteryChargeRate);

        return mBatteryChargeRate;
    }

    public boolean setAverageMileage(int val) {
        Log.d(TAG, "getAverageMileage(): " + val);

        if ((val != AVERAGE_MILEAGE_ON) && (val != AVERAGE_MILEAGE_OFF)) {
            Log.d(TAG, "Invalid value");
            return false;
        }

        mAverageMileage = val;
        return true;
    }

    public int getAverageMileage() {
        Log.d(TAG, "getAverageMileage(): " + mAverageMileage);

        return mAverageMileage;
    }

    public boolean setHudAutoStart(int val) {
        Log.d(TAG, "getHudAutoStart(): " + val);

        if ((val != HUD_AUTO_START_ON) && (val != HUD_AUTO_START_OFF)) {
            Log.d(TAG, "Invalid value");
            return false;
        }

        mHudAutoStart = val;
        return true;
    }

    public int getHudAutoStart() {
        Log.d(TAG, "getHudAutoStart(): " + mHudAutoStart);

        return mHudAutoStart;
    }

    /**
     * Only negatives are rejected. The apply frame keeps just the low 16 bits, so 70000 would be
     * sent as 4464.
     */
    public boolean setEngineDisplacement(int val) {
        Log.d(TAG, "setEngineDisplacement(): " + val);

        if (val < 0) {
            Log.d(TAG, "Invalid value");
            return false;
        }

        mEngineDisplacement = val;
        return true;
    }

    public int getEngineDisplacement() {
        Log.d(TAG, "getEngineDisplacement(): " + mEngineDisplacement);

        return mEngineDisplacement;
    }
}
