/*
 * Exposes two static Runnable fields that any class can assign or read, so each field holds one
 * shared Runnable for the whole process, starting as null.
 */
package com.ma.pontus.util;

public class BleSelectionDisasble {

    public static Runnable mSetFalseToJustConnected;
    public static Runnable mSetFalseToJustSelected;
    private static void cancelSetFalseToJustSelectedDevice(){

    }
    public static void disableDeviceClickBecauseJustSelected(boolean justSelectedDeviceDoubleClickPrevention, long mClickedDeviceNumber){


    }
}
