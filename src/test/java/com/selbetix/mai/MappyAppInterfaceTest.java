package com.selbetix.mai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selbetix.mai.connect.MappyStandIn;
import com.selbetix.mai.event.MAIEventBase;
import com.selbetix.mai.event.obd.OBDInfo;
import com.selbetix.mai.event.rg.MAIEventRG;
import com.selbetix.mai.event.search.MappyPOI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Every MappyAppInterface call answered by the Mappy stand-in behind the MAI connector. */
@RunWith(RobolectricTestRunner.class)
public class MappyAppInterfaceTest {
    // where the Mappy stand-in starts
    private static final double LON = 2.3522;
    private static final double LAT = 48.8566;

    /**
     * Callbacks from every interface in a test, including the authentication result, land here in
     * arrival order.
     */
    private final List<String> mCalls = new ArrayList<>();
    private MappyStandIn mMappy;
    private MappyAppInterface mMai;

    @Before
    public void setUp() {
        mMappy = MappyStandIn.install();
        // 0x67 is 103 in decimal, which is why every expected list begins with "auth 103".
        mMappy.registerApp(RuntimeEnvironment.getApplication().getPackageName(), "key-1", 0x67);
        mMai = connect("key-1");
    }

    private MappyAppInterface connect(String authKey) {
        AuthInfo authInfo = new AuthInfo();
        authInfo.AuthKey = authKey;
        MappyAppInterface mai = new MappyAppInterface();
        mai.setAuthResultListener(new MappyAppInterface.AuthResultListener() {
            public void onAuthSuccess(int permission) { mCalls.add("auth " + permission); }
            public void onAuthFail(int errorCode, String errorMsg) { mCalls.add("authFail " + errorCode + " " + errorMsg); }
        });
        assertTrue(mai.init(RuntimeEnvironment.getApplication(), MappyAppInterface.CONNECTOR_TYPE_APP2APP, null, authInfo));
        // Runs the queued main-looper tasks without moving the clock, so the authentication result
        // is already recorded when connect returns.
        idle(Duration.ZERO);
        return mai;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String names(List<MappyPOI> pois) {
        StringBuilder names = new StringBuilder();
        for (MappyPOI poi : pois) {
            // Joins the names with commas, with no leading comma before the first.
            names.append(names.length() == 0 ? "" : ",").append(poi.poiName);
        }
        return names.toString();
    }

    /** longitude that lies the given metres east of the start */
    private static double east(double meters) {
        // Metres divided by the radius of the latitude circle give radians of longitude; 100 m at
        // 48.8566 degrees is about 0.00137 degrees, so east(100) is 2.35357, the value in the
        // route guidance test's destination name.
        return LON + Math.toDegrees(meters / (6371000 * Math.cos(Math.toRadians(LAT))));
    }

    @Test
    public void authenticationGrantsPermissionAndAppStatusIsReported() {
        mMai.setAppStatusListener(new MappyAppInterface.AppStatusListener() {
            public void onMappyNotRunning() { mCalls.add("notRunning"); }
            public void onMappyAlreadyRunning() { mCalls.add("alreadyRunning"); }
            public void onMappyStarted() { mCalls.add("started"); }
            public void onMappyFinished() { mCalls.add("finished"); }
        });
        idle(Duration.ZERO);
        mMappy.setRunning(false);
        idle(Duration.ZERO);
        mMappy.setRunning(true);
        idle(Duration.ZERO);
        // Setting the listener while Mappy runs gives alreadyRunning, then stopping and restarting
        // give finished and started.
        assertEquals("[auth 103, alreadyRunning, finished, started]", mCalls.toString());
    }

    @Test
    public void searchesFilterSortAndPage() {
        // Successes record the total hit count and the page's names; failures record the code and
        // message.
        MappyAppInterface.SingleLineSearchListener line = (ok, code, msg, total, list) ->
                mCalls.add(ok ? "line " + total + " " + names(list) : "line " + code + " " + msg);
        // Page 1 of size 2 returns the two nearest of the three matches, and page 2 the remaining
        // one, each with the total 3.
        assertTrue(mMai.singleLineSearch("station", MappyStandIn.SORT_BY_DISTANCE, LON, LAT, 1, 2, line));
        assertTrue(mMai.singleLineSearch("station", MappyStandIn.SORT_BY_DISTANCE, LON, LAT, 2, 2, line));
        // A query with no match still returns true here; the failure arrives in the listener as
        // code 2001.
        assertTrue(mMai.singleLineSearch("nowhere", MappyStandIn.SORT_BY_DISTANCE, LON, LAT, 1, 2, line));
        assertTrue(mMai.categorySearch(1000, LON, LAT, MappyStandIn.CATEGORY_PARKING, 1, 10,
                (ok, code, msg, total, list) -> mCalls.add("category " + total + " " + names(list))));
        // Every search reply is delivered only by this idle, in request order.
        idle(Duration.ZERO);
        assertEquals("[auth 103, line 3 Station Rivoli,Station Bastille, line 3 Station Porte Maillot, "
                + "line 2001 no place matches nowhere, category 1 Parking Hotel de Ville]", mCalls.toString());
    }

    @Test
    public void callsWithoutReplyReachMappy() {
        assertTrue(mMai.search("gare"));
        assertTrue(mMai.syncOBD(new OBDInfo()));
        assertTrue(mMai.sendOBDAlert(7, "misfire"));
        idle(Duration.ZERO);
        assertEquals("Gare de Lyon,Gare du Nord", names(mMappy.getShownResults()));
        assertTrue(mMappy.getObdInfo() != null);
        assertEquals("7: misfire", mMappy.getObdAlert());
    }

    @Test
    public void favouritesRoutePlanRecentAndCancel() {
        // The place lies 1000 m east of the start, with its guide point at the same spot.
        MappyPOI home = new MappyPOI("Home", "1 rue Exemple", "home-1", east(1000), LAT, east(1000), LAT);
        mMai.addFavorite(home, MappyStandIn.FAVORITE_HOME, (ok, code) -> mCalls.add("add " + ok + " " + code));
        // Lets the add finish before the favourites are read.
        idle(Duration.ZERO);
        mMai.requestFavorites((ok, code, list) -> mCalls.add("favorites " + names(list)));
        mMai.requestFavoriteRPInfo(MappyStandIn.FAVORITE_HOME,
                (ok, code, distance, time) -> mCalls.add("info " + ok + " " + distance + " m " + time + " s"));
        mMai.requestRP(home.guideLon, home.guideLat, (ok, code) -> mCalls.add("rp " + ok + " " + code));
        idle(Duration.ZERO);
        mMai.requestRecentDestination((ok, code, list) -> mCalls.add("recent " + names(list)));
        MappyAppInterface.CancelRouteGuideListener cancel = (ok, code) -> mCalls.add("cancel " + ok + " " + code);
        mMai.cancelRG(cancel);
        idle(Duration.ZERO);
        // The first cancel ends the route started by requestRP, so this one finds no route and
        // fails with BODY_NO_ROUTE.
        mMai.cancelRG(cancel);
        idle(Duration.ZERO);
        assertEquals("[auth 103, add true 1000, favorites Home, info true 1000 m 72 s, rp true 1000, recent Home, "
                + "cancel true 1000, cancel false " + MappyStandIn.BODY_NO_ROUTE + "]", mCalls.toString());
    }

    @Test
    public void routeGuidanceEventsUntilUnbound() {
        final List<MAIEventRG> events = new ArrayList<>();
        mMai.setRouteGuideListener(new MappyAppInterface.RouteGuideV2Listener() {
            public void onRouteGuideStarted(boolean isSimul, String destinationName) { mCalls.add("started " + destinationName); }
            public void onRouteGuideEnded() { mCalls.add("ended after " + events.size()); }
            public void onRouteGuideDataChanged(MAIEventRG event) { events.add(event); }
        });
        // Binding comes first so the events of the route requested next are delivered; the route
        // request itself has no listener.
        mMai.bindRouteGuide();
        mMai.requestRP(east(100), LAT, null);
        idle(Duration.ofSeconds(10));
        // 100 m at 50 km/h: arrival on the 8th event
        assertEquals("[auth 103, started 48.85660, 2.35357, ended after 7]", mCalls.toString());
        // Ten seconds yield ten data events, so events keep coming after arrival; ended was called
        // with seven recorded, before the eighth event.
        assertEquals(10, events.size());
        // After the first event the car has covered about 13.9 m at 50 km/h, so 100 - 13.9 leaves
        // 86 m.
        assertEquals(86, events.get(0).basicInfo.remainDist);
        assertEquals(MappyStandIn.TURN_ARRIVAL, events.get(0).curTurnInfo.code);
        // After unbinding, five more simulated seconds must add no events.
        mMai.unbindRouteGuide();
        idle(Duration.ofSeconds(5));
        assertEquals(10, events.size());
    }

    @Test
    public void searchTimesOutWhenMappyDoesNotAnswer() {
        mMappy.setRunning(false);
        mMai.singleLineSearch("station", MappyStandIn.SORT_BY_DISTANCE, LON, LAT, 1, 2,
                (ok, code, msg, total, list) -> mCalls.add("line " + ok + " " + code));
        // With Mappy stopped nothing answers; 29 simulated seconds are not yet enough for the
        // timeout.
        idle(Duration.ofSeconds(29));
        assertEquals("[auth 103]", mCalls.toString());
        // Two more seconds pass the timeout, which then reaches the listener as RESULT_TIMEOUT.
        idle(Duration.ofSeconds(2));
        assertEquals("[auth 103, line false " + MAIEventBase.RESULT_TIMEOUT + "]", mCalls.toString());
    }

    @Test
    public void failedAuthenticationAllowsNothing() {
        // The wrong key fails authentication with error 0 and the message "no permissions",
        // recorded after the first interface's success.
        MappyAppInterface other = connect("wrong-key");
        assertEquals("[auth 103, authFail 0 no permissions]", mCalls.toString());
        // Without permissions the calls are refused at once with false, and their listeners are
        // never called.
        assertFalse(other.search("gare"));
        assertFalse(other.requestFavorites((ok, code, list) -> mCalls.add("favorites")));
    }

    @Test
    public void packetFailureReportsItsResultCode() {
        // a restarted Mappy has forgotten the authentication
        mMappy.setRunning(false);
        // Both calls still return, but each listener now reports RESULT_NOT_PERMITTED instead of a
        // result.
        mMappy.setRunning(true);
        mMai.requestRecentDestination((ok, code, list) -> mCalls.add("recent " + ok + " " + code));
        mMai.addFavorite(new MappyPOI("Home", "", "home-1", LON, LAT, LON, LAT), MappyStandIn.FAVORITE_HOME,
                (ok, code) -> mCalls.add("add " + ok + " " + code));
        idle(Duration.ZERO);
        int notPermitted = MAIEventBase.RESULT_NOT_PERMITTED;
        assertEquals("[auth 103, recent false " + notPermitted + ", add false " + notPermitted + "]", mCalls.toString());
    }
}
