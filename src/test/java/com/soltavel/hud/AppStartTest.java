package com.soltavel.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BluetoothSupporter;
import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.mvp.bleListScanMVP.BleListScanView;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.util.DataManager;
import com.soltavel.hud.mvp.homeMVP.HomeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as a user sees it, with the HUD stand-in: auto-connect or the scan list, the
 * Bluetooth switch and the location check before a scan.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Both checks are needed. The link alone comes up before the handshake ends, and the toast
     * alone can be left over from an earlier connection, which is why the Bluetooth test resets
     * toasts before reconnecting.
     */
    private boolean handshakeDone() {
        return host.hud.isConnected()
                && host.app.getString(R.string.connected_to_H100).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startsOnHomeConnectedToTheSavedHud() {
        host = new AppHost("00:11:22:33:44:01", true);
        host.launch();

        assertTrue(AppHost.runUntil(this::handshakeDone, 8000));
        assertTrue(host.screen() instanceof HomeView);
        // the fallback to the scan list was called off by the connection
        AppHost.runUntil(() -> false, 6000);
        assertTrue(host.screen() instanceof HomeView);
        assertFalse(host.hud.framesWithCommand(0x03).isEmpty());   // settings applied after the handshake
    }

    @Test
    public void startWithoutSavedHudFallsBackToTheScanList() {
        host = new AppHost("00:11:22:33:44:02", false);
        host.launch();

        // Without a saved HUD the app moves to the scan list after about 2 s, so 2.5 s is enough.
        // The result is asserted on its own line, so a timeout fails on the screen check.
        AppHost.runUntil(() -> host.screen() instanceof BleListScanView, 2500);
        assertTrue(host.screen() instanceof BleListScanView);
        assertTrue(host.isScanning());
        host.hud.advertise();
        AppHost.idle();
        RecyclerView list = host.controller.get().findViewById(R.id.list_ble);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(host.hud.isConnected());
    }

    @Test
    public void bluetoothOffReturnsHomeAndAsksToEnableItThenOnConnectsAgain() {
        host = new AppHost("00:11:22:33:44:03", true);
        host.launch();
        assertTrue(AppHost.runUntil(this::handshakeDone, 8000));

        // Turning the adapter off must drop the connection, keep the user on HomeView and show the
        // app's own enable-request dialog.
        host.setBluetoothEnabled(false);
        AppHost.idle();
        assertTrue(host.screen() instanceof HomeView);
        assertTrue(BluetoothSupporter.isBluetoothRequestDialogShowing());
        assertFalse(BleCenter.getInstance().isDeviceConnected());

        // Cleared so that the toast from the first connection cannot satisfy handshakeDone before
        // the reconnect has happened.
        ShadowToast.reset();
        host.setBluetoothEnabled(true);
        // Switching Bluetooth back on reconnects to the saved HUD without any tap and closes the
        // enable-request dialog.
        assertTrue(AppHost.runUntil(this::handshakeDone, 9000));
        assertFalse(BluetoothSupporter.isBluetoothRequestDialogShowing());
        assertTrue(host.screen() instanceof HomeView);
    }

    @Test
    public void bluetoothOffAtStartAskedAllowedThenRefusedInTheSystemDialogClosesTheApp() {
        host = new AppHost("00:11:22:33:44:06", true);
        host.setBluetoothEnabled(false);
        MainActivity activity = host.launch();
        // The app's dialog comes first. Its positive button only leads to the system request, and
        // cancelling that request must finish the activity.
        AppHost.runUntil(BluetoothSupporter::isBluetoothRequestDialogShowing, 1000);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_Positive).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationOffWhenTheScanStartsBringsTheSettingsThenTheScan() {
        host = new AppHost("00:11:22:33:44:04", false);
        host.setLocationEnabled(false);
        MainActivity activity = host.launch();
        AppHost.runUntil(() -> host.screen() instanceof BleListScanView, 2500);

        // With location off, reaching the scan list starts the location settings screen for a
        // result under request_code_gps instead of scanning.
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertEquals(activity.getResources().getInteger(R.integer.request_code_gps), resolution.requestCode);
        assertFalse(host.isScanning());

        // Location is enabled before RESULT_OK is delivered, matching what the user did in
        // settings; the scan then resumes from that result.
        host.setLocationEnabled(true);
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, new Intent());
        AppHost.idle();
        assertTrue(host.isScanning());
        host.hud.advertise();
        AppHost.idle();
        RecyclerView list = activity.findViewById(R.id.list_ble);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void connectingFromTheScanListSendsTheGpsFixToTheHud() {
        host = new AppHost("00:11:22:33:44:05", false);
        MainActivity activity = host.launch();
        AppHost.runUntil(() -> host.screen() instanceof BleListScanView, 2500);
        host.hud.advertise();
        AppHost.idle();
        RecyclerView list = activity.findViewById(R.id.list_ble);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(AppHost.runUntil(this::handshakeDone, 9000));
        // A completed handshake also turns on location update requests in DataManager.
        assertTrue(DataManager.getInstance(activity).getRequestingLocationUpdates());
        AppHost.runUntil(() -> host.screen() instanceof HomeView, 1000);
        assertTrue(host.screen() instanceof HomeView);

        // The fix carries the current wall time and elapsed realtime, so it is fresh. A GnssStatus
        // is simulated after it before gpsFixed is awaited.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager location = shadowOf(activity.getSystemService(LocationManager.class));
        location.simulateLocation(fix);
        location.simulateGnssStatus(new GnssStatus.Builder().build());
        assertTrue(AppHost.runUntil(() -> host.hud.gpsFixed, 3000));

        // Stopping the GPS listener clears the requesting flag that the connection set.
        MainActivity.mService.stopGpsListener();
        assertFalse(DataManager.getInstance(activity).getRequestingLocationUpdates());
    }

    @Test
    public void aRetryOfTheRememberedHudGivesWayToTheHudTappedNext() {
        host = new AppHost("00:11:22:33:44:07", false);
        HudStandIn other = new HudStandIn("00:11:22:33:44:08");
        MainActivity activity = host.launch();
        AppHost.runUntil(() -> host.screen() instanceof BleListScanView, 2500);
        new SessionBLE(activity).set_BLE_last(host.hud.getDevice().getAddress());   // it worked before
        host.hud.ignoredCommands.add(0x16);                  // now its handshake stalls
        host.hud.advertise();
        other.advertise();
        AppHost.idle();
        RecyclerView list = activity.findViewById(R.id.list_ble);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        String hudIsOff = host.app.getString(R.string.hud_is_off);
        // The stalled handshake must end in the hud_is_off toast within 8 s.
        assertTrue(AppHost.runUntil(() -> hudIsOff.equals(ShadowToast.getTextOfLatestToast()), 8000));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppHost.runUntil(() -> host.screen() instanceof HomeView, 5000));
        AppHost.runUntil(() -> false, 9000);                 // past the remembered HUD's retry

        // The HUD tapped second is the one connected once the remembered HUD's retry time has
        // passed.
        assertTrue(other.isConnected());
        assertEquals(1, other.framesWithCommand(0x04).size());   // one handshake, not a second
    }
}
