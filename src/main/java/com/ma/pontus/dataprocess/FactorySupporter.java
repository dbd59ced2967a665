/*
 * Hands out the reset request frame from HudConstants.
 */
package com.ma.pontus.dataprocess;

public class FactorySupporter {
    public static byte[] getResetApply(){
        return HudConstants.REQUEST_TO_RESET;
    }
}
