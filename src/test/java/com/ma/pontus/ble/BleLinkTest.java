/*
 * Drives BleCenter on a Robolectric main looper. setUp records scans, connection counts and raw
 * notifications, and each test idles the looper before it asserts. Scan tests move fake time, and
 * writer tests poll with real sleeps.
 */
package com.ma.pontus.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ma.pontus.dataprocess.BleDataResponsePreProcessor;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.dataprocess.PowerAndAccStateSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcReadingSupporter;
import com.ma.pontus.dataprocess.uniqueidprocess.UniqueIdData;
import com.ma.pontus.dataprocess.uniqueidprocess.UniqueIdSupporter;
import com.ma.pontus.eventlisteners.PhoneCallListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * BleCenter and BluetoothLeService against the HUD stand-in, with Robolectric's shadows as the
 * radio.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /**
     * BleCenter is a singleton, so its state carries from test to test; init in setUp and uninit
     * in tearDown bracket each one.
     */
    private final BleCenter center = BleCenter.getInstance();
    private final List<BluetoothLEDevice> scanned = new ArrayList<>();
    /**
     * Raw notification payloads in arrival order, not yet reassembled; framesReceived consumes
     * them.
     */
    private final List<byte[]> received = new ArrayList<>();
    private int connected, disconnected;
    private Application app;
    private BluetoothLeService service;
    private HudStandIn hud;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = HudStandIn.registerLeService(app);
        hud = new HudStandIn(ADDRESS);
        assertTrue(center.init(app, new Handler(Looper.getMainLooper())));
        center.setOnLeScanListener(scanned::add);
        center.setOnStopLeScanListener(byTimeout -> { });
        center.setOnBleDeviceConnectedListener(() -> connected++);
        center.setOnBleDeviceDisconnectedListener(() -> disconnected++);
        center.setOnReceiveDataListener(received::add);
        // The reassembler is static, so bytes left over from an earlier test are dropped before
        // this one feeds it.
        BleDataResponsePreProcessor.reinit();
        idle();
    }

    @After
    public void tearDown() {
        center.stopLeScan();
        center.uninit();
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        assertTrue(center.connectToDevice(new BluetoothLEDevice(HudStandIn.NAME, ADDRESS)));
        idle();
    }

    /** Runs what BleListener does with notifications: reassemble and drain whole frames. */
    private List<byte[]> framesReceived() {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] bytes : received) {
            BleDataResponsePreProcessor.input(bytes);
            // Drains after each notification, so a frame completed by a later piece is found then;
            // null means no whole valid frame is buffered.
            for (byte[] f = BleDataResponsePreProcessor.getFirstValidPacketInBuffer(); f != null;
                 f = BleDataResponsePreProcessor.getFirstValidPacketInBuffer()) {
                frames.add(f);
            }
        }
        received.clear();
        return frames;
    }

    @Test
    public void scanFindsTheHudOncePerScan() {
        assertTrue(center.startLeScan());
        hud.advertise();
        hud.advertise();
        idle();

        assertEquals(1, scanned.size());
        assertEquals(HudStandIn.NAME, scanned.get(0).getDeviceName());
        assertEquals(ADDRESS, scanned.get(0).getAddress());
    }

    @Test
    public void aScanStartedAgainAfterAStopRunsItsWholePeriod() {
        List<Boolean> stops = new ArrayList<>();
        center.setOnStopLeScanListener(stops::add);
        assertTrue(center.startLeScan());                    // 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        center.stopLeScan();
        assertTrue(center.startLeScan());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // the first scan's end is past

        // The restarted scan began at 6 s, so at 12 s it must still run; it ends at 6 + 10 = 16 s,
        // so at 17 s it is off.
        assertTrue(center.isScanning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(center.isScanning());
        // The manual stop reports false and the timeout reports true, once per scan end.
        assertEquals(Arrays.asList(false, true), stops);
    }

    @Test
    public void uninitDuringAScanEndsItAndItsTimeout() {
        assertTrue(center.startLeScan());
        center.uninit();
        // 11 s passes the 10 s scan period, so a timeout left behind by the cancelled scan would
        // have had its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertFalse(center.isScanning());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectingDiscoversTheHudServiceThirdAndEnablesNotifications() {
        connect();

        assertEquals(1, connected);
        assertTrue(center.isDeviceConnected());
        assertTrue(hud.notificationsEnabled);
        List<BluetoothGattService> services = service.getSupportedGattServices();
        // The standard Generic Access (0x1800) and Generic Attribute (0x1801) services come first,
        // and the HUD service must be third.
        assertEquals(3, services.size());
        assertEquals("00001800", services.get(0).getUuid().toString().substring(0, 8));
        assertEquals("00001801", services.get(1).getUuid().toString().substring(0, 8));
        assertEquals(HudStandIn.SERVICE, services.get(2).getUuid());
    }

    @Test
    public void connectRefusesAnEmptyAddress() {
        // An empty address must be refused at once, and idling shows that no connect callback
        // follows later.
        assertFalse(center.connectToDevice(new BluetoothLEDevice(null, "")));
        idle();
        assertEquals(0, connected);
    }

    @Test
    public void writtenFrameReachesTheHudAndItsAnswerComesBack() {
        connect();
        center.write(UniqueIdSupporter.getRequestBytes());
        idle();

        // The request must reach the HUD exactly once as a command 0x14 frame, and its one answer
        // must parse.
        assertEquals(1, hud.framesWithCommand(0x14).size());
        List<byte[]> frames = framesReceived();
        assertEquals(1, frames.size());
        assertTrue(UniqueIdSupporter.toUniqueIdData(UniqueIdData.getInstance(), frames.get(0)));
    }

    @Test
    public void frameSplitAcrossNotificationsIsJoined() {
        hud.dtcCodesPerFrame = 10;
        for (int i = 0; i < 10; i++) hud.dtcCodes.add(0x0301 + i);
        connect();
        center.write(DtcReadingSupporter.getDtcRequestBytes());
        idle();

        assertEquals(2, received.size());   // 29 bytes at 20 per notification
        List<byte[]> frames = framesReceived();
        // The two raw pieces must join into one frame that reads as DTC information.
        assertEquals(1, frames.size());
        assertTrue(DtcReadingSupporter.isDtcInformationBytes(frames.get(0)));
    }

    @Test
    public void frameWithBadChecksumIsDroppedAndTheNextOneIsRead() {
        connect();
        byte[] bad = HudStandIn.frame(0x15, new byte[8]);
        // Changing one byte after framing leaves the checksum wrong, so the preprocessor must skip
        // this frame and still find the valid 0x1C frame behind it.
        bad[12]++;
        hud.notifyRaw(bad);
        hud.notifyRaw(HudStandIn.frame(0x1C, (byte) 2));
        idle();

        List<byte[]> frames = framesReceived();
        assertEquals(1, frames.size());
        assertTrue(PowerAndAccStateSupporter.isPowerOff(frames.get(0)));
    }

    @Test
    public void serviceIsBoundOnceAndUnboundByUninit() {
        center.init(app, new Handler(Looper.getMainLooper()));
        // setUp already called init, so one bound connection and one data receiver after this
        // second init mean that init does not bind or register twice.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Intent data = new Intent(BleBroadcastReceiver.ACTION_DATA_AVAILABLE);
        assertEquals(1, shadowOf(app).getReceiversForIntent(data).size());

        center.uninit();
        idle();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(center.connectToDevice(new BluetoothLEDevice(HudStandIn.NAME, ADDRESS)));
    }

    @Test
    public void aFrameQueuedWhileAnotherIsWrittenIsSentToo() throws InterruptedException {
        connect();
        BleWritingSupporter writer = BleWritingSupporter.getInstance();
        writer.init();
        writer.enableWriting(true);
        hud.whileWriting = () -> {                           // the queue changes during the write
            // Clearing the hook first makes it run for one write only.
            hud.whileWriting = null;
            writer.enableWriting(true);
            writer.addByteArrayToWrite(UniqueIdSupporter.getRequestBytes());
        };
        writer.addByteArrayToWrite(DtcReadingSupporter.getDtcRequestBytes());
        // Polls in real time, up to 40 rounds of 50 ms (about 2 s), idling the looper each round,
        // until the 0x14 frame appears.
        for (int i = 0; i < 40 && hud.framesWithCommand(0x14).isEmpty(); i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            idle();
        }

        assertEquals(1, hud.framesWithCommand(0x14).size());
    }

    @Test
    public void phoneCallReachesTheHudOnlyWhileAllowed() throws InterruptedException {
        connect();
        BleWritingSupporter.getInstance().init();
        BleWritingSupporter.getInstance().enableWriting(true);
        PhoneCallListener listener = PhoneCallListener.getInstance();

        // The first call comes while sending is disallowed and must not reach the HUD.
        listener.allowSendingToHud(false);
        listener.onIncomingCallReceived("0170 555", new Date());
        listener.allowSendingToHud(true);
        listener.onIncomingCallReceived("+49 (170) 1234", new Date());
        for (int i = 0; i < 60 && hud.framesWithCommand(HudConstants.COMMAND_PHONE_CALL).isEmpty(); i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            idle();
        }
        // The extra 250 ms gives a wrongly sent second call frame time to arrive before counting.
        TimeUnit.MILLISECONDS.sleep(250);
        idle();

        List<byte[]> calls = hud.framesWithCommand(HudConstants.COMMAND_PHONE_CALL);
        assertEquals(1, calls.size());
        byte[] frame = calls.get(0);
        // Byte 4 holds the call state; byte 3 counts that state byte plus the number, so the
        // number spans bytes 5 to 4 + frame[3].
        assertEquals(PhoneCallListener.STATE_RINGING, frame[4]);
        // Spaces and parentheses are stripped and the plus sign is kept: 10 characters, so
        // frame[3] is 11.
        assertEquals("+491701234", new String(Arrays.copyOfRange(frame, 5, 4 + frame[3])));
        // PhoneCallListener is a singleton, so sending is disallowed again for later tests.
        listener.allowSendingToHud(false);
    }
}
