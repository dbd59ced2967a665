/*
 * Keeps the OBD setup values as one process-wide instance and copies them to and from a private
 * SharedPreferences file named HudObdSetupData. save() writes all seven inherited values, while
 * loadlastValues() overwrites only those whose keys are present, so values that were never saved
 * keep whatever the parent data holds. Both methods read MainActivity.sContext, which must be set
 * before either call.
 */
package com.soltavel.hud.mvp.hudSettingsMVP;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.dataprocess.obdsetupprocess.HudObdSetupData;

public class HudObdSetupModel extends HudObdSetupData {

    public static final String SHARED_PREFERENCES = "HudObdSetupData";
    /**
     * Built when the class loads; the empty constructor performs no reset, so the starting values
     * are whatever the parent class sets up.
     */
    private static HudObdSetupModel mModel = new HudObdSetupModel();

    // What wants to be kept in the preferences
    public static final String     SPEED_CORRECTION = "speed_correction";
    public static final String     FUEL_CONSUMPTION_CORRECTION = "fuel_consump";
    public static final String     FUEL_TANK_CAPACITY = "fuel_tank";
    public static final String     BATTERY_CHARGE_RATE = "battery_charge";
    public static final String     AVERAGE_MILEAGE = "average_mileage";
    public static final String     HUD_AUTO_START = "auto_start";
    public static final String     ENGINE_DISPLAYCEMENT = "engine_disp";

    private HudObdSetupModel(){
    }

    static public HudObdSetupModel getInstance(){
        return mModel;
    }

    public void save()
    {
        SharedPreferences pref = MainActivity.sContext
                .getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(SPEED_CORRECTION, getSpeedCorrection());
        edit.putInt(FUEL_CONSUMPTION_CORRECTION, getFuelConsumptionCorrection());
        edit.putInt(FUEL_TANK_CAPACITY, getFuelTankCapacity());
        edit.putInt(BATTERY_CHARGE_RATE, getBatteryChangeRate());
        edit.putInt(AVERAGE_MILEAGE, getAverageMileage());
        edit.putInt(HUD_AUTO_START, getHudAutoStart());
        edit.putInt(ENGINE_DISPLAYCEMENT, getEngineDisplacement());

        // apply() commits the values to memory immediately and writes the file asynchronously.
        edit.apply();
    }

    public void loadlastValues()
    {
        SharedPreferences pref = MainActivity.sContext
                .getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

        // Whether a setter is called depends only on the key being present, so the default passed
        // to getInt never takes effect here.
        if(pref.contains(SPEED_CORRECTION))setSpeedCorrection(pref.getInt(SPEED_CORRECTION, 100));
        if(pref.contains(FUEL_CONSUMPTION_CORRECTION))setFuelConsumptionCorrection(pref.getInt(FUEL_CONSUMPTION_CORRECTION, 100));
        if(pref.contains(FUEL_TANK_CAPACITY))setFuelTankCapacity(pref.getInt(FUEL_TANK_CAPACITY, 10));
        if(pref.contains(BATTERY_CHARGE_RATE))setBatteryChangeRate(pref.getInt(BATTERY_CHARGE_RATE, 1));
        if(pref.contains(AVERAGE_MILEAGE))setAverageMileage(pref.getInt(AVERAGE_MILEAGE, 0));
        if(pref.contains(HUD_AUTO_START))setHudAutoStart(pref.getInt(HUD_AUTO_START, 1));
        if(pref.contains(ENGINE_DISPLAYCEMENT))setEngineDisplacement(pref.getInt(ENGINE_DISPLAYCEMENT, 0));
    }


}
