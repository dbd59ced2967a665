/*
 * Stand-in for the MAI SDK's connector callback (the SDK is not served by any registry). onResponse
 * gets every event from Mappy that answers no packet of the app (pushes).
 */
package com.selbetix.mai.connect;

import com.selbetix.mai.event.MAIEventBase;

public interface MAIConnectorCallback {
    void onConnected();

    void onConnectFailed(int errorCode);

    void onSendFailed(int errorCode);

    void onRequestFailed(int errorCode);

    void onResponse(MAIEventBase event);

    void onDebugMessage(String message);
}
