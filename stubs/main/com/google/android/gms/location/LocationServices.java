/*
 * Stand-in for Google Play services (play-services-location), which is a program on the phone and
 * cannot run here. Only the members GpsSupporter calls; the location settings check is answered
 * from the device's own location setting.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {
    public static final Object API = new Object();

    public static final SettingsApi SettingsApi = new SettingsApi();

    /**
     * Checks a request against the device's location setting: SUCCESS when location is on, else
     * RESOLUTION_REQUIRED with the location settings screen as the resolution.
     */
    public static class SettingsApi {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            Context context = client.getContext();
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            LocationSettingsStates states = new LocationSettingsStates(gps, network);

            Status status;
            if (manager.isLocationEnabled()) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else {
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            return new PendingResult<>(new LocationSettingsResult(status, states));
        }
    }
}
