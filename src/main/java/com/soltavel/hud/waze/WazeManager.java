/*
 * Connects the app to the Waze SDK and turns its messages into OnWazeListener calls. init hands
 * the SDK a Messenger over a WazeMessageHandler. Each incoming Message's what selects a
 * Waze_Message type, and a matching process method reads a string from the message's Bundle,
 * converts it and forwards it to the listener. A non-null messenger marks the SDK as initialised:
 * openWaze, driveRequest and terminateSdk return false without it. A disconnect status clears it
 * along with the listener and context, so init must run again.
 */
package com.soltavel.hud.waze;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.soltavel.hud.MainActivity;
import com.ma.pontus.util.Log;
import com.waze.sdk.WazeSDKManager;
import com.waze.sdk.WazeSDKSettings;

public class WazeManager {
    private static final String TAG = "WazeManager";
    private static WazeManager sInstance;
    /**
     * Non-null only between init and either terminateSdk or a disconnect status; alreadyInit
     * reports this.
     */
    private Messenger mWazeMessenger;
    private Context mContext;
    private OnWazeListener mOnWazeListener;
    /**
     * Only stored and returned for callers; nothing in this class reads it.
     */
    private boolean mIsInWazeMode;

    public static WazeManager getInstance() {
        if (sInstance == null) {
            sInstance = new WazeManager();
        }
        return sInstance;
    }

    private WazeManager() {
    }

    public void init(Context context, OnWazeListener listener) {
        // Passes -1 for both longitude and latitude to the full init.
        init(context, listener, -1, -1);
    }

    /**
     * Each call replaces the listener, context and messenger. The handler is created here, so SDK
     * callbacks run on the Looper of the thread that calls init.
     */
    public void init(Context context, OnWazeListener listener, double longitude, double latitude) {
        Log.d(TAG, "init(): 2");
        mContext = context;
        mOnWazeListener = listener;
        WazeMessageHandler wazeCallBacksHandler = new WazeMessageHandler();
        mWazeMessenger = new Messenger(wazeCallBacksHandler);
        WazeSDKSettings wazeSDKSettings = new WazeSDKSettings.Builder()
                .setCarId(null)
                .setOpenMeIntent(getIntentToReturnHud())
                .setHideAppIcon(false)
                .setDisableRoutePreview(false)
                .setUseBottomDockButton(false)
                .setCarId(null)
                .setVehicleType(null)
                .setVoiceId(null)
                .build();
        // The SDK takes latitude before longitude, the reverse of this method's parameters.
        WazeSDKManager.getInstance().initSDK(context, mWazeMessenger, wazeSDKSettings, latitude, longitude);
    }

    /**
     * Builds the PendingIntent the SDK uses to reopen MainActivity. From Android 12 (API level S)
     * a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
     * FLAG_UPDATE_CURRENT reuses the intent registered under REQUEST_CODE_RETURN_FROM_WAZE.
     */
    private PendingIntent getIntentToReturnHud() {
        int pendingIntentFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        Intent intent = new Intent(MainActivity.sContext, MainActivity.class);
        return PendingIntent.getActivity(MainActivity.sContext, MainActivity.REQUEST_CODE_RETURN_FROM_WAZE, intent, pendingIntentFlag);
    }

    public boolean alreadyInit() {
        return mWazeMessenger != null;
    }

    public boolean openWaze() {
        Log.d(TAG, "openWaze()");
        if (mWazeMessenger == null) {
            return false;
        }
        WazeSDKManager.getInstance().openWaze();
        return true;
    }

    /**
     * Unlike a disconnect status, this keeps the listener and context; only the messenger is
     * cleared.
     */
    public boolean terminateSdk() {
        if (mWazeMessenger == null) {
            return false;
        }
        WazeSDKManager.getInstance().terminateSDK();
        mWazeMessenger = null;
        return true;
    }


    /**
     * Longitude comes first here; returns false before init.
     */
    public boolean driveRequest(double longitude, double latitude) {
        if (mWazeMessenger == null) {
            return false;
        }
        WazeSDKManager.getInstance().driveRequest(longitude, latitude);
        return true;
    }

    public Messenger getWazeMessage() {
        return mWazeMessenger;
    }

    public boolean isInWazeMode() {
        return mIsInWazeMode;
    }

    public void setInWazeMode(boolean isInWazeMode) {
        mIsInWazeMode = isInWazeMode;
    }

    /**
     * Asks the SDK on every call rather than reading a cached value.
     */
    public boolean isIsNavigating() {
        return WazeSDKManager.getInstance().isNavigating();
    }

    private class WazeMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // what is an ordinal of Waze_Message; a value outside its range throws
            // ArrayIndexOutOfBoundsException.
            WazeSDKManager.Waze_Message msgType = WazeSDKManager.Waze_Message.values()[what];
            switch (msgType) {
                case Waze_Message_CONNECTION_STATUS: {
                    processConnectionStatus(msg);
                    break;
                }
                case Waze_Message_ETA:
                    processETA(msg);
                    break;
                // The status string is only logged. processNavigationStatus notifies the listener
                // without passing any value.
                case Waze_Message_NAVIGATION_STATUS:
                    Log.e(TAG, "Waze_Message_NAVIGATION_STATUS: " + msg.getData().getString("IS_NAVIGATING"));
                    boolean isNavigating = WazeSDKManager.getInstance().isNavigating();
                    Log.d(TAG, "isNavigating = " + isNavigating);
                    processNavigationStatus();
                    break;
                case Waze_Message_INSTRUCTION:
                    processInstruction(msg);
                    break;
                case Waze_Message_INSTRUCTION_EXIT:
                    processExitInstruction(msg);
                    break;
                case Waze_Message_DISTANCE:
                    processDistance(msg);
                    break;
                case Waze_Message_DIRECTION_SIDE:
                    processDirectionSide(msg);
                    break;
                case Waze_Message_ROUTE:
                    processRoute(msg);
                    break;
                case Waze_Message_ETA_DISTANCE:
                    processEtaDistance(msg);
                    break;
                case Waze_Message_UNUSED:
                    Log.e(TAG, "UNUSED");
                    break;
            }
        }
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so a missing STATUS counts as a
     * disconnect. The listener hears about a disconnect before it is cleared. After that, every
     * callback here finds no listener and alreadyInit returns false.
     */
    private void processConnectionStatus(Message msg) {
        String sConnected = msg.getData().getString("STATUS");
        boolean connected = Boolean.valueOf(sConnected);
        Log.d(TAG, "processConnectionStatus(): " + connected);
        if (mOnWazeListener != null) {
            mOnWazeListener.onConnectionStatus(connected);
        }
        if (!connected) {
            WazeSDKManager.getInstance().terminateSDK();
            mWazeMessenger = null;
            mOnWazeListener = null;
            mContext = null;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when ETA_MINUTES is missing or not a whole
     * number; nothing here catches it.
     */
    private void processETA(Message msg) {
        String sEta = msg.getData().getString("ETA_MINUTES");
        int eta = Integer.parseInt(sEta);
        Log.d(TAG, "processETA(): " + eta);
        if (mOnWazeListener != null) {
            mOnWazeListener.onEstimateTimeReceived(eta);
        }
    }

    /**
     * As in processETA, a missing or non-numeric INSTRUCTION throws NumberFormatException; the
     * index is passed on as received.
     */
    private void processInstruction(Message msg) {
        String sInstruction = msg.getData().getString("INSTRUCTION");
        int instructionIndex = Integer.valueOf(sInstruction);
        String TAG = "TAG";
        Log.d(TAG, "processInstruction(): " + sInstruction);
        if (mOnWazeListener != null) {
            mOnWazeListener.onInstructionReceived(instructionIndex);
        }
    }

    /**
     * Same rule as processInstruction, applied to INSTRUCTION_EXIT.
     */
    private void processExitInstruction(Message msg) {
        String sInstruction = msg.getData().getString("INSTRUCTION_EXIT");
        int instructionExitIndex = Integer.valueOf(sInstruction);
        String TAG = "TAG";
        Log.d(TAG, "processExitInstruction(): " + sInstruction);
        if (mOnWazeListener != null) {
            mOnWazeListener.onExitInstructionReceived(instructionExitIndex);
        }
    }

    /**
     * Unlike ETA and instructions, a missing DISTANCE_METERS is skipped; DISTANCE_DISPLAY is only
     * logged.
     */
    private void processDistance(Message msg) {
        String strDistance = msg.getData().getString("DISTANCE_METERS");
        if (strDistance == null) {
            Log.d(TAG, "processDistance(): distanceString = null");
            return;
        }
        int distance = Integer.valueOf(strDistance);
        Log.d(TAG, "processDistance(): Distance MSG DISPLAY: " + msg.getData().getString("DISTANCE_DISPLAY"));
        Log.d(TAG, "processDistance(): Distance MSG: " + distance + "Meters");
        if (mOnWazeListener != null) {
            mOnWazeListener.onDistanceReceived(distance);
        }
    }

    private void processDirectionSide(Message msg) {
        String strLeftLane = msg.getData().getString("LEFT_LANE");
        if (strLeftLane == null) {
            Log.d(TAG, "processDirectionSide(): " + "strLeftLance = null");
            return;
        }
        // Any text other than "true", ignoring case, maps to DIRECTION_RIGHT.
        boolean leftLance = Boolean.valueOf(strLeftLane);
        Log.d(TAG, "processDirectionSide(): " + leftLance);
        if (mOnWazeListener != null) {
            if (leftLance) {
                mOnWazeListener.onDirectionSide(OnWazeListener.DIRECTION_LEFT);
            } else {
                mOnWazeListener.onDirectionSide(OnWazeListener.DIRECTION_RIGHT);
            }
        }
    }

    /**
     * Forwards the route GeoJson string unparsed; a missing value is skipped.
     */
    private void processRoute(Message msg) {
        String RouteGeometry = msg.getData().getString("GeoJson");
        if (RouteGeometry == null) {
            Log.d(TAG, "processRoute(): RouteGeometry == null");
            return;
        }
        String TAG = "WazeManager";
        Log.d(TAG, "ROUTE " + RouteGeometry);
        if (mOnWazeListener != null) {
            mOnWazeListener.onRoute(RouteGeometry);
        }
    }

    /**
     * A missing ETA_DISTANCE is skipped; a non-numeric value still throws NumberFormatException.
     */
    private void processEtaDistance(Message msg) {
        String etaDistanceString = msg.getData().getString("ETA_DISTANCE");
        if (etaDistanceString == null) {
            Log.d(TAG, "processEtaDistance(): " + "etaDistance = null");
            return;
        }
        int etaDistance = Integer.valueOf(etaDistanceString);
        Log.d(TAG, "processEtaDistance(): " + etaDistance);
        if (mOnWazeListener != null) {
            mOnWazeListener.onEtaDistanceReceived(etaDistance);
        }
    }

    private void processNavigationStatus() {
        if (mOnWazeListener != null) {
            mOnWazeListener.onNavigationStatusChanged();
        }
    }
}
