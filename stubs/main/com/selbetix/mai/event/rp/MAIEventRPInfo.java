/*
 * Stand-in for the MAI SDK's MAIEventRPInfo (the SDK is not served by any registry). Asks for the
 * route length (m) and time (s) to the favourite of the given type.
 */
package com.selbetix.mai.event.rp;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventRPInfo extends MAIEventBase {
    public static final int EVENT_CODE = 1005;

    public int favoriteType;
    public int distance;
    public int time;

    public MAIEventRPInfo(int version) {
        super(EVENT_CODE, version);
    }
}
