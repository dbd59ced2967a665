/*
 * Stand-in for the MAI SDK's MAIEventCategorySearch (the SDK is not served by any registry).
 * Category search around a point within a radius (m), answered with one page of places.
 */
package com.selbetix.mai.event.search;

import com.selbetix.mai.event.MAIEventBase;
import java.util.ArrayList;

public class MAIEventCategorySearch extends MAIEventBase {
    public static final int EVENT_CODE = 2003;

    public int radius;
    public int catetoryId;
    public double datumPointLat;
    public double datumPointLon;
    public int pageNumber;
    public int countPerPage;
    public ArrayList<MappyPOI> resultList;
    public int totalCount;
    public String resultErrorMessage;

    public MAIEventCategorySearch(int version) {
        super(EVENT_CODE, version);
    }
}
