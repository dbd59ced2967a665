package com.soltavel.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.eventlisteners.PhoneCallListener;
import com.ma.pontus.eventlisteners.WazeFlowTest;
import com.ma.pontus.mvp.bleListScanMVP.BleListScanView;
import com.ma.pontus.session.SessionBLE;
import com.soltavel.hud.mvp.homeMVP.HomeView;
import com.soltavel.hud.waze.WazeManager;
import com.waze.sdk.WazeSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What reaches the HUD, or the app, while the user does nothing in it: phone calls, the HUD's
 * route request, the HUD switched off and on, Waze installed or removed. (Waze's frames:
 * WazeFlowTest; the GPS fix: AppStartTest; the ACC-off alert: HudLinkTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Fixed address, also checked as the remembered HUD after the power cycle.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:73";
    private AppHost host;
    private HudStandIn hud;

    @Before
    public void setUp() {
        // PhoneCallListener is a singleton, so an earlier test may have left sending on. Setting
        // it off here gives each test the start of a fresh process.
        PhoneCallListener.getInstance().allowSendingToHud(false);   // a new process starts with it off
        host = new AppHost(ADDRESS, true);
        hud = host.hud;
    }

    @After
    public void tearDown() {
        // An idle broadcast ends any call a test left open before the host is closed.
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        WazeManager.getInstance().terminateSdk();
        WazeManager.getInstance().setInWazeMode(false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null) alert.dismiss();
        host.close();
    }

    /**
     * count is the number of settings frames (0x03) expected: 1 after the first handshake, 2 after
     * a reconnect, so a frame from an earlier handshake does not count for a new one.
     * isWaitingFirstSetting must also be false.
     */
    private boolean handshakeDone(int count) {
        return hud.isConnected() && hud.framesWithCommand(0x03).size() >= count
                && !BleListener.getInstance().isWaitingFirstSetting();
    }

    private void startConnected() {
        host.launch();
        assertTrue(AppHost.runUntil(() -> handshakeDone(1), 8000));
    }

    /** The system's phone-state broadcast, through the receiver the manifest declares. */
    private void call(String state, String number) {
        // Sent through the application so the manifest-declared receiver handles it as it would
        // the system's broadcast. idle then runs the resulting work before the next step.
        host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        AppHost.idle();
    }

    /** State and number of each call frame the HUD got. */
    private List<String> callFrames(int count) {
        // Waits up to 2 s for count frames but returns whatever arrived. A shortfall therefore
        // shows in the list comparison rather than here.
        AppHost.runUntil(() -> hud.framesWithCommand(0x60).size() >= count, 2000);
        List<String> calls = new ArrayList<>();
        // Byte 3 is the payload length, byte 4 the call state and the remaining length-1 bytes the
        // number. For example, "1:112" means state 1 with number 112.
        for (byte[] f : hud.framesWithCommand(0x60)) calls.add(f[4] + ":" + new String(f, 5, f[3] - 1));
        return calls;
    }

    @Test
    public void phoneCallRingingAnsweredEndedReachesTheHudOnceTheHandshakeIsDone() {
        host.launch();
        // connected, the car code answered, the handshake not yet over: not sent
        assertTrue(AppHost.runUntil(() -> hud.framesSent.stream().anyMatch(f -> f[2] == 0x17), 8000));
        // Sent after the HUD's 0x17 frame but before the handshake ends. This ring must not reach
        // the HUD, which the exact three-item list below confirms.
        call(TelephonyManager.EXTRA_STATE_RINGING, "0612");
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(AppHost.runUntil(() -> handshakeDone(1), 8000));

        call(TelephonyManager.EXTRA_STATE_RINGING, "+33 6 12 34 56 78");
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Spaces are removed from the number. The states arrive as 1 for ringing, 2 for answered
        // and 0 for ended.
        assertEquals(Arrays.asList("1:+33612345678", "2:+33612345678", "0:+33612345678"), callFrames(3));
    }

    @Test
    public void missedAndOutgoingCallsReachTheHudAsSuch() {
        startConnected();
        call(TelephonyManager.EXTRA_STATE_RINGING, "112");
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        host.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*101#"));
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        // A ring that ends unanswered adds state 3 after state 1. The outgoing broadcast gives
        // state 4 with its own number, and the OFFHOOK that follows adds no frame, since exactly
        // four are listed.
        assertEquals(Arrays.asList("1:112", "3:112", "4:*101#", "0:*101#"), callFrames(4));
    }

    @Test
    public void theHudsRouteRequestIsAnswered() {
        startConnected();
        // The HUD's route request must be answered with a 0x5B frame within 2 s.
        hud.sendRouteRequest();
        assertTrue(AppHost.runUntil(() -> !hud.framesWithCommand(0x5B).isEmpty(), 2000));
        assertEquals(0, hud.framesWithCommand(0x5B).get(0)[4]);   // Waze is not navigating
    }

    @Test
    public void powerOffShowsInTheAlertAndTheAppReconnectsToTheLastHud() {
        startConnected();
        hud.powerOff();
        AppHost.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // After a power-off, the alert shows the disconnected text followed by " (P)".
        assertEquals(host.app.getString(R.string.h100_disconnected) + " (P)", shadowOf(alert).getMessage().toString());
        assertFalse(BleCenter.getInstance().isDeviceConnected());

        hud.powerOn();
        // handshakeDone(2) is used because the first settings frame is already there; the
        // reconnect must add a second one.
        assertTrue(AppHost.runUntil(() -> handshakeDone(2), 8000));
        assertFalse(alert.isShowing());
        assertTrue(BleCenter.getInstance().isDeviceConnected());
        assertEquals(ADDRESS, new SessionBLE(host.app).get_BLE_last());
        AppHost.runUntil(() -> host.screen() instanceof HomeView, 2000);
        assertTrue(host.screen() instanceof HomeView);
    }

    @Test
    public void wazeRemovedEndsItsConnectionButAnUpdateDoesNot() throws Exception {
        WazeFlowTest.installWaze(host);
        startConnected();
        WazeFlowTest.tapNavigation(host);
        assertTrue(WazeManager.getInstance().isInWazeMode());
        Uri waze = Uri.parse("package:com.waze");

        // With EXTRA_REPLACING, the removal and the addition form one update, after which the Waze
        // SDK stays initialised.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, waze).putExtra(Intent.EXTRA_REPLACING, true));
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, waze).putExtra(Intent.EXTRA_REPLACING, true));
        AppHost.idle();
        assertTrue(WazeManager.getInstance().alreadyInit());

        // A removal without EXTRA_REPLACING is an uninstall: the SDK is shut down and Waze mode
        // ends.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, waze));
        AppHost.idle();
        assertFalse(WazeManager.getInstance().alreadyInit());
        assertFalse(WazeManager.getInstance().isInWazeMode());
        // The frame count is taken before the instruction and compared after 300 ms of looper
        // time. An unchanged count shows the instruction produced no frame.
        int frames = hud.framesReceived.size();
        WazeSDKManager.getInstance().sendInstruction(1);         // nothing reaches the app any more
        AppHost.runUntil(() -> false, 300);
        assertEquals(frames, hud.framesReceived.size());
    }

    // rules and branches of these jobs

    @Test
    public void linkLostDuringTheHandshakeReconnectsWithoutAlert() {
        host.launch();
        // The link is dropped after the versions request (0x04) and before the settings frame, so
        // it is lost mid-handshake.
        assertTrue(AppHost.runUntil(() -> !hud.framesWithCommand(0x04).isEmpty(), 8000));   // versions asked
        hud.dropLink();
        AppHost.idle();
        assertTrue(AppHost.runUntil(() -> handshakeDone(1), 8000));
        // Unlike the power-off case, no alert appears at all, and the user stays on HomeView.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(host.screen() instanceof HomeView);
    }

    @Test
    public void aFixOlderThanTenSecondsReachesTheHudAsLost() {
        // An empty address counts as no remembered HUD. The start therefore falls back to the scan
        // list, and the connection is made by tapping.
        new SessionBLE(host.app).set_BLE_last("");                // no last HUD: from the scan list
        MainActivity activity = host.launch();
        AppHost.runUntil(() -> host.screen() instanceof BleListScanView, 2500);
        hud.advertise();
        AppHost.idle();
        ((RecyclerView) activity.findViewById(R.id.list_ble)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(AppHost.runUntil(() -> handshakeDone(1), 9000));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Only elapsed realtime is set, with no coordinates, so the fix's age is measured from
        // this moment.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager location = shadowOf(activity.getSystemService(LocationManager.class));
        location.simulateLocation(fix);
        location.simulateGnssStatus(new GnssStatus.Builder().build());
        assertTrue(AppHost.runUntil(() -> hud.gpsFixed, 3000));
        // Ten seconds of main-looper time age the fix. The GnssStatus that follows makes the app
        // check again, and the HUD gets a second 0x11 frame whose first payload byte is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        location.simulateGnssStatus(new GnssStatus.Builder().build());
        assertTrue(AppHost.runUntil(() -> !hud.gpsFixed, 3000));
        assertEquals(0, hud.framesWithCommand(0x11).get(1)[4]);
        // Stops the listener that the connection started.
        MainActivity.mService.stopGpsListener();
    }
}
