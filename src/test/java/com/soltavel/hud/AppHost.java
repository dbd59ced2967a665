package com.soltavel.hud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ma.pontus.ForegroundService;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.dataprocess.BleDataResponsePreProcessor;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.mvp.bleListScanMVP.BleListScanPresenter;
import com.ma.pontus.session.SessionBLE;
import com.soltavel.hud.gps.GpsMonitor;
import com.soltavel.hud.gps.GpsSupporter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone the app starts on in the tests and the start command: Bluetooth and location on, the
 * permissions granted and the battery exemption given (each can be taken back before launch), the
 * HUD stand-in switched on and, if asked, saved as the last HUD.
 */
public class AppHost {
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS};

    public final Application app = RuntimeEnvironment.getApplication();
    public final HudStandIn hud;
    public ActivityController<MainActivity> controller;

    public AppHost(String hudAddress, boolean savedHud) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        setLocationEnabled(true);
        hud = new HudStandIn(hudAddress);
        HudStandIn.registerLeService(app);
        // bindService reaches ForegroundService as the system would start it
        Intent intent = new Intent(app, ForegroundService.class);
        ForegroundService service = Robolectric.buildService(ForegroundService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ForegroundService.class), service.onBind(intent));
        if (savedHud) {
            SessionBLE session = new SessionBLE(app);
            session.set_BLE_last(hudAddress);
            session.set_BLE_last_Name(HudStandIn.NAME);
        }
        // the app keeps its run state in statics; a new process starts with these
        MainActivity.sIsNotScanOrFirstProcessYet = true;
        MainActivity.sIsDontAskPermissions = false;
        BleListScanPresenter.sAlreadyAutoScanOrConnected = false;
        GpsSupporter.sShowing = false;
        BleDataResponsePreProcessor.reinit();
        try {   // GpsMonitor keeps the context (and so the LocationManager) of its first caller
            Field gpsMonitor = GpsMonitor.class.getDeclaredField("sInstance");
            gpsMonitor.setAccessible(true);
            gpsMonitor.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setLocationEnabled(boolean enabled) {
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(enabled);
    }

    /** Bluetooth switched by the user: the adapter and the system's broadcast. */
    public void setBluetoothEnabled(boolean enabled) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    public void close() {
        BleWritingSupporter.getInstance().enableWriting(false);
        BleCenter.getInstance().stopLeScan();
        BleCenter.getInstance().disconnectDevice();
        controller.pause().stop().destroy();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run: the writing queue is a real thread, so real time passes with the looper's. */
    public static boolean runUntil(BooleanSupplier done, long maxMillis) {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }

    public Fragment screen() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public boolean isScanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
