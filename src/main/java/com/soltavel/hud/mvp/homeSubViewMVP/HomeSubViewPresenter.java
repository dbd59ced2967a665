/*
 * Drives the home sub-screen that lists HUD, OBD and app version numbers and starts firmware
 * uploads over BLE. The constructor links this presenter to its view and registers it as event
 * processor and current presenter on the shared BleListener. Leaving for the software sub-view or
 * the scan list removes that registration. An upload goes through a yes/no dialog, then a progress
 * dialog with a stop button, then reading the firmware into FileUploadSupporter, then a progress
 * listener, then the start bytes. Dismissing the progress dialog clears the buffers and turns BLE
 * writing back on.
 */
package com.soltavel.hud.mvp.homeSubViewMVP;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.hud.dialog.UploadSettingDialog;
import com.soltavel.hud.util.Support;
import com.soltavel.hud.util.UpdateResult;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.fileprocess.FileUploadSupporter;
import com.ma.pontus.dataprocess.fileprocess.RawFileCheckingSupporter;
import com.ma.pontus.dialog.ProgessDialogWithStopBtn;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.util.VersionChecker;
import com.ma.pontus.util.loadDataLegalWithLanguage;

import java.io.File;
import java.util.ArrayList;

/**
 * Presenter in Home MVP pattern
 */

public class HomeSubViewPresenter implements HomeSubViewMvp.Presenter, BleListener.EventProcessor, BleListener.CurrentPresenterter {

    /**
     * Set once in the constructor; every version label, the note text and the update button are
     * changed only through this view.
     */
    private final HomeSubViewMvp.View mHomeView;

    /**
     * Set to true when the user confirms a micom or OBD upload and reset one second later by
     * notJustStartedUploading; other code reads it through haveJustStartedUploading().
     */
    private boolean haveJustStartedUploading = false;
    /**
     * One shared instance, so removeCallbacks in rememberHaveJustStartedUploading can cancel a
     * reset that is still pending before posting a new one.
     */
    private Runnable notJustStartedUploading = new Runnable() {
        @Override
        public void run() {
            haveJustStartedUploading = false;
        }
    };

    /**
     * checkNotNull throws a NullPointerException with the given message when homeView is null,
     * before anything is registered. BleListener holds a single event processor and current
     * presenter, so building a second presenter replaces the first in both slots.
     */
    public HomeSubViewPresenter(HomeSubViewMvp.View homeView) {
        mHomeView = Preconditions.checkNotNull(homeView, "homeView cannot be null!");
        mHomeView.setPresenter(this);
        BleListener listener = BleListener.getInstance();
        listener.setEventProcessor(this);
        listener.setCurrentPresenter(this);
    }

    /**
     * Called by the BLE layer once enough HUD parameters have arrived after a connection. While
     * BleCenter is waiting for a disconnection nothing is shown. Otherwise the user sees a
     * connected toast, and the screen moves to the software sub-view if any of the three checks
     * finds an update. The checks run in the order micom, OBD, MCAN and stop at the first one that
     * is true.
     */
    @Override
    public void onReceivedEnoughHudParamsAfterConnecting() {

        if (BleCenter.getInstance().isWaitingForDisconnection()) {
            // do nothing
        } else {
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.connected_to_H100), Toast.LENGTH_SHORT).show();
            if (canUpdateMicomFw()) {
                goSoftwareView();
            } else if (canUpdateObdFw()) {
                goSoftwareView();
            } else if (canUpdateMcan()) {
                goSoftwareView();
            }
        }
    }

    /**
     * Clears both BleListener slots before switching, so BLE events stop coming to this presenter
     * once its screen is gone; 3 is the sub-view index passed to MvpSwitcher.
     */
    private void goSoftwareView() {
        BleListener.getInstance().setEventProcessor(null);
        BleListener.getInstance().setCurrentPresenter(null);
        MvpSwitcher.getInstance().goHomeSubView(3);
    }

    /**
     * Used when the connected device cannot be served. It disconnects first, removes this
     * presenter from BleListener, returns to the scan list and only then shows the toast.
     */
    @Override
    public void onConnectedToUnvailableDevice() {
        BleCenter.getInstance().disconnectDevice();
        BleListener.getInstance().setEventProcessor(null);
        BleListener.getInstance().setCurrentPresenter(null);
        MvpSwitcher.getInstance().goScanBleList();
        Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.hud_is_off), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHomeBack() {
        MvpSwitcher.getInstance().goHomeView();
    }

    @Override
    public void onConnectBleSuccess() {

    }

    @Override
    public void onScanBLeResult(BluetoothLEDevice device) {

    }

    @Override
    public void onStopScanBLeResult(Boolean scanStopped) {

    }

    @Override
    public void start() {

    }

    @Override
    public void onManualClick(Context context) {
        MvpSwitcher.getInstance().goManualView();
    }

    @Override
    public void onSoftwareClick() {

    }

    @Override
    public void onClickManualBtn() {

    }

    @Override
    public void onLegalClick() {

    }

    @Override
    public void onImprintClick() {

    }

    /**
     * The three legal texts go to the view in a fixed order: terms of use, license, privacy.
     */
    @Override
    public void setupData() {
        ArrayList<String> legal = new ArrayList<>();
        legal.add(loadDataLegalWithLanguage.getInstance().getTermOfUse());
        legal.add(loadDataLegalWithLanguage.getInstance().getLicense());
        legal.add(loadDataLegalWithLanguage.getInstance().getPrivacy());
        mHomeView.loadData(legal);

    }

    /**
     * Blocks the view for 1000 ms and then opens at most one dialog. Micom comes before OBD, and
     * OBD before MCAN, so with micom and OBD both newer only the micom dialog appears.
     */
    @Override
    public void onClickFwUpdateBtn() {
        mHomeView.blockViewForMillis(1000);
        if(canUpdateMicomFw()){
            showMicomFwUpdateDialog();
        }else if(canUpdateObdFw()){
            showObdFwUpdateDialog();
        }else if(canUpdateMcan()){
            showMcanUpdateDialog();
        }
    }

    @Override
    public void onClickSettingsButton() {
        UploadSettingDialog uploadSettingDialog = new UploadSettingDialog(MainActivity.sActivity);
        uploadSettingDialog.show();
    }

    /**
     * The firmware file is named by the resource name of the bundled raw micom file. On "yes", the
     * steps run in this order: set the just-started flag, show the progress dialog, turn off
     * general BLE writing, read the file, install the micom listener, send the start bytes.
     */
    private void showMicomFwUpdateDialog(){
        final String fileName = MainActivity.sContext.getResources().getResourceName(R.raw.micom_v_1_0_0_0);
        Support.showDialog(MainActivity.sContext.getString(R.string.you_want_update_fw), MainActivity.sContext.getString(R.string.yes), MainActivity.sContext.getString(R.string.no), new Support.OnClickDialogListener() {
            @Override
            public void onClickPositiveDialog() {
                rememberHaveJustStartedUploading();
                // The first progress text shows 0% and fills the remaining-time pattern with
                // blanks, because no timing is known yet.
                String progressMessage = MainActivity.sContext.getString(R.string.transferring_update_file) + "\n" +
                        "0%" + "\n" +
                        String.format(MainActivity.sContext.getString(R.string.pattern_remaining_time),
                                " ",
                                " ");
                Support.showProgressWithBtn(
                        MainActivity.sContext.getString(R.string.update_micom_firmware),
                        MainActivity.sContext.getString(R.string.warning_while_uploading),
                        MainActivity.sActivity,
                        progressMessage,
                        new ProgessDialogWithStopBtn.OnStopBtnListener() {
                            @Override
                            public void onStopBtnClick() {
                                processOnStopBtnClick();
                            }
                        },
                        new Support.OnDismissProgressListener() {
                            @Override
                            public void OnDismissProgressg() {
                                cleanWhenDismissUpdateProgress();
                            }
                        });

                // Stops BleWritingSupporter traffic during the upload.
                // cleanWhenDismissUpdateProgress turns it back on when the progress dialog closes.
                BleWritingSupporter.getInstance().enableWriting(false);

                // If the file cannot be read, the progress dialog is closed and no listener is
                // installed and no start bytes are sent.
                if (!tryReadingMicomFwFile(fileName)) {
                    Support.dismissProgress();
                    return;
                }

                // The listener goes in before the start bytes are written, so progress events
                // caused by the start command reach it.
                setOnFileUploadListenerForMicom();
                startUploadFile();
            }

            @Override
            public void onClickNegativeDialog() {

            }
        });
    }

    /**
     * Parses version data from the resource name into a fresh VersionInfo, then has
     * FileUploadSupporter load the file using it; false means the read failed.
     */
    private static boolean tryReadingMicomFwFile(String fileName) {
        RawFileCheckingSupporter.VersionInfo micomVersionInfo = new RawFileCheckingSupporter.VersionInfo();
        RawFileCheckingSupporter.parseMicomVersionInfo(fileName, micomVersionInfo);
        return FileUploadSupporter.readMicomFirmwareFile(micomVersionInfo);
    }

    /**
     * When both are newer, the bundled OBD file wins over one in the OBD firmware folder. When
     * neither is newer, nothing is shown.
     */
    private void showObdFwUpdateDialog(){
        if(RawFileCheckingSupporter.isNewObdVersionInApp()){
            showDefaultObdFwUpdateDialog();
        }else if(RawFileCheckingSupporter.isNewObdVersionInFolder()){
            showCopiedObdFwUpdateDialog();
        }
    }

    /**
     * Same sequence as the micom flow but for the bundled OBD file, using the OBD title, OBD
     * reader and OBD listener.
     */
    private void showDefaultObdFwUpdateDialog(){
        final String fileName = MainActivity.sContext.getResources().getResourceName(R.raw.bcm_real_7_7_3_48);
        Support.showDialog(MainActivity.sContext.getString(R.string.you_want_update_obd_fw), MainActivity.sContext.getString(R.string.yes), MainActivity.sContext.getString(R.string.no), new Support.OnClickDialogListener() {
            @Override
            public void onClickPositiveDialog() {
                rememberHaveJustStartedUploading();
                String progressMessage = MainActivity.sContext.getString(R.string.transferring_update_file) + "\n" +
                        "0%" + "\n" +
                        String.format(MainActivity.sContext.getString(R.string.pattern_remaining_time),
                                " ",
                                " ");
                Support.showProgressWithBtn(
                        MainActivity.sContext.getString(R.string.update_obd_firmware),
                        MainActivity.sContext.getString(R.string.warning_while_uploading),
                        MainActivity.sActivity,
                        progressMessage,
                        new ProgessDialogWithStopBtn.OnStopBtnListener() {
                            @Override
                            public void onStopBtnClick() {
                                processOnStopBtnClick();
                            }
                        },
                        new Support.OnDismissProgressListener() {
                            @Override
                            public void OnDismissProgressg() {
                                cleanWhenDismissUpdateProgress();
                            }
                        });

                BleWritingSupporter.getInstance().enableWriting(false);

                if (!tryReadingObdFwFile(fileName)) {
                    Support.dismissProgress();
                    return;
                }

                setOnFileUploadListenerForObd();
                byte[] startBytes = FileUploadSupporter.getStartBytes();
                BleCenter.getInstance().write(startBytes); // obd starts upload directly
            }

            @Override
            public void onClickNegativeDialog() {

            }
        });
    }

    /**
     * The folder file to upload is looked up when the dialog is built, not when the user confirms
     * it.
     */
    private void showCopiedObdFwUpdateDialog(){
        final File obdFileInFolderToUpdate = RawFileCheckingSupporter.getObdFwInFolderToUpdate();
        File[] obdFilesInFolder = RawFileCheckingSupporter.getObdFilesInObdFwFolder();
        Support.showDialog(MainActivity.sContext.getString(R.string.you_want_update_obd_fw), MainActivity.sContext.getString(R.string.yes), MainActivity.sContext.getString(R.string.no), new Support.OnClickDialogListener() {
            @Override
            public void onClickPositiveDialog() {
                rememberHaveJustStartedUploading();
                String progressMessage = MainActivity.sContext.getString(R.string.transferring_update_file) + "\n" +
                        "0%" + "\n" +
                        String.format(MainActivity.sContext.getString(R.string.pattern_remaining_time),
                                " ",
                                " ");
                Support.showProgressWithBtn(
                        MainActivity.sContext.getString(R.string.update_obd_firmware),
                        MainActivity.sContext.getString(R.string.warning_while_uploading),
                        MainActivity.sActivity,
                        progressMessage,
                        new ProgessDialogWithStopBtn.OnStopBtnListener() {
                            @Override
                            public void onStopBtnClick() {
                                processOnStopBtnClick();
                            }
                        },
                        new Support.OnDismissProgressListener() {
                            @Override
                            public void OnDismissProgressg() {
                                cleanWhenDismissUpdateProgress();
                            }
                        });

                BleWritingSupporter.getInstance().enableWriting(false);

                // Reads the chosen folder file directly; unlike the bundled path, no version data
                // is parsed from a name first.
                if (!tryReadingObdFwFileInFolder(obdFileInFolderToUpdate)) {
                    Support.dismissProgress();
                    return;
                }

                setOnFileUploadListenerForObd();
                byte[] startBytes = FileUploadSupporter.getStartBytes();
                BleCenter.getInstance().write(startBytes);
            }

            @Override
            public void onClickNegativeDialog() {

            }
        });
    }

    /**
     * Same as tryReadingMicomFwFile, but with the OBD parser and reader.
     */
    private static boolean tryReadingObdFwFile(String fileName) {
        RawFileCheckingSupporter.VersionInfo obdVersionInfo = new RawFileCheckingSupporter.VersionInfo();
        RawFileCheckingSupporter.parseObdVersionInfo(fileName, obdVersionInfo);
        return FileUploadSupporter.readObdFirmwareFile(obdVersionInfo);
    }

    private static boolean tryReadingObdFwFileInFolder(File obdFileToUpdate) {
        return FileUploadSupporter.readObdFirmwareFileInFolder(obdFileToUpdate);
    }

    /**
     * MCAN variant of the upload flow, with its own resource file, title, reader and listener.
     */
    private void showMcanUpdateDialog(){
        final String fileName = MainActivity.sContext.getResources().getResourceName(R.raw.mcan_real_2_0_2);
        Support.showDialog(MainActivity.sContext.getString(R.string.you_want_update_mcan), "Yes", "No", new Support.OnClickDialogListener() {
            @Override
            public void onClickPositiveDialog() {

                String progressMessage = MainActivity.sContext.getString(R.string.transferring_update_file) + "\n" +
                        "0%" + "\n" +
                        String.format(MainActivity.sContext.getString(R.string.pattern_remaining_time),
                                " ",
                                " ");
                Support.showProgressWithBtn(
                        MainActivity.sContext.getString(R.string.update_mcan),
                        MainActivity.sContext.getString(R.string.warning_while_uploading),
                        MainActivity.sActivity,
                        progressMessage,
                        new ProgessDialogWithStopBtn.OnStopBtnListener() {
                            @Override
                            public void onStopBtnClick() {
                                processOnStopBtnClick();
                            }
                        },
                        new Support.OnDismissProgressListener() {
                            @Override
                            public void OnDismissProgressg() {
                                cleanWhenDismissUpdateProgress();
                            }
                        });

                BleWritingSupporter.getInstance().enableWriting(false);

                if (!tryReadingMcanFile(fileName)) {
                    Support.dismissProgress();
                    return;
                }

                setOnFileUploadListenerForMcan();
                startUploadFile();
            }

            @Override
            public void onClickNegativeDialog() {

            }
        });
    }

    /**
     * Parses MCAN version data from the resource name, then loads the file; false means the read
     * failed.
     */
    private static boolean tryReadingMcanFile(String fileName) {
        RawFileCheckingSupporter.VersionInfo mcanVersionInfo = new RawFileCheckingSupporter.VersionInfo();
        RawFileCheckingSupporter.parseMcanVersionInfo(fileName, mcanVersionInfo);
        return FileUploadSupporter.readMcanFile(mcanVersionInfo);
    }

    /**
     * Installs the micom progress listener on BleListener, replacing whatever listener was there.
     */
    private static void setOnFileUploadListenerForMicom(){
        BleListener.getInstance().setOnFileUploadListener(new BleListener.OnFileUploadListener() {
            @Override
            public void onFileUpload(int value) {
                // The callback argument is not used; percent and remaining seconds come from
                // FileUploadSupporter. For example, 125 remaining seconds give minute 2 and secs
                // 5, shown in the pattern with a line above for the percent.
                int progress = FileUploadSupporter.getPercentOfProgress();
                int minute = FileUploadSupporter.getRemainTime() / 60;
                int secs = FileUploadSupporter.getRemainTime() % 60;
                String patternRemainingTime = MainActivity.sContext.getString(R.string.pattern_remaining_time);
                String remainTime = String.format(patternRemainingTime, String.valueOf(minute), String.valueOf(secs));
                String message = MainActivity.sContext.getString(R.string.transferring_update_file) + "\n" +
                        progress + "%" + "\n" + remainTime;

                // At exactly 100% the message is cleared instead of showing 100% and a zero time.
                if(progress==100){
                    Support.setMessageProgressBtn("");
                }else{
                    Support.setMessageProgressBtn(message);
                }
            }

            @Override
            public void onFileUploadEnd(int value) {
                // The end code is passed on unchanged to UpdateResult, which shows the outcome.
                UpdateResult.showUpdateResult(value);
            }

            @Override
            public void onInterrupted() {
                Support.dismissProgress();
            }

            @Override
            public void onFileUploadStart() {}
        });
    }

    /**
     * OBD listener; it formats progress like the micom one but adds a step near the end of the
     * upload.
     */
    private static void setOnFileUploadListenerForObd(){
        BleListener.getInstance().setOnFileUploadListener(new BleListener.OnFileUploadListener() {
            @Override
            public void onFileUpload(int value) {
                int progress = FileUploadSupporter.getPercentOfProgress();
                int minute = FileUploadSupporter.getRemainTime() / 60;
                int secs = FileUploadSupporter.getRemainTime() % 60;
                String patternRemainingTime = MainActivity.sContext.getString(R.string.pattern_remaining_time);
                String remainTime = String.format(patternRemainingTime, String.valueOf(minute), String.valueOf(secs));
                String message = MainActivity.sContext.getString(R.string.transferring_update_file) + "\n" +
                        progress + "%" + "\n" + remainTime;

                if(progress==100){
                    Support.setMessageProgressBtn("");
                }else{

                    // From 90% up to 99% the stop button is blocked and faded, and this is
                    // repeated on every later update. For example, 95% fades the button and still
                    // shows the 95% text.
                    if(FileUploadSupporter.getPercentOfProgress() >= 90){
                        Support.blockAndFadeOutButtonOnProgressBtn();
                    }
                    Support.setMessageProgressBtn(message);
                }
            }

            @Override
            public void onFileUploadEnd(int value) {
                UpdateResult.showUpdateResult(value);
            }

            @Override
            public void onInterrupted() {
                Support.dismissProgress();
            }

            @Override
            public void onFileUploadStart() {}
        });
    }

    /**
     * MCAN listener: like the OBD one, but at 100% it also hides the progress dialog's button.
     */
    private static void setOnFileUploadListenerForMcan(){
        BleListener.getInstance().setOnFileUploadListener(new BleListener.OnFileUploadListener() {
            @Override
            public void onFileUpload(int value) {
                int progress = FileUploadSupporter.getPercentOfProgress();
                int minute = FileUploadSupporter.getRemainTime() / 60;
                int secs = FileUploadSupporter.getRemainTime() % 60;
                String patternRemainingTime = MainActivity.sContext.getString(R.string.pattern_remaining_time);
                String remainTime = String.format(patternRemainingTime, String.valueOf(minute), String.valueOf(secs));
                String message = MainActivity.sContext.getString(R.string.transferring_update_file) + "\n" +
                        progress + "%" + "\n" + remainTime;

                if(progress==100){
                    Support.setMessageProgressBtn("");
                    Support.hideButtonOnProgressWithBtn();
                }else{

                    if(FileUploadSupporter.getPercentOfProgress() >= 90){
                        Support.blockAndFadeOutButtonOnProgressBtn();
                    }
                    Support.setMessageProgressBtn(message);
                }
            }

            @Override
            public void onFileUploadEnd(int value) {
                UpdateResult.showUpdateResult(value);

            }

            @Override
            public void onInterrupted() {
                Support.dismissProgress();
            }

            @Override
            public void onFileUploadStart() {}
        });
    }

    /**
     * Sends FileUploadSupporter's start command to the device; the rest of the upload moves
     * forward through BleListener callbacks.
     */
    private static void startUploadFile() {
        byte[] startBytes = FileUploadSupporter.getStartBytes();
        BleCenter.getInstance().write(startBytes);
    }

    /**
     * Runs whenever any of the progress dialogs is dismissed. It frees the loaded firmware buffers
     * and undoes enableWriting(false).
     */
    private static void cleanWhenDismissUpdateProgress() {
        FileUploadSupporter.clearBuffers();
        BleWritingSupporter.getInstance().enableWriting(true);
    }

    /**
     * Refreshes every part of the software view from the current model values: button state, note
     * text and each version label.
     */
    @Override
    public void updateSoftwareView() {
        updateFwUpdateButton();
        updateFirmwareNotification();
        updateMicomVersion();
        updateAppVersion();
        updateObdFirmwareVersion();
        updateObdDataVersion();
        updateUiVersion();
        updateBleVersion();
    }

    @Override
    public boolean haveJustStartedUploading() {
        return haveJustStartedUploading;
    }

    /**
     * Each call restarts the one-second window. Calls at 0 ms and 600 ms leave the flag true until
     * about 1600 ms, because the first pending reset is removed before the new one is posted.
     */
    private void rememberHaveJustStartedUploading() {
        haveJustStartedUploading = true;
        MainActivity.sHandler.removeCallbacks(notJustStartedUploading);
        MainActivity.sHandler.postDelayed(notJustStartedUploading, 1000);
    }

    /**
     * The update button is enabled exactly when shouldEnableFwButton finds an available update.
     */
    private void updateFwUpdateButton() {

        if (shouldEnableFwButton()) {
            mHomeView.setEnable_FWUpdate_Btn(true);
        } else {
            mHomeView.setEnable_FWUpdate_Btn(false);
        }
    }

    private void updateMicomVersion(){
        String micomVersion = HudVersionInfoModel.getInstance().getDisplayedMicomVersion();
        mHomeView.setTextMicom(micomVersion);
    }

    public String getFullAppVersion() {
        return "1.121";
    }

    /**
     * Reads versionName from the package manager, and VersionChecker turns it into the displayed
     * form. If the package is not found, the stack trace is printed and the label keeps its old
     * text.
     */
    private void updateAppVersion() {
        try {
            PackageInfo packageInfo = MainActivity.sContext.getPackageManager().getPackageInfo(MainActivity.sContext.getPackageName(), 0);
            String fullVersion = packageInfo.versionName;
            String appVersion = VersionChecker.parseDisplayedAppVersion(fullVersion);
            mHomeView.setTextPhoneAppVersion(appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateObdFirmwareVersion(){
        // get version and display it here
        String obdFirmwareVersion = ObdAndMcanVersionInfoModel.getInstance().getObdVersionString();
        mHomeView.setTextOBD_II(obdFirmwareVersion);
    }

    private void updateObdDataVersion(){

        // The OBD data label shows the database version held in ObdAndMcanVersionInfoModel.
        String obdDatabaseVersion = ObdAndMcanVersionInfoModel.getInstance().getObdDbVersionString();
        String mObdPath = Environment.getExternalStorageDirectory().toString()
                + "/H100" + File.separator + "vehicle_FBP_MMX_01111234En_Kobd.db3";
        Support.getVehicleDBFileVersion(mObdPath);
        mHomeView.setTextOBDData(obdDatabaseVersion);
    }

    private void updateUiVersion(){
        // The UI label shows the micom NOR version string from HudVersionInfoModel.
        String uiVersion = HudVersionInfoModel.getInstance().getMicomNorVersion();
        mHomeView.setTextUI(uiVersion);
    }

    private void updateBleVersion(){
        String bleVersion = HudVersionInfoModel.getInstance().getBleVersion();
        mHomeView.setTextBLE(bleVersion);
    }

    private void updateMcanVersion(){
        // do nothing
    }

    /**
     * True as soon as any one of the micom, OBD or MCAN checks passes; used only to enable the
     * update button.
     */
    private boolean shouldEnableFwButton(){
        if(canUpdateMicomFw()){
            return true;
        }
        if(canUpdateObdFw()){
            return true;
        }
        if(canUpdateMcan()){
            return true;
        }
        return false;
    }

    /**
     * Uses the same micom, OBD, MCAN order as onClickFwUpdateBtn, so the note always names the
     * update the button would start. If there is none, it shows the no-firmware text.
     */
    private void updateFirmwareNotification(){
        if(canUpdateMicomFw()){
            mHomeView.setTextNote(MainActivity.sContext.getString(R.string.new_firmware_available));
        }else if(canUpdateObdFw()){
            mHomeView.setTextNote(MainActivity.sContext.getString(R.string.new_obd_available));
        }else if(canUpdateMcan()){
            mHomeView.setTextNote(MainActivity.sContext.getString(R.string.new_mcan_available));
        }else{
            mHomeView.setTextNote(MainActivity.sContext.getString(R.string.no_firmware_available));
        }
    }


    /**
     * View-facing entry point; it does the same full refresh as updateSoftwareView.
     */
    @Override
    public void updateView() {
        updateSoftwareView();
    }

    /**
     * Micom availability depends only on the bundled file being newer than the device's version.
     */
    private boolean canUpdateMicomFw(){
        if(RawFileCheckingSupporter.isNewMicomVersionInApp()){
            return true;
        }
        return false;
    }

    private boolean canUpdateObdFw(){
        if(RawFileCheckingSupporter.isNewObdVersionInApp() &&
                !ObdAndMcanVersionInfoModel.getInstance().getObdVersionString().equals("0.0.0.0")){
            return true;
        }
        if(RawFileCheckingSupporter.isNewObdVersionInFolder() &&
                !ObdAndMcanVersionInfoModel.getInstance().getObdVersionString().equals("0.0.0.0")){
            return true;
        }
        return false;
    }

    private boolean canUpdateMcan(){
        return false;
    }

    /**
     * Acts only once FileUploadSupporter's progress count is above 1; at 0 or 1 a tap does
     * nothing. Otherwise it sends the end bytes, marks BleListener as no longer uploading, and
     * disables the stop button so it cannot be sent twice.
     */
    private void processOnStopBtnClick() {
        if (FileUploadSupporter.getProgress() > 1) {
            byte[] stopUpdateBytes = FileUploadSupporter.getEndBytes();
            BleCenter.getInstance().write(stopUpdateBytes);
            BleListener.setUploadingFile(false);
            Support.disableButtonOnProgressWithBtn();
        }
    }

    @Override
    public void onHomeBack(MvpSwitcher mMvpSwitcher) {

    }
}
