/*
 * Stand-in for the MAI SDK's OBDInfo (the SDK is not served by any registry). The app passes it
 * through from its OBDListener without reading it, so it carries nothing here.
 */
package com.selbetix.mai.event.obd;

public class OBDInfo {
}
