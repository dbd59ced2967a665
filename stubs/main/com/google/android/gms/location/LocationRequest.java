/*
 * Stand-in for Google Play services (play-services-location), which is a program on the phone and
 * cannot run here. Only the members GpsSupporter calls; the location settings check is answered
 * from the device's own location setting.
 */
package com.google.android.gms.location;

/**
 * The kind of location updates the app wants; the settings check only needs location to be on.
 */
public class LocationRequest {
    public static LocationRequest create() {
        return new LocationRequest();
    }
}
