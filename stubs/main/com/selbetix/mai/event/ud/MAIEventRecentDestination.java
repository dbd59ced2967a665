/*
 * Stand-in for the MAI SDK's MAIEventRecentDestination (the SDK is not served by any registry).
 * Asks for the recent destinations, newest first.
 */
package com.selbetix.mai.event.ud;

import com.selbetix.mai.event.MAIEventBase;
import com.selbetix.mai.event.search.MappyPOI;
import java.util.ArrayList;

public class MAIEventRecentDestination extends MAIEventBase {
    public static final int EVENT_CODE = 3002;

    public ArrayList<MappyPOI> resultList;

    public MAIEventRecentDestination(int version) {
        super(EVENT_CODE, version);
    }
}
