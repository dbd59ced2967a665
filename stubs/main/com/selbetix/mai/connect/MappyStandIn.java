/*
 * Stand-in for the Mappy navigation app behind the MAI connector (Mappy is a host program that
 * cannot run here).
 */
package com.selbetix.mai.connect;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selbetix.mai.event.MAIEventBase;
import com.selbetix.mai.event.app.MAIEventAppStatus;
import com.selbetix.mai.event.app.MAIEventAuth;
import com.selbetix.mai.event.obd.MAIEventOBDAlert;
import com.selbetix.mai.event.obd.MAIEventOBDInfo;
import com.selbetix.mai.event.obd.OBDInfo;
import com.selbetix.mai.event.rg.MAIEventRG;
import com.selbetix.mai.event.rg.MAIEventRGCancel;
import com.selbetix.mai.event.rg.MAIEventStartRGBroadcast;
import com.selbetix.mai.event.rg.MAIEventStopRGBroadcast;
import com.selbetix.mai.event.rp.MAIEventRP;
import com.selbetix.mai.event.rp.MAIEventRPInfo;
import com.selbetix.mai.event.search.MAIEventCategorySearch;
import com.selbetix.mai.event.search.MAIEventKeywordSearch;
import com.selbetix.mai.event.search.MAIEventSingleLineSearch;
import com.selbetix.mai.event.search.MappyPOI;
import com.selbetix.mai.event.ud.MAIEventAddFavorite;
import com.selbetix.mai.event.ud.MAIEventFavorites;
import com.selbetix.mai.event.ud.MAIEventRecentDestination;
import com.selbetix.mai.packet.MAIPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * It grants authentication to the apps registered with registerApp (package, optional auth key,
 * permission bits), searches its own small list of Paris places by keyword or category within a
 * distance, with paging, keeps favourites and recent destinations, plans routes from its position
 * and drives them at 50 km/h (east-west first, then north-south, so a route has at most one turn),
 * and, while a connection has started the route-guidance broadcast, pushes a MAIEventRG every
 * second until it is stopped. While it is not running (setRunning(false)) it answers only the
 * app-status query and asks authentication to retry.
 */
public class MappyStandIn {
    private static final String TAG = "MappyStandIn";
    public static final String PACKAGE_NAME = "com.selbetix.mappyobn";

    public static final int PERMISSION_RG = 1;
    public static final int PERMISSION_RP = 2;
    public static final int PERMISSION_SEARCH = 4;
    public static final int PERMISSION_OBD = 0x20;
    public static final int PERMISSION_USER_DATA = 0x40;

    public static final int BODY_NO_RESULT = 2001;
    public static final int BODY_NOT_FOUND = 2002;
    public static final int BODY_NO_ROUTE = 2003;
    public static final int BODY_DENIED = 2004;

    /** Turn codes in MAIEventRG. */
    public static final int TURN_NONE = 0;
    public static final int TURN_LEFT = 12;
    public static final int TURN_RIGHT = 13;
    public static final int TURN_ARRIVAL = 14;

    public static final int FAVORITE_HOME = 1;
    public static final int FAVORITE_OFFICE = 2;
    public static final int CATEGORY_FUEL = 1;
    public static final int CATEGORY_PARKING = 2;
    public static final int CATEGORY_RESTAURANT = 3;
    public static final int CATEGORY_STATION = 4;
    public static final int SORT_BY_DISTANCE = 0;
    public static final int SORT_BY_NAME = 1;

    private static final int VERSION = 1000;
    private static final int SPEED_KMH = 50;
    private static final double SPEED_MS = SPEED_KMH / 3.6;
    private static final int TICK_MS = 1000;
    private static final int MAX_RECENT = 10;
    private static final double SAME_PLACE_M = 50;
    private static final double EARTH_RADIUS_M = 6371000;

    private static MappyStandIn sInstance;

    private static class App {
        String authKey;
        int permission;
    }

    private static class Session {
        int permission;
        int serviceId = -1;
        boolean broadcast;
    }

    private static class Place {
        MappyPOI poi;
        int category;
        double distance;
    }

    private static class Favorite {
        int type;
        MappyPOI poi;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, App> mApps = new HashMap<>();
    private final Map<MAIConnector, Session> mSessions = new LinkedHashMap<>();
    private final List<Place> mPlaces = new ArrayList<>();
    private final List<Favorite> mFavorites = new ArrayList<>();
    private final LinkedList<MappyPOI> mRecent = new LinkedList<>();
    private boolean mRunning = true;
    private boolean mTicking;
    private int mNextServiceId = 1;
    private double mLon = 2.3522;
    private double mLat = 48.8566;
    private boolean mRouting;
    private double mToLon;
    private double mToLat;
    private double mFromLon;
    private double mFromLat;
    private double mLeg1;
    private double mLeg2;
    private double mDriven;
    private String mGoalName;
    private List<MappyPOI> mShownResults = new ArrayList<>();
    private OBDInfo mObdInfo;
    private String mObdAlert;

    public static synchronized MappyStandIn getInstance() {
        if (sInstance == null) {
            install();
        }
        return sInstance;
    }

    /**
     * A freshly installed Mappy: running, at the Hotel de Ville in Paris, no app registered, no
     * favourites and no recent destinations.
     */
    public static synchronized MappyStandIn install() {
        sInstance = new MappyStandIn();
        return sInstance;
    }

    private MappyStandIn() {
        addPlace("fuel-1", "Station Rivoli", "Rue de Rivoli, 75004", 2.3580, 48.8555, CATEGORY_FUEL);
        addPlace("fuel-2", "Station Bastille", "Boulevard Beaumarchais, 75011", 2.3690, 48.8532, CATEGORY_FUEL);
        addPlace("fuel-3", "Station Porte Maillot", "Avenue de la Grande Armee, 75017", 2.2830, 48.8780, CATEGORY_FUEL);
        addPlace("park-1", "Parking Hotel de Ville", "Quai de Gesvres, 75004", 2.3530, 48.8570, CATEGORY_PARKING);
        addPlace("park-2", "Parking Louvre", "Rue de l'Amiral de Coligny, 75001", 2.3376, 48.8606, CATEGORY_PARKING);
        addPlace("food-1", "Cafe du Pont", "Pont Notre-Dame, 75004", 2.3500, 48.8560, CATEGORY_RESTAURANT);
        addPlace("food-2", "Brasserie du Marche", "Rue Rambuteau, 75003", 2.3490, 48.8620, CATEGORY_RESTAURANT);
        addPlace("stat-1", "Gare de Lyon", "Place Louis-Armand, 75012", 2.3735, 48.8443, CATEGORY_STATION);
        addPlace("stat-2", "Gare du Nord", "Rue de Dunkerque, 75010", 2.3553, 48.8809, CATEGORY_STATION);
    }

    private void addPlace(String id, String name, String address, double lon, double lat, int category) {
        Place place = new Place();
        place.poi = new MappyPOI(name, address, id, lon, lat, lon, lat);
        place.category = category;
        mPlaces.add(place);
    }

    /** Allows an app; authKey null means any key (or none) is accepted. */
    public void registerApp(String packageName, String authKey, int permission) {
        App app = new App();
        app.authKey = authKey;
        app.permission = permission;
        mApps.put(packageName, app);
    }

    /**
     * Mappy started (true) or finished (false); connected apps get a status push. A finished Mappy
     * forgets every authentication and broadcast, so apps must authenticate again.
     */
    public void setRunning(boolean running) {
        mRunning = running;
        if (!running) {
            for (Session session : mSessions.values()) {
                session.permission = 0;
                session.serviceId = -1;
                session.broadcast = false;
            }
        }
        MAIEventAppStatus event = new MAIEventAppStatus(VERSION);
        event.resultCode = MAIEventBase.RESULT_OK;
        event.status = running ? 1 : 3;
        byte[] data = new MAIPacket(event, MAIPacket.TYPE_NOTIFY).getData();
        for (MAIConnector connector : new ArrayList<>(mSessions.keySet())) {
            connector.deliver(data);
        }
    }

    /** The places a keyword search (sent without reply) put on Mappy's screen. */
    public List<MappyPOI> getShownResults() {
        return mShownResults;
    }

    public OBDInfo getObdInfo() {
        return mObdInfo;
    }

    /** The last OBD alert as "errCode: errMsg". */
    public String getObdAlert() {
        return mObdAlert;
    }

    void detach(MAIConnector connector) {
        mSessions.remove(connector);
    }

    /** A packet from an app; a request sent with request() is answered with a response packet. */
    void receive(MAIConnector connector, MAIPacket packet, boolean wantsReply) {
        MAIEventBase event = packet.getEvent();
        int code = event.getEventCode();
        Session session = mSessions.get(connector);
        if (session == null) {
            session = new Session();
            mSessions.put(connector, session);
        }
        if (!mRunning && code != MAIEventAppStatus.EVENT_CODE && code != MAIEventAuth.EVENT_CODE) {
            Log.d(TAG, "receive(): not running, event " + code + " dropped");
            return;
        }
        event.resultCode = MAIEventBase.RESULT_OK;
        event.bodyResultCode = MAIEventBase.RESULT_OK;
        event.resultMsg = null;
        int needed = permissionNeeded(code);
        if ((session.permission & needed) != needed) {
            event.resultCode = MAIEventBase.RESULT_NOT_PERMITTED;
            event.resultMsg = "not permitted";
        } else {
            handle(connector, session, event);
        }
        if (wantsReply && packet.getPacketType() == MAIPacket.TYPE_REQUEST) {
            connector.deliver(new MAIPacket(event, MAIPacket.TYPE_RESPONSE, packet.getRequestId()).getData());
        }
    }

    private static int permissionNeeded(int eventCode) {
        switch (eventCode) {
            case MAIEventRGCancel.EVENT_CODE:
            case MAIEventStartRGBroadcast.EVENT_CODE:
            case MAIEventStopRGBroadcast.EVENT_CODE:
                return PERMISSION_RG;
            case MAIEventRP.EVENT_CODE:
                return PERMISSION_RP;
            case MAIEventKeywordSearch.EVENT_CODE:
            case MAIEventSingleLineSearch.EVENT_CODE:
            case MAIEventCategorySearch.EVENT_CODE:
                return PERMISSION_SEARCH;
            case MAIEventOBDInfo.EVENT_CODE:
            case MAIEventOBDAlert.EVENT_CODE:
                return PERMISSION_OBD;
            case MAIEventFavorites.EVENT_CODE:
            case MAIEventRecentDestination.EVENT_CODE:
            case MAIEventAddFavorite.EVENT_CODE:
            case MAIEventRPInfo.EVENT_CODE:
                return PERMISSION_USER_DATA;
            default:
                return 0;
        }
    }

    private void handle(MAIConnector connector, Session session, MAIEventBase event) {
        switch (event.getEventCode()) {
            case MAIEventAuth.EVENT_CODE: {
                MAIEventAuth auth = (MAIEventAuth) event;
                App app = mApps.get(auth.packageName);
                if (!mRunning) {
                    auth.resultCode = MAIEventBase.RESULT_RETRY;
                    auth.resultMsg = "Mappy is not running";
                } else if (app == null || (app.authKey != null && !app.authKey.equals(auth.authKey))) {
                    auth.bodyResultCode = BODY_DENIED;
                    auth.resultMsg = "unknown app or key";
                    session.permission = 0;
                } else {
                    session.permission = app.permission;
                    session.serviceId = mNextServiceId++;
                    auth.permission = session.permission;
                    auth.serviceId = session.serviceId;
                }
                break;
            }
            case MAIEventAppStatus.EVENT_CODE:
                ((MAIEventAppStatus) event).status = mRunning ? 2 : 0;
                break;
            case MAIEventKeywordSearch.EVENT_CODE: {
                double[] position = position();
                mShownResults = toPois(find(((MAIEventKeywordSearch) event).keyword, -1,
                        position[0], position[1], Double.MAX_VALUE, SORT_BY_DISTANCE));
                break;
            }
            case MAIEventSingleLineSearch.EVENT_CODE: {
                MAIEventSingleLineSearch search = (MAIEventSingleLineSearch) event;
                List<Place> found = find(search.keyword, -1, search.currentLon, search.currentLat,
                        Double.MAX_VALUE, search.sortOrder);
                search.totalCount = found.size();
                search.resultList = page(found, search.pageNumber, search.countPerPage);
                if (found.isEmpty()) {
                    search.bodyResultCode = BODY_NO_RESULT;
                    search.resultErrorMessage = "no place matches " + search.keyword;
                }
                break;
            }
            case MAIEventCategorySearch.EVENT_CODE: {
                MAIEventCategorySearch search = (MAIEventCategorySearch) event;
                List<Place> found = find(null, search.catetoryId, search.datumPointLon, search.datumPointLat,
                        search.radius, SORT_BY_DISTANCE);
                search.totalCount = found.size();
                search.resultList = page(found, search.pageNumber, search.countPerPage);
                if (found.isEmpty()) {
                    search.bodyResultCode = BODY_NO_RESULT;
                    search.resultErrorMessage = "no place of category " + search.catetoryId + " within " + search.radius + " m";
                }
                break;
            }
            case MAIEventFavorites.EVENT_CODE: {
                ArrayList<MappyPOI> list = new ArrayList<>();
                for (Favorite favorite : mFavorites) {
                    list.add(favorite.poi);
                }
                ((MAIEventFavorites) event).resultList = list;
                break;
            }
            case MAIEventRecentDestination.EVENT_CODE:
                ((MAIEventRecentDestination) event).resultList = new ArrayList<>(mRecent);
                break;
            case MAIEventAddFavorite.EVENT_CODE:
                addFavorite((MAIEventAddFavorite) event);
                break;
            case MAIEventRP.EVENT_CODE: {
                MAIEventRP rp = (MAIEventRP) event;
                if (rp.serviceId != session.serviceId) {
                    rp.resultCode = MAIEventBase.RESULT_FAIL;
                    rp.resultMsg = "unknown service " + rp.serviceId;
                } else {
                    startRoute(rp.longitude, rp.latitude);
                }
                break;
            }
            case MAIEventRPInfo.EVENT_CODE: {
                MAIEventRPInfo info = (MAIEventRPInfo) event;
                Favorite favorite = favoriteOfType(info.favoriteType);
                if (favorite == null) {
                    info.bodyResultCode = BODY_NOT_FOUND;
                } else {
                    double[] position = position();
                    double length = routeLength(position[0], position[1], favorite.poi.guideLon, favorite.poi.guideLat);
                    info.distance = (int) Math.round(length);
                    info.time = (int) Math.round(length / SPEED_MS);
                }
                break;
            }
            case MAIEventRGCancel.EVENT_CODE:
                if (mRouting) {
                    stopRoute();
                } else {
                    event.bodyResultCode = BODY_NO_ROUTE;
                }
                break;
            case MAIEventStartRGBroadcast.EVENT_CODE:
                session.broadcast = true;
                startTicking();
                break;
            case MAIEventStopRGBroadcast.EVENT_CODE:
                session.broadcast = false;
                break;
            case MAIEventOBDInfo.EVENT_CODE:
                mObdInfo = ((MAIEventOBDInfo) event).obdInfo;
                break;
            case MAIEventOBDAlert.EVENT_CODE: {
                MAIEventOBDAlert alert = (MAIEventOBDAlert) event;
                mObdAlert = alert.errCode + ": " + alert.errMsg;
                break;
            }
            default:
                event.resultCode = MAIEventBase.RESULT_FAIL;
                event.resultMsg = "unknown event " + event.getEventCode();
        }
    }

    /** Places matching the keyword (name or address, any case) and the category (-1: any) within radius metres. */
    private List<Place> find(String keyword, int category, double lon, double lat, double radius, int sortOrder) {
        String key = keyword == null ? null : keyword.toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place place : mPlaces) {
            if (key != null && !place.poi.poiName.toLowerCase(Locale.ROOT).contains(key)
                    && !place.poi.address.toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            if (category != -1 && place.category != category) {
                continue;
            }
            place.distance = distance(lon, lat, place.poi.centerLon, place.poi.centerLat);
            if (place.distance <= radius) {
                found.add(place);
            }
        }
        final boolean byName = sortOrder == SORT_BY_NAME;
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return byName ? a.poi.poiName.compareTo(b.poi.poiName) : Double.compare(a.distance, b.distance);
            }
        });
        return found;
    }

    /** pageNumber is 0-based. */
    private static ArrayList<MappyPOI> page(List<Place> found, int pageNumber, int countPerPage) {
        ArrayList<MappyPOI> page = new ArrayList<>();
        int from = Math.max(pageNumber, 0) * Math.max(countPerPage, 0);
        for (int i = from; i < found.size() && i < from + countPerPage; i++) {
            page.add(found.get(i).poi);
        }
        return page;
    }

    private static List<MappyPOI> toPois(List<Place> places) {
        List<MappyPOI> pois = new ArrayList<>();
        for (Place place : places) {
            pois.add(place.poi);
        }
        return pois;
    }

    /** A place is kept once; home and office hold one place each. */
    private void addFavorite(MAIEventAddFavorite event) {
        if (event.item == null) {
            event.bodyResultCode = MAIEventBase.RESULT_FAIL;
            return;
        }
        Iterator<Favorite> it = mFavorites.iterator();
        while (it.hasNext()) {
            Favorite favorite = it.next();
            boolean sameSlot = (event.favoriteType == FAVORITE_HOME || event.favoriteType == FAVORITE_OFFICE)
                    && favorite.type == event.favoriteType;
            if (sameSlot || favorite.poi.poiId.equals(event.item.poiId)) {
                it.remove();
            }
        }
        Favorite favorite = new Favorite();
        favorite.type = event.favoriteType;
        favorite.poi = event.item;
        mFavorites.add(favorite);
    }

    private Favorite favoriteOfType(int type) {
        for (Favorite favorite : mFavorites) {
            if (favorite.type == type) {
                return favorite;
            }
        }
        return null;
    }

    private void startRoute(double lon, double lat) {
        double[] position = position();
        mFromLon = position[0];
        mFromLat = position[1];
        mToLon = lon;
        mToLat = lat;
        mLeg1 = distance(mFromLon, mFromLat, mToLon, mFromLat);
        mLeg2 = distance(mToLon, mFromLat, mToLon, mToLat);
        mDriven = 0;
        mRouting = true;
        List<MappyPOI> known = toPois(mPlaces);
        for (Favorite favorite : mFavorites) {
            known.add(favorite.poi);
        }
        MappyPOI goal = null;
        for (MappyPOI poi : known) {
            if (distance(lon, lat, poi.guideLon, poi.guideLat) <= SAME_PLACE_M) {
                goal = poi;
            }
        }
        if (goal == null) {
            String name = String.format(Locale.ROOT, "%.5f, %.5f", lat, lon);
            goal = new MappyPOI(name, name, "point:" + name, lon, lat, lon, lat);
        }
        mGoalName = goal.poiName;
        Iterator<MappyPOI> it = mRecent.iterator();
        while (it.hasNext()) {
            if (it.next().poiId.equals(goal.poiId)) {
                it.remove();
            }
        }
        mRecent.addFirst(goal);
        while (mRecent.size() > MAX_RECENT) {
            mRecent.removeLast();
        }
        startTicking();
    }

    /** The car stays where it is. */
    private void stopRoute() {
        double[] position = position();
        mLon = position[0];
        mLat = position[1];
        mRouting = false;
    }

    /** {lon, lat} of the car, along the route while one is driven. */
    private double[] position() {
        if (!mRouting) {
            return new double[] {mLon, mLat};
        }
        if (mDriven < mLeg1) {
            return new double[] {mFromLon + (mToLon - mFromLon) * mDriven / mLeg1, mFromLat};
        }
        double along = mLeg2 == 0 ? 1 : Math.min(1, (mDriven - mLeg1) / mLeg2);
        return new double[] {mToLon, mFromLat + (mToLat - mFromLat) * along};
    }

    private void startTicking() {
        if (!mTicking) {
            mTicking = true;
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRouting) {
                mDriven += SPEED_MS * TICK_MS / 1000;
                if (mDriven >= mLeg1 + mLeg2) {
                    mLon = mToLon;
                    mLat = mToLat;
                    mRouting = false;
                }
            }
            boolean broadcasting = false;
            byte[] data = null;
            for (Map.Entry<MAIConnector, Session> entry : new ArrayList<>(mSessions.entrySet())) {
                if (entry.getValue().broadcast) {
                    broadcasting = true;
                    if (data == null) {
                        data = new MAIPacket(routeGuidance(), MAIPacket.TYPE_NOTIFY).getData();
                    }
                    entry.getKey().deliver(data);
                }
            }
            if (mRouting || broadcasting) {
                mHandler.postDelayed(this, TICK_MS);
            } else {
                mTicking = false;
            }
        }
    };

    private MAIEventRG routeGuidance() {
        MAIEventRG event = new MAIEventRG(VERSION);
        event.resultCode = MAIEventBase.RESULT_OK;
        event.bodyResultCode = MAIEventBase.RESULT_OK;
        event.routeInfo.goalName = "";
        event.safeInfo.limitSpeed = SPEED_KMH;
        event.curHighwayInfo.name = "";
        event.curHighwayInfo.nearName = "";
        if (!mRouting) {
            return event;
        }
        int remain = (int) Math.round(mLeg1 + mLeg2 - mDriven);
        event.basicInfo.remainDist = remain;
        event.basicInfo.remainTime = (int) Math.round(remain / SPEED_MS);
        event.basicInfo.speed = SPEED_KMH;
        event.basicInfo.rgMode = 1;
        event.routeInfo.goalName = mGoalName;
        event.routeInfo.isRoute = true;
        if (mDriven < mLeg1 && mLeg2 > 0) {
            boolean left = (mToLon > mFromLon) == (mToLat > mFromLat);
            event.curTurnInfo.code = left ? TURN_LEFT : TURN_RIGHT;
            event.curTurnInfo.remainDist = (int) Math.round(mLeg1 - mDriven);
            event.nextTurnInfo.code = TURN_ARRIVAL;
            event.nextTurnInfo.remainDist = (int) Math.round(mLeg2);
        } else {
            event.curTurnInfo.code = TURN_ARRIVAL;
            event.curTurnInfo.remainDist = remain;
            event.nextTurnInfo.code = TURN_NONE;
        }
        return event;
    }

    /** East-west first, then north-south. */
    private static double routeLength(double fromLon, double fromLat, double toLon, double toLat) {
        return distance(fromLon, fromLat, toLon, fromLat) + distance(toLon, fromLat, toLon, toLat);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }
}
