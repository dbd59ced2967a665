/*
 * Stand-in for the MAI SDK's MAIEventAuth (the SDK is not served by any registry). Authentication:
 * the app's identity goes in; the granted permission bits and service id come back.
 */
package com.selbetix.mai.event.app;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventAuth extends MAIEventBase {
    public static final int EVENT_CODE = 9000;

    public String packageName;
    public String authKey;
    public String serviceLaunchAction;
    public String deviceModelName;
    public String deviceSerial;
    public String deviceUserKey;
    public int permission;
    public int serviceId;

    public MAIEventAuth(int version) {
        super(EVENT_CODE, version);
    }
}
