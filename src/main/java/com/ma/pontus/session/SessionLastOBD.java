/*
 * Stores nine string values, such as maker, model, year and fuel type, under fixed keys in the
 * default SharedPreferences, which is the same file SessionBLE writes, so key names must stay
 * distinct across both classes. Each setter commits on its own, so saving all nine values means
 * nine separate synchronous writes. Each getter returns "N/A" for a key that was never stored.
 */
package com.ma.pontus.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Saved data is found only through these exact key strings, so renaming a key makes previously
 * stored values read as "N/A".
 */
public class SessionLastOBD {

    private SharedPreferences prefs;
    public SessionLastOBD(Context context){
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String get_Marker(){
        return this.prefs.getString("OBD_MAKER","N/A");
    }
    /**
     * Passing null to putString removes the key, so after set_Marker(null) the getter returns
     * "N/A" again, not null.
     */
    public void set_Marker(String Maker){
        this.prefs.edit().putString("OBD_MAKER",Maker).commit();
    }
    public String get_Model(){
        return this.prefs.getString("OBD_MODEL","N/A");
    }
    public void set_Model(String Model){
        this.prefs.edit().putString("OBD_MODEL",Model).commit();
    }
    /**
     * The year is kept as text like the other fields, so a caller needing a number must parse it
     * and handle "N/A".
     */
    public String get_Year(){
        return this.prefs.getString("OBD_Year","N/A");
    }
    public void set_Year(String Year){
        this.prefs.edit().putString("OBD_Year",Year).commit();
    }
    public String get_FuelType(){
        return this.prefs.getString("OBD_FuelType","N/A");
    }
    public void set_FuelType(String FuelType){
        this.prefs.edit().putString("OBD_FuelType",FuelType).commit();
    }
    public String get_OBD_Displacement(){
        return this.prefs.getString("OBD_Displacement","N/A");
    }
    public void set_OBD_Displacement(String OBD_Displacement){
        this.prefs.edit().putString("OBD_Displacement",OBD_Displacement).commit();
    }
    public String get_OBD_ModelFe(){
        return this.prefs.getString("OBD_ModelFe","N/A");
    }
    public void set_OBD_ModelFe(String OBD_ModelFe){
        this.prefs.edit().putString("OBD_ModelFe",OBD_ModelFe).commit();
    }
    public String get_OBD_ModelCapacity(){
        return this.prefs.getString("OBD_ModelCapacity","N/A");
    }
    public void set_OBD_ModelCapacity(String OBD_ModelCapacity){
        this.prefs.edit().putString("OBD_ModelCapacity",OBD_ModelCapacity).commit();
    }
    public String get_OBD_ModelLength(){
        return this.prefs.getString("OBD_ModelLength","N/A");
    }
    public void set_OBD_ModelLength(String OBD_ModelLength){
        this.prefs.edit().putString("OBD_ModelLength",OBD_ModelLength).commit();
    }
    public String get_OBD_ModelClass(){
        return this.prefs.getString("OBD_ModelClass","N/A");
    }
    public void set_OBD_ModelClass(String OBD_ModelClass){
        this.prefs.edit().putString("OBD_ModelClass",OBD_ModelClass).commit();
    }

}
