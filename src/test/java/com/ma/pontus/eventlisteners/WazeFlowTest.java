/*
 * Drives the Waze path end to end. The app is launched and linked to the HudStandIn HUD, and the
 * home screen's navigation button starts Waze. Calls on WazeSDKManager play the Waze side;
 * WazeManager hands their messages to WazeListener, which turns them into HUD frames. Tests read
 * those frames back from hud.framesReceived as hex, filtered by command. WazeListener, WazeManager
 * and Geometry are singletons whose timer, SDK link, Waze mode and saved destination outlive a
 * test, so setUp and tearDown reset them.
 */
package com.ma.pontus.eventlisteners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.ma.pontus.ble.HudStandIn;
import com.soltavel.hud.AppHost;
import com.soltavel.hud.R;
import com.soltavel.hud.waze.Geometry;
import com.soltavel.hud.waze.WazeManager;
import com.waze.sdk.WazeSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Waze (the SDK stand-in playing the Waze app), started from the home screen's navigation button
 * of the app connected to the HUD stand-in: WazeManager -> WazeListener -> the frames the HUD gets.
 */
@RunWith(RobolectricTestRunner.class)
public class WazeFlowTest {
    private static final double LON = 2.35;
    private static final double LAT = 48.85;
    /**
     * A saved route whose last coordinate pair is LON, LAT, longitude first, so the destination
     * read from it is that point.
     */
    private static final String ROUTE = "{\"geometry\":{\"coordinates\":[[2.0,48.0],[2.35,48.85]]}}";

    private final WazeSDKManager mWaze = WazeSDKManager.getInstance();
    private AppHost host;
    private HudStandIn hud;

    /** Waze installed with its launcher activity, as Support.startWaze looks for it. */
    public static void installWaze(AppHost host) throws PackageManager.NameNotFoundException {
        ComponentName waze = new ComponentName("com.waze", "com.waze.FreeMapAppActivity");
        // Registers the Waze launcher activity with the shadow package manager, so the app finds
        // Waze installed and can start it.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(waze);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(waze, launcher);
    }

    /** The navigation button on home: 5 s of loading, then Waze. */
    public static void tapNavigation(AppHost host) {
        host.screen().getView().findViewById(R.id.btn_navigation).performClick();
        // Advances the main looper by the five seconds of loading, so the button's delayed start
        // of Waze runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost("AA:BB:CC:DD:EE:72", true);
        hud = host.hud;
        installWaze(host);
        host.launch();
        // Same handshake condition as HudLinkTest uses, so Waze frames come after the handshake's.
        assertTrue(AppHost.runUntil(() -> hud.isConnected() && !hud.framesWithCommand(0x03).isEmpty()
                && !BleListener.getInstance().isWaitingFirstSetting(), 8000));
        // A destination saved by an earlier test would otherwise be reused when Waze starts.
        Geometry.getInstance().deleteLastDestCoordinates();
    }

    @After
    public void tearDown() {
        // The re-send timer runs on its own and would keep sending frames into the next test.
        WazeListener.getInstance().stopTimerToSendCOmmand();
        WazeManager.getInstance().terminateSdk();
        WazeManager.getInstance().setInWazeMode(false);
        Geometry.getInstance().deleteLastDestCoordinates();
        host.close();
    }

    /** The frames of these commands the HUD got, in order, as hex. */
    private List<String> frames(int... commands) {
        List<String> frames = new ArrayList<>();
        for (byte[] frame : hud.framesReceived) {
            // The command is byte 2; masking with 0xFF keeps commands above 0x7F from comparing as
            // negative. Frames keep their order of arrival.
            for (int command : commands) if ((frame[2] & 0xFF) == command) frames.add(hex(frame));
        }
        return frames;
    }

    private List<String> framesAfter(int count, int... commands) {
        // Waits up to 2000 for the count but returns the frames either way, so a shortfall shows
        // in the assertion that follows.
        AppHost.runUntil(() -> frames(commands).size() >= count, 2000);
        return frames(commands);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", b));
        return s.toString();
    }

    @Test
    public void connectionNavigationStatusAndRouteRequestReachTheHud() {
        tapNavigation(host);
        // Checksum 0x21+0x7E+0x5A+0x01+0x01 = 0xFB; 01 means connected and 00, below,
        // disconnected.
        assertEquals(Arrays.asList("21 7E 5A 01 01 FB 2F"), framesAfter(1, 0x5A));
        mWaze.driveRequest(LON, LAT);                         // the user picks a place in Waze
        assertEquals(Arrays.asList("21 7E 5B 01 01 FC 2F"), framesAfter(1, 0x5B));
        hud.sendRouteRequest();
        // A route request from the HUD makes the app send the navigation status again.
        assertEquals("21 7E 5B 01 01 FC 2F", framesAfter(2, 0x5B).get(1));
        mWaze.stopNavigation();
        assertEquals("21 7E 5B 01 00 FB 2F", framesAfter(3, 0x5B).get(2));
        assertEquals(null, Geometry.getInstance().getDestCoordinates());   // a later status drops it
        mWaze.disconnect();
        assertEquals("21 7E 5A 01 00 FA 2F", framesAfter(2, 0x5A).get(1));
    }

    @Test
    public void navigationMessagesBecomeHudFrames() {
        tapNavigation(host);
        mWaze.driveRequest(LON, LAT);
        mWaze.sendInstruction(1);
        mWaze.sendRoundaboutExit(3);
        mWaze.sendDistance(1000);
        mWaze.sendEtaDistance(123456);
        mWaze.sendLaneSide(false);
        mWaze.sendLaneSide(true);
        Calendar before = Calendar.getInstance();
        mWaze.sendEta(20);
        AppHost.idle();
        Calendar after = Calendar.getInstance();

        List<String> frames = framesAfter(7, 0x50, 0x51, 0x52, 0x55, 0x56);
        // Distance 1000 is 0x03E8 and goes as E8 03 00 00; ETA distance 123456 is 0x01E240 and
        // goes as 40 E2 01 00; lane side false and true go as 00 and 01.
        assertEquals("[21 7E 50 01 01 F1 2F, 21 7E 50 01 23 13 2F, 21 7E 51 04 E8 03 00 00 DF 2F, "
                + "21 7E 56 04 40 E2 01 00 1C 2F, 21 7E 55 01 00 F5 2F, 21 7E 55 01 01 F6 2F]",
                frames.subList(0, 6).toString());
        String eta = frames.get(6);
        // The minute can turn over between sending and reading the clock, so the arrival time from
        // either snapshot is accepted.
        assertTrue(eta, eta.equals(etaFrame(before, 20)) || eta.equals(etaFrame(after, 20)));
    }

    private static String etaFrame(Calendar now, int minutes) {
        Calendar arrival = (Calendar) now.clone();
        arrival.add(Calendar.MINUTE, minutes);
        int hour = arrival.get(Calendar.HOUR_OF_DAY);
        int minute = arrival.get(Calendar.MINUTE);
        // Arrival is now plus the minutes, sent as hour and minute; the checksum is the wrapping
        // sum of all bytes before it.
        return String.format("21 7E 52 02 %02X %02X %02X 2F", hour, minute, (0x21 + 0x7E + 0x52 + 0x02 + hour + minute) & 0xFF);
    }

    @Test
    public void lastCommandsAreResentPeriodicallyAfterEachConnection() {
        tapNavigation(host);
        mWaze.driveRequest(LON, LAT);
        mWaze.sendInstruction(2);
        // the re-send timer, started by the connection, repeats the last turn every 3 s
        assertTrue(AppHost.runUntil(() -> frames(0x50).size() >= 2, 4500));
        assertEquals(Arrays.asList("21 7E 50 01 02 F2 2F", "21 7E 50 01 02 F2 2F"), frames(0x50).subList(0, 2));
        // stopped as at teardown, then Waze connects again: a fresh task runs
        WazeListener.getInstance().stopTimerToSendCOmmand();
        mWaze.disconnect();
        AppHost.idle();
        tapNavigation(host);
        mWaze.driveRequest(LON, LAT);
        mWaze.sendInstruction(3);
        int count = frames(0x50).size();
        assertTrue(AppHost.runUntil(() -> frames(0x50).size() >= count + 2, 5000));
        // Two more 0x50 frames must arrive, the later one carrying turn 3, which shows a new timer
        // task repeating the last turn after Waze connected again.
        assertEquals("21 7E 50 01 03 F3 2F", frames(0x50).get(count + 1));
    }

    @Test
    public void savedDestinationIsReusedByDriveRequest() {
        tapNavigation(host);
        Geometry.getInstance().readGeometry(ROUTE);          // a route Waze sent earlier
        // The status comes while Waze is not navigating, so the saved destination survives it.
        mWaze.sendNavigationStatus();                        // not navigating: the first status keeps it
        AppHost.idle();
        tapNavigation(host);

        // The second tap starts Waze with the saved destination, so it navigates without a drive
        // request and status 01 is sent.
        assertTrue(mWaze.isNavigating());
        assertEquals("21 7E 5B 01 01 FC 2F", framesAfter(2, 0x5B).get(1));
        Geometry.Coordinates dest = Geometry.getInstance().getDestCoordinates();
        assertEquals(LON, dest.getLon(), 1e-9);
        assertEquals(LAT, dest.getLat(), 1e-9);
    }

    @Test
    public void wazeStartedWithASavedDestinationNavigatesThere() {
        Geometry.getInstance().readGeometry(ROUTE);
        tapNavigation(host);

        assertTrue(mWaze.isNavigating());
        // the route Waze sends back ends at the point it was given, longitude first
        Geometry.Coordinates dest = Geometry.getInstance().getDestCoordinates();
        assertEquals(LON, dest.getLon(), 1e-9);
        assertEquals(LAT, dest.getLat(), 1e-9);
    }

    @Test
    public void unusedMessageIsIgnoredAndUnknownOneThrows() throws Exception {
        tapNavigation(host);
        framesAfter(1, 0x5A);
        // A condition that never holds just lets 200 of simulated time pass, so frames already
        // under way arrive before counting.
        AppHost.runUntil(() -> false, 200);
        int before = hud.framesReceived.size();
        Message unused = Message.obtain(null, WazeSDKManager.Waze_Message.Waze_Message_UNUSED.ordinal());
        unused.setData(new Bundle());
        // An UNUSED message with an empty bundle must produce no frame.
        WazeManager.getInstance().getWazeMessage().send(unused);
        AppHost.runUntil(() -> false, 200);
        assertEquals(before, hud.framesReceived.size());

        // values().length is one past the last Waze_Message ordinal.
        WazeManager.getInstance().getWazeMessage().send(Message.obtain(null, WazeSDKManager.Waze_Message.values().length));
        Throwable thrown = null;
        try {
            AppHost.idle();
        } catch (Throwable t) {
            thrown = t;
        }
        // The exception can come out wrapped, so the cause chain is walked until an
        // ArrayIndexOutOfBoundsException is found.
        while (thrown != null && !(thrown instanceof ArrayIndexOutOfBoundsException)) {
            thrown = thrown.getCause();
        }
        assertFalse(thrown == null);
    }
}
