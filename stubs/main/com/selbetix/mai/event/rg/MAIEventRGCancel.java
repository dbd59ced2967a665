/*
 * Stand-in for the MAI SDK's MAIEventRGCancel (the SDK is not served by any registry). Asks Mappy
 * to cancel the running route guidance.
 */
package com.selbetix.mai.event.rg;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventRGCancel extends MAIEventBase {
    public static final int EVENT_CODE = 1002;

    public MAIEventRGCancel(int version) {
        super(EVENT_CODE, version);
    }
}
