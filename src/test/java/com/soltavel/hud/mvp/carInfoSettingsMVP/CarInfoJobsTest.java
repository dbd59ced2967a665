package com.soltavel.hud.mvp.carInfoSettingsMVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.obdSupport.carInfoSelectcarMVP.CarInfoSelectCarView;
import com.ma.pontus.obdSupport.viewLastOBDInfo.ViewLastOBDInfoView;
import com.soltavel.hud.AppHost;
import com.soltavel.hud.R;
import com.soltavel.hud.mvp.hudSettingsMVP.HudObdSetupModel;
import com.soltavel.hud.mvp.readLogMVP.ReadLogView;
import com.soltavel.hud.util.Support;

import kr.pelreto.obd.ObdTestSupport;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The car info screen and the OBD screens behind it, started as a user starts them, with the HUD stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoJobsTest {
    private AppHost host;
    private HudStandIn hud;

    @Before
    public void setUp() throws Exception {
        // a new process: the car DB is copied again and the OBD library starts afresh
        Support.sSetupObdAlready = false;
        ObdTestSupport.resetSingletons();
        // True here, as in the other tests that expect a connected HUD; the home test that runs
        // without a HUD passes false.
        host = new AppHost("AA:BB:CC:DD:EE:17", true);
        hud = host.hud;
    }

    @After
    public void tearDown() {
        // Dismissed before closing the host so that a progress dialog left by an upload test, such
        // as the link-loss one, does not carry into the next test through Support's static calls.
        Support.dismissProgressBtn();
        host.close();
    }

    /**
     * Looks up a view in the activity the host controller holds now. The generic return type lets
     * callers assign to EditText, Spinner or RecyclerView without a cast; a wrong type fails with
     * ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return host.controller.get().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after the click lets posted work, such as fragment changes and dialogs, run
        // before the next assert.
        AppHost.idle();
    }

    /** Presses the positive button of the confirm dialog shown last. */
    private void confirm() {
        // Uses ShadowDialog's latest dialog, so it must follow right after the action that shows
        // the confirmation, or an older dialog's button is pressed.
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
        // Measuring and laying out in a 1000 by 3000 frame makes the RecyclerView bind its rows
        // under Robolectric, where no real layout pass runs; the children are only the rows that
        // fit that height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    @Test
    public void speedCalibrationApplyAndInitializeReachTheHud() {
        openCarInfo();
        EditText speed = view(R.id.edt_SpeedAdj);
        assertEquals("1.0", speed.getText().toString());
        speed.setText("1.15");                               // 1.15 * 100 is 114.99...
        click(R.id.btn_Apply);
        confirm();
        assertTrue(AppHost.runUntil(() -> !hud.framesWithCommand(0x22).isEmpty(), 2000));
        // Expecting 115 shows the factor is rounded, not truncated, when scaled by 100; a plain
        // cast of 114.99... would give 114.
        assertEquals(115, hud.obdSetup[0]);
        assertEquals(115, HudObdSetupModel.getInstance().getSpeedCorrection());
        assertEquals("1.15", speed.getText().toString());

        AppHost.runUntil(() -> false, 2100);                 // the screen is blocked for 2 s after applying
        click(R.id.btn_Reset);
        confirm();
        // The reset adds a second 0x22 frame, so the count of two shows the apply frame is still
        // recorded and a new one arrived.
        assertTrue(AppHost.runUntil(() -> hud.framesWithCommand(0x22).size() == 2, 2000));
        assertEquals(100, hud.obdSetup[0]);
        assertEquals("1.0", speed.getText().toString());
        HudObdSetupModel.getInstance().loadlastValues();     // what the next start reads
        assertEquals(100, HudObdSetupModel.getInstance().getSpeedCorrection());
    }

    @Test
    public void invalidCalibrationIsRefusedBeforeTheConfirmation() {
        openCarInfo();
        EditText speed = view(R.id.edt_SpeedAdj);
        String invalid = host.app.getString(R.string.speed_calibration_value_invalid);
        // Two values out of range, one on each side of 1.0, a string that parses as a double NaN,
        // a word and an empty field; each must give the invalid toast and open no dialog.
        for (String value : new String[]{"1.6", "0.4", "NaN", "fast", ""}) {
            Dialog before = ShadowDialog.getLatestDialog();
            speed.setText(value);
            AppHost.runUntil(() -> false, 600);               // past the click guard
            click(R.id.btn_Apply);
            assertEquals(value, invalid, ShadowToast.getTextOfLatestToast());
            // Reference equality with the dialog seen before the click shows no confirmation
            // opened; the value is the failure message.
            assertTrue(value, before == ShadowDialog.getLatestDialog());
            // Cleared so the next value's assert cannot pass on this value's toast.
            ShadowToast.reset();
        }
        AppHost.runUntil(() -> false, 300);
        assertTrue(hud.framesWithCommand(0x22).isEmpty());
        assertEquals(100, HudObdSetupModel.getInstance().getSpeedCorrection());
    }

    /** From the car info screen: the car settings button, the .db3 in the list, the cascade it fills. */
    private void openCarSelection() {
        openCarInfo();
        chooseTheDatabase();
    }

    private void chooseTheDatabase() {
        click(R.id.btn_carSettings);
        List<View> dbs = rows(R.id.recycler_view);
        // The first row must be the database copied at setup, under the name asserted here.
        assertEquals("vehicle_FBP_MMX_01111234En_Kobd.db3", AppHost.visibleTexts(dbs.get(0)).get(0));
        // Tapping the row opens the selection screen, whose spinners cascade from this database.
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
        // An upload is counted in hud.uploads only once it has ended as a whole file, so a size of
        // 1 means the full transfer finished within 3 s.
        assertTrue(AppHost.runUntil(() -> hud.uploads.size() == 1, 3000));

        HudStandIn.Upload upload = hud.uploads.get(0);
        assertEquals(3, upload.type);
        assertEquals("FBP1:HY00003:01.01", new String(upload.data.toByteArray(), StandardCharsets.US_ASCII));
        AppHost.idle();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // The result dialog shows the success text followed by the HUD's result code in hex, here
        // 0x19.
        assertTrue(AppHost.visibleTexts(result.getWindow().getDecorView())
                .contains(host.app.getString(R.string.car_setting_success) + " (0x19)"));

        result.dismiss();
        AppHost.runUntil(() -> false, 2100);                 // clicks are blocked for 2 s after a button
        click(R.id.btn_viewOBDLastInfo);
        assertTrue(host.screen() instanceof ViewLastOBDInfoView);
        List<String> shown = AppHost.visibleTexts(view(R.id.carinfo_view));
        assertTrue(shown.toString(), shown.containsAll(List.of("Hyundai", "Sonata", "Diesel", "1685", "Premium")));
    }

    @Test
    public void aCarWithNo2020ModelAndAnOtherFuelIsChosenAndUploaded() {
        openCarInfo();
        // the Avante, first in the lists: made from 2021 on, its fuel given as 'other' in Korean
        File db = new File(logFolder(), new File(ObdTestSupport.DB_ASSET).getName());
        try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // The matching row now has no 2020 year and its fuel set to the screen's constant for
            // 'other'; with this row the year spinner opens on its prompt.
            sql.execSQL("UPDATE Vehicle_FBP SET Released = 2021, Fuel = ? WHERE Code = 'HY00003'",
                    new Object[]{CarInfoSelectCarView.msEtcKor});
        }
        chooseTheDatabase();
        Spinner year = view(R.id.spinnerYear);
        assertEquals(0, year.getSelectedItemPosition());     // the prompt, open to the user
        assertTrue(year.isEnabled());
        // Choosing the first real year lets the cascade fill the fuel spinner; the wait covers its
        // posted updates.
        year.setSelection(1);
        Spinner fuel = view(R.id.spinnerFuelType);
        assertTrue(AppHost.runUntil(() -> CarInfoSelectCarView.msEtcKor.equals(fuel.getSelectedItem())
                && view(R.id.diagBtnConfirm).isEnabled(), 1000));

        click(R.id.diagBtnConfirm);
        confirm();
        assertTrue(AppHost.runUntil(() -> hud.uploads.size() == 1, 3000));
        // The payload is the same as with the unchanged row: the new year and fuel do not change
        // the code sent.
        assertEquals("FBP1:HY00003:01.01", new String(hud.uploads.get(0).data.toByteArray(), StandardCharsets.US_ASCII));
    }

    /** The first text of each row of the list on screen. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows(R.id.recycler_view)) names.add(AppHost.visibleTexts(row).get(0));
        return names;
    }

    private void tapRow(String name) {
        // indexOf gives -1 for a missing name and get(-1) throws, so a missing row fails the test
        // at once.
        rows(R.id.recycler_view).get(names().indexOf(name)).performClick();
        AppHost.idle();
    }

    @Test
    public void theDatabaseListShowsSubFoldersAndLeadsBackUp() throws Exception {
        openCarInfo();
        File old = new File(logFolder(), "old");
        // mkdir returns false when the folder exists, so the assert also shows the folder is new
        // to this test.
        assertTrue(old.mkdir());
        assertTrue(new File(old, "2019.db3").createNewFile());
        click(R.id.btn_carSettings);

        // Compared as sets because the order of the database and the folder is not asserted;
        // folders carry a trailing slash.
        Set<String> root = new HashSet<>(List.of(new File(ObdTestSupport.DB_ASSET).getName(), "old/"));
        assertEquals(root, new HashSet<>(names()));
        tapRow("old/");
        // Inside a subfolder the parent entry comes first, then the files, in this order.
        assertEquals(List.of("../", "2019.db3"), names());
        tapRow("../");
        assertEquals(root, new HashSet<>(names()));
    }

    @Test
    public void aCarCodeWithNoRowShowsNotAvailable() {
        // A code with no row in the vehicle table.
        hud.carCode = "ZZ99999";
        openCarSelection();
        click(R.id.btn_viewOBDLastInfo);

        assertTrue(host.screen() instanceof ViewLastOBDInfoView);
        // Both maker and year fall back to N/A, and a toast reports that the database has no
        // match.
        assertEquals("N/A", ((TextView) view(R.id.tv_maker)).getText().toString());
        assertEquals("N/A", ((TextView) view(R.id.tv_year)).getText().toString());
        assertEquals(host.app.getString(R.string.db_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkLostDuringTheCarUploadClosesItsProgressAndFreesTheWriting() {
        hud.ignoredCommands.add(0x08);                       // the HUD stops acking chunks
        openCarSelection();
        click(R.id.diagBtnConfirm);
        confirm();
        // Waits for the first chunk frame; with no ack the upload stays in progress, with its
        // dialog up and writing locked.
        assertTrue(AppHost.runUntil(() -> !hud.framesWithCommand(0x08).isEmpty(), 2000));
        assertTrue(Support.isProgressBtnShowing());
        assertFalse(BleWritingSupporter.getInstance().isWritingEnable());

        // Losing the link must close the progress dialog and unlock writing, even though no ack
        // arrived.
        hud.dropLink();
        AppHost.idle();
        assertFalse(Support.isProgressBtnShowing());
        assertTrue(BleWritingSupporter.getInstance().isWritingEnable());
        assertTrue(hud.uploads.isEmpty());                   // never ended as a whole file
    }

    /** Five taps on the screen's title, as touches reach the screen's root. */
    private void tapTitleFiveTimes() {
        // Screen coordinates of the title, offset by 5 px so each touch lands inside it.
        int[] at = new int[2];
        view(R.id.txt_Title).getLocationOnScreen(at);
        // Dispatching through the root lets the view tree route each event to the child under the
        // point, as a real touch would.
        ViewGroup root = (ViewGroup) host.screen().getView();
        for (int i = 0; i < 5; i++) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0);
                root.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        AppHost.idle();
    }

    private File logFolder() {
        // The database copies and the logs share this folder under the app's external files
        // directory.
        return new File(host.app.getExternalFilesDir(null), "H100");
    }

    private String[] logs() {
        // Only .log names are kept, and they are sorted so that index 0 is stable between calls.
        String[] names = logFolder().list((dir, name) -> name.endsWith(".log"));
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void hiddenLogButtonsSaveAndPullLogsThatTheListShowsAndDeletes() throws Exception {
        hud.speed = 42;
        hud.updateLog = "update 7.7.3.48 ok";
        openCarInfo();
        // The log buttons stay GONE until the title has been tapped five times.
        assertEquals(View.GONE, view(R.id.btnSaveLog).getVisibility());
        tapTitleFiveTimes();
        assertEquals(View.VISIBLE, view(R.id.btnSaveLog).getVisibility());

        click(R.id.btnSaveLog);                              // the raw OBD packets until stopped
        assertTrue(AppHost.runUntil(() -> !hud.framesWithCommand(0x30).isEmpty(), 1000));
        AppHost.idle();
        // The stop button of the progress dialog ends the recording; the wait for a 0x32 frame
        // follows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_progressStop).performClick();
        AppHost.runUntil(() -> !hud.framesWithCommand(0x32).isEmpty(), 1000);
        // Another 600 ms so the log file is written before the folder is read.
        AppHost.runUntil(() -> false, 600);
        assertEquals(1, logs().length);
        assertTrue(logs()[0].startsWith("pkt_"));
        // The packet log holds exactly one line ending in CRLF.
        assertEquals("speed=42\r\n", new String(Files.readAllBytes(new File(logFolder(), logs()[0]).toPath()),
                StandardCharsets.US_ASCII));

        click(R.id.btnReadLog);                              // the HUD's update log, then the log list
        assertTrue(AppHost.runUntil(() -> host.screen() instanceof ReadLogView, 3000));
        List<View> rows = rows(R.id.recycler_view);
        // Two rows: the pulled update log, shown first, and the packet log.
        assertEquals(2, rows.size());
        String updateLog = AppHost.visibleTexts(rows.get(0)).get(0);
        assertTrue(updateLog, updateLog.startsWith("update_log_"));
        rows.get(0).performClick();
        AppHost.idle();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.txt_Data);
        assertEquals("\nupdate 7.7.3.48 ok", content.getText().toString());   // each line after a line break
        ShadowDialog.getLatestDialog().dismiss();

        // A long press asks to delete the row; after confirming, only the packet log is left on
        // screen and on disk.
        rows.get(0).performLongClick();
        AppHost.idle();
        confirm();
        assertEquals(1, rows(R.id.recycler_view).size());
        assertEquals(1, logs().length);
        assertTrue(logs()[0].startsWith("pkt_"));
    }

    @Test
    public void anEmptyUpdateLogLeavesNoFileAndTheListSaysSo() {
        hud.updateLog = "";
        openCarInfo();
        tapTitleFiveTimes();
        click(R.id.btnReadLog);
        assertTrue(AppHost.runUntil(() -> host.screen() instanceof ReadLogView, 3000));

        // No file is written for an empty log and the list has no rows; delete all then reports
        // the empty list by toast.
        assertEquals(0, logs().length);
        assertTrue(rows(R.id.recycler_view).isEmpty());
        click(R.id.btn_deleteAll);
        assertEquals(host.app.getString(R.string.log_file_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
