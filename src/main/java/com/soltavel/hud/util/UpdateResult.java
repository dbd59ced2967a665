/*
 * Shows the outcome of a MICOM, OBD or car-setting update in one shared progress dialog.
 * showUpdateResult picks the text from the code and opens the dialog with the caller's listener.
 * It then sets the button and an auto-dismiss timer for that same code. Static state holds the
 * latest listener and a one-second flag readable through hasJustShowed, so every call replaces
 * what the previous one set.
 */
package com.soltavel.hud.util;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.hud.RunnableSupporter;
import com.ma.pontus.dataprocess.fileprocess.FileUploadSupporter;
import com.ma.pontus.dialog.ProgessDialogWithStopBtn;

import java.io.File;
import java.util.Locale;

public class UpdateResult {
    private static String TAG = UpdateResult.class.getSimpleName();

    public static final int ANY_UPDATE_INTERRUPTED = -1;
    public static final int MICOM_UPDATE_FAILED = 0;
    public static final int MICOM_UPDATE_SUCCEED = 1;

    public static final int OBD_DB_DOWNLOAD_FAILED = 2;
    public static final int OBD_DB_DOWNLOAD_SUCCEED = 3;
    public static final int OBD_DB_UPDATE_FAILED = 4;
    public static final int OBD_DB_UPDATE_SUCCEED = 5;

    public static final int OBD_FW_DOWNLOAD_FAILED = 6;
    public static final int OBD_FW_DOWNLOAD_SUCCEED = 7;
    public static final int OBD_FW_UPDATE_FAILED = 8;
    public static final int OBD_FW_UPDATE_SUCCEED = 9;

    /**
     * Codes from here on are shown in hex, so 20 appears as (0x14) and 48 as (0x30).
     */
    public static final int CAR_SETTING_OR_COM_FAILED_14 = 20;
    public static final int CAR_SETTING_OR_COM_FAILED_15 = 21;
    public static final int CAR_SETTING_OR_COM_FAILED_16 = 22;
    public static final int CAR_SETTING_OR_COM_FAILED_18 = 24;
    public static final int CAR_SETTING_SUCCESS = 25;
    public static final int CAR_SETTING_OR_COM_FAILED_30 = 48;
    /**
     * Latest listener passed to showUpdateResult; setUpResultDialog copies it when the dialog
     * opens.
     */
    private static OnStopBtnClickListener listener;
    /**
     * True for one second after each showUpdateResult call. A second call within that second does
     * not extend it, because the first call's runnable still clears it: calls at 0 s and 0.8 s
     * leave it false from 1 s.
     */
    private static boolean mHasJustShowed;

    /**
     * The listener is static, so it is set first; setUpResultDialog gives the new dialog's dismiss
     * callback the listener of its own result. A null listener is allowed and nothing is notified.
     */
    public static void showUpdateResult(int resultCode, OnStopBtnClickListener onStopBtnClickListener) {
        listener = onStopBtnClickListener;
        removeInstalledObdFw(resultCode);
        Support.dismissProgressBtn();
        setUpResultDialog(getNotificationText(resultCode));
        // These steps act on the dialog that setUpResultDialog just opened, so they must follow
        // it.
        setButtonAndLoadingIcon(resultCode);
        setTimeOut(resultCode);
        mHasJustShowed = true;
        // clear the flag again after one second
        MainActivity.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHasJustShowed = false;
            }
        }, 1000);
    }

    public static void showUpdateResult(int resultCode) {
        showUpdateResult(resultCode, null);
    }

    public static boolean hasJustShowed() {
        return mHasJustShowed;
    }

    /**
     * Runs for every code before the dialog opens; only OBD_FW_UPDATE_SUCCEED removes the firmware
     * file, and only when FileUploadSupporter returns one.
     */
    private static void removeInstalledObdFw(int resultCode) {
        File obdFW = FileUploadSupporter.getInstalledObdFirmwareFile();
        if (resultCode == OBD_FW_UPDATE_SUCCEED && obdFW != null) {
            obdFW.delete();
        }
    }

    /**
     * Maps a code to a localised message with the code appended in two hex digits. Any code not
     * listed returns null, which is passed on as the dialog text.
     */
    private static String getNotificationText(int resultCode) {
        // The cast keeps only the low eight bits, so 276 matches CAR_SETTING_OR_COM_FAILED_14
        // here. setButtonAndLoadingIcon and setTimeOut compare the full int, so they treat 276 as
        // an unknown code.
        switch ((byte) resultCode) {
            case CAR_SETTING_OR_COM_FAILED_14:
            case CAR_SETTING_OR_COM_FAILED_15:
            case CAR_SETTING_OR_COM_FAILED_16:
            case CAR_SETTING_OR_COM_FAILED_18:
            case CAR_SETTING_OR_COM_FAILED_30:
                // Locale.ENGLISH keeps the hex digits in ASCII. A byte formats as two's
                // complement, so ANY_UPDATE_INTERRUPTED (-1) shows as (0xff).
                return MainActivity.sContext.getString(R.string.car_setting_or_communication_failed) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case CAR_SETTING_SUCCESS:
                return MainActivity.sContext.getString(R.string.car_setting_success) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case OBD_FW_DOWNLOAD_SUCCEED:
                return MainActivity.sContext.getString(R.string.obd_fw_download_is_OK) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case OBD_FW_DOWNLOAD_FAILED:
                return MainActivity.sContext.getString(R.string.obd_fw_download_is_failed) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case OBD_FW_UPDATE_SUCCEED:
                return MainActivity.sContext.getString(R.string.obd_fw_update_is_OK) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case OBD_FW_UPDATE_FAILED:
                return MainActivity.sContext.getString(R.string.obd_fw_update_is_failed) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case OBD_DB_DOWNLOAD_SUCCEED:
                return MainActivity.sContext.getString(R.string.car_setting_success) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case OBD_DB_DOWNLOAD_FAILED:
                return MainActivity.sContext.getString(R.string.car_setting_or_communication_failed) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case OBD_DB_UPDATE_SUCCEED:
                return MainActivity.sContext.getString(R.string.car_setting_success) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case OBD_DB_UPDATE_FAILED:
                return MainActivity.sContext.getString(R.string.car_setting_or_communication_failed) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case MICOM_UPDATE_SUCCEED:
                return MainActivity.sContext.getString(R.string.micom_update_is_OK) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case MICOM_UPDATE_FAILED:
                return MainActivity.sContext.getString(R.string.micom_udate_is_failed) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            case ANY_UPDATE_INTERRUPTED:
                return MainActivity.sContext.getString(R.string.any_update_is_failed) + " (0x" + String.format(Locale.ENGLISH,"%02x", (byte) resultCode) + ")";
            default:
                return null;
        }
    }

    private static void setUpResultDialog(String notification) {
        // A dialog still open is dismissed later and must reach its own listener, not this one.
        final OnStopBtnClickListener dialogListener = listener;
        // Pressing the button cancels the pending auto-dismiss before closing the dialog by hand.
        Support.showProgressWithBtn(notification, MainActivity.sActivity, "", new ProgessDialogWithStopBtn.OnStopBtnListener() {
            @Override
            public void onStopBtnClick() {
                MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoDismissUpdateResult);
                Support.dismissProgressBtn();
            }
        }, new Support.OnDismissProgressListener() {
            @Override
            public void OnDismissProgressg() {
                if (dialogListener!=null) {
                    dialogListener.onStopClick();
                }
            }
        });
    }

    /**
     * Every code hides the progress bar and message and centres the title. CAR_SETTING_SUCCESS and
     * OBD_DB_UPDATE_SUCCEED then hide the button. Every other code except the two download
     * successes gets the ok_confirm text on the button.
     */
    private static void setButtonAndLoadingIcon(int resultCode) {
        Support.hideProgressAndMessageInProgressBtn();
        Support.alignTitleCenterOnProgressBtn(true);
        // download results keep the button as it is
        if (resultCode == CAR_SETTING_SUCCESS || resultCode == OBD_DB_UPDATE_SUCCEED) {
            Support.hideButtonOnProgressWithBtn();
        } else if (resultCode != OBD_FW_DOWNLOAD_SUCCEED && resultCode != OBD_DB_DOWNLOAD_SUCCEED) {
            Support.setButtonTextOnProgressWithBtn(MainActivity.sContext.getString(R.string.ok_confirm));
        }
    }

    /**
     * Always clears any pending auto-dismiss first, so a timer from an earlier result cannot close
     * this dialog. Download successes then close after 5 * 1000 * 60 = 300000 ms (five minutes),
     * the other successes after 20 s, and failures or unknown codes get no timer.
     */
    private static void setTimeOut(int resultCode) {
        MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoDismissUpdateResult);
        if (resultCode == OBD_DB_DOWNLOAD_SUCCEED || resultCode == OBD_FW_DOWNLOAD_SUCCEED) {
            MainActivity.sHandler.postDelayed(RunnableSupporter.sAutoDismissUpdateResult, 5 * 1000 * 60);
        } else if (resultCode == OBD_DB_UPDATE_SUCCEED || resultCode == OBD_FW_UPDATE_SUCCEED
                || resultCode == MICOM_UPDATE_SUCCEED || resultCode == CAR_SETTING_SUCCESS) {
            MainActivity.sHandler.postDelayed(RunnableSupporter.sAutoDismissUpdateResult, 20 * 1000); //auto dismiss in 20s
        }
    }

    /**
     * Called when Support reports the result dialog dismissed, through the copy taken in
     * setUpResultDialog.
     */
    public interface OnStopBtnClickListener {
        void onStopClick();
    }
}
