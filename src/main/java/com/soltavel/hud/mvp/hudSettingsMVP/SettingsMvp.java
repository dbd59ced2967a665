/*
 * Declares the contract between the settings screen and its presenter. The View interface exposes
 * getters and setters for each displayed setting, plus callbacks for BLE scan and connection
 * results. The Presenter interface receives the user's changes and commands. State reaches the
 * view through its set methods and BLE callbacks, and user input leaves it through the matching on
 * methods.
 */
package com.soltavel.hud.mvp.hudSettingsMVP;

import com.ma.pontus.base.BasePresenter;
import com.ma.pontus.base.BaseView;
import com.ma.pontus.ble.BluetoothLEDevice;

public interface SettingsMvp {

    public enum SpeedLimitStyle{
        CIRCLE,
        SQUARE,
    }

    public enum SpeedMode{
        AUTO_MODE,
        KM_PER_HOUR,
        MILE_PER_HOUR
    }

    /**
     * Typed through BaseView with this contract's Presenter, so each view is paired with a
     * presenter of the matching type.
     */
    interface View extends BaseView<Presenter>{
        int getAngle();

        void setAngle( int angle );

        int getBrightnessManual();

        void setBrightnessManual( int brightness );

        int getBrightnessOffset();

        void setBrightnessOffset( int offset );

        int getBackground();

        void setBackground( int background );

        /**
         * BLE results arrive one device per call rather than as a list, so any list of devices has
         * to be built up call by call.
         */
        void scanBleListResult(BluetoothLEDevice ble);

        void connectBleListSuccess(BluetoothLEDevice ble);

        void connectBleListFails(BluetoothLEDevice ble);

        void show();

        void blockViewForMillis(int millis);

        void setSecondGuide(Boolean set);

        void setFailureAnalysis(Boolean set);

        void setCheckDemo(Boolean set);
        /**
         * Automatic brightness is a plain boolean here, while HudBasicSetupModel stores it as an
         * int under BRIGHTNESS_AUTO.
         */
        boolean getBrightnessAuto();

        void setBrightnessAuto(boolean isAuto);

        void setVisibleFailureAnalysisLay(Boolean set);

        void setTimeTaken(Boolean set);

        void setEstimatedArrivalTime(Boolean set);

        void setKmAndMeter(Boolean set);

        void setMileAndYard(Boolean set);

        void setCANNavigation(Boolean set);

        void setMAPPYNavigation(Boolean set);

        void setDPFStatus(Boolean set);

        void setRemainFuel(Boolean set);

        void setPossibleDistance(Boolean set);

        void setTemperature_ofCoolant(Boolean set);

        void setDrivingDistance(Boolean set);

        void setDrivingTime(Boolean set);

        void setBatteryChargeRate(Boolean set);

        void setAverageMileage(Boolean set);

        void setUseHUD(Boolean set);

        void setFuelDisplayUse(Boolean set);

        void setDrivingInfoUse(Boolean set);
        void onCheckConnectedBleResult(BluetoothLEDevice ble);
    }

    /**
     * Most on methods pair by name with a View setter, for example onDPFStatus with setDPFStatus,
     * giving each control one input path and one display path.
     */
    interface Presenter extends BasePresenter{

        void onAngle( int angle );
        void onBrightnessManual( int brightness );

        void onBackground( int background );

        void updateView();
        void onKmAndMeter(Boolean check);
        void onMileAndYard(Boolean check);
        void onHomeBack();

        void onFailureAnalysis(Boolean check);

        void onApplySecuritySettings();

        void onResetToFactoryListener();

        void onStartScanBleList();

        void onCheckDemo(Boolean check);

        void onTimeTaken(Boolean check);

        void onEstimatedArrivalTime(Boolean check);

        void onCANNavigation(Boolean check);

        void onSecondGuide(Boolean check);

        void onMAPPYNavigation(Boolean check);

        void onDPFStatus(Boolean check);

        void onRemainFuel(Boolean check);

        void onPossibleDistance(Boolean check);

        void onTemperature_ofCoolant(Boolean check);

        void onDrivingDistance(Boolean check);

        void onDrivingTime(Boolean check);

        void onBatteryChargeRate(Boolean check);

        void onAverageMileage(Boolean check);

        void onUseHUD(Boolean check);

        void onFuelDisplayUse(Boolean check);

        void onDrivingInfoUse(Boolean check);

        void onCheckConnectedBle();

        /**
         * Takes the same BluetoothLEDevice type that the View's scan and connect callbacks
         * receive.
         */
        void onConnectBle(BluetoothLEDevice ble);

        void onBrightnessAuto(boolean isAuto);

        void onBrightnessOffset(int offset);
    }
}
