/*
 * Presents the car-info settings screen: it checks and applies the speed, fuel-efficiency, tank
 * and displacement values, resets them to defaults, saves OBD logs, reads update logs and fetches
 * fault codes (DTCs) over BLE. The constructor registers this presenter in the five BleListener
 * slots it implements, and the navigation methods clear those slots through
 * removeListenerBeforeLeft. Settings flow from view text through areValuesValid into the
 * HudObdSetupModel singleton, are encoded by HudObdSetupSuppoter, queued on BleWritingSupporter
 * and saved, and updateView renders the model back as text. Log and DTC requests pause the write
 * queue, write request bytes directly through BleCenter, and re-enable the queue when the matching
 * stop or timeout path runs.
 */
package com.soltavel.hud.mvp.carInfoSettingsMVP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.hud.RunnableSupporter;
import com.soltavel.hud.dataprocess.obdsetupprocess.HudObdSetupSuppoter;
import com.soltavel.hud.mvp.failureAnalysisMVP.FailureAnalysisListModel;
import com.soltavel.hud.mvp.homeSubViewMVP.HudVersionInfoModel;
import com.soltavel.hud.mvp.hudSettingsMVP.HudObdSetupModel;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingView;
import com.soltavel.hud.util.Support;
import com.soltavel.hud.waze.WazeManager;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcReadingSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcSupporter;
import com.ma.pontus.dataprocess.obdlog.ObdLogSupporter;
import com.ma.pontus.dataprocess.obdlog.UpdateLogSupporter;
import com.ma.pontus.dialog.ProgessDialogWithStopBtn;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.eventlisteners.WazeListener;
import com.ma.pontus.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements five BleListener callback interfaces besides the screen presenter contract, so the
 * BLE layer can deliver disconnects, DTC results and update-log events to it while it is
 * registered.
 */
public class CarInfoSettingPresenter implements CarInfoSettingsMvp.Presenter, BleListener.CurrentPresenterter,
        BleListener.EventProcessor, BleListener.OnDtcReadingListener, BleListener.OnBleDisconnected, BleListener.OnObdUpdateLogListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Static, so it is shared by all instances and by the static show and hide methods, and at
     * most one speed warning dialog is referenced at a time; only hideMovingAlert sets it back to
     * null.
     */
    private static AlertDialog mAlertMoving = null;

    private final CarInfoSettingsMvp.View mSettingView;
    /**
     * Kept as a single static instance so the removeCallbacks calls in the log methods cancel
     * exactly the pending dismissal posted earlier.
     */
    private static Runnable mDismissProgressBtn = new Runnable() {
        @Override
        public void run() {
            Support.dismissProgressBtn();
        }
    };

    /**
     * A disconnect ends any DTC wait by hiding the loading indicator.
     */
    @Override
    public void onBleDisconnected() {
        mSettingView.dismissDtcLoading();
    }

    public CarInfoSettingPresenter(CarInfoSettingsMvp.View settingView) {
        // The view must be non-null; it is then given this presenter so its input events come back
        // here.
        mSettingView = Preconditions.checkNotNull(settingView, "settingView cannot be null!");
        mSettingView.setPresenter(this);

        // The same object fills all five slots; they stay set until removeListenerBeforeLeft
        // clears them, and each navigation method in this class calls it.
        BleListener bleListener = BleListener.getInstance();
        bleListener.setEventProcessor(this);
        bleListener.setCurrentPresenter(this);
        bleListener.setOnDtcReadingListener(this);
        bleListener.setOnBleDisconnected(this);
        bleListener.setOnObdUpdateLogListener(this);
    }

    /**
     * Clears the same five slots set in the constructor, so BLE events stop reaching this
     * presenter after the screen is left.
     */
    private void removeListenerBeforeLeft() {
        BleListener bleListener = BleListener.getInstance();
        bleListener.setEventProcessor(null);
        bleListener.setCurrentPresenter(null);
        bleListener.setOnDtcReadingListener(null);
        bleListener.setOnBleDisconnected(null);
        bleListener.setOnObdUpdateLogListener(null);
    }

    @Override
    public void start() {
    }

    @Override
    public void onHomeBack() {
        MvpSwitcher.getInstance().goHomeView();
        removeListenerBeforeLeft();
    }

    @Override
    public void onApplyListener() {
        // Does nothing while the view reports a device was just selected or connected, or when a
        // field fails validation; areValuesValid has already shown a toast for the first bad
        // field.
        if(SettingView.sJustSelectedDevice || SettingView.sJustConnectedDevice
                || !areValuesValid()
                ) return;

        // The write happens only after the user confirms with yes; choosing no does nothing.
        Support.showDialog(MainActivity.sContext.getString(R.string.do_you_want_to_apply),
                MainActivity.sContext.getString(R.string.yes),
                MainActivity.sContext.getString(R.string.no),
                new Support.OnClickDialogListener() {
                    @Override
                    public void onClickPositiveDialog() {
                        apply();
                    }

                    @Override
                    public void onClickNegativeDialog() {
                    }
                });
    }

    /**
     * Converts the two factors to hundredths (text "1.2" becomes 120) and the tank and
     * displacement text to plain integers, which areValuesValid range-checked before the dialog
     * opened, then encodes the whole model into one byte array, queues it for BLE writing and
     * saves the model.
     */
    private void apply() {
        HudObdSetupModel hudObdSetupModel = HudObdSetupModel.getInstance();
        hudObdSetupModel.setSpeedCorrection(convertValueSettingtoInt(mSettingView.getSpeedCalibration()));
        hudObdSetupModel.setFuelConsumptionCorrection(convertValueSettingtoInt(mSettingView.getFuelEfficiency()));
        hudObdSetupModel.setFuelTankCapacity(Integer.valueOf(mSettingView.getFuelTankCapacity()));
        hudObdSetupModel.setEngineDisplacement(Integer.valueOf(mSettingView.getDisplacement()));

        byte[] writeBytes = HudObdSetupSuppoter.getApplyBytes(hudObdSetupModel);
        BleWritingSupporter.getInstance().addByteArrayToWrite(writeBytes);
        hudObdSetupModel.save();

        mSettingView.onApplySettingResult();
        Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.applied), Toast.LENGTH_SHORT).show();
        // updateView rewrites the fields from the model, so text such as "1.20" comes back as
        // "1.2" and checkBtnApplyEnable then sees no change; input is then blocked for 2000 ms.
        updateView();
        mSettingView.blockViewForMillis(2000);
    }

    /**
     * Checks the four fields in order and stops at the first failure, showing a toast named for
     * that field. Empty or null text fails first; then both factors must parse as doubles in 0.5
     * to 1.5 inclusive, the tank as an integer in 0 to 255 and the displacement as an integer in 0
     * to 9999. For example "1.5" passes, "1.51" and "NaN" fail, and a tank of "12.5" fails because
     * Integer.valueOf throws.
     */
    private boolean areValuesValid() {
        String speedCalibration = mSettingView.getSpeedCalibration();
        String fuelEfficiency = mSettingView.getFuelEfficiency();
        String fuelTankCapacity = mSettingView.getFuelTankCapacity();
        String displacement = mSettingView.getDisplacement();
        mSettingView.getCartypeMcan();

        if(speedCalibration == null || speedCalibration.equals("")) {
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.speed_calibration_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(fuelEfficiency == null || fuelEfficiency.equals("")) {
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.fuel_efficiency_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(fuelTankCapacity == null || fuelTankCapacity.equals("")) {
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.fuel_tank_capacity_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(displacement == null || displacement.equals("")) {
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.displacement_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }

        try {
            Double value = Double.valueOf(speedCalibration);
            if(value.isNaN() || 0.5 > value || value > 1.5) {
                Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.speed_calibration_value_invalid), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.speed_calibration_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            Double value = Double.valueOf(fuelEfficiency);
            if(value.isNaN() || 0.5 > value || value > 1.5) {
                Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.fuel_efficiency_value_invalid), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.fuel_efficiency_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            Integer value = Integer.valueOf(fuelTankCapacity);
            if(value == null || 0 > value || value > 255) {
                Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.fuel_tank_capacity_value_invalid), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.fuel_tank_capacity_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            Integer value = Integer.valueOf(displacement);
            if(value == null || 0 > value || value > 9999) {
                Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.displacement_value_invalid), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.displacement_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Renders hundredths as a decimal factor: 150 gives "1.5", 100 gives "1.0" and 105 gives
     * "1.05".
     */
    private String convertValueSettingtoString(int value)
    {
        return String.valueOf(Double.valueOf(value / 100.0));
    }

    /**
     * Turns a factor typed as text into hundredths, for example "1.5" -> 150 and "0.5" -> 50. The
     * product is rounded to the nearest hundredth. Null or empty input becomes 0.
     */
    private int convertValueSettingtoInt(String value)
    {
        if (value == null || value.equals("")) value = "0.00";
        // Math.round before the int cast keeps "1.15" at 115, even though 1.15 * 100.0 is
        // 114.99999999999999 in binary.
        return Integer.valueOf((int) Math.round(Double.valueOf(value) * 100.0));
    }

    @Override
    public void onResetToFactoryListener() {
        // Same guard as onApplyListener, without validation; the reset also needs a yes in the
        // confirmation dialog.
        if (SettingView.sJustSelectedDevice || SettingView.sJustConnectedDevice) return;

        Support.showDialog(MainActivity.sContext.getString(R.string.do_you_want_to_init),
                MainActivity.sContext.getString(R.string.yes),
                MainActivity.sContext.getString(R.string.no),
                new Support.OnClickDialogListener() {
                    @Override
                    public void onClickPositiveDialog() {
                        initialize();
                    }

                    @Override
                    public void onClickNegativeDialog() {
                    }
                });
    }

    private void initialize(){
        // Without a connected device the reset is dropped entirely, leaving model, view and device
        // as they were.
        if (!BleCenter.getInstance().isDeviceConnected()) {
            Log.d(TAG, "initialize(): no device is connected");
            return;
        }
        HudObdSetupModel hudObdSetupModel = HudObdSetupModel.getInstance();
        // 100 is the hundredths form of a 1.0 factor, matching the "1.0" text written to the view
        // below; tank and displacement go back to 0.
        hudObdSetupModel.setSpeedCorrection(100);
        hudObdSetupModel.setFuelConsumptionCorrection(100);
        hudObdSetupModel.setFuelTankCapacity(0);
        hudObdSetupModel.setEngineDisplacement(0);
        HudVersionInfoModel.getInstance().getMicomVersion();

        byte[] writeBytes = HudObdSetupSuppoter.getApplyBytes(hudObdSetupModel);
        BleWritingSupporter.getInstance().addByteArrayToWrite(writeBytes);
        // saved as apply() does, so the next start loads the defaults
        hudObdSetupModel.save();

        // The view is set directly rather than through updateView; the car type field is also set
        // to "0" although nothing in the model is changed for it here.
        mSettingView.setSpeedCalibration("1.0");
        mSettingView.setFuelEfficiency("1.0");
        mSettingView.setFuelTankCapacity("0");
        mSettingView.setDisplacement("0");
        mSettingView.setCartypeMcan("0");
    }

    @Override
    public void onShowCarSettings() {
        MvpSwitcher.getInstance().goCarInfoSelectDB();
        removeListenerBeforeLeft();
    }

    /**
     * Rebuilds all four fields from the model: the factors via convertValueSettingtoString, so a
     * stored 95 shows as "0.95", and the two integers as plain text.
     */
    @Override
    public void updateView() {
        String speedCalibration;
        String fuelEfficiency;
        String fuelTankCapacity;
        String displacement;
        HudObdSetupModel hudObdSetupModel = HudObdSetupModel.getInstance();
        speedCalibration = convertValueSettingtoString(hudObdSetupModel.getSpeedCorrection());
        mSettingView.setSpeedCalibration(speedCalibration);

        fuelEfficiency = convertValueSettingtoString(hudObdSetupModel.getFuelConsumptionCorrection());
        mSettingView.setFuelEfficiency(fuelEfficiency);

        fuelTankCapacity = String.valueOf(hudObdSetupModel.getFuelTankCapacity());
        mSettingView.setFuelTankCapacity(fuelTankCapacity);

        displacement = String.valueOf(hudObdSetupModel.getEngineDisplacement());
        mSettingView.setDisplacement(displacement);

        updateFailureAnalysisButton();
    }

    /**
     * These scan and connect callbacks need no action on this screen.
     */
    @Override
    public void onScanBLeResult(BluetoothLEDevice result) {

    }

    @Override
    public void onStopScanBLeResult(Boolean canConnectBLE) {

    }

    @Override
    public void onConnectBleSuccess() {

    }

    @Override
    public void onClickSaveLogBtn() {
        // Ignored while a device was just selected or connected.
        if (SettingView.sJustSelectedDevice || SettingView.sJustConnectedDevice) return;

        // Nothing is started if the log stream cannot be opened; only a debug log records it.
        if (ObdLogSupporter.openSavingStream()) {
            // The progress dialog's dismiss callback runs stopSavingLog, which sends the stop
            // command and closes the stream.
            Support.showProgressWithBtn(MainActivity.sContext.getString(R.string.saving_OBDlog), (Activity) MainActivity.sContext, MainActivity.sContext.getString(R.string.please_wait), new Support.OnDismissProgressListener() {
                @Override
                public void OnDismissProgressg() {
                    stopSavingLog();
                }
            });

            // Queued writes are held back while the log transfer runs; the start command bypasses
            // the queue and goes straight to BleCenter.
            BleWritingSupporter.getInstance().enableWriting(false);
            BleCenter.getInstance().write(ObdLogSupporter.getLogSaveStartBytes());
            // Any earlier pending dismissal is removed first, so the progress closes
            // SAVING_INTERVAL ms after this latest start.
            MainActivity.sHandler.removeCallbacks(mDismissProgressBtn);
            MainActivity.sHandler.postDelayed(mDismissProgressBtn, ObdLogSupporter.SAVING_INTERVAL);
        }
        else Log.d(TAG, "onClickSaveLogBtn(): cannot open Saving Stream");
    }

    /**
     * Sends the stop command at once and cancels the scheduled dismissal, but re-enabling the
     * write queue, resending the last navigation commands when Waze mode is navigating, and
     * closing the stream wait 100 ms on the main handler. The log-save flag on BleListener is
     * cleared immediately, before that delayed work runs.
     */
    private void stopSavingLog() {
        BleCenter.getInstance().write(ObdLogSupporter.getLogSaveStopBytes());
        MainActivity.sHandler.removeCallbacks(mDismissProgressBtn);
        MainActivity.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleWritingSupporter.getInstance().enableWriting(true);
                if (WazeManager.getInstance().isIsNavigating()
                        && WazeManager.getInstance().isInWazeMode())
                    WazeListener.getInstance().sendLastCommands();
                ObdLogSupporter.closeSavingStream();
            }
        }, 100);
        BleListener.getInstance().setLogSaveStatus(false);
    }

    /**
     * Unlike stopSavingLog, no stop command is written; the update-log stream closes at once, and
     * after 100 ms the write queue is re-enabled, navigation commands are resent if navigating,
     * and the progress dialog is dismissed.
     */
    private void stopSavingUpdateLog() {
        MainActivity.sHandler.removeCallbacks(mDismissProgressBtn);
        UpdateLogSupporter.closeSavingStream();
        MainActivity.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleWritingSupporter.getInstance().enableWriting(true);
                if (WazeManager.getInstance().isIsNavigating()
                        && WazeManager.getInstance().isInWazeMode())
                    WazeListener.getInstance().sendLastCommands();
                Support.dismissProgressBtn();
            }
        }, 100);
        BleListener.getInstance().setObdUpdateLogSaveStatus(false);
    }

    @Override
    public void onClickReadLogBtn() {
        if (SettingView.sJustSelectedDevice || SettingView.sJustConnectedDevice) return;

        // Devices with update-log support collect the log into a stream first; others go straight
        // to the read-log view.
        if (UpdateLogSupporter.isUpdateLogSupported()) {
            onClickReadLogBtnFrom0_167();
        }
        else {
            MvpSwitcher.getInstance().goReadLog();
            removeListenerBeforeLeft();
        }
    }

    /**
     * Opens the update-log stream, shows a progress dialog with a stop button, pauses the write
     * queue and sends the start command. No dismissal is scheduled here; removeCallbacks only
     * cancels one left over from a log save, so the dialog stays until stopSavingUpdateLog runs or
     * the user stops it.
     */
    private void onClickReadLogBtnFrom0_167() {
        if (UpdateLogSupporter.openSavingStream()) {
            Support.showProgressWithBtn(MainActivity.sContext.getString(R.string.please_wait), (Activity) MainActivity.sContext, "", new ProgessDialogWithStopBtn.OnStopBtnListener() {
                @Override
                public void onStopBtnClick() {
                    // Stopping by hand marks that there is no content to generate a log from
                    // before the stream is closed.
                    UpdateLogSupporter.setHasContentToGenerateLog(false);
                    stopSavingUpdateLog();
                }
            }, new Support.OnDismissProgressListener() {
                @Override
                public void OnDismissProgressg() {
                    // After dismissal the read-log view opens only if the user is still on the car
                    // view; elsewhere the content is dropped and the stream closed.
                    if (MvpSwitcher.getViewId() == MvpSwitcher.ID_VIEW_CAR) {
                        MvpSwitcher.getInstance().goReadLog();
                        removeListenerBeforeLeft();
                    }
                    else {
                        UpdateLogSupporter.setHasContentToGenerateLog(false);
                        UpdateLogSupporter.closeSavingStream();
                    }
                }
            });

            BleWritingSupporter.getInstance().enableWriting(false);
            BleCenter.getInstance().write(UpdateLogSupporter.getUpdateLogStartBytes());
            MainActivity.sHandler.removeCallbacks(mDismissProgressBtn);
        }
        else Log.d(TAG, "onClickReadLogBtnFrom0_167(): cannot open Saving Stream");
    }

    /**
     * Sends the DTC request, shows loading and restarts a 10000 ms timeout; an earlier pending
     * timeout is removed first, so only the latest request's timer runs. The outcome is handled by
     * onFinishReadingDtc, onDtcNotifiesSpeedOver or onDtcReadingTimeOut.
     */
    @Override
    public void onClickFailureAnalysisBtn() {
        startReadingDtc();
        mSettingView.showDtcLoading();
        if(RunnableSupporter.sDtcReadingTimeout != null) {
            MainActivity.sHandler.removeCallbacks(RunnableSupporter.sDtcReadingTimeout);
            MainActivity.sHandler.postDelayed(RunnableSupporter.sDtcReadingTimeout, 10000);
        }
        else
            Log.d(TAG, "onClickFailureAnalysisBtn(): RunnableSupporter.sDtcReadingTimeout == null");

    }
    /**
     * Enables or disables the apply button in the view according to checkValueEdittext.
     */
    @Override
    public void checkBtnApplyEnable(){
        mSettingView.checkBtnApplyEnableResult(checkValueEdittext());
    }

    /**
     * Returns true as soon as any field differs from the model or fails to parse, so unparsable
     * text also counts as a change; false comes back only when all four parse and match. Factors
     * are compared as doubles against hundredths divided by 100.0, so "1.05" equals a stored 105,
     * and "1.050" parses to the same double and also counts as unchanged.
     */
    private boolean checkValueEdittext() {
        Boolean isValueChanged = false;
        try {
            int fuelTank = Integer.valueOf(mSettingView.getFuelTankCapacity());
            if(fuelTank != HudObdSetupModel.getInstance().getFuelTankCapacity())
                return true;
        }catch (Exception e) {
            return true;
        }

        try {
            double fuelEfficiency = Double.valueOf(mSettingView.getFuelEfficiency());
            if(fuelEfficiency != HudObdSetupModel.getInstance().getFuelConsumptionCorrection()/100.0)
                return true;
        }catch (Exception e) {
            return true;
        }

        try {
            double speedCalibration = Double.valueOf(mSettingView.getSpeedCalibration());
            if(speedCalibration != HudObdSetupModel.getInstance().getSpeedCorrection()/100.0)
                return true;
        }catch (Exception e) {
            return true;
        }

        try {
            int displacement = Integer.valueOf(mSettingView.getDisplacement());
            if(displacement != HudObdSetupModel.getInstance().getEngineDisplacement())
                return true;
        }catch (Exception e) {
            return true;
        }
        return isValueChanged;
    }

    private void updateFailureAnalysisButton() {
    }

    @Override
    public void onReceivedEnoughHudParamsAfterConnecting() {
        // No connected toast while BleCenter is waiting for a disconnection.
        if (BleCenter.getInstance().isWaitingForDisconnection()) return;

        Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.connected_to_H100), Toast.LENGTH_SHORT).show();
    }

    private void goSoftwareView() {
        // Opens home sub-view 3 and unregisters from BleListener.
        MvpSwitcher.getInstance().goHomeSubView(3);
        removeListenerBeforeLeft();
    }

    @Override
    public void onConnectedToUnvailableDevice() {
        // Disconnects, leaves for the scan list (which unregisters this presenter) and shows a
        // toast that the HUD is off.
        BleCenter.getInstance().disconnectDevice();
        goBleScanListView();
        Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.hud_is_off), Toast.LENGTH_SHORT).show();
    }

    /**
     * Pauses the write queue, writes the DTC request directly and marks BleListener as reading
     * failure codes; onDtcReadingTimeOut resets both.
     */
    private void startReadingDtc() {
        BleWritingSupporter.getInstance().enableWriting(false);
        BleCenter.getInstance().write(DtcReadingSupporter.getDtcRequestBytes());
        BleListener.getInstance().setReadingFailureCode(true);
    }

    private void goBleScanListView() {
        removeListenerBeforeLeft();
        MvpSwitcher.getInstance().goScanBleList();
    }

    /**
     * Shows the speed warning unless it is already showing; other Support dialogs and any old
     * warning are dismissed first so only this one is visible. setCancelable(false) blocks
     * cancelling by the back key, so the key listener hides it explicitly on back, and returning
     * false leaves the key event unconsumed; OK hides it the same way.
     */
    public static void showMovingAlert() {
        if(mAlertMoving != null && mAlertMoving.isShowing()) return;

        Support.dissmisDialog();
        Support.dismissDialogWithWarning();
        hideMovingAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.sContext);
        builder.setMessage(MainActivity.sContext.getString(R.string.dont_change_setting))
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            hideMovingAlert();
                        }
                        return false;
                    }
                })
                .setPositiveButton(MainActivity.sContext.getString(R.string.ok_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        hideMovingAlert();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
        mAlertMoving = builder.create();
        // The positive button is available only once the dialog is shown, so its text colour is
        // set in onShow.
        mAlertMoving.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (mAlertMoving != null) mAlertMoving.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#48bcff"));
            }
        });
        mAlertMoving.show();
        // The auto-dismiss runnable is removed and reposted, so each new warning gets a full 3000
        // ms.
        MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoDismissSpeedAlertOfCarSettingView);
        MainActivity.sHandler.postDelayed(RunnableSupporter.sAutoDismissSpeedAlertOfCarSettingView, 3000);
    }

    /**
     * Only a showing dialog is dismissed and cleared; a dialog that is no longer showing keeps its
     * reference.
     */
    public static void hideMovingAlert() {
        if (mAlertMoving != null && mAlertMoving.isShowing()) {
            mAlertMoving.dismiss();
            mAlertMoving = null;
        }
    }

    @Override
    public void onFinishReadingDtc(DtcSupporter.DtcObject[] arrayDtcObject) {
        List<FailureAnalysisListModel> failureAnalysisList = new ArrayList<>();

        if (arrayDtcObject != null) {
            for (int i = 0; i < arrayDtcObject.length; i++) {
                FailureAnalysisListModel failureAnalysisObject = new FailureAnalysisListModel();
                failureAnalysisObject.setContent(arrayDtcObject[i].getDescription());
                failureAnalysisObject.setCode(arrayDtcObject[i].getCode());

                failureAnalysisList.add(failureAnalysisObject);
            }
        }
        mSettingView.showFailureAnalysisDataListSuccess(failureAnalysisList);
    }
    @Override
    public void onDtcNotifiesSpeedOver() {
        mSettingView.dismissDtcLoading();
        showMovingAlert();
    }
    @Override
    public void onDtcReadingTimeOut() {
        BleWritingSupporter.getInstance().enableWriting(true);
        BleListener.getInstance().setReadingFailureCode(false);
        mSettingView.dismissDtcLoading();
        Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.no_dtc_response), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onObdUpdateLogTimeOut() {

    }

    /**
     * An empty update log and a finished one both end through stopSavingUpdateLog.
     */
    @Override
    public void onNoUpdateLogContent() {
        stopSavingUpdateLog();
    }

    @Override
    public void onFinishReadingUpdateLog() {
        stopSavingUpdateLog();
    }
}
