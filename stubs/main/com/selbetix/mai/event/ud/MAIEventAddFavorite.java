/*
 * Stand-in for the MAI SDK's MAIEventAddFavorite (the SDK is not served by any registry). Adds a
 * place to the favourites under a type (0 other, 1 home, 2 office).
 */
package com.selbetix.mai.event.ud;

import com.selbetix.mai.event.MAIEventBase;
import com.selbetix.mai.event.search.MappyPOI;

public class MAIEventAddFavorite extends MAIEventBase {
    public static final int EVENT_CODE = 3003;

    public MappyPOI item;
    public int favoriteType;

    public MAIEventAddFavorite(int version) {
        super(EVENT_CODE, version);
    }
}
