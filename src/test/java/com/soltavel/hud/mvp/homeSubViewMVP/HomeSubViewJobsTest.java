package com.soltavel.hud.mvp.homeSubViewMVP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.dataprocess.fileprocess.FileUploadSupporter;
import com.ma.pontus.dataprocess.fileprocess.RawFileCheckingSupporter;
import com.ma.pontus.eventlisteners.BleListener;
import com.soltavel.hud.AppHost;
import com.soltavel.hud.R;
import com.soltavel.hud.mvp.manualMVP.ManualView;
import com.soltavel.hud.util.UpdateResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The imprint, legal and software screens as a user reaches them from home, with the HUD stand-in
 * connected: the local pages, the versions, the firmware uploads, the upload settings and the
 * manual.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSubViewJobsTest {
    private AppHost host;
    /**
     * Progress messages in the order shown, starting with the one present when the dialog opens.
     */
    private final List<String> progress = new ArrayList<>();

    @After
    public void tearDown() {
        FileUploadSupporter.MAXLEN_UPDATE_FILE_PAYLOAD = 120;   // the app's defaults
        BleListener.PACKETS_EVERY_TIME = 1;
        AppHost.runUntil(() -> !UpdateResult.hasJustShowed(), 1500);   // the flag outlives the test
        // A leftover alert, such as the disconnect message, is dismissed before the host closes.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.close();
    }

    private HudStandIn start() {
        host = new AppHost("AA:BB:CC:DD:EE:71", true);
        return host.hud;
    }

    /** The app started connected; then the home tile is tapped. */
    private View open(int tile) {
        connect();
        // The tile is looked up in the home screen's root, and the returned view is the screen
        // shown after the tap.
        return click(host.screen().getView(), tile);
    }

    private void connect() {
        host.launch();
        assertTrue(AppHost.runUntil(() -> host.hud.isConnected() && !BleListener.getInstance().isWaitingFirstSetting()
                && !host.hud.framesWithCommand(0x03).isEmpty(), 8000));
        // Another 300 ms lets work posted after the handshake run before a tile is tapped.
        AppHost.runUntil(() -> false, 300);
    }

    private View click(View screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.idle();
        return host.screen().getView();
    }

    private String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void assertShows(View screen, int frame, WebView page, String asset) throws IOException {
        // The WebView must sit in its frame, be shown and have loaded the asset URL; the asset
        // itself is then read to check it holds HTML.
        assertSame(screen.findViewById(frame), page.getParent());
        assertTrue(page.isShown());
        assertEquals("file:///android_asset/datafile/" + asset, shadowOf(page).getLastLoadedUrl());
        try (InputStream in = host.app.getAssets().open("datafile/" + asset)) {
            assertTrue(new String(read(in), StandardCharsets.UTF_8).contains("<html>"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies in 1 KB reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Confirms the update and follows the progress dialog's message. */
    private Dialog confirmUpdate(View software) {
        click(software, R.id.btn_fwUpdate);
        // The confirmation is the latest AlertDialog; the progress dialog it opens then becomes
        // the latest Dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_Positive).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(com.ma.pontus.R.id.tv_progressMessage);
        progress.add(message.getText().toString());
        // afterTextChanged adds each later message, so progress keeps every text the dialog
        // showed.
        message.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { progress.add(s.toString()); }
        });
        return dialog;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.ma.pontus.R.id.tv_progressTitle)).getText().toString();
    }

    /** The HUD's result, as the result dialog shows it. */
    private void assertResult(int text, int code, long maxMillis) {
        // The expected title is the result text plus the code as two lowercase hex digits: code 1
        // gives " (0x01)" and 0xFF gives " (0xff)".
        String result = host.app.getString(text) + String.format(" (0x%02x)", code);
        assertTrue(result, AppHost.runUntil(() -> result.equals(title(ShadowDialog.getLatestDialog())), maxMillis));
    }

    private byte[] raw(int id) throws IOException {
        try (InputStream in = host.app.getResources().openRawResource(id)) {
            return read(in);
        }
    }

    @Test
    public void imprintTermsPrivacyAndLicenseShowTheirLocalPages() throws IOException {
        start();
        View screen = open(R.id.viewImprint);
        assertShows(screen, R.id.fl_ImPrintItem, SubWebViewSupporter.getImprintContentView(), "imprint.html");

        screen = click(screen, R.id.viewLegal);
        assertShows(screen, R.id.fl_termOfUseItem, SubWebViewSupporter.getTermOfUseContentView(), "term_of_use.html");
        // Opening each page hides the page shown before it.
        assertFalse(SubWebViewSupporter.getImprintContentView().isShown());
        screen = click(screen, R.id.tv_privacy);
        assertShows(screen, R.id.fl_privacyItem, SubWebViewSupporter.getPrivacyContentView(), "privacy.html");
        assertFalse(SubWebViewSupporter.getTermOfUseContentView().isShown());
        screen = click(screen, R.id.tv_license);
        assertShows(screen, R.id.fl_licenseItem, SubWebViewSupporter.getLincenseContentView(), "license.html");
        assertFalse(SubWebViewSupporter.getPrivacyContentView().isShown());
    }

    @Test
    public void softwareTabShowsTheVersionsTheHudReported() {
        HudStandIn hud = start();
        hud.micomVersion = new byte[]{1, 0, 2, 3};
        hud.obdVersion = new byte[]{7, 7, 3, 50};
        hud.obdDbVersion = new byte[]{2, 1, 0, 4};
        View software = open(R.id.viewSoftware);

        assertTrue(host.screen() instanceof HomeSubView);
        assertEquals("V1.12", text(software, R.id.app_version));          // versionName 1.121
        // Micom bytes 1, 0, 2, 3 show as V1.023, the first byte before the point and the rest
        // joined after it; the UI text uses the first three as 1.0.2.
        assertEquals("V1.023", text(software, R.id.app_Micom));
        assertEquals("1.0.2", text(software, R.id.app_UI));
        assertEquals("7.7.3.50", text(software, R.id.app_OBDII));
        assertEquals("2.1.0.4", text(software, R.id.app_OBD_DB));
        // With versions no older than the bundled files, nothing is offered and the update button
        // is disabled.
        assertEquals(host.app.getString(R.string.no_firmware_available), text(software, R.id.text_note));
        assertFalse(software.findViewById(R.id.btn_fwUpdate).isEnabled());
    }

    @Test
    public void micomUpdateUploadsTheBundledFileWithProgressAndShowsTheResult() throws IOException {
        start().micomVersion = new byte[]{0, 9, 0, 0};
        View software = open(R.id.viewSoftware);
        assertEquals(host.app.getString(R.string.new_firmware_available), text(software, R.id.text_note));

        assertEquals(host.app.getString(R.string.update_micom_firmware), title(confirmUpdate(software)));
        assertResult(R.string.micom_update_is_OK, 1, 5000);

        HudStandIn.Upload upload = host.hud.uploads.get(0);
        assertEquals(FileUploadSupporter.TYPE_HUDMICOM, upload.type);
        // The upload carries the bundled file's version and its bytes unchanged.
        assertArrayEquals(new byte[]{1, 0, 0, 0}, upload.version);
        assertArrayEquals(raw(R.raw.micom_v_1_0_0_0), upload.data.toByteArray());
        // The first message has 0% on a line of its own, and the last message is empty once the
        // upload is done.
        assertTrue(progress.get(0), progress.get(0).contains("\n0%\n"));
        assertEquals("", progress.get(progress.size() - 1));
    }

    @Test
    public void uploadSettingsApplyToTheNextObdFirmwareUpload() throws IOException {
        start().obdVersion = new byte[]{7, 7, 3, 40};
        View software = open(R.id.viewSoftware);
        assertEquals(host.app.getString(R.string.new_obd_available), text(software, R.id.text_note));
        click(software, R.id.btn_settingUpdate);
        Dialog settings = ShadowDialog.getLatestDialog();
        // The 20-byte frame choice and a count of two packets per ack, applied before the update
        // starts.
        settings.findViewById(R.id.radio20byte).performClick();
        ((EditText) settings.findViewById(R.id.etPackets)).setText("2");
        settings.findViewById(R.id.btnApplyUploadSettings).performClick();
        assertFalse(settings.isShowing());
        AppHost.idle();

        assertEquals(host.app.getString(R.string.update_obd_firmware), title(confirmUpdate(software)));
        // The OBD update gives two results in turn: the download with code 7, then the update with
        // code 9.
        assertResult(R.string.obd_fw_download_is_OK, 7, 5000);
        assertResult(R.string.obd_fw_update_is_OK, 9, 4000);

        HudStandIn.Upload upload = host.hud.uploads.get(0);
        assertEquals(FileUploadSupporter.TYPE_OBDII_FW, upload.type);
        assertEquals(2, upload.packetsEveryTime);
        assertArrayEquals(raw(R.raw.bcm_real_7_7_3_48), upload.data.toByteArray());
        byte[] firstChunk = host.hud.framesWithCommand(0x08).get(0);
        assertEquals(14, firstChunk[3]);                                     // 20-byte frames
        // 64 bytes in 14-byte chunks, two per ack: 4 of 5 chunks sent after the first ack
        assertTrue(progress.toString(), progress.stream().anyMatch(m -> m.contains("\n80%\n")));
    }

    @Test
    public void manualOpensThePdfAndBackReturnsToTheSoftwareTab() {
        start();
        View software = open(R.id.viewSoftware);
        View manual = click(software, R.id.btn_manual);

        assertTrue(host.screen() instanceof ManualView);
        assertEquals("1 of 2", text(manual, R.id.tv_pageNumber));           // manual.pdf has two pages
        host.screen().getView().findViewById(R.id.btn_BackPress).performClick();
        AppHost.idle();
        assertTrue(host.screen() instanceof HomeSubView);
        assertTrue(host.screen().getView().findViewById(R.id.lay_Software).isShown());
    }

    // rules and branches of these jobs

    @Test
    public void noObdReportedMeansNoObdUpdateOffered() {
        start().obdVersion = new byte[]{0, 0, 0, 0};          // older than the bundled 7.7.3.48
        View software = open(R.id.viewSoftware);
        // All zeros count as no OBD reported, so no update is offered even though the bytes are
        // older than the bundled file.
        assertEquals(host.app.getString(R.string.no_firmware_available), text(software, R.id.text_note));
        assertFalse(software.findViewById(R.id.btn_fwUpdate).isEnabled());
    }

    @Test
    public void uploadSettingsDialogShowsTheCurrentValuesAndKeepsThemOnABadCount() {
        start();
        // Set before the screen opens so the dialog shows them: a payload of 14 checks the 20-byte
        // choice, and 3 fills the count.
        FileUploadSupporter.MAXLEN_UPDATE_FILE_PAYLOAD = 14;
        BleListener.PACKETS_EVERY_TIME = 3;
        View software = open(R.id.viewSoftware);
        click(software, R.id.btn_settingUpdate);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) settings.findViewById(R.id.radio20byte)).isChecked());
        EditText packets = settings.findViewById(R.id.etPackets);
        assertEquals("3", packets.getText().toString());

        settings.findViewById(R.id.radio128byte).performClick();
        packets.setText("0");
        settings.findViewById(R.id.btnApplyUploadSettings).performClick();
        // A count of 0 is refused and the count stays 3, while the payload is 120, the 128-byte
        // choice's value; the dialog closes either way.
        assertEquals(120, FileUploadSupporter.MAXLEN_UPDATE_FILE_PAYLOAD);
        assertEquals(3, BleListener.PACKETS_EVERY_TIME);
        assertFalse(settings.isShowing());
    }

    @Test
    public void stopIsRefusedAtTheFirstChunkAndALinkLossClosesTheUpload() {
        start().micomVersion = new byte[]{0, 9, 0, 0};
        host.hud.ignoredCommands.add(0x08);                   // the HUD acks no chunk
        // With 14-byte chunks and no ack, the upload stays at its first chunk.
        FileUploadSupporter.MAXLEN_UPDATE_FILE_PAYLOAD = 14;
        Dialog dialog = confirmUpdate(open(R.id.viewSoftware));
        AppHost.runUntil(() -> !host.hud.framesWithCommand(0x08).isEmpty(), 2000);

        dialog.findViewById(com.ma.pontus.R.id.btn_progressStop).performClick();
        AppHost.idle();
        // Stop at the first chunk sends no 0x0A frame, and the dialog stays open.
        assertTrue(host.hud.framesWithCommand(0x0A).isEmpty());
        assertTrue(dialog.isShowing());

        host.hud.dropLink();
        AppHost.idle();
        // Losing the link closes the dialog, empties the upload buffers and shows the disconnected
        // alert.
        assertFalse(dialog.isShowing());
        assertTrue(FileUploadSupporter.areBuffersEmpty());
        assertEquals(host.app.getString(R.string.h100_disconnected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void stopAfterTheSecondChunkEndsTheUploadWithTheHudsResult() {
        start().micomVersion = new byte[]{0, 9, 0, 0};
        host.hud.ignoredCommands.add(0x08);
        FileUploadSupporter.MAXLEN_UPDATE_FILE_PAYLOAD = 14;
        BleListener.PACKETS_EVERY_TIME = 2;
        Dialog dialog = confirmUpdate(open(R.id.viewSoftware));
        // With two packets per ack, two chunks go out before the upload waits; stop then sends one
        // 0x0A frame, and the HUD's result is 0xFF.
        AppHost.runUntil(() -> host.hud.framesWithCommand(0x08).size() == 2, 2000);

        dialog.findViewById(com.ma.pontus.R.id.btn_progressStop).performClick();
        assertResult(R.string.any_update_is_failed, 0xFF, 2000);
        assertEquals(1, host.hud.framesWithCommand(0x0A).size());
        assertEquals(0xFF, host.hud.uploads.get(0).result);
    }

    @Test
    public void obdFileCopiedIntoTheFolderIsUploadedAndDeletedOnceInstalled() throws IOException {
        start();                                              // OBD 7.7.3.48, as bundled
        connect();
        // The file goes into the OBD firmware folder on external storage under this name, while
        // the bundled OBD file is 7.7.3.48.
        File rom = new File(Environment.getExternalStorageDirectory() + RawFileCheckingSupporter.FOLDER_OBD_FW,
                "BCM_7_7_3_50.rom");
        byte[] content = new byte[100];
        Arrays.fill(content, (byte) 0x5A);
        rom.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(rom)) { out.write(content); }
        // The software tab opens only after the file exists, so its check finds the file.
        View software = click(host.screen().getView(), R.id.viewSoftware);
        assertEquals(host.app.getString(R.string.new_obd_available), text(software, R.id.text_note));

        confirmUpdate(software);
        assertResult(R.string.obd_fw_update_is_OK, 9, 6000);
        assertArrayEquals(content, host.hud.uploads.get(0).data.toByteArray());
        // Once the update result 9 is shown, the copied file is deleted.
        assertFalse(rom.exists());
    }
}
