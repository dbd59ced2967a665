package com.selbetix.mai.connect;

import android.content.Context;

/**
 * Stand-in for the MAI SDK's MAIConnectManager (the SDK is not served by any registry). Every
 * connector type (TYPE_BLUETOOTH, TYPE_APP2APP, TYPE_WEAR) reaches the Mappy stand-in in this
 * process.
 */
public class MAIConnectManager {
    public static final int TYPE_BLUETOOTH = 1010;
    public static final int TYPE_APP2APP = 1013;
    public static final int TYPE_WEAR = 1014;

    public static MAIConnector getConnector(Context context, int type) {
        return new MAIConnector();
    }
}
