/*
 * Persists the last Bluetooth LE device address and name, plus two boolean flags, in the app's
 * default SharedPreferences, with one key per getter/setter pair. Every setter writes with
 * commit(), so the value is on disk when the call returns. Every getter falls back to a fixed
 * default when its key was never written.
 */
package com.ma.pontus.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionBLE {

    private SharedPreferences prefs;
    public SessionBLE(Context context){
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void set_BLE_last(String Address){
        this.prefs.edit().putString("BLE_LAST_ADDRESS",Address).commit();
    }
    public String get_BLE_last(){
        return this.prefs.getString("BLE_LAST_ADDRESS","");
    }

    public void set_BLE_last_Name(String Name){
        this.prefs.edit().putString("BLE_LAST_NAME",Name).commit();
    }
    public String get_BLE_last_Name(){
        return this.prefs.getString("BLE_LAST_NAME","");
    }

    /**
     * putBoolean takes a primitive, so passing a null Boolean unboxes it and throws
     * NullPointerException. The getters never return null.
     */
    public void set_NavigationHomeAutoStart(Boolean AutoStart){
        this.prefs.edit().putBoolean("NAV_HOME_AUTOPLAY",AutoStart).commit();
    }
    public Boolean get_NavigationHomeAutoStart(){
        return this.prefs.getBoolean("NAV_HOME_AUTOPLAY",false);
    }
    public void set_BleConnectedOnceAfeterBooting(Boolean ConnectedOnce){
        this.prefs.edit().putBoolean("BLE_CONNECTED_ONCE_AFTER_BOOTING",ConnectedOnce).commit();
    }
    public Boolean is_BleConnectedOnceAfterBooting(){
        return this.prefs.getBoolean("BLE_CONNECTED_ONCE_AFTER_BOOTING",false);
    }

}
