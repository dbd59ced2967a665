/*
 * Detects device makers by upper-casing Build.MANUFACTURER and checking for a substring, so any
 * manufacturer string containing "LGE" or "SONY", in any letter case, matches.
 */
package com.ma.pontus.util;

import android.os.Build;

public class Phone {

    public static boolean isLG(){
        if(android.os.Build.MANUFACTURER.toUpperCase().contains("LGE")){
            return true;
        }else{
            return false;
        }
    }
    public static boolean isSony(){
        if(android.os.Build.MANUFACTURER.toUpperCase().contains("SONY")){
            return true;
        }else{
            return false;
        }
    }
}
