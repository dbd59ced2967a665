/*
 * Stand-in for the MAI SDK's MAIEventSingleLineSearch (the SDK is not served by any registry).
 * Keyword search answered with one page of places (pageNumber is 0-based).
 */
package com.selbetix.mai.event.search;

import com.selbetix.mai.event.MAIEventBase;
import java.util.ArrayList;

public class MAIEventSingleLineSearch extends MAIEventBase {
    public static final int EVENT_CODE = 2002;

    public String keyword;
    public int sortOrder;
    public double currentLon;
    public double currentLat;
    public int pageNumber;
    public int countPerPage;
    public ArrayList<MappyPOI> resultList;
    public int totalCount;
    public String resultErrorMessage;

    public MAIEventSingleLineSearch(int version) {
        super(EVENT_CODE, version);
    }
}
