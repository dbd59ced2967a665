/*
 * Turns the BLE callbacks for connection, disconnection, scanning and incoming data into app
 * state, screen callbacks and follow-up writes to the display. One eagerly created instance,
 * reached through getInstance, holds mostly static flags and single listener slots that screens
 * register and clear. After each connect a fixed handshake runs in this order: version info,
 * module versions, basic setup, OBD setup, and optionally unique ID and car code, each step
 * guarded by a restartable timeout. A disconnect before the handshake completes only reconnects
 * quietly; after it completes, an alert is shown, the scan list opens and the last saved device is
 * reconnected. File upload, OBD log, update log and fault-code reading are ack-driven exchanges in
 * which each reply from the display releases the next request.
 */
package com.ma.pontus.eventlisteners;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.WindowManager;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.RunnableSupporter;
import com.soltavel.hud.dataprocess.basicsetupprocess.HudBasicSetupSupporter;
import com.soltavel.hud.dataprocess.carcodeprocess.CarCodeData;
import com.soltavel.hud.dataprocess.carcodeprocess.CarCodeSupporter;
import com.soltavel.hud.dataprocess.obdsetupprocess.HudObdSetupSuppoter;
import com.soltavel.hud.dataprocess.versionprocess.HudVersionInfoSupporter;
import com.soltavel.hud.dataprocess.versionprocess.ObdAndMcanVersionInfoSupporter;
import com.soltavel.hud.dataprocess.wazedataprocess.WazeRouteStatus;
import com.soltavel.hud.gps.GpsSupporter;
import com.soltavel.hud.mvp.carInfoSettingsMVP.CarInfoSettingPresenter;
import com.soltavel.hud.mvp.failureAnalysisMVP.FailureAnalysisPresenter;
import com.soltavel.hud.mvp.homeMVP.HomePresenter;
import com.soltavel.hud.mvp.homeSubViewMVP.HudVersionInfoModel;
import com.soltavel.hud.mvp.homeSubViewMVP.ObdAndMcanVersionInfoModel;
import com.soltavel.hud.mvp.hudSettingsMVP.HudBasicSetupModel;
import com.soltavel.hud.mvp.hudSettingsMVP.HudObdSetupModel;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingPresenter;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingView;
import com.soltavel.hud.util.Support;
import com.soltavel.hud.waze.WazeManager;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.R;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BleInterfaces;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.ble.BluetoothSupporter;
import com.ma.pontus.dataprocess.BleDataResponsePreProcessor;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.dataprocess.PowerAndAccStateSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcReadingSupporter;
import com.ma.pontus.dataprocess.dtcprocess.DtcSupporter;
import com.ma.pontus.dataprocess.fileprocess.FileUploadSupporter;
import com.ma.pontus.dataprocess.obdlog.ObdLogSupporter;
import com.ma.pontus.dataprocess.obdlog.UpdateLogSupporter;
import com.ma.pontus.dataprocess.uniqueidprocess.UniqueIdData;
import com.ma.pontus.dataprocess.uniqueidprocess.UniqueIdSupporter;
import com.ma.pontus.mvp.bleListScanMVP.BleListScanPresenter;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.util.Log;

/**
 * Every delayed step is posted to MainActivity.sHandler and cancelled on the same handler. A
 * runnable field is removed with removeCallbacks before it is posted again, because posting the
 * same runnable twice would make it run twice.
 */
public class BleListener implements BleInterfaces.OnBleDeviceConnectedListener
        , BleInterfaces.OnBleDeviceDisconnectedListener
        , BleInterfaces.OnLeScanListener
        , BleInterfaces.OnStopLeScanListener
        , BleInterfaces.OnReceiveDataListener {


    /**
     * Callbacks for the screen that drives scanning and connecting. It is set through
     * setEventProcessor and cleared to null when the disconnect alert auto-dismisses.
     */
    public interface EventProcessor {
        void onScanBLeResult(BluetoothLEDevice bluetoothLEDevice);

        void onConnectBleSuccess();

        /**
         * onStopLeScan passes its byTimeout argument here, so true means the scan ended by
         * timeout.
         */
        void onStopScanBLeResult(Boolean stopScanEvent_success);

        /**
         * Called by the handshake watchdog when a handshake step gets no answer before its
         * deadline.
         */
        void onConnectedToUnvailableDevice();

        /**
         * Called from mNotifyReceivingEnoughParams, one second after the last handshake response
         * has been handled.
         */
        void onReceivedEnoughHudParamsAfterConnecting();
    }

    /**
     * Implemented by the presenter that needs a refresh once the handshake completes; updateView
     * runs 100 ms after the completion notice.
     */
    public interface CurrentPresenterter {
        void updateView();
    }

    public interface OnBleDisconnected {
        void onBleDisconnected();
    }

    /**
     * Upload progress: onFileUploadStart comes on the start ack, onFileUpload with
     * FileUploadSupporter's count on each update ack, onFileUploadEnd with the result parsed from
     * the end ack, and onInterrupted when a disconnect finds upload buffers that are not empty.
     */
    public interface OnFileUploadListener {
        void onFileUpload(int count);

        void onFileUploadStart();

        void onFileUploadEnd(int option);

        void onInterrupted();
    }

    /**
     * Fault-code read results: the decoded codes after the last packet, a notice when the display
     * refuses because of vehicle speed, and a timeout when no packet arrives within 10 s.
     */
    public interface OnDtcReadingListener {
        void onFinishReadingDtc(DtcSupporter.DtcObject[] dtcObjects);

        void onDtcNotifiesSpeedOver();

        void onDtcReadingTimeOut();
    }

    public interface OnObdUpdateLogListener {
        void onObdUpdateLogTimeOut();

        void onFinishReadingUpdateLog();

        void onNoUpdateLogContent();
    }

    private String TAG = getClass().getSimpleName();
    /**
     * Built during static initialization, before the static fields declared after it get their
     * initial values, so the constructor must not read those statics. It touches only an instance
     * field, which is already initialized at that point.
     */
    private static BleListener mBleListener = new BleListener();
    /**
     * Each listener slot holds one listener; setting a new one replaces the old one, and null
     * switches the callback off, because every call site checks for null first.
     */
    private static EventProcessor mEventProcessor;
    private static CurrentPresenterter mCurrentPresenter = null;
    private static OnFileUploadListener mOnFileUploadListener = null;
    private static OnBleDisconnected mOnBleDisconnected = null;
    private static OnDtcReadingListener mOnDtcReadingListener = null;
    private static OnObdUpdateLogListener mOnObdUpdateLogListener = null;

    /**
     * True from connect until mNotifyReceivingEnoughParams runs. While it is true, a disconnect
     * takes the quiet reconnect path. The handshake watchdog does not clear it, so a timed-out
     * handshake still counts as unfinished.
     */
    public static boolean mNotEnoughHudParams = false;
    /**
     * Per-step handshake flags, cleared on connect and when the watchdog fires. Each one makes its
     * response handler ignore repeats; the version and basic-setup flags also gate the step that
     * follows them.
     */
    public boolean mVersionInfoReceived = false;
    public boolean mBasicSetupReceived = false;
    public boolean mObdSetupReceived = false;
    public boolean mObdAndMcanInfoReceived = false;
    public boolean mUniqueIdReceived = false;
    public boolean mCarcodeReceived = false;
    /**
     * Exchange flags, all reset to false on connect. mIsBleDeviceConnected goes false on either
     * disconnect path.
     */
    private static boolean mIsBleDeviceConnected = false;
    private static boolean mIsSavingObdLog = false;
    private static boolean mIsSavingObdUpdateLog = false;
    private static boolean mIsReadingFailureCode = false;
    private static boolean mIsUploadingFile = false;

    /**
     * The pending handshake watchdog, replaced at every handshake step; null when no watchdog is
     * pending.
     */
    private static Runnable mOnConnectedToUnvailableDevice = null;

    /**
     * Queues a version-info request. It is posted at 100, 2000 and 6000 ms after connect, and the
     * pending posts are removed as soon as a version response arrives.
     */
    private static Runnable mRequestHudVersionInfo = new Runnable() {
        @Override
        public void run() {
            BleWritingSupporter.getInstance().addByteArrayToWrite(HudVersionInfoSupporter.getRequestBytes());
        }
    };

    /* ↓ Disconnection alert related */
    static AlertDialog mDisconnectAlert;
    /**
     * Runs 10 s after the disconnect alert appears, unless OK was pressed or the handshake
     * completed first. Besides closing the alert, it unregisters the event processor and the
     * current presenter, so those screens get no callbacks until they register again, then opens
     * the scan list.
     */
    private Runnable mAutoDismissDisconnectAlert = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued post of this same runnable.
            if (mAutoDismissDisconnectAlert != null) {
                MainActivity.sHandler.removeCallbacks(mAutoDismissDisconnectAlert);
            }
            if (BleListener.mDisconnectAlert != null &&
                    BleListener.mDisconnectAlert.isShowing()) {
                BleListener.mDisconnectAlert.dismiss();
            }

            // set ble listener unregister
            setEventProcessor(null);
            setCurrentPresenter(null);
            MvpSwitcher.getInstance().goScanBleList();
        }
    };
    /* ↑ Disconnection alert related */

    private Runnable mNotifyReceivingEnoughParams = new Runnable() {
        // Final handshake step, posted 1 s after processAfterReceivingEnoughParams. The flag check
        // makes a second run do nothing, so completion is reported once per connection.
        @Override
        public void run() {
            if (mNotEnoughHudParams == false) {
                return;
            }
            mNotEnoughHudParams = false;
            if (mDisconnectAlert != null && mDisconnectAlert.isShowing()) {
                mDisconnectAlert.dismiss();
                mDisconnectAlert = null;
            }
            MainActivity.sHandler.removeCallbacks(mAutoDismissDisconnectAlert);

            // Posted rather than called, so the presenter refresh runs after this runnable and the
            // notifications below have finished.
            MainActivity.sHandler.postDelayed(mCallUpdateViewInterface, 100);
            SettingView.sJustSelectedDevice = false;
            SettingView.sJustConnectedDevice = false;

            if (mEventProcessor != null) {
                mEventProcessor.onReceivedEnoughHudParamsAfterConnecting();
            }
            // Navigation commands are resent only while navigation is active and that mode is on.
            // Forwarding from the navigation and phone-call listeners, blocked since connect, is
            // then turned back on.
            if (WazeManager.getInstance().isIsNavigating() && WazeManager.getInstance().isInWazeMode()) {
                WazeListener.getInstance().sendLastCommands();
            }
            WazeListener.getInstance().allowSendingToHud(true);
            PhoneCallListener.getInstance().allowSendingToHud(true);
            // Saved only after a completed handshake, so connectLastDeviceAfterDisconnection
            // always targets a device that finished one.
            saveBleDevice();
        }
    };

    public static BleListener getInstance() {
        return mBleListener;
    }

    /**
     * Instance field initializers run before this body, so mDtcReadingTimeout is already non-null
     * when it is published through RunnableSupporter.
     */
    private BleListener() {
        /* ↓ DTC reading related */
        RunnableSupporter.sDtcReadingTimeout = mDtcReadingTimeout;
        /* ↑ DTC reading related */
    }

    public boolean isBleDeviceConnected() {
        return mIsBleDeviceConnected;
    }

    /**
     * True while the post-connect handshake has not completed.
     */
    public boolean isWaitingFirstSetting() {
        return mNotEnoughHudParams;
    }

    public void setEventProcessor(EventProcessor processor) {
        mEventProcessor = processor;
    }

    public void setCurrentPresenter(CurrentPresenterter currentPresenter) {
        mCurrentPresenter = currentPresenter;
    }

    public void setOnFileUploadListener(OnFileUploadListener listener) {
        mOnFileUploadListener = listener;
    }

    public void setOnBleDisconnected(OnBleDisconnected onBleDisconnected) {
        mOnBleDisconnected = onBleDisconnected;
    }

    public void setOnDtcReadingListener(OnDtcReadingListener listener) {
        mOnDtcReadingListener = listener;
    }

    public void setOnObdUpdateLogListener(OnObdUpdateLogListener onObdUpdateLogListener) {
        mOnObdUpdateLogListener = onObdUpdateLogListener;
    }

    /**
     * While OBD log saving is on, raw notifications skip packet parsing and are written straight
     * to the log. The reassembly buffer is reset each time so log bytes never mix with later
     * packets. In that state the flag is cleared through setLogSaveStatus or by a new connection.
     */
    @Override
    public void onReceiveData(final byte[] bytes) {
        Log.d(TAG, "onReceiveData(): " + BytesDataProcessor.toHexString(bytes));
        if (mIsSavingObdLog) {
            saveObdLogContent(bytes);
            BleDataResponsePreProcessor.reinit();
            return;
        }

        BleDataResponsePreProcessor.input(bytes);

        // Drains every complete packet now buffered. The last iteration passes null, which
        // processValidPacket ignores, and that ends the loop.
        byte[] validBytes;
        do {
            validBytes = BleDataResponsePreProcessor.getFirstValidPacketInBuffer();
            processValidPacket(validBytes);
        } while (validBytes != null);
    }


    /**
     * Hands one packet to the first matching detector in this chain, so the order of the checks
     * decides which handler wins if two detectors match. A basic-setup or version-info response
     * may carry a second response appended behind it; that tail is cut off and handled too.
     */
    public void processValidPacket(final byte[] bytes) {
        Log.d(TAG, "processValidPacket(): " + BytesDataProcessor.toHexString(bytes));

        if (bytes == null)
            return;
        if (HudBasicSetupSupporter.isHudBasicSetupResponse(bytes)) {
            processBasicSetupValue(bytes);
            // process next tasks
            int responseLength = BytesDataProcessor.getResponseLengthShouldBe(bytes);
            if (bytes.length > responseLength) {
                byte[] subBytes = new byte[bytes.length - responseLength];
                for (int i = 0; i < subBytes.length; i++) {
                    subBytes[i] = bytes[responseLength + i];
                }
                if (HudObdSetupSuppoter.isHudObdSetupResponse(subBytes)) {
                    processObdSetupResponse(subBytes);
                    return;
                }
            }
        } else if (HudVersionInfoSupporter.isHudVersionInfoResponse(bytes)) {
            processVersionInfoResponse(bytes);
            // process next tasks
            if (bytes.length > HudVersionInfoSupporter.LEN_RESPONSE_PACKET) {
                byte[] subBytes = new byte[bytes.length - HudVersionInfoSupporter.LEN_RESPONSE_PACKET];
                for (int i = 0; i < subBytes.length; i++) {
                    subBytes[i] = bytes[i + HudVersionInfoSupporter.LEN_RESPONSE_PACKET];
                }
                if (ObdAndMcanVersionInfoSupporter.isObdAndMcanVersionInfoResponse(subBytes)) {
                    processObdAndMcanVersionInfoResponse(subBytes);
                    return;
                }
            }
        } else if (ObdAndMcanVersionInfoSupporter.isObdAndMcanVersionInfoResponse(bytes)) {
            processObdAndMcanVersionInfoResponse(bytes);
        } else if (HudObdSetupSuppoter.isHudObdSetupResponse(bytes)) {
            processObdSetupResponse(bytes);
        } else if (UniqueIdSupporter.isUqniueIdResponse(bytes)) {
            processUniqueIdResponse(bytes);
        } else if (CarCodeSupporter.isCarCodeResponse(bytes)) {
            processCarCodeResponse(bytes);

            /* start of file upload related cases */
        } else if (FileUploadSupporter.isStartAckBytes(bytes)) {
            processFileUploadStart(bytes);
        } else if (FileUploadSupporter.isUpdateAckBytes(bytes)) {
            processFileUpload(bytes);
        } else if (FileUploadSupporter.isEndAckBytes(bytes)) {
            processFileUploadEnd(bytes);
            /* end of file upload related cases */
        } else if (ObdLogSupporter.isLogSaveStartAck(bytes)) {
            processLogSaveStart();
        } else if (ObdLogSupporter.isLogSaveStopAck(bytes)) {
            processLogSaveStop();
        } else if (UpdateLogSupporter.isUpdateLogStartAck(bytes)) {
            processObdUpdateLogStartAck(bytes);
        } else if (UpdateLogSupporter.isUpdateLogSend(bytes)) {
            processObdUpdateLogSend(bytes);
        } else if (UpdateLogSupporter.isUpdateLogSendLast(bytes)) {
            processObdUpdateLogSendLast(bytes);
        } else if (DtcReadingSupporter.isDtcInformationBytes(bytes)) {
            processDtcInformation(bytes);
        }
        /* start of power and ACC related cases */
        else if (PowerAndAccStateSupporter.isAccOff(bytes)) {
            PowerAndAccStateSupporter.setPowerAndAccState(1);
        } else if (PowerAndAccStateSupporter.isPowerOff(bytes)) {
            PowerAndAccStateSupporter.setPowerAndAccState(2);
        }
        /* end of power and ACC related cases */
        else if (WazeRouteStatus.isRouteRequest(bytes)) {
            sendRouteStatus();
        }
    }

    /**
     * Starts the handshake. State is reset first, so packets from this connection are checked
     * against fresh flags. If the Bluetooth-enable dialog is showing, it stops after the reset and
     * the callback removal: no requests are sent and no watchdog is set.
     */
    @Override
    public void onBleDeviceConnected() {
        Log.d(TAG, "onBleDeviceConnected()");
        initRightAfterConnecting();

        removeCallbacksRightAfterConnecting();
        if (BluetoothSupporter.isBluetoothRequestDialogShowing()) return;
        hideAlertWhenConnected();

        // when connected, call stop save log once.
        BleCenter.getInstance().write(ObdLogSupporter.getLogSaveStopBytes());

        // Removing first clears any retries still pending from an earlier connection before the
        // three new posts.
        MainActivity.sHandler.removeCallbacks(mRequestHudVersionInfo);
        MainActivity.sHandler.postDelayed(mRequestHudVersionInfo, 100);
        MainActivity.sHandler.postDelayed(mRequestHudVersionInfo, 2000);
        MainActivity.sHandler.postDelayed(mRequestHudVersionInfo, 6000);

        // The first response gets 10 s; each later step resets the limit to 3 s.
        setTimerToAlertUnvailableDevice(10000);

        if (mEventProcessor == null) {
            Log.d(TAG, "mEventProcessor == null");
            return;
        }
        mEventProcessor.onConnectBleSuccess();
    }

    /**
     * Restartable handshake watchdog: it cancels the pending one and posts a new one after delay
     * ms. When it fires, it clears the step flags so a new handshake starts from nothing, closes
     * the scan-list progress dialog and reports onConnectedToUnvailableDevice.
     */
    private void setTimerToAlertUnvailableDevice(long delay) {
        cancelTimerToAlertUnvailableDevice();
        mOnConnectedToUnvailableDevice = new Runnable() {
            @Override
            public void run() {
                SettingView.sJustSelectedDevice = false;
                SettingView.sJustConnectedDevice = false;
                mVersionInfoReceived = false;
                mObdAndMcanInfoReceived = false;
                mBasicSetupReceived = false;
                mObdSetupReceived = false;
                mUniqueIdReceived = false;
                mCarcodeReceived = false;

                //set the loading off on the blelist page
                if (MainActivity.sScanProgressDialogOfListView != null)
                    MainActivity.sScanProgressDialogOfListView.dismiss();

                if (mEventProcessor != null) {
                    mEventProcessor.onConnectedToUnvailableDevice();
                }
            }
        };
        RunnableSupporter.sBleListenerOnConnectedToUnvailableDevice = mOnConnectedToUnvailableDevice;

        MainActivity.sHandler.postDelayed(mOnConnectedToUnvailableDevice, delay);
    }

    /**
     * Does nothing when no watchdog is pending.
     */
    private void cancelTimerToAlertUnvailableDevice() {
        if (mOnConnectedToUnvailableDevice != null) {
            MainActivity.sHandler.removeCallbacks(mOnConnectedToUnvailableDevice);
            mOnConnectedToUnvailableDevice = null;
        }
    }

    /**
     * Resets everything tied to one connection: handshake and exchange flags, the cached car code
     * and OBD setup, and the power state back to on. Queued writing is enabled for the handshake
     * requests, while navigation and phone-call forwarding stay off until the handshake completes.
     */
    private void initRightAfterConnecting() {
        mIsBleDeviceConnected = true;

        mNotEnoughHudParams = true;
        mIsSavingObdLog = false;
        mIsSavingObdUpdateLog = false;
        mIsUploadingFile = false;
        mIsReadingFailureCode = false;

        mVersionInfoReceived = false;
        mBasicSetupReceived = false;
        mObdSetupReceived = false;
        mObdAndMcanInfoReceived = false;
        mUniqueIdReceived = false;
        mCarcodeReceived = false;
        BleListScanPresenter.sAlreadyAutoScanOrConnected = true;
        SettingView.sJustSelectedDevice = false;
        SettingView.sJustConnectedDevice = true;
        CarCodeData.getInstance().reset();
        HudObdSetupModel.getInstance().reset();
        PowerAndAccStateSupporter.setPowerAndAccState(PowerAndAccStateSupporter.STATE_ON);

        BleWritingSupporter.getInstance().enableWriting(true);
        WazeListener.getInstance().allowSendingToHud(false);
        PhoneCallListener.getInstance().allowSendingToHud(false);
        new SessionBLE(MainActivity.sContext).set_BleConnectedOnceAfeterBooting(true);
    }

    /**
     * Removes the two runnables held in RunnableSupporter and MainActivity, each only when it is
     * set.
     */
    private void removeCallbacksRightAfterConnecting() {
        if (RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle != null) {
            MainActivity.sHandler.removeCallbacks(RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle);
        }
        if (MainActivity.sShowToastHudIsOff != null) {
            MainActivity.sHandler.removeCallbacks(MainActivity.sShowToastHudIsOff);
        }
    }

    /**
     * Ignored while BleCenter is waiting for this disconnect or the Bluetooth-enable dialog is
     * showing. Otherwise an upload in progress is abandoned, with its buffers cleared and the
     * listener told. The handshake state then picks the path: an unfinished handshake gets a quiet
     * reconnect, a completed one the full teardown.
     */
    @Override
    public void onBleDeviceDisconnected() {
        Log.d(TAG, "onBleDeviceDisconnected()");
        if (BleCenter.getInstance().isWaitingForDisconnection()) {
            Log.d(TAG, "onBleDeviceDisconnected(): is waiting for disconnection");
            return;
        }
        if (BluetoothSupporter.isBluetoothRequestDialogShowing())
            return;
        if (!FileUploadSupporter.areBuffersEmpty()) {
            FileUploadSupporter.clearBuffers();
            if (mOnFileUploadListener != null) {
                mOnFileUploadListener.onInterrupted();
            }
        }
        if (mNotEnoughHudParams) {
            Log.w(TAG, "disconnected when not enough hud params");
            onDisconnectionWhileGettingParams();
        } else {
            Log.w(TAG, "disconnected normally");
            onNormalDisconnection();
        }
    }

    /**
     * Full teardown after a completed handshake: alert, scan list and a reconnect attempt to the
     * saved device, then writing and forwarding are turned off, every progress and warning dialog
     * is closed, the OBD log stream is closed and the disconnect listener is told. Pending
     * handshake, refresh and DTC runnables are cancelled near the end.
     */
    private void onNormalDisconnection() {
        showDisconnectionAlert();
        MvpSwitcher.getInstance().goScanBleList();
        connectLastDeviceAfterDisconnection();

        mIsBleDeviceConnected = false;

        BleWritingSupporter.getInstance().enableWriting(false);
        WazeListener.getInstance().allowSendingToHud(false);
        PhoneCallListener.getInstance().allowSendingToHud(false);

        if (Support.isProgressShowing()) {
            Support.dismissProgress();
        }
        if (MainActivity.sScanProgressDialogOfListView != null) {
            MainActivity.sScanProgressDialogOfListView.dismiss();
        }
        Support.dismissProgressBtn();
        Support.dissmisDialog();
        Support.dismissDialogWithWarning();
        ObdLogSupporter.closeSavingStream();
        if (mOnBleDisconnected == null) {
            Log.d(TAG, "mOnBleDisconnected == null");
        } else {
            mOnBleDisconnected.onBleDisconnected();
        }
        SettingView.sJustConnectedDevice = false;
        removeCallsBackWhenDisconnected();
        hideAlertsWhenDisconnected();
    }

    /**
     * Quiet path with no alert and no screen change. If the reconnect succeeds,
     * onBleDeviceConnected restarts the handshake from the beginning.
     */
    private void onDisconnectionWhileGettingParams() {
        mIsBleDeviceConnected = false;
        BleWritingSupporter.getInstance().enableWriting(false);
        WazeListener.getInstance().allowSendingToHud(false);
        PhoneCallListener.getInstance().allowSendingToHud(false);

        connectLastDeviceAfterDisconnection();
    }

    /**
     * Cancels every runnable this class may still have pending for the lost connection, plus the
     * two speed-alert dismissers held in RunnableSupporter.
     */
    private void removeCallsBackWhenDisconnected() {
        Log.d(TAG, "removeCallsBackWhenDisconnected()");

        MainActivity.sHandler.removeCallbacks(mRequestHudVersionInfo);
        MainActivity.sHandler.removeCallbacks(mNotifyReceivingEnoughParams);
        MainActivity.sHandler.removeCallbacks(mCallUpdateViewInterface);
        MainActivity.sHandler.removeCallbacks(mDtcReadingTimeout);
        cancelTimerToAlertUnvailableDevice();

        MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoDismissSpeedAlertOfCarSettingView);
        MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoDismissSpeedAlertOfFailureAnalysisView);
    }

    private void hideAlertsWhenDisconnected() {
        HomePresenter.hideMovingAlert();
        SettingPresenter.hideMovingAlert();
        CarInfoSettingPresenter.hideMovingAlert();
        FailureAnalysisPresenter.hideMovingAlert();

        GpsSupporter.hideGpsRequestDialog();
        GpsSupporter.hideGoogleGpsRequestDialog();
    }

    private void hideAlertWhenConnected() {
        GpsSupporter.hideGpsRequestDialog();
        GpsSupporter.hideGoogleGpsRequestDialog();
    }

    /**
     * Skipped when the device has no Bluetooth adapter (getDefaultAdapter returns null) or
     * Bluetooth is off. After an ACC-off packet (state 1) the message ends in " (A)"; after power
     * off (state 2) it ends in " (P)". OK only cancels the auto-dismiss, so an alert the user
     * closes leaves the event processor and presenter registered.
     */
    private void showDisconnectionAlert() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null || btAdapter.isEnabled() == false) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.sContext);
        String content = MainActivity.sContext.getString(R.string.h100_disconnected);
        if (PowerAndAccStateSupporter.getPowerAndAccState() == 2) {
            content += " (P)";
        } else if (PowerAndAccStateSupporter.getPowerAndAccState() == 1) {
            content += " (A)";
        }
        builder.setMessage(content)
                .setCancelable(false)
                .setPositiveButton(MainActivity.sContext.getString(R.string.ok_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                MainActivity.sHandler.removeCallbacks(mAutoDismissDisconnectAlert);
                            }
                        });
        mDisconnectAlert = builder.create();
        // Dialog buttons exist only once the dialog is shown, so the button color is set in the
        // show listener.
        mDisconnectAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDisconnectAlert.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(Color.parseColor("#48bcff"));
            }
        });
        mDisconnectAlert.show();

        // Auto-dismisses after 10 s; the runnable is also published through RunnableSupporter.
        MainActivity.sHandler.removeCallbacks(mAutoDismissDisconnectAlert);
        MainActivity.sHandler.postDelayed(mAutoDismissDisconnectAlert, 10000);
        RunnableSupporter.sAutoDismissDisconnectAlert = mAutoDismissDisconnectAlert;
    }

    /**
     * Drops the current connection, then connects to the name and address last stored by
     * saveBleDevice.
     */
    private void connectLastDeviceAfterDisconnection() {
        BleCenter.getInstance().disconnectDevice();
        SessionBLE sessionBLE = new SessionBLE(MainActivity.sContext);

        BluetoothLEDevice bluetoothLEDevice = new BluetoothLEDevice(
                sessionBLE.get_BLE_last_Name(), sessionBLE.get_BLE_last());
        BleCenter.getInstance().connectToDevice(bluetoothLEDevice);
    }

    /**
     * Forwards scan results to the event processor. Nothing is forwarded while the
     * Bluetooth-enable dialog is showing or no processor is registered.
     */
    @Override
    public void onLeScan(final BluetoothLEDevice device) {
        Log.d(TAG, "onLeScan(): "
                + device.getDeviceName() + " " + device.getAddress());
        if (BluetoothSupporter.isBluetoothRequestDialogShowing())
            return;
        if (mEventProcessor == null) {
            Log.d(TAG, "mEventProcessor == null");
            return;
        }
        mEventProcessor.onScanBLeResult(device);
    }

    /**
     * The same gates as onLeScan apply to the end-of-scan notice.
     */
    @Override
    public void onStopLeScan(boolean byTimeout) {
        Log.d(TAG, "onStopLeScan()");
        if (BluetoothSupporter.isBluetoothRequestDialogShowing()) return;
        if (mEventProcessor == null) {
            Log.d(TAG, "mEventProcessor == null");
            return;
        }
        mEventProcessor.onStopScanBLeResult(byTimeout);
    }

    /**
     * Handshake step after the module versions: decodes the basic setup into the shared model,
     * stores it and gives the next step 3 s. Repeats are ignored. No request is sent here; the
     * next expected packet is an OBD setup response, which may arrive appended to this one.
     */
    private void processBasicSetupValue(byte[] bytes) {
        if (mBasicSetupReceived) {
            return;
        }
        mBasicSetupReceived = true;
        HudBasicSetupModel model = HudBasicSetupModel.getInstance();
        HudBasicSetupSupporter.toHudBasicSetupModel(model, bytes);
        model.save();
        setTimerToAlertUnvailableDevice(3000);
    }

    /**
     * Skipped while a disconnect is pending. Expects BleCenter to report the connected device it
     * is about to store.
     */
    private void saveBleDevice() {
        if (BleCenter.getInstance().isWaitingForDisconnection()) {
            return;
        }
        BluetoothLEDevice bluetoothLEDevice = (BluetoothLEDevice) BleCenter.getInstance().getConnectedDevice();
        SessionBLE sessionBLE = new SessionBLE(MainActivity.sContext);
        sessionBLE.set_BLE_last(bluetoothLEDevice.getAddress());
        sessionBLE.set_BLE_last_Name(bluetoothLEDevice.getDeviceName());
    }

    /**
     * Taken only after the basic setup, and only once. After it is stored, the handshake goes on
     * with a unique-ID request when UniqueIdSupporter allows one; otherwise it completes here.
     */
    private void processObdSetupResponse(byte[] bytes) {
        Log.d(TAG, "processObdSetupResponse()");
        if (mBasicSetupReceived == false) {
            Log.d(TAG, "processObdSetupResponse(): mBasicSetupReceived == false");
            return;
        }
        if (mObdSetupReceived) {
            Log.d(TAG, "processObdSetupResponse(): mObdSetupReceived == true");
            return;
        }
        mObdSetupReceived = true;

        HudObdSetupModel model = HudObdSetupModel.getInstance();
        HudObdSetupSuppoter.toHudObdSetupData(model, bytes);
        model.save();

        if (UniqueIdSupporter.isAvailableToRequestUniqueId()) {
            BleWritingSupporter.getInstance().addByteArrayToWrite(
                    UniqueIdSupporter.getRequestBytes());
            setTimerToAlertUnvailableDevice(3000);
        } else {
            processAfterReceivingEnoughParams();
        }
    }

    /**
     * Taken once; the handshake goes on to a car-code request when CarCodeSupporter allows one,
     * otherwise it completes here.
     */
    private void processUniqueIdResponse(byte[] bytes) {
        Log.d(TAG, "processUniqueIdResponse()");
        if (mUniqueIdReceived) {
            return;
        }
        mUniqueIdReceived = true;
        UniqueIdSupporter.toUniqueIdData(UniqueIdData.getInstance(), bytes);
        if (CarCodeSupporter.isAvailableToRequestCarCode()) {
            BleWritingSupporter.getInstance().addByteArrayToWrite(
                    CarCodeSupporter.getRequestBytes());
            setTimerToAlertUnvailableDevice(3000);
        } else {
            processAfterReceivingEnoughParams();
        }
    }

    /**
     * Last possible handshake step; a repeat is ignored and the first one completes the handshake.
     */
    private void processCarCodeResponse(byte[] bytes) {
        Log.d(TAG, "processCarCodeResponse()");
        if (mCarcodeReceived) {
            return;
        }
        mCarcodeReceived = true;
        CarCodeSupporter.toCarCodeData(CarCodeData.getInstance(), bytes);
        processAfterReceivingEnoughParams();
    }

    /**
     * Ends the handshake exchange: sends the stored basic setup back as apply bytes and stops the
     * watchdog. It also makes the disconnect alert's OK button unclickable and cancels its
     * auto-dismiss, because mNotifyReceivingEnoughParams closes the alert itself one second later.
     * Finally it asks for a 512-byte MTU.
     */
    private void processAfterReceivingEnoughParams() {
        byte[] applyBytes = HudBasicSetupSupporter.getApplyBytes(
                HudBasicSetupModel.getInstance());
        BleWritingSupporter.getInstance().addByteArrayToWrite(applyBytes);

        cancelTimerToAlertUnvailableDevice();
        if (mDisconnectAlert != null) {
            mDisconnectAlert.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
        }
        MainActivity.sHandler.removeCallbacks(mAutoDismissDisconnectAlert);

        MainActivity.sHandler.removeCallbacks(mNotifyReceivingEnoughParams);
        MainActivity.sHandler.postDelayed(mNotifyReceivingEnoughParams, 1000);
        RunnableSupporter.sBleListenerNotifyReceivingEnoughParams = mNotifyReceivingEnoughParams;

        BleCenter.getInstance().requestMtu(512);
    }

    /**
     * Refreshes the registered presenter; with none registered it only logs.
     */
    private Runnable mCallUpdateViewInterface = new Runnable() {
        @Override
        public void run() {
            if (mCurrentPresenter == null) {
                Log.d(TAG, "mCallUpdateViewInterface: mCurrentPresenter == null");
                return;
            }
            mCurrentPresenter.updateView();
        }
    };

    /**
     * First handshake response: stops the remaining version-request retries, stores the data and
     * gives the module-version response 3 s.
     */
    private void processVersionInfoResponse(byte[] bytes) {
        Log.d(TAG, "processVersionInfoResponse()");
        if (mVersionInfoReceived) {
            return;
        }
        mVersionInfoReceived = true;
        MainActivity.sHandler.removeCallbacks(mRequestHudVersionInfo);
        HudVersionInfoSupporter.toHudVersionInfoData(HudVersionInfoModel.getInstance(), bytes);
        setTimerToAlertUnvailableDevice(3000);
    }

    /**
     * Needs the version info first and is taken once. It then queues the basic-setup request,
     * which the display answers with the packet processBasicSetupValue handles.
     */
    private void processObdAndMcanVersionInfoResponse(byte[] bytes) {
        Log.d(TAG, "processObdAndMcanVersionInfoResponse()");
        if (mVersionInfoReceived == false) {
            Log.d(TAG, "processObdAndMcanVersionInfoResponse(): mVersionInfoReceived == false");
            return;
        }
        if (mObdAndMcanInfoReceived) {
            Log.d(TAG, "processObdAndMcanVersionInfoResponse(): mObdAndMcanInfoReceived == true");
            return;
        }
        mObdAndMcanInfoReceived = true;
        ObdAndMcanVersionInfoSupporter.toObdAndMcanVersionInfoData(
                ObdAndMcanVersionInfoModel.getInstance(), bytes);

        BleWritingSupporter.getInstance().addByteArrayToWrite(
                HudBasicSetupSupporter.getRequestBytes());
        setTimerToAlertUnvailableDevice(3000);
    }

    /**
     * The flag is set before sending, because sendUploadBytesOrEndBytes returns early while it is
     * false. The screen stays on until the end ack arrives.
     */
    private void processFileUploadStart(byte[] bytes) {
        mIsUploadingFile = true;
        sendUploadBytesOrEndBytes();
        if (mOnFileUploadListener != null) {
            mOnFileUploadListener.onFileUploadStart();
        } else {
            Log.d(TAG, "processFileUploadStart(): mOnFileUploadListener == null");
        }

        keepScreenOn();
    }

    private void keepScreenOn() {
        MainActivity.sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each update ack releases the next batch of chunks; acks that arrive when no upload is
     * running are ignored.
     */
    private void processFileUpload(byte[] bytes) {
        if (mIsUploadingFile == false) {
            return;
        }
        sendUploadBytesOrEndBytes();
        if (mOnFileUploadListener != null) {
            mOnFileUploadListener.onFileUpload(FileUploadSupporter.getCount());
        } else {
            Log.d(TAG, "processFileUpload(): mOnFileUploadListener == null");
        }
    }

    /**
     * Clears the upload buffers, turns queued writing back on and reports the result parsed from
     * the end ack.
     */
    private void processFileUploadEnd(byte[] bytes) {
        mIsUploadingFile = false;
        FileUploadSupporter.clearBuffers();

        BleWritingSupporter.getInstance().enableWriting(true);
        if (mOnFileUploadListener != null) {
            mOnFileUploadListener.onFileUploadEnd(FileUploadSupporter.getUpdateResult(bytes));
        } else {
            Log.d(TAG, "processFileUploadEnd(): mOnFileUploadListener == null");
        }

        removeKeepScreenOn();
    }

    private void removeKeepScreenOn() {
        MainActivity.sActivity.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Number of chunks sent per ack; with 1, each ack releases exactly one chunk. It is public and
     * static, so every upload uses the current value.
     */
    public static int PACKETS_EVERY_TIME = 1;

    /**
     * Upload chunks are written straight to BleCenter, not through the shared write queue. With
     * nothing left it writes the end packet and clears the flag, so later update acks are ignored.
     * Example with PACKETS_EVERY_TIME = 3 and 2 chunks left: both are written and the loop
     * returns, and the next ack sends the end packet.
     */
    private void sendUploadBytesOrEndBytes() {
        if (mIsUploadingFile == false) {
            return;
        }

        if (FileUploadSupporter.haveNextUploadBytes() == false) {
            byte[] endBytes = FileUploadSupporter.getEndBytes();
            BleCenter.getInstance().write(endBytes);
            setUploadingFile(false);
            return;
        }

        for (int i = 0; i < PACKETS_EVERY_TIME; i++) {
            // Returns when the chunks run out partway through a batch; the end packet waits for
            // the next ack.
            if (!FileUploadSupporter.haveNextUploadBytes())
                return;

            byte[] bytes = FileUploadSupporter.getUploadBytes();
            if (bytes == null) {
                Log.d(TAG, "sendUploadBytesOrEndBytes(): bytes == null");
            } else {
                BleCenter.getInstance().write(bytes);
            }
        }
    }

    /**
     * From here on onReceiveData sends every incoming byte to the log file instead of parsing it.
     */
    private void processLogSaveStart() {
        Log.d(TAG, "processLogSaveStart()");
        mIsSavingObdLog = true;
    }

    /**
     * Closes the log file, turns queued writing back on and resends navigation commands if
     * navigation is active.
     */
    private void processLogSaveStop() {
        Log.d(TAG, "processLogSaveStop()");
        mIsSavingObdLog = false;
        BleWritingSupporter.getInstance().enableWriting(true);
        ObdLogSupporter.closeSavingStream();
        if (WazeManager.getInstance().isIsNavigating() && WazeManager.getInstance().isInWazeMode()) {
            WazeListener.getInstance().sendLastCommands();
        }
    }

    /**
     * With content, it marks that a log can be generated and requests the first chunk. Without
     * content, the listener hears so one second later.
     */
    private void processObdUpdateLogStartAck(byte[] bytes) {
        Log.d(TAG, "processObdUpdateLogStartAck");
        mIsSavingObdUpdateLog = true;
        if (UpdateLogSupporter.hasObdUpdateLogContent(bytes)) {
            UpdateLogSupporter.setHasContentToGenerateLog(true);
            BleCenter.getInstance().write(UpdateLogSupporter.getUpdateLogBytes());
        } else {
            Log.d(TAG, "processObdUpdateLogStartAck(): no log content!");
            MainActivity.sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processWhenNoUpdateLogContent();
                }
            }, 1000);
        }
    }

    /**
     * Each chunk is appended and the next one requested, so the display sets the pace at one chunk
     * per reply. Chunks that arrive when no update-log read is running are ignored.
     */
    private void processObdUpdateLogSend(byte[] bytes) {
        Log.d(TAG, "processObdUpdateLogSend");
        if (mIsSavingObdUpdateLog == false) {
            Log.d(TAG, "processObdUpdateLogSend(): mIsSavingObdUpdateLog == false");
            return;
        }
        UpdateLogSupporter.write(UpdateLogSupporter.getUpdateLogContent(bytes));
        BleCenter.getInstance().write(UpdateLogSupporter.getUpdateLogBytes());
    }

    /**
     * Ends the update-log read and notifies the listener.
     */
    private void processObdUpdateLogSendLast(byte[] bytes) {
        Log.d(TAG, "processObdUpdateLogSendLast");
        processWhenFinishReadingUpdateLog();
    }

    private void processWhenNoUpdateLogContent() {
        mIsSavingObdUpdateLog = false;

        if (mOnObdUpdateLogListener != null) {
            mOnObdUpdateLogListener.onNoUpdateLogContent();
        } else {
            Log.d(TAG, "processWhenNoUpdateLogContent == null");
        }
    }

    private void processWhenFinishReadingUpdateLog() {
        mIsSavingObdUpdateLog = false;

        if (mOnObdUpdateLogListener != null) {
            mOnObdUpdateLogListener.onFinishReadingUpdateLog();
        } else {
            Log.d(TAG, "mOnObdUpdateLogListener == null");
        }
    }

    /**
     * DTC packets are sorted in priority order: speed notice, first, last, and otherwise a middle
     * packet. Every kind is acked with the index taken from the packet. First and middle packets
     * restart the 10 s timeout; last packets and speed notices cancel it.
     */
    private void processDtcInformation(byte[] bytes) {
        Log.d(TAG, "processDtcInformation()");
        if (DtcReadingSupporter.dtcNotifiesSpeedIsOver5(bytes)) {
            processDtcNotifiesSpeedIsOver(bytes);
            extraProcessDtcNotifiesSpeedIsOver();
        } else if (DtcReadingSupporter.isFirstDtcInformation(bytes)) {
            processFirstDtcInformation(bytes);
            extraProcessFirstDtcInformation();
        } else if (DtcReadingSupporter.isLastDtcInformation(bytes)) {
            processLastDtcinformation(bytes);
            extraProcessLastDtcInformation();
        } else {
            processGeneralDtcInformation(bytes);
        }
    }

    private void processFirstDtcInformation(byte[] bytes) {
        Log.d(TAG, "processFirstDtcInformation()");
        MainActivity.sHandler.removeCallbacks(mDtcReadingTimeout);
        // Restarted on every packet, so the 10 s limit applies between packets, not to the whole
        // read.
        MainActivity.sHandler.postDelayed(mDtcReadingTimeout, 10_000);

        DtcReadingSupporter.readCodesFromResponse(bytes);
        byte[] dtcAckBytes = DtcReadingSupporter.getDtcAckBytes(
                DtcReadingSupporter.getIndexFromDtcResponse(bytes));
        BleCenter.getInstance().write(dtcAckBytes);
    }

    /**
     * Reads the final codes and acks them; reporting and cleanup happen in
     * extraProcessLastDtcInformation.
     */
    private void processLastDtcinformation(byte[] bytes) {
        Log.d(TAG, "processLastDtcinformation()");
        MainActivity.sHandler.removeCallbacks(mDtcReadingTimeout);
        DtcReadingSupporter.readCodesFromResponse(bytes);
        byte[] dtcAckBytes = DtcReadingSupporter.getDtcAckBytes(
                DtcReadingSupporter.getIndexFromDtcResponse(bytes));
        BleCenter.getInstance().write(dtcAckBytes);
    }

    private void processGeneralDtcInformation(byte[] bytes) {
        Log.d(TAG, "processGeneralDtcInformation()");
        MainActivity.sHandler.removeCallbacks(mDtcReadingTimeout);
        MainActivity.sHandler.postDelayed(mDtcReadingTimeout, 10_000);

        DtcReadingSupporter.readCodesFromResponse(bytes);
        byte[] dtcAckBytes = DtcReadingSupporter.getDtcAckBytes(
                DtcReadingSupporter.getIndexFromDtcResponse(bytes));
        BleCenter.getInstance().write(dtcAckBytes);
    }

    private void extraProcessFirstDtcInformation() {
        Log.d(TAG, "extraProcessFirstDtcInformation()");

    }

    /**
     * Turns the collected codes into detail objects and hands them to the listener, then resets
     * the read state and resends navigation commands. The codes are cleared only after findDtc has
     * used them.
     */
    private void extraProcessLastDtcInformation() {
        Log.d(TAG, "extraProcessLastDtcInformation()");
        DtcSupporter.DtcObject[] detailDtcs = DtcSupporter.findDtc(DtcReadingSupporter.getCodes());
        if (mOnDtcReadingListener != null) {
            mOnDtcReadingListener.onFinishReadingDtc(detailDtcs);
        } else {
            Log.d(TAG, "extraProcessLastDtcInformation(): mOnDtcReadingListener == null");
        }
        mIsReadingFailureCode = false;
        BleWritingSupporter.getInstance().enableWriting(true);
        DtcReadingSupporter.reinitCodes();
        if (WazeManager.getInstance().isIsNavigating() && WazeManager.getInstance().isInWazeMode()) {
            WazeListener.getInstance().sendLastCommands();
        }
    }

    /**
     * Only notifies the listener; the reading flag, writing state and collected codes stay as they
     * are.
     */
    private Runnable mDtcReadingTimeout = new Runnable() {
        @Override
        public void run() {
            if (mOnDtcReadingListener == null) {
                Log.d(TAG, "mDtcReadingTimeout: mOnDtcReadingListener == null");
                return;
            }
            mOnDtcReadingListener.onDtcReadingTimeOut();
        }
    };

    /**
     * Acks the notice but reads no codes from it.
     */
    private void processDtcNotifiesSpeedIsOver(byte[] bytes) {
        Log.d(TAG, "extraProcessDtcNotifiesSpeedIsOver");
        if (mOnDtcReadingListener != null) {
            mOnDtcReadingListener.onDtcNotifiesSpeedOver();
        } else {
            Log.d(TAG, "processDtcNotifiesSpeedIsOver(): mOnDtcReadingListener == null");
        }
        MainActivity.sHandler.removeCallbacks(mDtcReadingTimeout);

        byte[] dtcAckBytes = DtcReadingSupporter.getDtcAckBytes(
                DtcReadingSupporter.getIndexFromDtcResponse(bytes));
        BleCenter.getInstance().write(dtcAckBytes);
    }

    /**
     * The same cleanup as at the end of a full read, without reporting any codes.
     */
    private void extraProcessDtcNotifiesSpeedIsOver() {
        mIsReadingFailureCode = false;
        BleWritingSupporter.getInstance().enableWriting(true);
        DtcReadingSupporter.reinitCodes();
        if (WazeManager.getInstance().isIsNavigating() && WazeManager.getInstance().isInWazeMode()) {
            WazeListener.getInstance().sendLastCommands();
        }
    }

    private void sendRouteStatus() {
        BleWritingSupporter.getInstance().addByteArrayToWrite(
                WazeRouteStatus.getWazeRouteStatusBytes());
    }

    private void saveObdLogContent(byte[] bytes) {
        ObdLogSupporter.write(bytes);
    }

    /**
     * onReceiveData reads this flag on every notification, so turning it on diverts all incoming
     * data to the log.
     */
    public void setLogSaveStatus(boolean saving) {
        mIsSavingObdLog = saving;
    }

    public boolean isSavingObdLog() {
        return mIsSavingObdLog;
    }

    public void setObdUpdateLogSaveStatus(boolean status) {
        mIsSavingObdUpdateLog = status;
    }

    public boolean isSavingObdUpdateLog() {
        return mIsSavingObdUpdateLog;
    }

    public void setReadingFailureCode(boolean reading) {
        mIsReadingFailureCode = reading;
    }

    public boolean isReadingFailureCode() {
        return mIsReadingFailureCode;
    }

    /**
     * Static, so sendUploadBytesOrEndBytes can clear it once the end packet is written.
     */
    public static void setUploadingFile(boolean uploadingFile) {
        mIsUploadingFile = uploadingFile;
    }
}
