/*
 * Tracks whether the GPS provider is on and whether it has a recent fix, and reports each change
 * to one registered listener. startMonitor registers a GNSS status callback and a GPS location
 * listener. Each location update stores the location with an elapsed-realtime timestamp. Each
 * satellite status event compares that timestamp with the current time to decide between fixed and
 * non-fixed. Provider enable and disable events set the on/off state, and disabling also clears
 * the stored location and resets the fix status. Listener methods fire only on transitions,
 * because each state field is compared before it is overwritten.
 */
package com.soltavel.hud.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.ma.pontus.util.Log;

public class GpsMonitor {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Minimum time between GPS updates, in milliseconds, passed to requestLocationUpdates; the
     * distance threshold there is zero, so only this interval limits the update rate.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;

    private static GpsMonitor sInstance = null;

    private Context mContext = null;

    public static int GPS_FIX_STATUS_UNKNOWN = -1;
    public static int GPS_FIX_STATUS_NONFIXED = 0;
    public static int GPS_FIX_STATUS_FIXED = 1;

    private Location mLastLocation = null;
    private boolean isGPSFix = false;
    /**
     * Starts as UNKNOWN, which equals neither FIXED nor NONFIXED, so the first satellite event
     * always notifies the listener one way or the other.
     */
    private int mFixStatus = GPS_FIX_STATUS_UNKNOWN;
    /**
     * Holds the elapsedRealtime at which the location arrived, not the fix's own time; it is zero
     * after a reset.
     */
    private long mLastLocationMillis = 0;

    private MyGPSCallback mGpsCallback = null;
    private MyLocationListener mLocationListener = null;

    public static int GPS_OFF = 0;
    public static int GPS_ON = 1;
    public static int GPS_ON_OFF_UNKNOWN = -1;
    /**
     * Starts as unknown, so the first enable or disable event for the GPS provider always reaches
     * the listener.
     */
    private int mGpsOnOff = GPS_ON_OFF_UNKNOWN;

    private OnGpsStatusListener mOnGpsStatusListener = null;

    /**
     * Created lazily on first call; the context from that call is kept, and the context passed to
     * later calls is ignored.
     */
    public static GpsMonitor getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new GpsMonitor(ctx);
        }
        return sInstance;
    }

    private GpsMonitor(Context ctx) {
        mContext = ctx;
    }

    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }

            // Uses the clock that counts time since boot, so the age check in onSatelliteStatus
            // does not shift when the wall clock is changed.
            long elapsedRealtime = SystemClock.elapsedRealtime();

            setLastLocation(location, elapsedRealtime);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                // Repeated enable events do not notify again.
                if (mGpsOnOff != GPS_ON) {
                    mGpsOnOff = GPS_ON;
                    if (mOnGpsStatusListener != null) {
                        mOnGpsStatusListener.onGpsOn();
                    } else {
                        Log.d(TAG, "onProviderEnabled(): mOnGpsStatusListener == null");
                    }
                }
            }
        }

        public void onProviderDisabled(String provider) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                if (mGpsOnOff != GPS_OFF) {
                    mGpsOnOff = GPS_OFF;
                    // State is reset before the listener runs, so a listener reading
                    // getLastLocation or getFixStatus sees the cleared values.
                    reinitWhenGpsOff();
                    if (mOnGpsStatusListener != null) {
                        mOnGpsStatusListener.onGpsOff();
                    } else {
                        Log.d(TAG, "onProviderDisabled(): mOnGpsStatusListener == null");
                    }
                }
            }
        }
    }

    private class MyGPSCallback extends GnssStatus.Callback {

        @Override
        public void onStarted() {
            super.onStarted();
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            super.onFirstFix(ttffMillis);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            super.onSatelliteStatusChanged(status);
            // Fix evaluation is driven only by satellite events; location updates just record the
            // newest position and its time.
            onSatelliteStatus();
        }
    }

    private void onSatelliteStatus() {
        // With no stored location the previous isGPSFix value is kept; after reinitWhenGpsOff that
        // value is false.
        if (getLastLocation() != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Example: a location stored at 100000 ms and an event at 108000 ms give a difference
            // of 8000, which counts as fixed; an event at 112000 ms gives 12000, which counts as
            // non-fixed.
            long diff = elapsedRealtime - getLastLocationMillis();

            // the fix is considered valid while the last location is younger than 10 seconds
            isGPSFix = diff < 10000;
        }

        if (isGPSFix) {
            Log.d(TAG, "==location isGPSFix[Fixed]");
            if (mFixStatus != GPS_FIX_STATUS_FIXED) {
                mFixStatus = GPS_FIX_STATUS_FIXED;
                if (mOnGpsStatusListener != null) {
                    mOnGpsStatusListener.onGpsFixed();
                }
            }
        } else {
            Log.d(TAG, "==location isGPSFix[Non Fixed]");
            if (mFixStatus != GPS_FIX_STATUS_NONFIXED) {
                mFixStatus = GPS_FIX_STATUS_NONFIXED;
                if (mOnGpsStatusListener != null) {
                    mOnGpsStatusListener.onGpsNonFixed();
                }
            }
        }
    }

    /**
     * Because the status goes back to UNKNOWN, the next satellite event notifies again, normally
     * as non-fixed.
     */
    private void reinitWhenGpsOff() {
        setLastLocation(null, 0);
        isGPSFix = false;
        mFixStatus = GPS_FIX_STATUS_UNKNOWN;
    }

    public void setOnGpsFixStatusListener(OnGpsStatusListener listener) {
        mOnGpsStatusListener = listener;
    }

    /**
     * Requires both fine and coarse location permission; without them nothing is registered and
     * false is returned.
     */
    public boolean startMonitor() {
        LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "==location startMonitor()");
            mGpsCallback = new MyGPSCallback();
            mLocationManager.registerGnssStatusCallback(mGpsCallback, null);
            mLocationListener = new MyLocationListener();
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_IN_MILLISECONDS, 0, mLocationListener);

            return true;
        } else {
            Log.d(TAG, "==location startMonitor(): No Permissions");
        }
        return false;
    }

    /**
     * The null checks let this run before startMonitor or twice in a row without calling the
     * LocationManager with null.
     */
    public void stopMonitor() {
        Log.d(TAG, "==location stopMonitor()");
        LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (mGpsCallback != null) {
            mLocationManager.unregisterGnssStatusCallback(mGpsCallback);
        }
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mGpsCallback = null;
        mLocationListener = null;
    }

    public int getFixStatus() {
        return mFixStatus;
    }

    /**
     * Looks only at the GNSS callback, which startMonitor and stopMonitor set and clear together
     * with the location listener.
     */
    public boolean isMonitoring() {
        if (mGpsCallback == null) {
            return false;
        }
        return true;
    }

    public void setLastLocation(Location location, long locationTime) {
        mLastLocation = location;
        mLastLocationMillis = locationTime;
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    public long getLastLocationMillis() {
        return mLastLocationMillis;
    }

    /**
     * Changing only the timestamp moves the ten-second freshness window without replacing the
     * stored location.
     */
    public void setLastLocationMillis(long time) {
        mLastLocationMillis = time;
    }

    /**
     * Returns the network provider's cached location. The result is null when coarse permission is
     * missing or when no cached location exists.
     */
    public Location getNetworkBasedLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        return null;
    }

    /**
     * The monitor calls these on state transitions only, never twice in a row for the same state.
     */
    public interface OnGpsStatusListener {
        public void onGpsOn();

        public void onGpsOff();

        public void onGpsFixed();

        public void onGpsNonFixed();
    }
}
