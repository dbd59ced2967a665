package com.soltavel.hud.mvp.hudSettingsMVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.constants.Constants_Setting;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.mvp.bleListScanMVP.BleListScanView;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.session.SessionLastOBD;
import com.soltavel.hud.AppHost;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The HUD settings screen's jobs as a user does them, in the app with the HUD stand-in: each
 * setting reaches the HUD as its apply frame and is saved, the device list reconnects, the factory
 * reset; then the rules they rest on (nothing sent while the handshake runs or right after picking
 * a HUD).
 */
@RunWith(RobolectricTestRunner.class)
public class HudSettingsJobsTest {
    /**
     * Built anew by each test; tearDown closes it only when the test built it and its controller
     * field is set, so a test that never launched does not touch a missing host.
     */
    private AppHost host;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (host != null && host.controller != null) host.close();
    }

    private void openSettings(String address) {
        // bleList is read through the class, so it is static and would otherwise carry a list left
        // by an earlier test in the same run into this one.
        Constants_Setting.bleList = null;    // a new process has scanned nothing
        host = new AppHost(address, true);
        activity = host.launch();
        // The settings button is clicked only after the link is up and the first-setting wait has
        // ended, because settings clicked during that wait are not sent to the HUD (see the
        // handshake test at the end).
        assertTrue(AppHost.runUntil(() -> host.hud.isConnected()
                && !BleListener.getInstance().isWaitingFirstSetting(), 8000));
        click(R.id.btn_HUDSettings);
        // Proves the click really moved to the settings screen before any test works on its views.
        assertTrue(host.screen() instanceof SettingView);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the main-looper work the click posted, so the next assertion sees its effects.
        AppHost.idle();
    }

    /** A drag of the bar's thumb to the step. */
    private void drag(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // Robolectric's shadow hands back the listener the screen registered; wrapping setProgress
        // in start and stop tracking calls imitates a finger drag, which a bare setProgress from
        // code does not.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        AppHost.idle();
    }

    /** The HUD got the value, then the screen unblocks (the angle bar after its own 2 s). */
    private void awaitHud(BooleanSupplier got) {
        // Waits up to 3000 for the HUD to hold the value, then for both the reset button and the
        // angle bar to be enabled again, so the next step of a test starts on an unblocked screen.
        assertTrue(AppHost.runUntil(got, 3000));
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.btnReset).isEnabled()
                && activity.findViewById(R.id.seekbar).isEnabled(), 3000));
    }

    private Object saved(String file, String key) {
        // getAll returns the stored object as it is, so an int setting comes back as an Integer
        // and a flag as a Boolean, and assertEquals tells 1 and true apart.
        return host.app.getSharedPreferences(file, Context.MODE_PRIVATE).getAll().get(key);
    }

    private void assertBasic(int index, int value, String key, Object saved) {
        awaitHud(() -> host.hud.basicSetup[index] == value);
        assertEquals(saved, saved(HudBasicSetupModel.SHARED_PREFERENCES, key));
    }

    @Test
    public void eachBasicSettingReachesTheHudAndIsSaved() {
        openSettings("00:11:22:33:48:01");   // HUD: 90°, auto 1, manual 100, offset 10, rest 0

        // Unticking the manual box's partner turns auto brightness off, so slot 1 goes to 0; the
        // later second click turns it back to 1.
        click(R.id.libChkManual);
        assertBasic(1, 0, HudBasicSetupModel.BRIGHTNESS_AUTO, 0);
        drag(R.id.libSbManual, 40);
        assertBasic(2, 40, HudBasicSetupModel.BRIGHTNESS_MANUAL, 40);
        click(R.id.libChkManual);
        assertBasic(1, 1, HudBasicSetupModel.BRIGHTNESS_AUTO, 1);
        drag(R.id.libSbOffset, 15);
        assertBasic(3, 15, HudBasicSetupModel.BRIGHTNESS_OFFSET, 15);
        // Bar step 3 reaches the HUD and the preferences as 80, the same step-to-degrees mapping
        // theAngleViewIsGivenDegrees checks on the presenter alone.
        drag(R.id.seekbar, 3);
        assertBasic(0, 80, HudBasicSetupModel.DEGREE, 80);
        RecyclerView slides = activity.findViewById(R.id.rv_slideshows);
        slides.findViewHolderForAdapterPosition(1).itemView.performClick();   // the second dark one
        // Picking adapter position 1 puts 6 in slot 4 and in the preferences.
        assertBasic(4, 6, HudBasicSetupModel.IMAGE, 6);
        click(R.id.raMileAndYard);
        assertBasic(5, 1, HudBasicSetupModel.DISTANCE_UNIT, 1);
        click(R.id.cbDemo);
        assertBasic(6, 1, HudBasicSetupModel.DEMO, 1);
        click(R.id.cb_DrivingInfoUse);
        // These two flags are stored as Boolean true while the HUD slot holds 1.
        assertBasic(9, 1, HudBasicSetupModel.ENABLE_DPF, true);
        click(R.id.cb_FlueDisplayUse);
        assertBasic(7, 1, HudBasicSetupModel.ENABLE_DISTANCE_OR_FUEL, true);
        // The display choice shares slot 8: remaining fuel gives 1, coolant temperature 2,
        // possible distance 0, so the last step brings it back to the HUD's starting 0.
        click(R.id.raRemainFuel);
        assertBasic(8, 1, HudBasicSetupModel.DISTANCE_OR_FUEL_OR_TEMPERATURE, 1);
        click(R.id.raTemperature_of_coolant);
        assertBasic(8, 2, HudBasicSetupModel.DISTANCE_OR_FUEL_OR_TEMPERATURE, 2);
        click(R.id.raPossibleDistance);
        assertBasic(8, 0, HudBasicSetupModel.DISTANCE_OR_FUEL_OR_TEMPERATURE, 0);
    }

    @Test
    public void obdSettingsReachTheHudAsTheObdSetupFrameAndAreSaved() {
        openSettings("00:11:22:33:48:02");   // HUD: auto start, battery and mileage on
        int[][] steps = {{R.id.cb_UseHub, 4}, {R.id.cb_BatteryCharge, 2}, {R.id.cb_AverageMileage, 3}};
        String[] keys = {HudObdSetupModel.HUD_AUTO_START, HudObdSetupModel.BATTERY_CHARGE_RATE,
                HudObdSetupModel.AVERAGE_MILEAGE};
        for (int i = 0; i < steps.length; i++) {
            int index = steps[i][1];
            // Frames with command 0x22 are counted before the click, so the wait below needs a new
            // one and is not met by a frame from the connection itself.
            int frames = host.hud.framesWithCommand(0x22).size();
            click(steps[i][0]);
            awaitHud(() -> host.hud.framesWithCommand(0x22).size() > frames);
            assertEquals(0, host.hud.obdSetup[index]);
            assertEquals(0, saved(HudObdSetupModel.SHARED_PREFERENCES, keys[i]));
        }
    }

    @Test
    public void searchAgainAndPickingAnotherHudReconnectsToIt() {
        openSettings("00:11:22:33:48:03");
        RecyclerView list = activity.findViewById(R.id.list_ble);
        // Before any search the list holds only the HUD already connected.
        assertEquals(1, list.getAdapter().getItemCount());   // the HUD connected
        HudStandIn other = new HudStandIn("00:11:22:33:48:13");

        click(R.id.btn_search_again);
        assertTrue(host.isScanning());
        other.advertise();
        AppHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // A second search press while scanning must not clear or refill the list, so the count
        // stays 2.
        click(R.id.btn_search_again);                        // refused while the scan runs
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the HUD just found; picking it drops the link to the first HUD straight
        // away.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        assertFalse(host.hud.isConnected());
        // right after picking, the factory reset is refused
        ShadowAlertDialog.reset();
        click(R.id.btnReset);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Success needs all three within 9000: the new HUD linked, its first-setting wait over and
        // the connected toast shown.
        assertTrue(AppHost.runUntil(() -> other.isConnected() && !BleListener.getInstance().isWaitingFirstSetting()
                && activity.getString(R.string.connected_to_H100).equals(ShadowToast.getTextOfLatestToast()), 9000));
        assertTrue(host.screen() instanceof SettingView);
        assertFalse(host.hud.isConnected());
        // The picked HUD's address is stored as the last one used.
        assertEquals("00:11:22:33:48:13", new SessionBLE(host.app).get_BLE_last());
    }

    @Test
    public void pickingAHudThatIsOffLeavesForTheScanListAfter10Seconds() {
        openSettings("00:11:22:33:48:08");
        HudStandIn off = new HudStandIn("00:11:22:33:48:18");
        click(R.id.btn_search_again);
        off.advertise();
        // The HUD is listed from its advertisement but no longer answers, so the pick cannot
        // connect.
        off.powerOff();
        AppHost.idle();
        RecyclerView list = activity.findViewById(R.id.list_ble);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // 9900 then 200 more pins the timeout between the two: still on settings just before 10 s,
        // on the scan list just after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(host.screen() instanceof SettingView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(host.screen() instanceof BleListScanView);
        assertEquals(activity.getString(R.string.hud_is_off), ShadowToast.getTextOfLatestToast());
        assertFalse(host.hud.isConnected() || off.isConnected());
    }

    @Test
    public void factoryResetSendsTheResetFrameThenSavesAndShowsTheDefaults() {
        openSettings("00:11:22:33:48:04");
        // Set beforehand so the reset can be seen clearing it.
        new SessionBLE(host.app).set_NavigationHomeAutoStart(true);
        // Demo is turned on first so the reset's return to 0 can be observed.
        click(R.id.cbDemo);
        awaitHud(() -> host.hud.basicSetup[6] == 1);
        // Frames with command 0x01 are counted now so the wait needs one sent after the reset.
        int requests = host.hud.framesWithCommand(0x01).size();

        click(R.id.btnReset);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button is found by id in the dialog's own layout, not as AlertDialog's
        // standard positive button.
        confirm.findViewById(R.id.btn_Positive).performClick();
        // Both must appear within 2000: a frame with command 0x10 and a new 0x01 frame.
        assertTrue(AppHost.runUntil(() -> !host.hud.framesWithCommand(0x10).isEmpty()
                && host.hud.framesWithCommand(0x01).size() > requests, 2000));
        assertEquals(0, host.hud.basicSetup[6]);
        // the model's defaults are saved and shown
        assertEquals(0, saved(HudBasicSetupModel.SHARED_PREFERENCES, HudBasicSetupModel.DEMO));
        assertFalse(((CompoundButton) activity.findViewById(R.id.cbDemo)).isChecked());
        assertEquals("N/A", new SessionLastOBD(host.app).get_Marker());
        assertFalse(new SessionBLE(host.app).get_NavigationHomeAutoStart());
    }

    @Test
    public void pickingTheHudAlreadyConnectedKeepsTheLink() {
        openSettings("00:11:22:33:48:05");
        // Frames with command 0x04 sent so far; the count must not grow if the link is kept.
        int handshakes = host.hud.framesWithCommand(0x04).size();
        // the same HUD as a scan reports it: an equal device, another address string
        SettingPresenter presenter = new SettingPresenter((SettingView) host.screen());

        // With new String the address is a separate object equal in content, so the presenter must
        // compare addresses with equals; a reference compare would treat it as another HUD.
        presenter.onConnectBle(new BluetoothLEDevice(HudStandIn.NAME, new String("00:11:22:33:48:05")));
        assertEquals(activity.getString(R.string.already_connected), ShadowToast.getTextOfLatestToast());
        // The condition is never true; this only lets 2000 of looper time pass so a reconnect or
        // handshake started by the pick would show in the checks below.
        AppHost.runUntil(() -> false, 2000);
        assertTrue(host.hud.isConnected());
        assertEquals(handshakes, host.hud.framesWithCommand(0x04).size());
    }

    @Test
    public void theAngleViewIsGivenDegrees() {
        // Only launched, not taken to the settings screen; this test works on the presenter alone.
        host = new AppHost("00:11:22:33:48:06", false);
        activity = host.launch();
        List<Object> angles = new ArrayList<>();
        // The dynamic proxy stands in for the view and records each setAngle argument; other calls
        // return 0, false or null by return type, because a proxy returning null for a primitive
        // int or boolean would throw.
        SettingsMvp.View view = (SettingsMvp.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SettingsMvp.View.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setAngle")) angles.add(args[0]);
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == boolean.class ? false : null;
                });

        new SettingPresenter(view).onAngle(3);
        // Step 3 is given to the view as the Integer 80, not as the step.
        assertEquals(List.of(80), angles);
    }

    @Test
    public void settingsAreNotSentWhileTheHandshakeRunsAndAStalledOneLeavesForTheScanList() {
        host = new AppHost("00:11:22:33:48:07", true);
        host.hud.ignoredCommands.add(0x16);                  // no car code answer
        activity = host.launch();
        // No wait for the link here, unlike openSettings, so the settings screen opens while the
        // handshake still runs.
        AppHost.idle();
        click(R.id.btn_HUDSettings);
        assertTrue(AppHost.runUntil(() -> !host.hud.framesWithCommand(0x16).isEmpty(), 8000));
        assertTrue(BleListener.getInstance().isWaitingFirstSetting());

        click(R.id.cbDemo);
        click(R.id.raMileAndYard);
        AppHost.runUntil(() -> false, 500);
        assertTrue(host.hud.framesWithCommand(0x03).isEmpty());

        String hudIsOff = activity.getString(R.string.hud_is_off);
        // The stalled handshake then ends within 4000 with the HUD-off toast and a move to the
        // scan list, with the link dropped.
        assertTrue(AppHost.runUntil(() -> hudIsOff.equals(ShadowToast.getTextOfLatestToast()), 4000));
        assertTrue(host.screen() instanceof BleListScanView);
        assertFalse(host.hud.isConnected());
    }
}
