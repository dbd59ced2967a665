/*
 * Stand-in for the MAI SDK's MAIEventAppStatus (the SDK is not served by any registry). Mappy's
 * state: asked by the app (0 not running, 2 already running) or pushed (1 started, 3 finished).
 */
package com.selbetix.mai.event.app;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventAppStatus extends MAIEventBase {
    public static final int EVENT_CODE = 9001;

    public int status;

    public MAIEventAppStatus(int version) {
        super(EVENT_CODE, version);
    }
}
