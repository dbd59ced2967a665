/*
 * Stand-in for the MAI SDK's MAIEventRG (the SDK is not served by any registry): the route-guidance
 * state Mappy pushes while broadcasting. Distances are metres, times seconds and speeds km/h; every
 * part is present.
 */
package com.selbetix.mai.event.rg;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventRG extends MAIEventBase {
    public static final int EVENT_CODE = 1001;

    public BasicInfo basicInfo = new BasicInfo();
    public RouteInfo routeInfo = new RouteInfo();
    public TurnInfo curTurnInfo = new TurnInfo();
    public TurnInfo nextTurnInfo = new TurnInfo();
    public SafeInfo safeInfo = new SafeInfo();
    public HighwayInfo curHighwayInfo = new HighwayInfo();

    public MAIEventRG(int version) {
        super(EVENT_CODE, version);
    }

    public static class BasicInfo {
        public int remainDist;
        public int remainTime;
        public int speed;
        public int rgMode;
        public boolean isSimul;
    }

    public static class RouteInfo {
        public String goalName;
        public boolean isRoute;
    }

    public static class TurnInfo {
        public int code;
        public int remainDist;
    }

    public static class SafeInfo {
        public int limitSpeed;
        public int cameraCode;
        public int remainDist;
        public int avrSpeed;
        public int remainTime;
        public int overSpeed;
        public int safeCode;
    }

    /** serviceType 4 is a toll gate. */
    public static class HighwayInfo {
        public int remainDist;
        public int fee;
        public int speed;
        public int serviceType;
        public int ioType;
        public String name;
        public String nearName;
    }
}
