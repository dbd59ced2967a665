/*
 * Stand-in for the MAI SDK's MAIEventOBDInfo (the SDK is not served by any registry). OBD data:
 * pushed by the app, or asked for by Mappy and answered by the app.
 */
package com.selbetix.mai.event.obd;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventOBDInfo extends MAIEventBase {
    public static final int EVENT_CODE = 10000;

    public OBDInfo obdInfo;

    public MAIEventOBDInfo(int version) {
        super(EVENT_CODE, version);
    }
}
