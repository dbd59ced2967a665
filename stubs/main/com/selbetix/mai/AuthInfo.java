/*
 * Stand-in for the MAI SDK's AuthInfo (the SDK is not served by any registry): what an app gives
 * for app-to-app authentication with Mappy.
 */
package com.selbetix.mai;

public class AuthInfo {
    public String AuthKey;
    public String ServiceLaunchAction;
    public String DeviceModelName;
    public String DeviceSerial;
    public String DeviceUserKey;
}
