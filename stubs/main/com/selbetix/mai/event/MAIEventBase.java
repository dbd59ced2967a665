/*
 * Stand-in for the MAI SDK's event base (the SDK is not served by any registry).
 */
package com.selbetix.mai.event;

/**
 * An event is what a packet carries: the event code says what it is, resultCode is the packet
 * result and bodyResultCode the result of the work asked for (RESULT_OK for both when all went
 * well). The public fields of each event class are its body, which MAIPacket writes and reads.
 */
public abstract class MAIEventBase {
    public static final int RESULT_OK = 1000;
    /** Mappy cannot answer yet (it is not running); the app may try again. */
    public static final int RESULT_RETRY = 1001;
    public static final int RESULT_FAIL = 1002;
    /** Set by the connector when no reply came within the time given to setCallbackWithTime. */
    public static final int RESULT_TIMEOUT = 1003;
    /** The connection has not been granted the permission bit the request needs. */
    public static final int RESULT_NOT_PERMITTED = 1004;

    public int resultCode;
    public int bodyResultCode;
    public String resultMsg;

    private final int mEventCode;
    private final int mVersion;
    private int mPacketType;

    protected MAIEventBase(int eventCode, int version) {
        mEventCode = eventCode;
        mVersion = version;
    }

    public int getEventCode() {
        return mEventCode;
    }

    public int getVersion() {
        return mVersion;
    }

    /** The type of the packet the event last travelled in (request, response or notify). */
    public int getPacketType() {
        return mPacketType;
    }

    public void setPacketType(int packetType) {
        mPacketType = packetType;
    }
}
