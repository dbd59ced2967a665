/*
 * Stand-in for the MAI SDK's MAIEventRP (the SDK is not served by any registry). Asks Mappy to plan
 * a route to a point and guide along it.
 */
package com.selbetix.mai.event.rp;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventRP extends MAIEventBase {
    public static final int EVENT_CODE = 1006;

    public double longitude;
    public double latitude;
    public int serviceId;

    public MAIEventRP(int version) {
        super(EVENT_CODE, version);
    }
}
