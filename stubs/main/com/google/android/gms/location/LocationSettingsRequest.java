/*
 * Stand-in for Google Play services (play-services-location), which is a program on the phone and
 * cannot run here. Only the members GpsSupporter calls; the location settings check is answered
 * from the device's own location setting.
 */
package com.google.android.gms.location;

/**
 * What the app asks of the location settings; the stand-in's check only needs location to be on.
 */
public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
