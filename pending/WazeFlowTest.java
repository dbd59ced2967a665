package com.ma.pontus.eventlisteners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BluetoothLeService;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.util.Support;
import com.soltavel.hud.waze.Geometry;
import com.soltavel.hud.waze.WazeManager;
import com.waze.sdk.WazeSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Waze (the SDK stand-in playing the Waze app) -> WazeManager -> WazeListener -> HUD frames.
 * Frames for the writing queue are read from BleWritingSupporter's list (its writer thread is not
 * started); frames written straight to BleCenter (0x5A, 0x5B) are read from the characteristic
 * BleCenter writes.
 */
@RunWith(RobolectricTestRunner.class)
public class WazeFlowTest {
    private static final double LON = 2.35;
    private static final double LAT = 48.85;
    private static final String ROUTE = "{\"geometry\":{\"coordinates\":[[2.0,48.0],[2.35,48.85]]}}";

    private final BluetoothGattCharacteristic mDirect = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final WazeSDKManager mWaze = WazeSDKManager.getInstance();

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @SuppressWarnings("unchecked")
    private static List<String> queued() throws Exception {
        Field field = BleWritingSupporter.class.getDeclaredField("mWritingByteList");
        field.setAccessible(true);
        List<String> frames = new ArrayList<>();
        for (byte[] bytes : (List<byte[]>) field.get(BleWritingSupporter.getInstance())) {
            frames.add(hex(bytes));
        }
        BleWritingSupporter.getInstance().enableWriting(true);
        return frames;
    }

    private String direct() {
        return hex(mDirect.getValue());
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return s.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        MainActivity.sContext = RuntimeEnvironment.getApplication();
        set(BleWritingSupporter.getInstance(), "mIsInit", true);
        BleWritingSupporter.getInstance().enableWriting(true);
        set(BleCenter.getInstance(), "mBluetoothLeService", new BluetoothLeService());
        set(BleCenter.getInstance(), "mWriteCharacteristic", mDirect);
        WazeListener.getInstance().allowSendingToHud(true);
        Geometry.getInstance().deleteLastDestCoordinates();
        WazeManager.getInstance().init(MainActivity.sContext, WazeListener.getInstance());
        idle();
    }

    @After
    public void tearDown() throws Exception {
        WazeListener.getInstance().stopTimerToSendCOmmand();
        WazeManager.getInstance().terminateSdk();
        WazeListener.getInstance().allowSendingToHud(false);
        // static state outlives the test in the sandbox
        set(BleWritingSupporter.getInstance(), "mIsInit", false);
        BleWritingSupporter.getInstance().enableWriting(true);
        set(BleCenter.getInstance(), "mBluetoothLeService", null);
        set(BleCenter.getInstance(), "mWriteCharacteristic", null);
    }

    @Test
    public void connectionAndNavigationStatusGoStraightToTheHud() throws Exception {
        assertEquals("21 7E 5A 01 01 FB 2F", direct());
        WazeManager.getInstance().driveRequest(LON, LAT);
        idle();
        assertEquals("21 7E 5B 01 01 FC 2F", direct());
        mWaze.stopNavigation();
        idle();
        assertEquals("21 7E 5B 01 00 FB 2F", direct());
        mWaze.disconnect();
        idle();
        assertEquals("21 7E 5A 01 00 FA 2F", direct());
        assertEquals("[]", queued().toString());
    }

    @Test
    public void navigationMessagesBecomeQueuedFrames() throws Exception {
        WazeManager.getInstance().driveRequest(LON, LAT);
        mWaze.sendInstruction(1);
        mWaze.sendRoundaboutExit(3);
        mWaze.sendDistance(1000);
        mWaze.sendEtaDistance(123456);
        mWaze.sendLaneSide(false);
        mWaze.sendLaneSide(true);
        Calendar before = Calendar.getInstance();
        mWaze.sendEta(20);
        idle();
        Calendar after = Calendar.getInstance();
        List<String> frames = queued();
        assertEquals("[21 7E 50 01 01 F1 2F, 21 7E 50 01 23 13 2F, 21 7E 51 04 E8 03 00 00 DF 2F, "
                + "21 7E 56 04 40 E2 01 00 1C 2F, 21 7E 55 01 00 F5 2F, 21 7E 55 01 01 F6 2F]",
                frames.subList(0, 6).toString());
        String eta = frames.get(6);
        assertTrue(eta, eta.equals(etaFrame(before, 20)) || eta.equals(etaFrame(after, 20)));
        assertEquals(7, frames.size());
    }

    private static String etaFrame(Calendar now, int minutes) {
        Calendar arrival = (Calendar) now.clone();
        arrival.add(Calendar.MINUTE, minutes);
        int hour = arrival.get(Calendar.HOUR_OF_DAY);
        int minute = arrival.get(Calendar.MINUTE);
        return String.format("21 7E 52 02 %02X %02X %02X 2F", hour, minute, (0x21 + 0x7E + 0x52 + 0x02 + hour + minute) & 0xFF);
    }

    @Test
    public void lastCommandsAreResentPeriodicallyOnceWazeConnects() throws Exception {
        WazeManager.getInstance().driveRequest(LON, LAT);
        mWaze.sendInstruction(2);
        idle();
        assertEquals("[21 7E 50 01 02 F2 2F]", queued().toString());
        // the re-send timer was started by the connection (period 3 s); it posts to MainActivity.sHandler
        Thread.sleep(3300);
        idle();
        assertEquals("[21 7E 50 01 02 F2 2F]", queued().toString());
        // a stopped timer can be started again (fresh TimerTask) by the next connection
        WazeListener.getInstance().stopTimerToSendCOmmand();
        WazeManager.getInstance().init(MainActivity.sContext, WazeListener.getInstance());
        idle();
    }

    @Test
    public void savedDestinationIsReusedByDriveRequest() {
        Geometry.getInstance().readGeometry(ROUTE);
        // Waze reports it is not navigating; the first status after connecting keeps the destination
        mWaze.sendNavigationStatus();
        idle();
        Support.delayReinitWazeInterface(0);
        idle();
        assertTrue(mWaze.isNavigating());
        assertEquals("21 7E 5B 01 01 FC 2F", direct());
        Geometry.Coordinates dest = Geometry.getInstance().getDestCoordinates();
        assertEquals(LON, dest.getLon(), 1e-9);
        assertEquals(LAT, dest.getLat(), 1e-9);
    }

    @Test
    public void initWithSavedDestinationNavigatesThere() {
        Geometry.getInstance().readGeometry(ROUTE);
        WazeManager.getInstance().terminateSdk();
        Support.delayReinitWazeInterface(0);
        idle();
        assertTrue(mWaze.isNavigating());
        // the route Waze sends back ends at the point it was given
        Geometry.Coordinates dest = Geometry.getInstance().getDestCoordinates();
        assertEquals(LON, dest.getLon(), 1e-9);
        assertEquals(LAT, dest.getLat(), 1e-9);
    }

    @Test
    public void laterNavigationStatusDropsTheSavedDestination() {
        WazeManager.getInstance().driveRequest(LON, LAT);
        idle();
        mWaze.stopNavigation();
        idle();
        assertEquals(null, Geometry.getInstance().getDestCoordinates());
    }

    @Test
    public void unusedMessageIsIgnoredAndUnknownOneThrows() throws Exception {
        Message unused = Message.obtain(null, WazeSDKManager.Waze_Message.Waze_Message_UNUSED.ordinal());
        unused.setData(new Bundle());
        WazeManager.getInstance().getWazeMessage().send(unused);
        idle();
        assertEquals("[]", queued().toString());
        WazeManager.getInstance().getWazeMessage().send(Message.obtain(null, WazeSDKManager.Waze_Message.values().length));
        Throwable thrown = null;
        try {
            idle();
        } catch (Throwable t) {
            thrown = t;
        }
        while (thrown != null && !(thrown instanceof ArrayIndexOutOfBoundsException)) {
            thrown = thrown.getCause();
        }
        assertFalse(thrown == null);
    }
}
