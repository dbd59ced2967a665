/*
 * Connects the fault-code screen to the Bluetooth layer. On construction it registers itself with
 * the BleListener singleton for DTC results, disconnects and current-presenter callbacks, and
 * keeps the BleCenter controller. A refresh disables general writes, sends the DTC request, marks
 * BleListener as reading failure codes, shows loading and (re)schedules a 10-second timeout
 * runnable on MainActivity's handler. Results, timeout and speed-over notifications then come back
 * through the listener methods and drive the view. The speed-over alert lives in a static field
 * shared by showMovingAlert and hideMovingAlert.
 */
package com.soltavel.hud.mvp.failureAnalysisMVP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.soltavel.hud.RunnableSupporter;
import com.soltavel.hud.util.Support;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BleInterfaces;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcReadingSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcSupporter;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FailureAnalysisPresenter implements FailureAnalysisMVP.Presenter, BleListener.OnBleDisconnected,
        BleListener.CurrentPresenterter, BleListener.OnDtcReadingListener {

    private final FailureAnalysisMVP.View mView;
    private static String TAG = "FailureAnalysisPresenter";
    BleInterfaces.BleController bleController;
    BleListener bleListener;
    private static AlertDialog mAlertMoving;

    public FailureAnalysisPresenter(FailureAnalysisMVP.View view) {
        // checkNotNull throws NullPointerException with this message when view is null. The view
        // then gets this presenter through setPresenter, so each side holds the other.
        this.mView = Preconditions.checkNotNull(view, "failureAnalysisMVP cannot be null!");
        this.mView.setPresenter(this);

        bleListener = BleListener.getInstance();
        // FailureAnalysisView.onDestroyView sets these three BleListener slots back to null.
        bleListener.setCurrentPresenter(this); // for callback
        bleListener.setOnDtcReadingListener(this);
        bleListener.setOnBleDisconnected(this);

        bleController = BleCenter.getInstance();
    }

    @Override
    public void start() {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void onBleDisconnected() {
        mView.dismissDtcLoading();
    }

    /**
     * Writing is switched off before the request goes out. In this class only onDtcReadingTimeOut
     * switches it back on and clears the reading flag.
     */
    public void startReadingDtc() {
        BleWritingSupporter.getInstance().enableWriting(false);

        byte[] dtcRequestBytes = DtcReadingSupporter.getDtcRequestBytes();
        BleCenter.getInstance().write(dtcRequestBytes);

        BleListener.getInstance().setReadingFailureCode(true);
    }

    @Override
    public void onBack() {
        MvpSwitcher.getInstance().goCarInfoSettingView();
    }

    @Override
    public void onClickRefressh() {
        // The request is written first, and then the loading dialog is shown.
        startReadingDtc();

        //Show Dialog Loading and make timeout
        mView.showDtcLoading();

        //Set timeout in 10s
        if (null != RunnableSupporter.sDtcReadingTimeout) {
            // Removing before posting restarts the window instead of stacking timeouts. For
            // example, refreshes at 0 s and 4 s give a single timeout at 14 s.
            MainActivity.sHandler.removeCallbacks(RunnableSupporter.sDtcReadingTimeout);
            MainActivity.sHandler.postDelayed(RunnableSupporter.sDtcReadingTimeout, 10000);
        } else {
            // With no runnable, no timeout is scheduled, and loading is only dismissed by another
            // callback.
            Log.d(TAG, "onClickFailureAnalysisBtn(): RunnableSupporter.sDtcReadingTimeout == null");
        }
    }

    @Override
    public void onFinishReadingDtc(DtcSupporter.DtcObject[] dtcs) {
        //chuyển đổi mảng đối
        List<FailureAnalysisListModel> failureAnalysisListModels = new ArrayList<>();
        // A null array gives an empty list, which clears the on-screen list. Otherwise each
        // DtcObject becomes one row in array order, with its code as code and its description as
        // content, so two DTCs give two rows.
        if (null != dtcs)
            for (int i = 0; i < dtcs.length; i++) {
                FailureAnalysisListModel failureAnalysisListModel = new FailureAnalysisListModel();
                failureAnalysisListModel.setCode(dtcs[i].getCode());
                failureAnalysisListModel.setContent(dtcs[i].getDescription());
                failureAnalysisListModels.add(failureAnalysisListModel);
            }
        // No separate dismiss call is needed here, because showDataListSuccess dismisses loading
        // itself.
        mView.showDataListSuccess(failureAnalysisListModels);
    }

    @Override
    public void onDtcNotifiesSpeedOver() {
        Log.d(TAG, "onDtcNotifiesSpeedOver()");

        mView.dismissDtcLoading();
        //Show Dialog "Don't change setting"
        showMovingAlert();
    }

    @Override
    public void onDtcReadingTimeOut() {
        Log.d(TAG, "onDtcReadingTimeOut()");

        // This undoes both switches set in startReadingDtc, so normal writes resume.
        BleWritingSupporter.getInstance().enableWriting(true);
        BleListener.getInstance().setReadingFailureCode(false);
        mView.dismissDtcLoading();
        //display toast "No dtc response"
        Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.no_dtc_response), Toast.LENGTH_SHORT).show();
    }

    /**
     * If the alert is already showing, the method returns without restarting the 3-second
     * auto-hide. Otherwise it closes the Support dialogs and any earlier moving alert before
     * building a new one.
     */
    public static void showMovingAlert() {
        if (null != mAlertMoving && mAlertMoving.isShowing()) {
            return;
        } else {
            Support.dissmisDialog();
            Support.dismissDialogWithWarning();
            hideMovingAlert();

            AlertDialog.Builder alertMoving = new AlertDialog.Builder(MainActivity.sContext);

            // Because the dialog is not cancelable, back does not close it by itself. The key
            // listener catches KEYCODE_BACK and hides it, and returns false so the event is not
            // marked handled.
            alertMoving.setMessage(MainActivity.sContext.getString(R.string.dont_change_setting)).setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                hideMovingAlert();
                            }
                            return false;
                        }
                    })
                    .setPositiveButton(MainActivity.sContext.getString(R.string.ok_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            hideMovingAlert();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            mAlertMoving = alertMoving.create();
            // The positive button only exists once the dialog is shown, so its text colour is set
            // from #48bcff in the show listener.
            mAlertMoving.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // hideMovingAlert may already have cleared the static field by the time this
                    // runs.
                    if (null != mAlertMoving)
                        mAlertMoving.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                                Color.parseColor("#48bcff"));
                }
            });

            mAlertMoving.show();

            //Auto hide Alert after 3 seconds
            MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoDismissSpeedAlertOfFailureAnalysisView);
            // Removing first means each new alert gets a full 3000 ms before the auto-dismiss
            // runnable fires.
            MainActivity.sHandler.postDelayed(RunnableSupporter.sAutoDismissSpeedAlertOfFailureAnalysisView, 3000);
        }
    }

    /**
     * Dismissal and nulling only happen while the alert is showing. A dialog that is not showing
     * stays referenced until showMovingAlert replaces it.
     */
    public static void hideMovingAlert() {
        if (null != mAlertMoving && mAlertMoving.isShowing()) {
            mAlertMoving.dismiss();
            mAlertMoving = null;
        }
    }
}
