/*
 * Stand-in for the MAI SDK's MAIEventStartRGBroadcast (the SDK is not served by any registry). Asks
 * Mappy to start pushing route-guidance events (MAIEventRG).
 */
package com.selbetix.mai.event.rg;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventStartRGBroadcast extends MAIEventBase {
    public static final int EVENT_CODE = 1003;

    public MAIEventStartRGBroadcast(int version) {
        super(EVENT_CODE, version);
    }
}
