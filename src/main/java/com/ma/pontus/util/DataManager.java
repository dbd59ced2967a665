/*
 * Holds, for the whole process, two private SharedPreferences files, each wrapped in Preferences:
 * one for per-permission flags keyed by permission name, and one for the location-updates flag.
 * getInstance creates the single instance lazily, and PermissionUtil reads and writes the
 * permission flags through it.
 */
package com.ma.pontus.util;

import android.content.Context;

public class DataManager {
    private static final String LOG_PREFIX = "[NEWCM][GENERAL] ";

    public static final String PERMISSION_PREFERENCES = "PERMISSION_PREFERENCES";
    
    public static final String PERMISSION_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String PONTUSHUD_PREFERENCES = "PONTUSHUD_PREFERENCES";
    public static final String PONTUSHUD_REQUESTING_LOCATION_UPDATES = "PONTUSHUD_REQUESTING_LOCATION_UPDATES";

    private final String TAG = this.getClass().getSimpleName();

    private static DataManager mInstance;
    private Context mContext;

    private Preferences mPermissionPreferences;
    private Preferences mPontusHudPreferences;

    private DataManager(Context context) {
        mContext = context;
        this.mPermissionPreferences = new Preferences(mContext, PERMISSION_PREFERENCES);
        this.mPontusHudPreferences = new Preferences(mContext, PONTUSHUD_PREFERENCES);
    }

    /**
     * The first caller's context is kept for good; later calls return the same instance and ignore
     * their argument.
     */
    public static DataManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new DataManager(context);
        }
        return mInstance;
    }

    /**
     * This clears only the permission file, so the location-updates flag in the other file keeps
     * its value.
     */
    public void clearAllPreferences() {
        mPermissionPreferences.clearPreferences();
    }

    public void removePermissionPreferences(String key) {
        mPermissionPreferences.removePreferences(key);
    }

    /**
     * A permission that was never stored reads as true, which PermissionUtil takes to mean it has
     * not yet been requested.
     */
    public boolean getPermissionPreferences(String key) {
        return mPermissionPreferences.getBooleanValue(key, true);
    }

    public void setPermissionPreferences(String key, boolean value) {
        mPermissionPreferences.storeValue(key, value);
    }

    public boolean getRequestingLocationUpdates(){
        return mPontusHudPreferences.getBooleanValue(PONTUSHUD_REQUESTING_LOCATION_UPDATES, false);
    }

    public void setRequestingLocationUpdates(boolean value){
        mPontusHudPreferences.storeValue(PONTUSHUD_REQUESTING_LOCATION_UPDATES, value);
    }
}
