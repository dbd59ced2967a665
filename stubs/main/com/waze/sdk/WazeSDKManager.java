/*
 * Stand-in for the Waze SDK's WazeSDKManager (the SDK is not served by any registry) that also
 * plays the Waze app.
 */
package com.waze.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initSDK keeps the app's Messenger and reports the connection; driveRequest starts navigating to a
 * point; the send methods send what Waze sends while navigating. Each message has what = the
 * Waze_Message ordinal and every value is a Bundle string. A session goes: driveRequest (navigation
 * status, then route), then per manoeuvre sendInstruction or sendRoundaboutExit, sendDistance,
 * sendEta, sendEtaDistance and sendLaneSide, and at the end stopNavigation. disconnect reports that
 * Waze went away.
 */
public class WazeSDKManager {
    private static final String TAG = "WazeSDKManager";
    private static final String WAZE_PACKAGE = "com.waze";

    public enum Waze_Message {
        Waze_Message_CONNECTION_STATUS,
        Waze_Message_NAVIGATION_STATUS,
        Waze_Message_ROUTE,
        Waze_Message_INSTRUCTION,
        Waze_Message_INSTRUCTION_EXIT,
        Waze_Message_DISTANCE,
        Waze_Message_DIRECTION_SIDE,
        Waze_Message_ETA,
        Waze_Message_ETA_DISTANCE,
        Waze_Message_UNUSED
    }

    private static WazeSDKManager sInstance;
    private Context mContext;
    private Messenger mMessenger;
    private volatile boolean mIsNavigating;
    private double mDestLon;
    private double mDestLat;

    public static synchronized WazeSDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new WazeSDKManager();
        }
        return sInstance;
    }

    /**
     * latitude and longitude are a destination to navigate to at once; -1, -1 means none.
     */
    public void initSDK(Context context, Messenger messenger, WazeSDKSettings settings, double latitude, double longitude) {
        mContext = context;
        mMessenger = messenger;
        mIsNavigating = false;
        send(Waze_Message.Waze_Message_CONNECTION_STATUS, "STATUS", "true");
        if (latitude != -1 || longitude != -1) {
            driveRequest(longitude, latitude);
        }
    }

    /**
     * Brings Waze to the front when it is installed.
     */
    public void openWaze() {
        if (mContext == null) {
            return;
        }
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(WAZE_PACKAGE);
        if (intent == null) {
            Log.d(TAG, "openWaze(): Waze is not installed");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Drops the app's Messenger; nothing is sent afterwards. Safe to call at any time.
     */
    public void terminateSDK() {
        mMessenger = null;
        mContext = null;
        mIsNavigating = false;
    }

    public boolean isNavigating() {
        return mIsNavigating;
    }

    /**
     * Starts navigating to the point: reports the navigation status, then the route, whose last
     * coordinate pair is the destination.
     */
    public void driveRequest(double longitude, double latitude) {
        if (mMessenger == null) {
            Log.d(TAG, "driveRequest(): not initialised");
            return;
        }
        mDestLon = longitude;
        mDestLat = latitude;
        mIsNavigating = true;
        sendNavigationStatus();
        sendRoute();
    }

    public void stopNavigation() {
        mIsNavigating = false;
        sendNavigationStatus();
    }

    public void disconnect() {
        send(Waze_Message.Waze_Message_CONNECTION_STATUS, "STATUS", "false");
    }

    public void sendNavigationStatus() {
        send(Waze_Message.Waze_Message_NAVIGATION_STATUS, "IS_NAVIGATING", String.valueOf(mIsNavigating));
    }

    /**
     * Sends the route as GeoJson: {"geometry":{"type":"LineString","coordinates":[[lon,lat]]}}.
     */
    public void sendRoute() {
        try {
            JSONArray destination = new JSONArray().put(mDestLon).put(mDestLat);
            JSONObject geometry = new JSONObject()
                    .put("type", "LineString")
                    .put("coordinates", new JSONArray().put(destination));
            send(Waze_Message.Waze_Message_ROUTE, "GeoJson", new JSONObject().put("geometry", geometry).toString());
        } catch (JSONException e) {
            Log.e(TAG, "sendRoute(): " + e);
        }
    }

    public void sendInstruction(int instruction) {
        send(Waze_Message.Waze_Message_INSTRUCTION, "INSTRUCTION", String.valueOf(instruction));
    }

    public void sendRoundaboutExit(int exit) {
        send(Waze_Message.Waze_Message_INSTRUCTION_EXIT, "INSTRUCTION_EXIT", String.valueOf(exit));
    }

    /**
     * Distance to the next manoeuvre in metres, with the text Waze would show beside it.
     */
    public void sendDistance(int meters) {
        Bundle data = new Bundle();
        data.putString("DISTANCE_METERS", String.valueOf(meters));
        data.putString("DISTANCE_DISPLAY", meters < 1000 ? meters + " m" : (meters / 100) / 10.0 + " km");
        send(Waze_Message.Waze_Message_DISTANCE, data);
    }

    public void sendEta(int minutes) {
        send(Waze_Message.Waze_Message_ETA, "ETA_MINUTES", String.valueOf(minutes));
    }

    public void sendEtaDistance(int meters) {
        send(Waze_Message.Waze_Message_ETA_DISTANCE, "ETA_DISTANCE", String.valueOf(meters));
    }

    public void sendLaneSide(boolean left) {
        send(Waze_Message.Waze_Message_DIRECTION_SIDE, "LEFT_LANE", String.valueOf(left));
    }

    private void send(Waze_Message type, String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        send(type, data);
    }

    private void send(Waze_Message type, Bundle data) {
        Messenger messenger = mMessenger;
        if (messenger == null) {
            Log.d(TAG, "send(): no app connected, dropped " + type);
            return;
        }
        Message msg = Message.obtain(null, type.ordinal());
        msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "send(): " + e);
        }
    }
}
