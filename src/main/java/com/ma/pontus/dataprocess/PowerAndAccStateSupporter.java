package com.ma.pontus.dataprocess;

import com.ma.pontus.util.Log;

/**
 * The HUD's power notice (0x1C): payload 1 when the car's ACC went off, 2 when the HUD loses
 * power. The last state is kept until the next connection sets it back to 0.
 */
public class PowerAndAccStateSupporter {
    private static final String TAG = "PowerAndAccStateSupporter";

    public static final int STATE_ON = 0;

    private static int sPowerAndAccState = STATE_ON;

    public static boolean isAccOff(byte[] bytes) {
        return startsWith(bytes, HudConstants.RESPONSE_ACC_OFF);
    }

    public static boolean isPowerOff(byte[] bytes) {
        return startsWith(bytes, HudConstants.RESPONSE_POWER_OFF);
    }

    public static void setPowerAndAccState(int state) {
        Log.d(TAG, "setPowerAndAccState(): " + state);
        sPowerAndAccState = state;
    }

    public static int getPowerAndAccState() {
        return sPowerAndAccState;
    }

    private static boolean startsWith(byte[] bytes, byte[] notice) {
        if (bytes == null || bytes.length < notice.length) {
            return false;
        }
        for (int i = 0; i < notice.length; i++) {
            if (bytes[i] != notice[i]) {
                return false;
            }
        }
        return true;
    }
}
