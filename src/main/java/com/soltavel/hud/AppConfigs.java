package com.soltavel.hud;

/**
 * Settings of this build of the app.
 */
public class AppConfigs {
    // The name the HUD advertises over Bluetooth LE.
    public static final String SUPPORT_DEVICE_NAME = "H100";

    /**
     * Whether a scanned device is a HUD this app supports, by its advertised name. A device
     * without a name is not.
     */
    public static boolean checkSupportDevice(String deviceName) {
        return SUPPORT_DEVICE_NAME.equals(deviceName);
    }
}
