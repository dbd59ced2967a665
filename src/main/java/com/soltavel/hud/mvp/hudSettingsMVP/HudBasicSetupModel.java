/*
 * Holds the basic HUD setup values as one process-wide instance. It adds two enable flags and
 * range-checked selection setters on top of the inherited data, and copies everything to and from
 * a private SharedPreferences file. save() writes every value from memory, while loadLastValues()
 * overwrites only the values whose keys are already stored, so anything never saved keeps what
 * reset() gave it. Both methods read MainActivity.sContext, so that context must be set before
 * either is called.
 */
package com.soltavel.hud.mvp.hudSettingsMVP;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.dataprocess.basicsetupprocess.HudBasicSetupData;
import com.ma.pontus.util.Log;

public class HudBasicSetupModel extends HudBasicSetupData {



    /**
     * Name of the preferences file used by both save() and loadLastValues(); changing it leaves
     * values stored under the old name unread.
     */
    public static final String SHARED_PREFERENCES = "HudBasicSetupData";
    private static final String TAG = "HudBasicSetupModel";
    /**
     * Created eagerly when the class loads, so the constructor's reset() has already run before
     * getInstance() can hand the instance out.
     */
    private static HudBasicSetupModel mModel = new HudBasicSetupModel();

    // What wants to be kept in the preferences
    public static final String     DEGREE = "degree";
    public static final String     BRIGHTNESS_AUTO = "brightness_auto";
    public static final String     BRIGHTNESS_MANUAL = "brightness_manual";
    public static final String     DEMO = "demo";
    public static final String     IMAGE = "image";
    public static final String     TIME_MODE = "time_mode";
    public static final String     NAVIGATION = "navigation";

    /**
     * The stored strings, not the constant names, identify values already on disk, so renaming a
     * string orphans data that was saved earlier.
     */
    public static final String DISTANCE_OR_FUEL_OR_TEMPERATURE = "distance_fuel";
    public static final String DISTANCE_UNIT = "distance_unit";
    public static final String BRIGHTNESS_OFFSET = "brightness_offset";
    public static final String ENABLE_DISTANCE_OR_FUEL = "en_dis_fuel";

    public static final String DPF_OR_MILEAGE_OR_DRIVING_TIME = "dpf";
    public static final String ENABLE_DPF = "en_dpf";



    /**
     * Not part of the parent data; save() and loadLastValues() persist it themselves under
     * ENABLE_DISTANCE_OR_FUEL.
     */
    private boolean mDistanceOrFuelOrTemperatureEnable = false;
    /**
     * Also kept outside the parent data and persisted under ENABLE_DPF.
     */
    private boolean mDPFOrMileageOrDrivingTimeEnable = false;



    private HudBasicSetupModel(){
        reset();
    }

    static public HudBasicSetupModel getInstance(){
        return mModel;
    }


    @Override
    public void reset() {
        // Parent values are reset first; then both flags are cleared and both selections are set
        // to 0 through the overriding setters, which accept 0.
        super.reset();

        enableDistanceOrFuelOrTemperature(false);
        setDistanceOrFuelRemainingOrTemperature(0);

        enableDPFOrMileageOrDrivingTime(false);
        setDPFOrMileageOrDrivingTime(0);
    }

    public void enableDistanceOrFuelOrTemperature(boolean enable)
    {
        mDistanceOrFuelOrTemperatureEnable = enable;
    }
    public boolean isDistanceOrFuelOrTemperatureEnable()
    {
        return mDistanceOrFuelOrTemperatureEnable;
    }

    @Override
    public boolean setDistanceOrFuelRemainingOrTemperature(int value){

        Log.d(TAG, "setDistanceOrFuel(): "+ value);
        // Only 0, 1 and 2 are valid selections
        if ((value == 0)
                || (value == 1)
                || (value == 2)){
            super.setDistanceOrFuelRemainingOrTemperature(value);
            return true;
        }
        Log.d(TAG, "Invalid value");
        return false;
    }


    public void enableDPFOrMileageOrDrivingTime(boolean enable)
    {
        mDPFOrMileageOrDrivingTimeEnable = enable;
    }
    public boolean isDPFOrMileageOrDrivingTimeEnable()
    {
        return mDPFOrMileageOrDrivingTimeEnable;
    }

    @Override
    public boolean setDPFOrMileageOrDrivingTime(int value){

        Log.d(TAG, "setDPFOrMileageOrDrivingTime(): "+ value);

        // Only 0, 1 and 2 are valid selections
        if ((value == 2)
                || (value == 0)
                || (value == 1)){
            super.setDPFOrMileageOrDrivingTime(value);
            return true;
        }
        Log.d(TAG, "Invalid value");
        return false;
    }

    public void save()
    {
        // Depends on the static MainActivity.sContext; if it is null, this call throws before
        // anything is written.
        SharedPreferences pref = MainActivity.sContext
                .getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(DEGREE, getDegree());
        edit.putInt(BRIGHTNESS_AUTO, getBrightnessAuto());
        edit.putInt(BRIGHTNESS_MANUAL, getBrightnessManual());
        edit.putInt(BRIGHTNESS_OFFSET, getBrightnessOffset());
        edit.putInt(DEMO, getDemo());
        edit.putInt(IMAGE, getImageBackground());

        edit.putBoolean(ENABLE_DISTANCE_OR_FUEL, isDistanceOrFuelOrTemperatureEnable());
        edit.putInt(DISTANCE_OR_FUEL_OR_TEMPERATURE, getDistanceOrFuelRemainingOrTemperature());

        edit.putBoolean(ENABLE_DPF, isDPFOrMileageOrDrivingTimeEnable());
        edit.putInt(DPF_OR_MILEAGE_OR_DRIVING_TIME, getDPFOrMileageOrDrivingTime());

        edit.putInt(DISTANCE_UNIT, getDistanceUnit());

        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so save() returns without waiting for the disk write.
        edit.apply();
    }

    public void loadLastValues()
    {
        SharedPreferences pref = MainActivity.sContext
                .getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);


        // Each setter runs only when its key exists, so the default passed to getInt is never what
        // gets stored; a missing key leaves the model's current value untouched.
        if(pref.contains(DEGREE))setDegree(pref.getInt(DEGREE, 90));
        if(pref.contains(BRIGHTNESS_AUTO))setBrightnessAuto(pref.getInt(BRIGHTNESS_AUTO, 1));
        if(pref.contains(BRIGHTNESS_MANUAL))setBrightnessManual(pref.getInt(BRIGHTNESS_MANUAL, 100));
        if(pref.contains(BRIGHTNESS_OFFSET))setBrightnessOffset(pref.getInt(BRIGHTNESS_OFFSET, 10));
        if(pref.contains(DEMO))setDemo(pref.getInt(DEMO, 0));
        if(pref.contains(IMAGE))setImageBackground(pref.getInt(IMAGE, 0));
        if(pref.contains(TIME_MODE))setDegree(pref.getInt(TIME_MODE, 0));

        if(pref.contains(ENABLE_DISTANCE_OR_FUEL))enableDistanceOrFuelOrTemperature(pref.getBoolean(ENABLE_DISTANCE_OR_FUEL, false));
        // If the stored selection is outside 0 to 2, the overriding setter rejects it and the
        // model keeps its current selection.
        if(pref.contains(DISTANCE_OR_FUEL_OR_TEMPERATURE))setDistanceOrFuelRemainingOrTemperature(pref.getInt(DISTANCE_OR_FUEL_OR_TEMPERATURE, 3));

        if(pref.contains(ENABLE_DPF))enableDPFOrMileageOrDrivingTime(pref.getBoolean(ENABLE_DPF, false));
        if(pref.contains(DPF_OR_MILEAGE_OR_DRIVING_TIME))setDPFOrMileageOrDrivingTime(pref.getInt(DPF_OR_MILEAGE_OR_DRIVING_TIME, 3));


        if(pref.contains(DISTANCE_UNIT))setDistanceUnit(pref.getInt(DISTANCE_UNIT, 0));
    }


}
