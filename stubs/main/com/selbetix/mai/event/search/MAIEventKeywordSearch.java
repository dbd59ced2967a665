/*
 * Stand-in for the MAI SDK's MAIEventKeywordSearch (the SDK is not served by any registry). Asks
 * Mappy to search and show places matching a keyword.
 */
package com.selbetix.mai.event.search;

import com.selbetix.mai.event.MAIEventBase;

public class MAIEventKeywordSearch extends MAIEventBase {
    public static final int EVENT_CODE = 2001;

    public String keyword;

    public MAIEventKeywordSearch(int version) {
        super(EVENT_CODE, version);
    }
}
