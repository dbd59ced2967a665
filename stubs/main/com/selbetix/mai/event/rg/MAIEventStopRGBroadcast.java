/*
 * Stand-in for the MAI SDK's MAIEventStopRGBroadcast (the SDK is not served by any registry). Asks
 * Mappy to stop pushing route-guidance events.
 */
package com.selbetix.mai.event.rg;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventStopRGBroadcast extends MAIEventBase {
    public static final int EVENT_CODE = 1004;

    public MAIEventStopRGBroadcast(int version) {
        super(EVENT_CODE, version);
    }
}
