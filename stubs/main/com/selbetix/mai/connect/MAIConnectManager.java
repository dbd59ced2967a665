/*
 * Stand-in for the MAI SDK's MAIConnectManager (the SDK is not served by any registry). Every
 * connector type (1010 Bluetooth, 1013 app-to-app, 1014 Wear) reaches the Mappy stand-in in this
 * process.
 */
package com.selbetix.mai.connect;

import android.content.Context;

public class MAIConnectManager {
    public static MAIConnector getConnector(Context context, int type) {
        return new MAIConnector();
    }
}
