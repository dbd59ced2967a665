/*
 * Runs GPS monitoring for the HUD as a bound service that promotes itself to a started foreground
 * service while listening. startGpsListener sets the requesting flag in DataManager, starts and
 * foregrounds the service, then attaches the listener to the shared GpsMonitor singleton and
 * starts it. The listener sends true to BleWritingSupporter.requestGps on a fix, and false when
 * the GPS turns off or loses its fix. stopGpsListener undoes these steps in reverse order.
 */
package com.ma.pontus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.util.DataManager;
import com.ma.pontus.util.Log;
import com.soltavel.hud.gps.GpsMonitor;

/**
 * Listens to the GPS for the HUD while it is connected. MainActivity binds it; startGpsListener
 * also starts it in the foreground, so it keeps listening while the activity is unbound, until
 * stopGpsListener. Each change of the fix status is sent to the HUD through
 * BleWritingSupporter.requestGps.
 */
public class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getSimpleName();

    private static final String CHANNEL_ID = "hud_location";
    private static final int NOTIFICATION_ID = 12345678;

    /**
     * The same binder is returned to every client, and getService hands back this object directly,
     * so only clients in the same process can use it.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Held in a field so the same instance is attached in startGpsListener and detached with null
     * in stopGpsListener; onGpsOn only logs.
     */
    private final GpsMonitor.OnGpsStatusListener mGpsStatusListener = new GpsMonitor.OnGpsStatusListener() {
        @Override
        public void onGpsOn() {
            Log.d(TAG, "==location onGpsOn");
        }

        @Override
        public void onGpsOff() {
            Log.d(TAG, "==location onGpsOff");
            // Off and lost fix send the same false, so the HUD cannot tell them apart.
            BleWritingSupporter.getInstance().requestGps(false);
        }

        @Override
        public void onGpsFixed() {
            BleWritingSupporter.getInstance().requestGps(true);
        }

        @Override
        public void onGpsNonFixed() {
            BleWritingSupporter.getInstance().requestGps(false);
        }
    };

    /**
     * The requesting flag stays true until stopGpsListener; MainActivity's onDestroy reads it.
     */
    public void startGpsListener() {
        Log.d(TAG, "==location startGpsListener");
        DataManager.getInstance(this).setRequestingLocationUpdates(true);
        // Makes the service started as well as bound, so it survives MainActivity unbinding; only
        // stopSelf in stopGpsListener ends this.
        startService(new Intent(getApplicationContext(), ForegroundService.class));
        // Foregrounding comes before the monitor starts, so location is only listened to while the
        // ongoing notification is shown.
        startForegroundWithNotification();

        GpsMonitor gpsMonitor = GpsMonitor.getInstance(getApplicationContext());
        gpsMonitor.setOnGpsFixStatusListener(mGpsStatusListener);
        // A failed start is only logged; the requesting flag stays true and the service stays in
        // the foreground.
        if (!gpsMonitor.startMonitor()) {
            Log.d(TAG, "==location startGpsListener: monitor not started");
        }
    }

    public void stopGpsListener() {
        Log.d(TAG, "==location stopGpsListener");
        GpsMonitor gpsMonitor = GpsMonitor.getInstance(getApplicationContext());
        gpsMonitor.stopMonitor();
        gpsMonitor.setOnGpsFixStatusListener(null);
        DataManager.getInstance(this).setRequestingLocationUpdates(false);
        // true also removes the notification; the service is then destroyed once no client is
        // bound.
        stopForeground(true);
        stopSelf();
    }

    private void startForegroundWithNotification() {
        // Notification channels exist only from API 26; creating one again with the same id
        // changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.location_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.location_notification))
                .setSmallIcon(R.drawable.ic_hud)
                .setOngoing(true)
                .build();
        // From API 29 the foreground type must be given, and location is the type this work uses.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
