/*
 * Presenter for the HUD settings screen. Each user toggle or slider updates a singleton setup
 * model (basic or OBD) while a BLE device is connected, builds an apply packet from that model and
 * queues it for writing, then mirrors the value back to the view and saves the model. In the
 * constructor it registers itself with the shared BleListener as event processor and current
 * presenter, and the navigation helpers clear that registration before switching views. It also
 * handles BLE scanning and connecting, factory reset, refreshing every control from the stored
 * models, and a static driving-movement alert.
 */
package com.soltavel.hud.mvp.hudSettingsMVP;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.soltavel.hud.MainActivity.sContext;
import static com.soltavel.hud.MainActivity.sHandler;
import static com.soltavel.hud.MainActivity.sShowToastHudIsOff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Toast;

import com.soltavel.hud.R;
import com.soltavel.hud.RunnableSupporter;
import com.soltavel.hud.dataprocess.basicsetupprocess.HudBasicSetupSupporter;
import com.soltavel.hud.dataprocess.obdsetupprocess.HudObdSetupSuppoter;
import com.soltavel.hud.gps.GpsSupporter;
import com.soltavel.hud.mvp.homeSubViewMVP.HudVersionInfoModel;
import com.soltavel.hud.util.Support;
import com.soltavel.hud.util.Support.OnClickDialogListener;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BleInterfaces.BleController;
import com.ma.pontus.ble.BleInterfaces.BleDevice;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.FactorySupporter;
import com.ma.pontus.dataprocess.obdlog.ObdLogFileManager;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.eventlisteners.PhoneCallListener;
import com.ma.pontus.eventlisteners.WazeListener;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.session.SessionLastOBD;
import com.ma.pontus.util.BleSelectionDisasble;
import com.ma.pontus.util.Log;

/**
 * Implements the view's presenter contract and two BleListener roles, so scan, connect and
 * parameter events reach this object only while it is registered with the BleListener singleton.
 */
public class SettingPresenter implements SettingsMvp.Presenter,
                                         BleListener.EventProcessor,
                                         BleListener.CurrentPresenterter {

  /**
   * Set once in the constructor; checkNotNull throws a NullPointerException with the given message
   * if the view is null.
   */
  private final SettingsMvp.View mSettingView;
  private static final int BLOCK_INTERVAL = 1000;      // BLOCK_INTERVAL ms will block Setting Fragment
  /**
   * Used only by onAngle, which locks the view twice as long as the other handlers.
   */
  private static final int BLOCK_INTERVAL_ANGLE = 2000;
  /**
   * Static, so it is shared across presenter instances; it holds the alert currently shown by
   * showMovingAlert, or null once hideMovingAlert has dismissed it.
   */
  private static AlertDialog mAlertMoving = null;

  BleController bleController;
  /**
   * Both models are singletons obtained at field initialisation, so changes made here are the same
   * objects that updateView and resetToFactory later read through getInstance.
   */
  HudBasicSetupModel mBasicSetupModel = HudBasicSetupModel.getInstance();
  HudObdSetupModel mObdSetupModel = HudObdSetupModel.getInstance();

  private static final String TAG = "SettingPresenter";

  /**
   * Wires the view back to this presenter and makes it the BleListener target, replacing any
   * presenter registered before; bleController must be set before any handler runs because every
   * handler calls isDeviceConnected on it.
   */
  public SettingPresenter(SettingsMvp.View settingView) {
    mSettingView = checkNotNull(settingView, "settingView cannot be null!");

    settingView.setPresenter(this);

    BleListener bleListener = BleListener.getInstance();
    bleListener.setEventProcessor(this);
    bleListener.setCurrentPresenter(this);

    bleController = BleCenter.getInstance();
  }

  @Override
  public void start() {
  }

  /**
   * Clears both BleListener registrations before switching to the home view, so BLE events are no
   * longer delivered to this presenter after it leaves the screen.
   */
  @Override
  public void onHomeBack() {
    BleListener.getInstance().setEventProcessor(null);
    BleListener.getInstance().setCurrentPresenter(null);

    MvpSwitcher mSwitcher = MvpSwitcher.getInstance();
    mSwitcher.goHomeView();
  }

  /**
   * Unlike the other setting handlers, this one writes the packet immediately through
   * bleController.write and also queues it unless the listener is waiting for the first setting;
   * it does not check the just-selected or just-connected flags. When no device is connected only
   * the view changes, and save stores the model with its previous value.
   */
  @Override
  public void onBrightnessAuto(boolean isAutoEnabled) {
    if (bleController.isDeviceConnected()) {
      byte[] packet;

      if (isAutoEnabled) {
        mBasicSetupModel.setBrightnessAuto(1);
      } else {
        mBasicSetupModel.setBrightnessAuto(0);
      }
      // The packet is built from the whole basic model, not only from the brightness field just
      // changed.
      packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);

      bleController.write(packet);
      if (!BleListener.getInstance().isWaitingFirstSetting() ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    mSettingView.setBrightnessAuto(isAutoEnabled);
    mBasicSetupModel.save();

    mSettingView.blockViewForMillis(BLOCK_INTERVAL);
  }

  @Override
  public void onBrightnessManual(int brightnessManualProgress) {
    Log.d("nhap: ", "onBrightnessManual");
    if (bleController.isDeviceConnected()) {
      mBasicSetupModel.setBrightnessManual(brightnessManualProgress);
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      // Queuing is skipped while the first setting is awaited or during the just-selected and
      // just-connected windows that connectToDevice and the view manage. The model is still
      // updated, so the next packet that is queued carries this value.
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    mSettingView.setBrightnessManual(brightnessManualProgress);
    mBasicSetupModel.save();

    mSettingView.blockViewForMillis(BLOCK_INTERVAL);
  }

  /**
   * The view is locked before the model changes. Index 0 is stored as 0, and any other index is
   * stored shifted by 4; for example index 1 becomes 5, and updateBackground subtracts 4 again
   * when it reads values 5 to 8.
   */
  @Override
  public void onBackground(int index) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);
    if (bleController.isDeviceConnected()) {

      if (index == 0) {	//Light
        mBasicSetupModel.setImageBackground(index);
      } else {			//Dark
        mBasicSetupModel.setImageBackground(index + 4);
      }

      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }
    mSettingView.setBackground(index);
    mBasicSetupModel.save();
  }

  @Override
  public void onBrightnessOffset(int brightnessOffsetProgress) {
    if (bleController.isDeviceConnected()) {
      mBasicSetupModel.setBrightnessOffset(brightnessOffsetProgress);
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    mSettingView.setBrightnessOffset(brightnessOffsetProgress);
    mBasicSetupModel.save();
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

  }

  /**
   * Slider progress is converted to a degree as progress × 10 + 50; for example progress 3 gives
   * 80. The view receives the degree, matching updateAngle, which passes getDegree unchanged. The
   * view is locked for 2000 ms instead of 1000.
   */
  @Override
  public void onAngle(int angleProgress) {
    if (bleController.isDeviceConnected()) {
      mBasicSetupModel.setDegree(angleProgress * 10 + 50);
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    mSettingView.setAngle(angleProgress * 10 + 50);
    mBasicSetupModel.save();
    mSettingView.blockViewForMillis(BLOCK_INTERVAL_ANGLE);
  }

  /**
   * Distance unit 0 means km/m and 1 means miles/yards, the same codes updateDistanceUnit reads.
   */
  @Override
  public void onKmAndMeter(Boolean activeKmAndM) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {

      if (activeKmAndM) {
        mBasicSetupModel.setDistanceUnit(0);		// Km/M
      } else {
        mBasicSetupModel.setDistanceUnit(1);		// Miles/Yard
      }
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    // Only turning this option on switches the other unit button off. Turning it off changes no
    // other button here.
    if (activeKmAndM == true) {	mSettingView.setMileAndYard(false); }	// Mile and Yard button will be turn off
    mBasicSetupModel.save();
  }

  /**
   * Mirror of onKmAndMeter: activating stores unit 1. Only activation clears the km/m button in
   * the view.
   */
  @Override
  public void onMileAndYard(Boolean activeMileAndY) {
    if (bleController.isDeviceConnected()) {
      if (activeMileAndY) {
        mBasicSetupModel.setDistanceUnit(1);	// Miles/Yard
      } else {
        mBasicSetupModel.setDistanceUnit(0);	// Km/M
      }
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    if (activeMileAndY == true) { mSettingView.setKmAndMeter(false); }	// KM and M button will be turn off
    mBasicSetupModel.save();
  }

  /**
   * Empty body: this toggle changes neither a model nor the device. The same holds for the next
   * four handlers.
   */
  @Override
  public void onCANNavigation(Boolean activeCANNavigation) {

  }

  @Override
  public void onMAPPYNavigation(Boolean activeMAPPYNavigation) {

  }

  @Override
  public void onSecondGuide(Boolean activeSecondGuide) {

  }

  @Override
  public void onTimeTaken(Boolean activeTimeTaken) {

  }

  @Override
  public void onEstimatedArrivalTime(Boolean activeEstimatedArrivalTime) {

  }

  /**
   * Demo is stored as 1 for on and 0 for off, the codes updateDemo reads back.
   */
  @Override
  public void onCheckDemo(Boolean activeDemo) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activeDemo) {
        mBasicSetupModel.setDemo(1);	// ON
      } else {
        mBasicSetupModel.setDemo(0);	// OFF
      }
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    mSettingView.setCheckDemo(activeDemo);
    mBasicSetupModel.save();
  }

  /**
   * Sets only the enable flag of the distance/fuel/temperature group. Which item the group shows
   * is chosen by the three handlers that follow.
   */
  @Override
  public void onFuelDisplayUse(Boolean activeFuel) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activeFuel) {
        mBasicSetupModel.enableDistanceOrFuelOrTemperature(true);
      } else {
        mBasicSetupModel.enableDistanceOrFuelOrTemperature(false);
      }
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    mSettingView.setFuelDisplayUse(activeFuel);
    mBasicSetupModel.save();
  }

  /**
   * The three options share one selector: 0 is possible distance, 1 is remaining fuel and 2 is
   * coolant temperature. Only activation writes the selector and queues a packet, so switching an
   * option off leaves the stored selector unchanged. In the view, activation also clears the other
   * two buttons.
   */
  @Override
  public void onPossibleDistance(Boolean activePos) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activePos) {
        mBasicSetupModel.setDistanceOrFuelRemainingOrTemperature(0);
        byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
        if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
          BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
        }
      }
    }

    if (activePos) {
      mSettingView.setRemainFuel(false);
      mSettingView.setTemperature_ofCoolant(false);
    }
    mBasicSetupModel.save();
  }

  /**
   * Same pattern as onPossibleDistance, with selector value 1.
   */
  @Override
  public void onRemainFuel(Boolean activeRemain) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activeRemain) {
        mBasicSetupModel.setDistanceOrFuelRemainingOrTemperature(1);
        byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
        if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
          BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
        }
      }
    }
    if (activeRemain) {
      mSettingView.setPossibleDistance(false);
      mSettingView.setTemperature_ofCoolant(false);
    }
    mBasicSetupModel.save();
  }

  /**
   * Same pattern as onPossibleDistance, with selector value 2.
   */
  @Override
  public void onTemperature_ofCoolant(Boolean activeTemp ) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activeTemp) {
        mBasicSetupModel.setDistanceOrFuelRemainingOrTemperature(2);
        byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
        if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
          BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
        }
      }
    }

    if (activeTemp) {
      mSettingView.setPossibleDistance(false);
      mSettingView.setRemainFuel(false);
    }
    mBasicSetupModel.save();
  }

  /**
   * Sets only the enable flag of the DPF/mileage/driving-time group. The selected item is written
   * by the three handlers below.
   */
  @Override
  public void onDrivingInfoUse(Boolean activeDriving) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activeDriving) {
        mBasicSetupModel.enableDPFOrMileageOrDrivingTime(true);
      } else {

        mBasicSetupModel.enableDPFOrMileageOrDrivingTime(false);
      }
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    mSettingView.setDrivingInfoUse(activeDriving);
    mBasicSetupModel.save();
  }

  /**
   * Writes selector 2 whenever a device is connected, whatever the value of activeDPF. Values 0
   * (driving distance) and 1 (driving time) are written by the next two handlers, and updateDPF
   * reads the same codes.
   */
  @Override
  public void onDPFStatus(Boolean activeDPF) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      mBasicSetupModel.setDPFOrMileageOrDrivingTime(2);
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }
    if (activeDPF) {
      mSettingView.setDrivingDistance(false);
      mSettingView.setDrivingTime(false);
    }
    mBasicSetupModel.save();
  }

  /**
   * Writes selector 0 when connected, for activation or deactivation alike. Only activation clears
   * the time and DPF buttons in the view.
   */
  @Override
  public void onDrivingDistance(Boolean activeDriDis) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      mBasicSetupModel.setDPFOrMileageOrDrivingTime(0);
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    if (activeDriDis) {
      mSettingView.setDrivingTime(false);
      mSettingView.setDPFStatus(false);
    }
    mBasicSetupModel.save();
  }

  /**
   * Writes selector 1 when connected, for activation or deactivation alike. Only activation clears
   * the distance and DPF buttons in the view.
   */
  @Override
  public void onDrivingTime(Boolean activeDriTime) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      mBasicSetupModel.setDPFOrMileageOrDrivingTime(1);
      byte[] packet = HudBasicSetupSupporter.getApplyBytes(mBasicSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    if (activeDriTime) {
      mSettingView.setDrivingDistance(false);
      mSettingView.setDPFStatus(false);
    }
    mBasicSetupModel.save();
  }

  /**
   * OBD settings use HudObdSetupModel and its own packet builder. Each flag is stored as 1 or 0,
   * which updateObdSetup reads back as true only for 1.
   */
  @Override
  public void onUseHUD(Boolean activeHud) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activeHud) {
        mObdSetupModel.setHudAutoStart(1);
      } else {
        mObdSetupModel.setHudAutoStart(0);
      }
      byte[] packet = getApplyBytesForObdSetup(mObdSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }

    mSettingView.setUseHUD(activeHud);
    mObdSetupModel.save();
  }

  @Override
  public void onBatteryChargeRate(Boolean activeBatCha) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activeBatCha) {
        mObdSetupModel.setBatteryChangeRate(1);
      } else {
        mObdSetupModel.setBatteryChangeRate(0);
      }
      byte[] packet = getApplyBytesForObdSetup(mObdSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }
    mSettingView.setBatteryChargeRate(activeBatCha);
    mObdSetupModel.save();
  }

  @Override
  public void onAverageMileage(Boolean activeAve) {
    mSettingView.blockViewForMillis(BLOCK_INTERVAL);

    if (bleController.isDeviceConnected()) {
      if (activeAve) {
        mObdSetupModel.setAverageMileage(1);
      } else {
        mObdSetupModel.setAverageMileage(0);
      }
      byte[] packet = getApplyBytesForObdSetup(mObdSetupModel);
      if (!BleListener.getInstance().isWaitingFirstSetting() && !SettingView.sJustSelectedDevice && !SettingView.sJustConnectedDevice ) {
        BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      }
    }
    mSettingView.setAverageMileage(activeAve);
    mObdSetupModel.save();
  }

  @Override
  public void onFailureAnalysis(Boolean activeFailureAnalysis) {

  }

  @Override
  public void onApplySecuritySettings() {

  }

  /**
   * The returned packet comes from HudObdSetupSuppoter.getApplyBytes applied to the given OBD
   * model.
   */
  private byte[] getApplyBytesForObdSetup(HudObdSetupModel model) {
    HudVersionInfoModel hudVersionInfoModel = HudVersionInfoModel.getInstance();
    hudVersionInfoModel.getMicomVersion();

    return HudObdSetupSuppoter.getApplyBytes(model);
  }

  /**
   * A scan starts only when GpsSupporter reports that location is enabled. Otherwise GpsSupporter
   * shows its request or scanning flow, and no scan is started here.
   */
  @Override
  public void onStartScanBleList() {
    BleCenter bleCenter = BleCenter.getInstance();
    bleCenter.setScanPeriod(5000);
    if (GpsSupporter.isEnable()) {
      Log.d(TAG, "startLeScan(): (8)");
      bleCenter.startLeScan();
    } else {
      GpsSupporter.showGoogleGpsRequestOrScanning();
    }
  }

  /**
   * Devices are compared by address. Picking the device already connected re-enables list clicks,
   * shows a toast and returns without reconnecting. In every other case, connected or not, the
   * choice goes through connectToDevice.
   */
  @Override
  public void onConnectBle(BluetoothLEDevice device) {
    BleDevice connectedDevice = bleController.getConnectedDevice();
    if (connectedDevice != null) {
      if (connectedDevice.getAddress().equals(device.getAddress())) {
        Log.d(TAG, "onClickItem(): same as connected device");
        BleSelectionDisasble.disableDeviceClickBecauseJustSelected(false, 0L);
        Toast.makeText(sContext, sContext.getString(R.string.already_connected), Toast.LENGTH_SHORT).show();
        return;
      }

      connectToDevice(device);
    } else {
      connectToDevice(device);
    }

  }

  /**
   * Reports the connected device cast to BluetoothLEDevice, or null when none is connected, so the
   * view can mark its list.
   */
  @Override
  public void onCheckConnectedBle() {
    if (bleController.isDeviceConnected()) {
      mSettingView.onCheckConnectedBleResult((BluetoothLEDevice)(bleController.getConnectedDevice()));
    } else {
      mSettingView.onCheckConnectedBleResult(null);
    }
  }

  /**
   * Connecting is deferred. Forwarding from the Waze and phone-call listeners is turned off, the
   * current link is dropped, and the target is stored in a shared static that the delayed runnable
   * reads. Removing the pending runnable before posting it again means rapid choices produce one
   * connect, 1000 ms after the last one, to the device chosen last.
   */
  private void connectToDevice(BluetoothLEDevice device) {
    WazeListener.getInstance().allowSendingToHud(false);
    PhoneCallListener.getInstance().allowSendingToHud(false);
    bleController.disconnectDevice();
    RunnableSupporter.sDeviceToConnectLater = device;
    sHandler.removeCallbacks(RunnableSupporter.sConnectToDeviceALittleLate);
    sHandler.postDelayed(RunnableSupporter.sConnectToDeviceALittleLate, 1000);

    // The HUD-is-off toast runnable is posted 10000 ms after each call, replacing one still
    // pending, so choices in quick succession show it once.
    sHandler.removeCallbacks(sShowToastHudIsOff);
    sHandler.postDelayed(sShowToastHudIsOff, 10000);
    // Opens the just-selected window and closes the just-connected one. While either flag is true,
    // the setting handlers skip queuing and factory reset is ignored.
    SettingView.sJustSelectedDevice = true;
    SettingView.sJustConnectedDevice = false;
  }

  /**
   * Factory reset is ignored while a device is being selected or connected. Otherwise a yes/no
   * dialog asks for confirmation, and only the positive button resets the basic model, clears the
   * stored vehicle info and turns off navigation home auto-start.
   */
  @Override
  public void onResetToFactoryListener() {
    if(SettingView.sJustSelectedDevice || SettingView.sJustConnectedDevice) {
      return;
    }

    Support.showDialog(sContext.getString(R.string.do_you_want_to_reset),
        sContext.getString(R.string.yes),
        sContext.getString(R.string.no),
        new OnClickDialogListener() {

          @Override
          public void onClickPositiveDialog() {
            resetToFactory();

            resetLastOBDInfo();

            SessionBLE sessionBLE = new SessionBLE(sContext);
            sessionBLE.set_NavigationHomeAutoStart(false);
          }

          @Override
          public void onClickNegativeDialog() {

          }
        }
    );
  }

  /**
   * The basic model is reset, saved and shown in the view even when no device is connected. The
   * OBD model is not reset here, so updateView shows its current values.
   */
  private void resetToFactory() {
    HudBasicSetupModel model = HudBasicSetupModel.getInstance();
    model.reset();
    model.save();
    updateView();

    if (bleController.isDeviceConnected()) {
      // When connected, the reset packet is queued first and the settings request is queued 100 ms
      // later, so both go through the same write queue in that order. The OBD log folder is also
      // reinitialised only when connected.
      byte[] packet = FactorySupporter.getResetApply();
      BleWritingSupporter.getInstance().addByteArrayToWrite(packet);
      sHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          byte[] request = HudBasicSetupSupporter.getRequestBytes();
          BleWritingSupporter.getInstance().addByteArrayToWrite(request);
        }
      }, 100);

      ObdLogFileManager.reinitLogFolder();
    }
  }

  /**
   * Overwrites each stored last-vehicle field with the literal "N/A", creating a new
   * SessionLastOBD over the shared context.
   */
  private void resetLastOBDInfo() {
    SessionLastOBD sessionLastOBD = new SessionLastOBD(sContext);
    sessionLastOBD.set_Marker("N/A");
    sessionLastOBD.set_Model("N/A");
    sessionLastOBD.set_Year("N/A");
    sessionLastOBD.set_FuelType("N/A");
    sessionLastOBD.set_OBD_Displacement("N/A");
    sessionLastOBD.set_OBD_ModelFe("N/A");
    sessionLastOBD.set_OBD_ModelCapacity("N/A");
    sessionLastOBD.set_OBD_ModelLength("N/A");
    sessionLastOBD.set_OBD_ModelClass("N/A");
  }

  @Override
  public void onStopScanBLeResult(Boolean isSuccess) {

  }

  /**
   * Only devices whose name is exactly "H100" reach the view. The null check comes first, so a
   * nameless device is skipped instead of causing an exception.
   */
  @Override
  public void onScanBLeResult(BluetoothLEDevice device) {
    if (device.getDeviceName() != null && device.getDeviceName().equals("H100")) {
      mSettingView.scanBleListResult(device);
    }
  }

  @Override
  public void onConnectBleSuccess() {

  }

  /**
   * Returns early while a disconnection is pending, so a device being dropped is never reported to
   * the view as connected.
   */
  @Override
  public void onReceivedEnoughHudParamsAfterConnecting() {
    if (bleController.isWaitingForDisconnection())
      return;

    BluetoothLEDevice device = (BluetoothLEDevice) BleCenter.getInstance().getConnectedDevice();
    mSettingView.connectBleListSuccess(device);

    Resources resources = sContext.getResources();
    resources.getResourceName(R.raw.micom_v_1_0_0_0);
    resources.getResourceName(R.raw.bcm_real_7_7_3_48);
  }

  /**
   * Drops the link, leaves this screen for the scan list (which clears both BleListener
   * registrations), then shows the HUD-is-off toast.
   */
  @Override
  public void onConnectedToUnvailableDevice() {
    BleCenter.getInstance().disconnectDevice();

    goBleScanListView();

    Toast.makeText(sContext, sContext.getString(R.string.hud_is_off), Toast.LENGTH_SHORT).show();
  }

  /**
   * Clears both BleListener registrations before switching, like onHomeBack, so this presenter
   * stops receiving events.
   */
  private void goSoftwareView() {
    BleListener.getInstance().setEventProcessor(null);
    BleListener.getInstance().setCurrentPresenter(null);

    MvpSwitcher mSwitcher = MvpSwitcher.getInstance();
    mSwitcher.goHomeSubView(3);
  }

  private void goBleScanListView() {
    BleListener.getInstance().setEventProcessor(null);
    BleListener.getInstance().setCurrentPresenter(null);

    MvpSwitcher.getInstance().goScanBleList();
  }


  /***************************************************************************************
   *************  Update view from HudBasicSetupModel and HudObdSetupModel  *************
   **************************************************************************************/
  public static Runnable mSetFalseToJustSelected;

  public static Runnable mSetFalseToJustConnected;

  /**
   * Refreshes every control from the two singleton models. resetToFactory calls it so the view
   * shows the reset values.
   */
  @Override
  public void updateView() {
    updateBasicSetup();
    updateObdSetup();
  }

  private void updateBasicSetup() {
    // start of updating setting value

    HudBasicSetupModel hudBasicSetupModel = HudBasicSetupModel.getInstance();
    // Angle
    updateAngle(hudBasicSetupModel);
    updateBrightness(hudBasicSetupModel);

    updateBackground(hudBasicSetupModel);
    updateDistanceUnit(hudBasicSetupModel);
    updateNavigation(hudBasicSetupModel);
    updateExpectedArrivalTimeOrTime(hudBasicSetupModel);
    updateDistanceOrFuelRemaining(hudBasicSetupModel);
    updateDPF(hudBasicSetupModel);
    updateDemo(hudBasicSetupModel);
    updateFailureAnalysisUse(hudBasicSetupModel);
  }

  /**
   * Each OBD flag turns its control on only when it equals 1. Any other value turns the control
   * off.
   */
  private void updateObdSetup() {
    HudObdSetupModel model = HudObdSetupModel.getInstance();
    if (model.getHudAutoStart() == 1) {
      mSettingView.setUseHUD(true);
    } else {
      mSettingView.setUseHUD(false);
    }
    if (model.getAverageMileage() == 1) {
      mSettingView.setAverageMileage(true);
    } else {
      mSettingView.setAverageMileage(false);
    }
    if (model.getBatteryChangeRate() == 1) {
      mSettingView.setBatteryChargeRate(true);
    } else {
      mSettingView.setBatteryChargeRate(false);
    }
  }

  /**
   * The model stores the degree itself, so no progress conversion is needed here. onAngle produces
   * values such as 80 for progress 3.
   */
  private void updateAngle(HudBasicSetupModel model) {
    mSettingView.setAngle(model.getDegree());
  }

  /**
   * Brightness auto is on only when the stored value is 1.
   */
  private void updateBrightness(HudBasicSetupModel model) {
    mSettingView.setBrightnessManual(model.getBrightnessManual());

    mSettingView.setBrightnessOffset(model.getBrightnessOffset());

    if (model.getBrightnessAuto() == 1){
      mSettingView.setBrightnessAuto(true);
    } else {
      mSettingView.setBrightnessAuto(false);
    }
  }

  /**
   * Values 0 to 4 all show the light background at index 0. Values up to 8 show value − 4; for
   * example 6 shows index 2. Values above 8 leave the control unchanged.
   */
  private void updateBackground(HudBasicSetupModel model) {
    if (model.getImageBackground() >= 0 && model.getImageBackground() <= 4) {	//Light background
      mSettingView.setBackground(0);
    } else if (model.getImageBackground() <= 8) {								//Dark background
      mSettingView.setBackground(model.getImageBackground() - 4);
    }
  }

  /**
   * Unit 0 switches on km/m, and any other value switches on miles/yards. Only the setter for the
   * stored unit is called here.
   */
  private void updateDistanceUnit(HudBasicSetupModel model) {
    int iDistanceUnit = model.getDistanceUnit();
    if (iDistanceUnit == 0) {
      mSettingView.setKmAndMeter(true);		// Km/m
    } else {
      mSettingView.setMileAndYard(true);		// Mile/Yard
    }
  }

  private void updateNavigation(HudBasicSetupModel model) {
  }

  private void updateExpectedArrivalTimeOrTime(HudBasicSetupModel model) {
  }

  /**
   * The group enable flag and the selector are applied separately. Selector 0 selects possible
   * distance, 1 selects remaining fuel, and any other value selects coolant temperature.
   */
  private void updateDistanceOrFuelRemaining(HudBasicSetupModel model) {
    if (model.isDistanceOrFuelOrTemperatureEnable() == true) {
      mSettingView.setFuelDisplayUse(true);
    } else {
      mSettingView.setFuelDisplayUse(false);
    }
    if (model.getDistanceOrFuelRemainingOrTemperature() == 0) {	//Remaind distance
      mSettingView.setPossibleDistance(true);  //Possible driving distance
    } else if (model.getDistanceOrFuelRemainingOrTemperature() == 1) {
      mSettingView.setRemainFuel(true); //Remained fuel
    } else {
      mSettingView.setTemperature_ofCoolant(true); //Temperature of coolant
    }
  }

  /**
   * Selector 2 selects DPF, 0 selects driving distance and 1 selects driving time. Any other value
   * switches none of the three on.
   */
  private void updateDPF(HudBasicSetupModel model) {
    if (model.isDPFOrMileageOrDrivingTimeEnable() == true) {
      mSettingView.setDrivingInfoUse(true);
    } else {
      mSettingView.setDrivingInfoUse(false);
    }
    if (model.getDPFOrMileageOrDrivingTime() == 2) { //DPF
      mSettingView.setDPFStatus(true);
    } else if (model.getDPFOrMileageOrDrivingTime() == 0) { //Mileage
      mSettingView.setDrivingDistance(true);
    } else if (model.getDPFOrMileageOrDrivingTime() == 1) {
      mSettingView.setDrivingTime(true);
    }
  }

  /**
   * Demo is on only when the stored value is 1. Any other value shows it as off.
   */
  private void updateDemo(HudBasicSetupModel model) {
    if (model.getDemo() == 1) { 	//On
      mSettingView.setCheckDemo(true);
    } else 	{	//Off
      mSettingView.setCheckDemo(false);
    }

  }

  private void updateFailureAnalysisUse(HudBasicSetupModel model) {
  }
  /***************************************************************************************
   ******************************** End of updating view *********************************
   **************************************************************************************/

  public static void showMovingAlert() {
    // Returns at once while an alert is already showing, so repeated calls never stack dialogs.
    // Otherwise it closes the GPS and Support dialogs first, so this alert is the only one on
    // screen.
    if (mAlertMoving != null && mAlertMoving.isShowing()) {
      return;
    }

    GpsSupporter.hideGpsRequestDialog();
    GpsSupporter.hideGoogleGpsRequestDialog();
    Support.dissmisDialog();
    Support.dismissDialogWithWarning();

    hideMovingAlert();

    // The dialog cannot be cancelled by touching outside it. The back key is handled by the key
    // listener below instead.
    AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
    builder.setMessage(sContext.getString(R.string.dont_change_setting))
        .setCancelable(false)
        .setOnKeyListener(new DialogInterface.OnKeyListener() {

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning false leaves the key event unconsumed; the alert is dismissed through
            // hideMovingAlert.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              hideMovingAlert();
            }
            return false;
          }
        })
        .setPositiveButton(sContext.getString(R.string.ok_confirm), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            hideMovingAlert();
          }
        })
        .setOnDismissListener(new DialogInterface.OnDismissListener() {

          // Runs on every dismissal, whether from the button, the back key or the 3000 ms timer,
          // and each one returns to the home view.
          @Override
          public void onDismiss(DialogInterface dialog) {
            MvpSwitcher mSwitcher = MvpSwitcher.getInstance();
            mSwitcher.goHomeView();
          }
        });

    mAlertMoving = builder.create();
    mAlertMoving.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {
        // By the time the dialog is shown, hideMovingAlert may already have set the field to null.
        if (mAlertMoving != null) {
          mAlertMoving.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#48bcff"));
        }
      }

    });
    mAlertMoving.show();

    // After 3000 ms, hideMovingAlert dismisses whatever dialog mAlertMoving holds at that moment,
    // if it is showing.
    sHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        hideMovingAlert();
      }
    }, 3000);
  }

  /**
   * Dismisses and clears the field only when the alert is showing. A stored dialog that is not
   * showing is left in place, and each dismissal triggers the onDismiss listener that returns to
   * the home view.
   */
  public static void hideMovingAlert() {
    if (mAlertMoving != null && mAlertMoving.isShowing()) {
      mAlertMoving.dismiss();
      mAlertMoving = null;
    }
  }

}
