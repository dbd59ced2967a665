package com.soltavel.hud.mvp.failureAnalysisMVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcReadingSupporter;
import com.ma.pontus.eventlisteners.BleListener;
import com.soltavel.hud.AppHost;
import com.soltavel.hud.R;
import com.soltavel.hud.mvp.carInfoSettingsMVP.CarInfoSettingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Arrays;
import java.util.List;

/** Failure analysis as a user starts it: from the car info screen, with the HUD stand-in reading the codes. */
@RunWith(RobolectricTestRunner.class)
public class FailureAnalysisJobsTest {
    private AppHost host;
    private HudStandIn hud;

    @Before
    public void setUp() {
        DtcReadingSupporter.reinitCodes();
        host = new AppHost("AA:BB:CC:DD:EE:07", true);
        hud = host.hud;
    }

    @After
    public void tearDown() {
        FailureAnalysisPresenter.hideMovingAlert();
        host.close();
    }

    /** Started and connected, on the car info screen; then the failure analysis button. */
    private void readCodesFromCarInfo() {
        host.launch();
        assertTrue(AppHost.runUntil(() -> hud.isConnected() && !hud.framesWithCommand(0x03).isEmpty()
                && !BleListener.getInstance().isWaitingFirstSetting(), 8000));
        host.controller.get().findViewById(R.id.btn_CarInfoSettings).performClick();
        AppHost.idle();
        host.controller.get().findViewById(R.id.btnFailureAnalysis).performClick();
        AppHost.runUntil(() -> host.screen() instanceof FailureAnalysisView || hud.ignoredCommands.contains(0x18), 2000);
    }

    private List<String> listed() {
        RecyclerView list = host.controller.get().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // Laid out in a fixed frame so the RecyclerView binds its rows under Robolectric before
        // the texts are read.
        list.layout(0, 0, 1000, 3000);
        return AppHost.visibleTexts(list);
    }

    @Test
    public void codesAreListedWithDescriptionsAndRefreshReadsAgain() {
        hud.dtcCodesPerFrame = 2;
        hud.dtcCodes.addAll(Arrays.asList(0x0420, 0x0171, 0xC100));
        readCodesFromCarInfo();

        assertTrue(host.screen() instanceof FailureAnalysisView);
        List<String> texts = listed();
        // By the standard OBD code layout the top two bits pick the letter: 0x0420 and 0x0171
        // start with 00 and read P0420 and P0171, 0xC100 starts with 11 and reads U0100.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("P0420", "P0171", "U0100",
                "System too lean (bank 1)")));

        hud.dtcCodes.clear();
        hud.dtcCodes.add(0x0301);
        host.controller.get().findViewById(R.id.btn_refesh).performClick();
        AppHost.runUntil(() -> !listed().contains("P0420"), 2000);
        // Exactly two 0x18 frames: one for the first read and one for the refresh.
        assertEquals(2, hud.framesWithCommand(0x18).size());
        texts = listed();
        assertTrue(texts.toString(), texts.contains("P0301"));
        assertFalse(texts.contains("P0420"));
    }

    @Test
    public void speedOverShowsTheAlertThatHidesItself() {
        readCodesFromCarInfo();
        // The speed is set after the first read, so only the refresh meets the moving check.
        hud.speed = 30;
        host.controller.get().findViewById(R.id.btn_refesh).performClick();
        AppHost.idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(host.app.getString(R.string.dont_change_setting), shadowOf(alert).getMessage().toString());
        // The alert must hide itself within 3.5 s.
        AppHost.runUntil(() -> !alert.isShowing(), 3500);
        assertFalse(alert.isShowing());
    }

    @Test
    public void noAnswerEndsInTheTimeoutAndFreesTheWriting() {
        hud.ignoredCommands.add(0x18);                       // the HUD never answers the request
        readCodesFromCarInfo();
        // Writing stays locked while the request waits for an answer.
        assertFalse(BleWritingSupporter.getInstance().isWritingEnable());

        // Ten seconds of main-looper time pass the timeout; the app then toasts, unlocks writing,
        // leaves the reading state and returns to car info.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(host.app.getString(R.string.no_dtc_response), ShadowToast.getTextOfLatestToast());
        assertTrue(BleWritingSupporter.getInstance().isWritingEnable());
        assertFalse(BleListener.getInstance().isReadingFailureCode());
        assertTrue(host.screen() instanceof CarInfoSettingView);
    }
}
