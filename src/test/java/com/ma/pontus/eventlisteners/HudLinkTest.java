/*
 * Runs the app against the HudStandIn HUD through AppHost: launch connects, BleCenter and
 * BleListener carry out the handshake, and the tests then drive uploads, failure-code reading,
 * phone calls and link loss. They check what reaches the HUD and what the models, callbacks and
 * dialogs show. Each test builds a fresh AppHost, but BleListener, the supporters and the models
 * are singletons or static, so setUp and tearDown clear their shared state. Tests that need the
 * link wait for handshakeDone; startConnected then installs listeners that record upload results,
 * interruptions and finished readings.
 */
package com.ma.pontus.eventlisteners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.PowerAndAccStateSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcReadingSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcSupporter;
import com.ma.pontus.dataprocess.fileprocess.FileUploadSupporter;
import com.ma.pontus.dataprocess.fileprocess.RawFileCheckingSupporter;
import com.ma.pontus.phone.PhoneCallReceiver;
import com.soltavel.hud.AppHost;
import com.soltavel.hud.R;
import com.soltavel.hud.dataprocess.basicsetupprocess.HudBasicSetupSupporter;
import com.soltavel.hud.dataprocess.carcodeprocess.CarCodeData;
import com.soltavel.hud.mvp.homeSubViewMVP.HudVersionInfoModel;
import com.soltavel.hud.mvp.homeSubViewMVP.ObdAndMcanVersionInfoModel;
import com.soltavel.hud.mvp.hudSettingsMVP.HudBasicSetupModel;
import com.soltavel.hud.mvp.hudSettingsMVP.HudObdSetupModel;
import com.soltavel.hud.util.UpdateResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The HUD link as the app joins it: the app started with the HUD stand-in saved as the last HUD,
 * BleCenter and BleListener doing the handshake and the exchanges after it.
 */
@RunWith(RobolectricTestRunner.class)
public class HudLinkTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:02";

    /**
     * The singleton the app itself uses; listeners set on it stay in place until replaced.
     */
    private final BleListener listener = BleListener.getInstance();
    private final List<Integer> uploadResults = new ArrayList<>();
    private final List<DtcSupporter.DtcObject[]> dtcReadings = new ArrayList<>();
    private int interrupted;
    private AppHost host;
    private HudStandIn hud;

    @Before
    public void setUp() {
        // The disconnection alert is static, so one left from an earlier test would be what the
        // alert checks here find.
        BleListener.mDisconnectAlert = null;                 // a new process has none
        // Upload buffers and gathered codes are static as well and could carry bytes into this
        // test.
        FileUploadSupporter.clearBuffers();
        DtcReadingSupporter.reinitCodes();
        host = new AppHost(ADDRESS, true);
        hud = host.hud;
    }

    @After
    public void tearDown() {
        // controller is null when a test never launched the app, and then there is nothing to
        // dismiss or close.
        if (host.controller != null) {
            if (BleListener.mDisconnectAlert != null) BleListener.mDisconnectAlert.dismiss();
            BleListener.mDisconnectAlert = null;
            host.close();
        }
    }

    private boolean handshakeDone() {
        // The 0x03 frame is the settings frame the app sends at the end of the handshake, so its
        // arrival together with the listener leaving the first-setting wait means every earlier
        // step was answered.
        return hud.isConnected() && !hud.framesWithCommand(0x03).isEmpty() && !listener.isWaitingFirstSetting();
    }

    /** The app started and connected; the screens' listeners are replaced by the test's. */
    private void startConnected() {
        host.launch();
        assertTrue(AppHost.runUntil(this::handshakeDone, 8000));
        // The callbacks only record, so tests can idle and check the lists and counter afterwards.
        listener.setOnFileUploadListener(new BleListener.OnFileUploadListener() {
            public void onFileUpload(int count) { }
            public void onFileUploadStart() { }
            public void onFileUploadEnd(int option) { uploadResults.add(option); }
            public void onInterrupted() { interrupted++; }
        });
        listener.setOnDtcReadingListener(new BleListener.OnDtcReadingListener() {
            public void onFinishReadingDtc(DtcSupporter.DtcObject[] dtcObjects) { dtcReadings.add(dtcObjects); }
            public void onDtcNotifiesSpeedOver() { }
            public void onDtcReadingTimeOut() { }
        });
    }

    private File file(int size) throws IOException {
        byte[] content = new byte[size];
        // Byte values count up and wrap after 255, so every position can be checked: in a 300-byte
        // file index 256 holds 0 again.
        for (int i = 0; i < size; i++) content[i] = (byte) i;
        File file = new File(host.app.getCacheDir(), "car.fbp");
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(content); }
        return file;
    }

    /** What the upload screens do: stop the queue, load the file, send the start frame. */
    private void startUpload(File file) {
        // Writing through the queue is turned off before the start frame is written straight
        // through BleCenter.
        BleWritingSupporter.getInstance().enableWriting(false);
        assertTrue(FileUploadSupporter.readFile(file, (byte) FileUploadSupporter.TYPE_OBDII_DB_FPB,
                (byte) 0, (byte) 0, (byte) 1, (byte) 0));
        BleCenter.getInstance().write(FileUploadSupporter.getStartBytes());
        AppHost.idle();
    }

    @Test
    public void handshakeFillsTheModelsAndSendsTheSettingsBack() {
        // Eleven setup bytes the HUD reports; byte 0 is degree 70 and byte 4 background 6, as the
        // asserts read them back.
        hud.basicSetup = new byte[]{70, 0, 55, 12, 6, 1, 0, 1, 2, 1, 0};
        startConnected();

        assertEquals("1.0.0.0", HudVersionInfoModel.getInstance().getMicomVersion());
        assertEquals("7.7.3.48", ObdAndMcanVersionInfoModel.getInstance().getObdVersionString());
        assertEquals(70, HudBasicSetupModel.getInstance().getDegree());
        assertEquals(6, HudBasicSetupModel.getInstance().getImageBackground());
        assertEquals(1998, HudObdSetupModel.getInstance().getEngineDisplacement());
        assertEquals("KMHXX01", CarCodeData.getInstance().getCarCodeString());
        // the settings frame built from the model reaches the HUD unchanged
        byte[] apply = hud.framesWithCommand(0x03).get(0);
        // The payload starts at index 4, after 21 7E, command and length, so indexes 4 to 14 hold
        // the eleven settings bytes.
        assertArrayEquals(hud.basicSetup, Arrays.copyOfRange(apply, 4, 15));
        assertEquals(509, BleCenter.getInstance().getMtuSize());
    }

    @Test
    public void basicSetupKeepsReportedValuesAndRefusesAChoiceAboveTwo() {
        HudBasicSetupModel model = HudBasicSetupModel.getInstance();
        model.reset();
        // The payload fills the same eleven places as basicSetup: degree 40, brightness offset 30
        // at index 3, background 9 at index 4, the enable flag at index 7 and choice 3 at index 8.
        byte[] response = HudStandIn.frame(0x02, (byte) 40, (byte) 1, (byte) 100, (byte) 30, (byte) 9, (byte) 1,
                (byte) 0, (byte) 1, (byte) 3, (byte) 0, (byte) 2);
        assertTrue(HudBasicSetupSupporter.isHudBasicSetupResponse(response));
        assertTrue(HudBasicSetupSupporter.toHudBasicSetupModel(model, response));

        assertEquals(40, model.getDegree());                 // kept as the HUD reports it
        assertEquals(30, model.getBrightnessOffset());
        assertEquals(9, model.getImageBackground());
        // A choice above two is stored as 0, while the enable flag next to it is still taken.
        assertEquals(0, model.getDistanceOrFuelRemainingOrTemperature());   // 3 refused
        assertTrue(model.isDistanceOrFuelOrTemperatureEnable());
        assertEquals(2, model.getDPFOrMileageOrDrivingTime());
        assertEquals(1, model.getDistanceUnit());
        byte[] bad = response.clone();
        // The checksum is second from the end; bumping it must make the frame fail the check.
        bad[bad.length - 2]++;
        assertFalse(HudBasicSetupSupporter.isHudBasicSetupResponse(bad));
    }

    @Test
    public void fileUploadRunsToTheResultTheHudReports() throws IOException {
        startConnected();
        File file = file(300);
        startUpload(file);
        // Idles up to ten times, stopping as soon as the end callback records a result.
        for (int i = 0; i < 10 && uploadResults.isEmpty(); i++) AppHost.idle();

        assertEquals(Arrays.asList(UpdateResult.CAR_SETTING_SUCCESS), uploadResults);
        // The 300-byte file went out in three command 0x08 frames.
        assertEquals(3, hud.framesWithCommand(0x08).size());
        byte[] sent = new byte[300];
        for (int i = 0; i < sent.length; i++) sent[i] = (byte) i;
        // The HUD's uploads record joins the data it received, so the whole file is compared byte
        // for byte.
        assertArrayEquals(sent, hud.uploads.get(0).data.toByteArray());
        assertTrue(FileUploadSupporter.areBuffersEmpty());
    }

    @Test
    public void linkLostDuringUploadInterruptsIt() throws IOException {
        startConnected();
        // With chunk frames unanswered the upload stays mid-way, so the link drop lands while it
        // runs.
        hud.ignoredCommands.add(0x08);                       // the HUD stops acking chunks
        startUpload(file(500));

        hud.dropLink();
        AppHost.idle();

        // A lost link ends the upload only through onInterrupted, once, with no end result, and
        // frees the buffers.
        assertEquals(1, interrupted);
        assertTrue(uploadResults.isEmpty());
        assertTrue(FileUploadSupporter.areBuffersEmpty());
    }

    @Test
    public void linkLostWithAFileLoadedButNoUploadScreenStillAlerts() throws IOException {
        host.launch();
        assertTrue(AppHost.runUntil(this::handshakeDone, 8000));
        // No upload listener is set, as when no upload screen is open.
        listener.setOnFileUploadListener(null);
        hud.ignoredCommands.add(0x08);
        startUpload(file(500));

        hud.dropLink();
        AppHost.idle();

        assertTrue(FileUploadSupporter.areBuffersEmpty());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Only the start is compared, since the message can carry a suffix such as the " (A)" the
        // ACC-off test expects.
        assertTrue(message, message.startsWith(host.app.getString(R.string.h100_disconnected)));
    }

    @Test
    public void dtcReadingEndsInItsCodesAndDescriptions() {
        // Five codes at two per frame make three frames (2, 2, 1), hence the three 0x1A acks
        // expected below.
        hud.dtcCodesPerFrame = 2;
        hud.dtcCodes.addAll(Arrays.asList(0x0301, 0x0420, 0xC100, 0x1234, 0x0171));
        startConnected();
        BleWritingSupporter.getInstance().enableWriting(false);
        // Marks a reading as under way for BleListener; the listener clears the mark when the
        // reading finishes.
        listener.setReadingFailureCode(true);
        BleCenter.getInstance().write(DtcReadingSupporter.getDtcRequestBytes());
        for (int i = 0; i < 10 && dtcReadings.isEmpty(); i++) AppHost.idle();

        assertEquals(1, dtcReadings.size());
        DtcSupporter.DtcObject[] dtcs = dtcReadings.get(0);
        assertEquals(5, dtcs.length);
        assertEquals("P0420", dtcs[1].getCode());
        assertEquals("U0100", dtcs[2].getCode());
        assertEquals(DtcSupporter.DESCRIPTION_UNKNOWN, dtcs[3].getDescription());
        // 0x0171 has 00 in its top bits, so it reads P0171.
        assertEquals("System too lean (bank 1)", dtcs[4].getDescription());
        assertEquals(3, hud.framesWithCommand(0x1A).size());   // each frame acked
        assertFalse(listener.isReadingFailureCode());
        // Gathered codes are emptied once the reading is delivered, so a next reading starts from
        // none.
        assertTrue(DtcReadingSupporter.getCodes().isEmpty());
    }

    @Test
    public void phoneCallReachesTheHudAfterTheHandshake() {
        startConnected();
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+33 6 12 34 56 78");
        new PhoneCallReceiver().onReceive(host.app, ringing);
        AppHost.runUntil(() -> !hud.framesWithCommand(0x60).isEmpty(), 1000);

        byte[] call = hud.framesWithCommand(0x60).get(0);
        // call[3] is the length byte and call[4], the first payload byte, the call state; the
        // number follows, running from index 5 up to 4 + length.
        assertEquals(PhoneCallListener.STATE_RINGING, call[4]);
        // Spaces are removed from the number before it is sent.
        assertEquals("+33612345678", new String(Arrays.copyOfRange(call, 5, 4 + call[3])));
        // Returns the phone state to idle after the check.
        new PhoneCallReceiver().onReceive(host.app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
    }

    @Test
    public void stalledHandshakeStepReportsTheHudAsOff() {
        // The HUD never answers command 0x16, the car code step, so the handshake halts there.
        hud.ignoredCommands.add(0x16);                       // no car code answer
        host.launch();
        String hudIsOff = host.app.getString(R.string.hud_is_off);
        assertTrue(AppHost.runUntil(() -> hudIsOff.equals(ShadowToast.getTextOfLatestToast()), 8000));

        assertFalse(hud.framesWithCommand(0x16).isEmpty());
        // No 0x03 settings frame arrived, so the handshake never got past the stalled step.
        assertTrue(hud.framesWithCommand(0x03).isEmpty());   // the handshake never ended
    }

    @Test
    public void accOffNoticeShowsInTheDisconnectionAlert() {
        startConnected();
        // The ACC-off notice sets power and ACC state 1, ends the link and appends " (A)" to the
        // alert message.
        hud.accOff();
        AppHost.idle();

        assertEquals(1, PowerAndAccStateSupporter.getPowerAndAccState());
        assertFalse(BleCenter.getInstance().isDeviceConnected());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals(host.app.getString(R.string.h100_disconnected) + " (A)", message);
    }

    @Test
    public void onlyAnObdFirmwareFileNamedByThePatternIsOffered() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory() + RawFileCheckingSupporter.FOLDER_OBD_FW);
        assertTrue(folder.mkdirs() || folder.isDirectory());
        assertTrue(new File(folder, "a_notes.rom").createNewFile());
        // A .rom file whose name doesn't match the pattern gives null, so no firmware is offered.
        assertNull(RawFileCheckingSupporter.getObdFwInFolderToUpdate());

        assertTrue(new File(folder, "BCM_7_7_3_50.rom").createNewFile());
        // A name shaped like BCM_7_7_3_50.rom is found and returned.
        assertEquals("BCM_7_7_3_50.rom", RawFileCheckingSupporter.getObdFwInFolderToUpdate().getName());
    }
}
