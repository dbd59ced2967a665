/*
 * Stand-in for the MAI SDK's MAIEventFavorites (the SDK is not served by any registry). Asks for
 * the user's favourite places.
 */
package com.selbetix.mai.event.ud;

import com.selbetix.mai.event.MAIEventBase;
import com.selbetix.mai.event.search.MappyPOI;
import java.util.ArrayList;

public class MAIEventFavorites extends MAIEventBase {
    public static final int EVENT_CODE = 3001;

    public ArrayList<MappyPOI> resultList;

    public MAIEventFavorites(int version) {
        super(EVENT_CODE, version);
    }
}
