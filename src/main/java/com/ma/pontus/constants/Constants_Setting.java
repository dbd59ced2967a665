/*
 * Key strings for the last device's address and name, for vehicle details and for two flags, plus
 * two mutable static fields that any code can overwrite.
 */
package com.ma.pontus.constants;

import com.ma.pontus.ble.BluetoothLEDevice;

import java.util.ArrayList;

public class Constants_Setting {
    /**
     * Null until some code assigns a list.
     */
    public static ArrayList<BluetoothLEDevice> bleList;
    public static final String NAV_HOME_AUTOPLAY = "NAV_HOME_AUTOPLAY";
    public static final String BLE_LAST_ADDRESS = "BLE_LAST_ADDRESS";
    public static final String BLE_LAST_NAME = "BLE_LAST_NAME";
    public static final String OBD_MAKER = "OBD_MAKER";
    public static final String OBD_MODEL = "OBD_MODEL";
    public static final String OBD_Year = "OBD_Year";
    public static final String OBD_Displacement = "OBD_Displacement";
    public static final String OBD_ModelClass = "OBD_ModelClass";
    public static final String OBD_FuelType ="OBD_FuelType";
    public static final String OBD_ModelLength = "OBD_ModelLength";
    public static final String OBD_ModelFe = "OBD_ModelFe";
    public static final String OBD_ModelCapacity = "OBD_ModelCapacity";
    public static final String BLE_CONNECTED_ONCE_AFTER_BOOTING = "BLE_CONNECTED_ONCE_AFTER_BOOTING";

    public final static int SCAN_BLE= 123;

    /**
     * Starts empty; nothing here sets it.
     */
    public static String DB_PATH = "";
}
