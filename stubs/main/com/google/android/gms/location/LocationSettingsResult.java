/*
 * Stand-in for Google Play services (play-services-location), which is a program on the phone and
 * cannot run here. Only the members GpsSupporter calls; the location settings check is answered
 * from the device's own location setting.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationSettingsResult implements Result {
    private final Status mStatus;
    private final LocationSettingsStates mStates;

    public LocationSettingsResult(Status status, LocationSettingsStates states) {
        mStatus = status;
        mStates = states;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return mStates;
    }
}
