package com.soltavel.hud;

import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.session.SessionBLE;
import com.soltavel.hud.mvp.carInfoSettingsMVP.CarInfoSettingPresenter;
import com.soltavel.hud.mvp.failureAnalysisMVP.FailureAnalysisPresenter;
import com.soltavel.hud.mvp.homeMVP.HomePresenter;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingPresenter;
import com.soltavel.hud.util.Support;

/**
 * The runnables shared across screens, all posted on MainActivity.sHandler. Keeping them here lets
 * any screen (and MainActivity when Bluetooth goes off) remove a runnable another one posted.
 * The fields without a body here are filled in by BleListener with its own runnables.
 */
public class RunnableSupporter {

    /**
     * Fallback of the start-up and reconnect: the last HUD was not reached in time, so the scan
     * list is shown. BleListener removes it once a device connects.
     */
    public static Runnable sGoBlelistViewWhenCannotConnectToLastBle = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.sScanProgressDiaglog != null) {
                MainActivity.sScanProgressDiaglog.dismiss();
            }
            MainActivity.goBleScanListView();
        }
    };

    /**
     * Connects again to the saved last HUD, as the start-up does.
     */
    public static Runnable sAutoReconnectToLastBle = new Runnable() {
        @Override
        public void run() {
            SessionBLE session = new SessionBLE(MainActivity.sContext);
            BleCenter.getInstance().connectToDevice(new BluetoothLEDevice(session.get_BLE_last_Name(),
                    session.get_BLE_last()));
        }
    };

    /**
     * The device chosen in a list; sConnectToDeviceALittleLate connects to it after the current
     * link is dropped.
     */
    public static BluetoothLEDevice sDeviceToConnectLater;

    public static Runnable sConnectToDeviceALittleLate = new Runnable() {
        @Override
        public void run() {
            BleCenter.getInstance().connectToDevice(sDeviceToConnectLater);
        }
    };

    /**
     * Re-scan in the BLE list view. Nothing posts it; it is only removed.
     */
    public static Runnable sAutoSearchInBleListView = new Runnable() {
        @Override
        public void run() {
            BleCenter.getInstance().startLeScan();
        }
    };

    // Set by BleListener to its own runnables.
    public static Runnable sDtcReadingTimeout;
    public static Runnable sBleListenerOnConnectedToUnvailableDevice;
    public static Runnable sBleListenerNotifyReceivingEnoughParams;
    public static Runnable sAutoDismissDisconnectAlert;

    public static Runnable sAutoDismissSpeedAlertOfHomeView = new Runnable() {
        @Override
        public void run() {
            HomePresenter.hideMovingAlert();
        }
    };

    public static Runnable sAutoDismissSpeedAlertOfSettingView = new Runnable() {
        @Override
        public void run() {
            SettingPresenter.hideMovingAlert();
        }
    };

    public static Runnable sAutoDismissSpeedAlertOfCarSettingView = new Runnable() {
        @Override
        public void run() {
            CarInfoSettingPresenter.hideMovingAlert();
        }
    };

    public static Runnable sAutoDismissSpeedAlertOfFailureAnalysisView = new Runnable() {
        @Override
        public void run() {
            FailureAnalysisPresenter.hideMovingAlert();
        }
    };

    /**
     * Closes the update result dialog, as its button does.
     */
    public static Runnable sAutoDismissUpdateResult = new Runnable() {
        @Override
        public void run() {
            Support.dismissProgressBtn();
        }
    };
}
