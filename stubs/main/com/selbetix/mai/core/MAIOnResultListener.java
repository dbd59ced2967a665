/*
 * Stand-in for the MAI SDK's result listener (the SDK is not served by any registry): called once
 * with the reply to a packet, or with the packet's own event carrying a failure resultCode.
 */
package com.selbetix.mai.core;

import com.selbetix.mai.event.MAIEventBase;

public interface MAIOnResultListener {
    void onResult(MAIEventBase event);
}
