/*
 * Stand-in for the MAI SDK's MAIConnector (the SDK is not served by any registry).
 */
package com.selbetix.mai.connect;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selbetix.mai.core.MAIOnResultListener;
import com.selbetix.mai.event.MAIEventBase;
import com.selbetix.mai.packet.MAIPacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * It carries packet bytes between the app and the Mappy stand-in (MappyStandIn) on the main looper:
 * request expects a reply, send does not get one. Each reply is read and handed to the listener its
 * packet registered under the same request id; a listener given a time by setCallbackWithTime gets
 * its own event back with RESULT_TIMEOUT when no reply comes in time. Pushes from Mappy go to the
 * callback's onResponse.
 */
public class MAIConnector {
    private static final String TAG = "MAIConnector";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 3;
    public static final int ERROR_NOT_CONNECTED = 1;
    public static final int ERROR_NO_MAPPY = 2;
    public static final int ERROR_BAD_PACKET = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> mTimeouts = new HashMap<>();
    private MAIConnectorCallback mCallback;
    private volatile int mState = STATE_DISCONNECTED;

    MAIConnector() {
    }

    public void setCallback(MAIConnectorCallback callback) {
        mCallback = callback;
    }

    /**
     * packageName is the Mappy app to reach; null means MappyStandIn.PACKAGE_NAME. onConnected
     * follows on the main looper.
     */
    public boolean connect(String packageName) {
        if (packageName != null && !packageName.equals(MappyStandIn.PACKAGE_NAME)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onConnectFailed(ERROR_NO_MAPPY);
                    }
                }
            });
            return false;
        }
        mState = STATE_CONNECTED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && mState == STATE_CONNECTED) {
                    mCallback.onConnected();
                }
            }
        });
        return true;
    }

    public void disconnect() {
        mState = STATE_DISCONNECTED;
        for (Runnable timeout : mTimeouts.values()) {
            mHandler.removeCallbacks(timeout);
        }
        mTimeouts.clear();
        MappyStandIn.getInstance().detach(this);
    }

    public int getConnectState() {
        return mState;
    }

    public void request(byte[] data) {
        transfer(data, true);
    }

    public void send(byte[] data) {
        transfer(data, false);
    }

    private void transfer(final byte[] data, final boolean wantsReply) {
        if (mState != STATE_CONNECTED) {
            if (mCallback != null) {
                if (wantsReply) {
                    mCallback.onRequestFailed(ERROR_NOT_CONNECTED);
                } else {
                    mCallback.onSendFailed(ERROR_NOT_CONNECTED);
                }
            }
            return;
        }
        final MAIPacket packet;
        try {
            packet = MAIPacket.parse(data);
        } catch (IOException e) {
            Log.e(TAG, "transfer(): " + e);
            if (mCallback != null) {
                mCallback.onSendFailed(ERROR_BAD_PACKET);
            }
            return;
        }
        int timeoutMs = MAIPacket.getTimeout(packet.getRequestId());
        if (wantsReply && timeoutMs > 0) {
            Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    mTimeouts.remove(packet.getRequestId());
                    MAIOnResultListener listener = MAIPacket.takeListener(packet.getRequestId());
                    if (listener != null) {
                        debug("request " + packet.getRequestId() + " timed out");
                        MAIEventBase event = packet.getEvent();
                        event.resultCode = MAIEventBase.RESULT_TIMEOUT;
                        event.resultMsg = "timeout";
                        listener.onResult(event);
                    }
                }
            };
            mTimeouts.put(packet.getRequestId(), timeout);
            mHandler.postDelayed(timeout, timeoutMs);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_CONNECTED) {
                    MappyStandIn.getInstance().receive(MAIConnector.this, packet, wantsReply);
                }
            }
        });
    }

    /** Bytes from Mappy: a reply goes to its packet's listener, anything else to onResponse. */
    void deliver(byte[] data) {
        if (mState != STATE_CONNECTED) {
            return;
        }
        MAIPacket packet;
        try {
            packet = MAIPacket.parse(data);
        } catch (IOException e) {
            debug("bad packet from Mappy: " + e);
            return;
        }
        if (packet.getPacketType() == MAIPacket.TYPE_RESPONSE) {
            Runnable timeout = mTimeouts.remove(packet.getRequestId());
            if (timeout != null) {
                mHandler.removeCallbacks(timeout);
            }
            MAIOnResultListener listener = MAIPacket.takeListener(packet.getRequestId());
            if (listener != null) {
                listener.onResult(packet.getEvent());
            } else {
                debug("reply " + packet.getRequestId() + " has no waiting request");
            }
        } else if (mCallback != null) {
            mCallback.onResponse(packet.getEvent());
        }
    }

    private void debug(String message) {
        Log.d(TAG, message);
        if (mCallback != null) {
            mCallback.onDebugMessage(message);
        }
    }
}
