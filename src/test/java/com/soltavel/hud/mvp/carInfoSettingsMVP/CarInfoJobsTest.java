package com.soltavel.hud.mvp.carInfoSettingsMVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.obdSupport.carInfoSelectcarMVP.CarInfoSelectCarView;
import com.ma.pontus.obdSupport.viewLastOBDInfo.ViewLastOBDInfoView;
import com.soltavel.hud.AppHost;
import com.soltavel.hud.R;
import com.soltavel.hud.mvp.hudSettingsMVP.HudObdSetupModel;
import com.soltavel.hud.mvp.readLogMVP.ReadLogView;
import com.soltavel.hud.util.Support;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The car info screen and the OBD screens behind it, started as a user starts them, with the HUD stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoJobsTest {
    private AppHost host;
    private HudStandIn hud;

    @Before
    public void setUp() {
        host = new AppHost("AA:BB:CC:DD:EE:17", true);
        hud = host.hud;
    }

    @After
    public void tearDown() {
        Support.dismissProgressBtn();
        host.close();
    }

    private <T extends View> T view(int id) {
        return host.controller.get().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        AppHost.idle();
    }

    /** Presses the positive button of the confirm dialog shown last. */
    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Positive).performClick();
        AppHost.idle();
    }

    /** Started and connected, on the car info screen. */
    private void openCarInfo() {
        host.launch();
        assertTrue(AppHost.runUntil(() -> hud.isConnected() && !hud.framesWithCommand(0x03).isEmpty()
                && !BleListener.getInstance().isWaitingFirstSetting(), 8000));
        click(R.id.btn_CarInfoSettings);
        assertTrue(host.screen() instanceof CarInfoSettingView);
        AppHost.runUntil(() -> false, 300);                  // the screen's refresh 100 ms after the handshake

    }

    /** The rows of the list on screen, laid out. */
    private List<View> rows(int listId) {
        RecyclerView list = view(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private List<String> texts(int listId) {
        return AppHost.visibleTexts(view(listId));
    }

    @Test
    public void speedCalibrationApplyAndInitializeReachTheHud() {
        openCarInfo();
        EditText speed = view(R.id.edt_SpeedAdj);
        assertEquals("1.0", speed.getText().toString());
        speed.setText("1.2");
        click(R.id.btn_Apply);
        confirm();
        assertTrue(AppHost.runUntil(() -> !hud.framesWithCommand(0x22).isEmpty(), 2000));
        assertEquals(120, hud.obdSetup[0]);
        assertEquals(120, HudObdSetupModel.getInstance().getSpeedCorrection());
        assertEquals("1.2", speed.getText().toString());

        AppHost.runUntil(() -> false, 2100);                 // the screen is blocked for 2 s after applying
        click(R.id.btn_Reset);
        confirm();
        assertTrue(AppHost.runUntil(() -> hud.framesWithCommand(0x22).size() == 2, 2000));
        assertEquals(100, hud.obdSetup[0]);
        assertEquals("1.0", speed.getText().toString());
    }

    @Test
    public void invalidCalibrationIsRefusedBeforeTheConfirmation() {
        openCarInfo();
        EditText speed = view(R.id.edt_SpeedAdj);
        String invalid = host.app.getString(R.string.speed_calibration_value_invalid);
        for (String value : new String[]{"1.6", "0.4", "NaN", "fast", ""}) {
            Dialog before = ShadowDialog.getLatestDialog();
            speed.setText(value);
            AppHost.runUntil(() -> false, 600);               // past the click guard
            click(R.id.btn_Apply);
            assertEquals(value, invalid, ShadowToast.getTextOfLatestToast());
            assertTrue(value, before == ShadowDialog.getLatestDialog());
            ShadowToast.reset();
        }
        AppHost.runUntil(() -> false, 300);
        assertTrue(hud.framesWithCommand(0x22).isEmpty());
        assertEquals(100, HudObdSetupModel.getInstance().getSpeedCorrection());
    }

    /** From the car info screen: the car settings button, the .db3 in the list, the cascade it fills. */
    private void openCarSelection() {
        openCarInfo();
        click(R.id.btn_carSettings);
        List<View> dbs = rows(R.id.recycler_view);
        assertEquals("vehicle_FBP_MMX_01111234En_Kobd.db3", AppHost.visibleTexts(dbs.get(0)).get(0));
        dbs.get(0).performClick();
        AppHost.idle();
        assertTrue(host.screen() instanceof CarInfoSelectCarView);
    }

    @Test
    public void carSelectionUploadsTheFbpAndLastInfoShowsTheHudsCar() {
        hud.carCode = "HY00002";
        openCarSelection();
        assertEquals("Avante", ((Spinner) view(R.id.spinnerModel)).getSelectedItem());   // the first of each level
        assertTrue(view(R.id.diagBtnConfirm).isEnabled());
        click(R.id.diagBtnConfirm);
        confirm();
        assertTrue(AppHost.runUntil(() -> hud.uploads.size() == 1, 3000));

        HudStandIn.Upload upload = hud.uploads.get(0);
        assertEquals(3, upload.type);
        assertEquals("FBP1:HY00003:01.01", new String(upload.data.toByteArray(), StandardCharsets.US_ASCII));
        AppHost.idle();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertTrue(AppHost.visibleTexts(result.getWindow().getDecorView())
                .contains(host.app.getString(R.string.car_setting_success) + " (0x19)"));

        result.dismiss();
        AppHost.runUntil(() -> false, 2100);                 // clicks are blocked for 2 s after a button
        click(R.id.btn_viewOBDLastInfo);
        assertTrue(host.screen() instanceof ViewLastOBDInfoView);
        List<String> shown = AppHost.visibleTexts(view(R.id.carinfo_view));
        assertTrue(shown.toString(), shown.containsAll(List.of("Hyundai", "Sonata", "Diesel", "1685", "Premium")));
    }
}
