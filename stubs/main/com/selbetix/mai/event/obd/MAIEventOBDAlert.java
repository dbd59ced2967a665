/*
 * Stand-in for the MAI SDK's MAIEventOBDAlert (the SDK is not served by any registry). An OBD fault
 * the app reports to Mappy.
 */
package com.selbetix.mai.event.obd;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventOBDAlert extends MAIEventBase {
    public static final int EVENT_CODE = 10001;

    public int errCode;
    public String errMsg;

    public MAIEventOBDAlert(int version) {
        super(EVENT_CODE, version);
    }
}
