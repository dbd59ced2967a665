package com.soltavel.hud.mvp.homeMVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.mvp.bleListScanMVP.BleListScanView;
import com.ma.pontus.session.SessionBLE;
import com.soltavel.hud.AppHost;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.hud.mvp.carInfoSettingsMVP.CarInfoSettingView;
import com.soltavel.hud.mvp.homeSubViewMVP.HomeSubView;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingView;
import com.soltavel.hud.waze.WazeManager;
import com.soltavel.ui.Checkbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The home screen's jobs as a user starts them, in the app with the HUD stand-in: the tiles, the
 * navigation button (Waze through its stand-in), the navigation auto-start box and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private static final byte[] IN_WAZE = {0x21, 0x7E, 0x5A, 0x01, 0x01, (byte) 0xFB, 0x2F};
    private AppHost host;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Waze starts unconnected, as in a new process
        WazeManager.getInstance().terminateSdk();
        WazeManager.getInstance().setInWazeMode(false);
    }

    @After
    public void tearDown() {
        if (host != null && host.controller != null) host.close();
    }

    private void installWaze() {
        ComponentName waze = new ComponentName("com.waze", "com.waze.MainActivity");
        // Registering the activity and a MAIN/LAUNCHER filter makes the package resolve as a
        // launchable app; without it, the navigation button opens the store page.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(waze);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(waze, launcher);
    }

    private void startConnected(String address) {
        host = new AppHost(address, true);
        activity = host.launch();
        // Waits up to 8 s for the connection and the first setting; unlike the other job tests it
        // does not wait for a 0x03 frame.
        assertTrue(AppHost.runUntil(() -> host.hud.isConnected()
                && !BleListener.getInstance().isWaitingFirstSetting(), 8000));
        assertTrue(host.screen() instanceof HomeView);
    }

    private boolean wazeReachedHud() {
        return host.hud.framesReceived.stream().anyMatch(f -> Arrays.equals(f, IN_WAZE));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    private void back() {
        activity.onBackPressed();
        AppHost.idle();
    }

    @Test
    public void tilesOpenTheirScreensAndADoubleBackLeaves() {
        startConnected("00:11:22:33:47:01");

        click(R.id.btn_HUDSettings);
        assertTrue(host.screen() instanceof SettingView);
        back();
        click(R.id.btn_CarInfoSettings);
        assertTrue(host.screen() instanceof CarInfoSettingView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // its guard against quick taps
        back();
        // Page numbers 1 to 3 follow this array's order and must match the homeSubView argument
        // each tile passes.
        int[] tiles = {R.id.viewImprint, R.id.viewLegal, R.id.viewSoftware};
        for (int page = 1; page <= 3; page++) {
            assertTrue(host.screen() instanceof HomeView);
            click(tiles[page - 1]);
            assertTrue(host.screen() instanceof HomeSubView);
            assertEquals(page, host.screen().getArguments().getInt("homeSubView"));
            back();
        }

        // one press only warns; two presses more than 2 s apart neither; two within 2 s leave
        assertTrue(host.screen() instanceof HomeView);
        // Cleared so the later checks see only what the back presses start.
        shadowOf(activity).clearNextStartedActivities();
        back();
        assertEquals(activity.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
        // 2.1 s puts the next press outside the 2 s window, so it counts as a first press again
        // and starts nothing; the press after it falls inside the window and starts the home
        // intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back();
        assertNull(shadowOf(activity).getNextStartedActivity());
        back();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void navigationWithTheHudConnectedStartsWaze() {
        startConnected("00:11:22:33:47:02");
        installWaze();

        click(R.id.btn_navigation);
        assertTrue(AppHost.runUntil(this::wazeReachedHud, 7000));
        assertTrue(WazeManager.getInstance().isInWazeMode());
    }

    @Test
    public void navigationWithoutWazeInstalledOpensItsStorePage() {
        startConnected("00:11:22:33:47:03");
        shadowOf(activity).clearNextStartedActivities();

        click(R.id.btn_navigation);
        // Without installWaze the package does not resolve, so the app starts a store intent and
        // leaves Waze uninitialized.
        assertTrue(AppHost.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null, 6000));
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals("market://details?id=com.waze", store.getDataString());
        assertFalse(WazeManager.getInstance().alreadyInit());
    }

    @Test
    public void navigationWithoutHudGoesToTheScanList() {
        host = new AppHost("00:11:22:33:47:04", false);
        BleCenter.getInstance().disconnectDevice();   // a new process has no device (an earlier test's reconnect left one)
        activity = host.launch();
        AppHost.idle();
        assertTrue(String.valueOf(host.screen()), host.screen() instanceof HomeView);

        click(R.id.btn_navigation);
        assertTrue(host.screen() instanceof BleListScanView);
        assertEquals(activity.getString(R.string.please_turn_on_device), ShadowToast.getTextOfLatestToast());
        // No device connects: the button shows the scan list with a toast.
        assertNull(BleCenter.getInstance().getConnectedDevice());
    }

    @Test
    public void navigationAutoStartIsKeptAndStartsWazeAfterTheNextHandshake() {
        String address = "00:11:22:33:47:05";
        startConnected(address);
        installWaze();
        // off: the handshake started nothing
        AppHost.runUntil(() -> false, 5300);
        assertFalse(wazeReachedHud());

        click(R.id.cb_navigation_autostart);
        // The tap is stored in the session, which outlives the host closed next.
        assertTrue(new SessionBLE(host.app).get_NavigationHomeAutoStart());
        host.close();

        // The same address with a new host: the box loads checked and the handshake alone starts
        // Waze.
        startConnected(address);
        assertTrue(((Checkbox) activity.findViewById(R.id.cb_navigation_autostart)).isChecked());
        assertTrue(AppHost.runUntil(this::wazeReachedHud, 7000));
    }
}
