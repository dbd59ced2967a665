/*
 * Drives the BLE device list screen: on construction it registers itself in all three BleListener
 * slots and, once per process through a static flag, starts an automatic scan. Scan results are
 * filtered to supported device names before the view sees them; seeing the remembered address
 * stops the scan early, and an unsuccessful stop connects to the remembered device. Connections
 * are made by posting delayed runnables on MainActivity.sHandler, and once enough HUD parameters
 * arrive the view is told, Waze is checked and the presenter unregisters and returns home. Leaving
 * clears the listener slots so later BLE events no longer reach this instance.
 */
package com.ma.pontus.mvp.bleListScanMVP;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.soltavel.hud.AppConfigs;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.RunnableSupporter;
import com.soltavel.hud.gps.GpsSupporter;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingView;
import com.soltavel.hud.util.Support;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.R;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BleInterfaces;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.eventlisteners.PhoneCallListener;
import com.ma.pontus.eventlisteners.WazeListener;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BleListScanPresenter implements BleListScanMVP.Presenter, BleListener.EventProcessor, BleListener.CurrentPresenterter, BleListener.OnBleDisconnected {
	private final static String TAG = "BleListScanPresenter";
	/**
	 * Static, so it outlives this presenter; once set, recreating the list screen shows it without
	 * a new automatic scan.
	 */
	public static boolean sAlreadyAutoScanOrConnected;
	private final BleListScanMVP.View mBleListView;
	
	BleListener bleListener;
	private BleInterfaces.BleController bleController;
	private final static int SCAN_LAST_RECONNECT_TIME = 10000;
	private Runnable scan10s;
	
	public BleListScanPresenter(BleListScanMVP.View bleListView) {
		mBleListView = Preconditions.checkNotNull(bleListView, "bleListView cannot be null!");
		mBleListView.setPresenter(this);
				
		bleListener = BleListener.getInstance();
		bleListener.setEventProcessor(this);
		bleListener.setCurrentPresenter(this);
		bleListener.setOnBleDisconnected(this);
		
		bleController = BleCenter.getInstance();
		new SessionBLE(MainActivity.sContext);
		
		if (!sAlreadyAutoScanOrConnected) {
			startAutoScan();
			sAlreadyAutoScanOrConnected = true;
		}
	}
	
	private void startAutoScan() {
		boolean is_GPS_On_Scan = GpsSupporter.isEnable();
		// Cancels a pending automatic search so it cannot start a second scan on top of this one.
		MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoSearchInBleListView);
		// The automatic scan runs 10 s, twice the 5 s used by onClickSearchAgain.
		BleCenter.getInstance().setScanPeriod(10000);
		if (GpsSupporter.isEnable()) {
			MainActivity.sScanProgressDialogOfListView.show();
			// The dialog is shown first because an AlertDialog's buttons exist only after show;
			// before that getButton returns null.
			MainActivity.sScanProgressDialogOfListView.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#48bcff"));
			Log.d(TAG, "startLeScan(): (5)");
			bleController.startLeScan();
		} else {
			// With GPS off no scan starts here; what happens next is left to GpsSupporter.
			GpsSupporter.showGoogleGpsRequestOrScanning();
		}
	}

	@Override
	public void start() {
	}
	
	/**
	 * Keeps the scan order and drops devices with a null name or a name AppConfigs rejects; for
	 * example, devices named null, a supported name and an unsupported name give a one-item list.
	 */
	private List<BluetoothLEDevice> check_BleList(List<BluetoothLEDevice> list) {
		List<BluetoothLEDevice> tempList = new ArrayList<>();
		String name;
		for (int i=0; i < list.size(); ++i) {
			name = list.get(i).getDeviceName();
			if (name != null && AppConfigs.checkSupportDevice(name)) {
				tempList.add(list.get(i));
			}
		}
		
        return tempList;
    }
	
	@Override
	public void onCheckConnectedBle() {
		if (bleController.isDeviceConnected()) {
			mBleListView.onCheckConnectedBleResult((BluetoothLEDevice) bleController.getConnectedDevice());
		} else {
			mBleListView.onCheckConnectedBleResult(null);
		}
	}

	@Override
	public void onClickItem(BluetoothLEDevice deviceToDoBle) {
		connectToDevice(deviceToDoBle);
	}
	
	/**
	 * Stops both listeners writing to the HUD before dropping the current link. The real connect
	 * is posted 1000 ms later, and the hud-off toast 10 s later, replacing any still pending. A
	 * pending retry of the remembered device gives way to this choice.
	 */
	private void connectToDevice(BluetoothLEDevice deviceToDoBle) {
		MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoReconnectToLastBle);
		MainActivity.sHandler.removeCallbacks(mConnectToLastView);
		WazeListener.getInstance().allowSendingToHud(false);
		PhoneCallListener.getInstance().allowSendingToHud(false);
		
		bleController.disconnectDevice();
		// Handed through a static field to the delayed runnable, so a second click within 1 s
		// overwrites the device and reschedules the connect.
		RunnableSupporter.sDeviceToConnectLater = deviceToDoBle;
		MainActivity.sHandler.removeCallbacks(RunnableSupporter.sConnectToDeviceALittleLate);
		MainActivity.sHandler.postDelayed(RunnableSupporter.sConnectToDeviceALittleLate, 1000);
		
		MainActivity.sHandler.removeCallbacks(MainActivity.sShowToastHudIsOff);
		MainActivity.sHandler.postDelayed(MainActivity.sShowToastHudIsOff, 10000);
		
		// Flags read by SettingView to tell that a device was picked here but is not yet
		// connected.
		SettingView.sJustSelectedDevice = true;
		SettingView.sJustConnectedDevice = false;
	}

	@Override
	public void onClickSearchAgain() {
		MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoSearchInBleListView);
		BleCenter.getInstance().setScanPeriod(5000);
		if (GpsSupporter.isEnable()) {
			MainActivity.sScanProgressDiaglog.show();
			Log.d(TAG, "startLeScan(): (5)");
			bleController.startLeScan();
		} else {
			GpsSupporter.showGoogleGpsRequestOrScanning();
		}
	}

	@Override
	public void onLoadBleList() {
		mBleListView.getBleList(check_BleList(bleController.getScannedDeviceList()));
	}

	@Override
	public void onHomeBack() {
		MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoSearchInBleListView);
		MainActivity.sHandler.removeCallbacks(mConnectToLastView);
		// The slots must be cleared before switching screens; otherwise BLE callbacks would keep
		// reaching this presenter and its dismissed view.
		bleListener.setEventProcessor(null);
		bleListener.setCurrentPresenter(null);
		bleListener.setOnBleDisconnected(null);
		mBleListView.dismissProgressDialogBLE();
		
		MvpSwitcher.getInstance().goHomeView();
	}


	@Override
	public void onScanBLeResult(BluetoothLEDevice bleDevice) {
		mBleListView.getBleList(check_BleList(bleController.getScannedDeviceList()));
		SessionBLE session = new SessionBLE(MainActivity.sContext);
        // An empty stored address means no device is remembered, so the scan runs its full period.
        if (!session.get_BLE_last().equals("")) {
	        if (bleDevice.getAddress().equals(session.get_BLE_last())) {
	        	BleCenter.getInstance().stopLeScan();
	        }
        }
	}
	
	@Override
	public void onStopScanBLeResult(Boolean isSuccess) {
		// Success shows the filtered list; on failure every scanned device whose address equals
		// the remembered one is connected to, with the calling thread blocked 2 s after each
		// match.
		if (isSuccess) {
			mBleListView.scanBleListSuccess(check_BleList(bleController.getScannedDeviceList()));
			mBleListView.dismissProgressDialogBLE();
		} else {
			SessionBLE session = new SessionBLE(MainActivity.sContext);
			for (BluetoothLEDevice bleDevice : bleController.getScannedDeviceList()) {
				if (!session.get_BLE_last().equals("")) {
					if (bleDevice.getAddress().equals(session.get_BLE_last())) {
						connectToDevice(bleDevice);
				        try {
				            Thread.currentThread();
							Thread.sleep(2000);
				        } catch (Exception e) {
				        }
					}
		        }
			}
		}
	}
	
	private void connectBleLast() {
		SessionBLE session = new SessionBLE(MainActivity.sContext);
        if (!session.get_BLE_last().equals("")) {
	        if (bleController.getScannedDeviceList().size() != 0) {
	        	for (int i=0; i < bleController.getScannedDeviceList().size(); ++i) {
	        		BluetoothLEDevice deviceToDoBle = bleController.getScannedDeviceList().get(i);
	        		if (deviceToDoBle.getAddress().equals(session.get_BLE_last())) {
	        			if (bleController.isDeviceConnected()) {
							bleController.disconnectDevice();
							bleController.connectToDevice(deviceToDoBle);
						} else {
							bleController.connectToDevice(deviceToDoBle);
						}
	    			}
				}
			}
        } else {
        	BleCenter.getInstance().getConnectedDevice();
    	}
	}

	@Override
	public void onReceivedEnoughHudParamsAfterConnecting() {
		// While a disconnect is still pending the link is being torn down, so it is not reported
		// as a successful connection.
		if (bleController.isWaitingForDisconnection()) {
			return;
		}
		
		BluetoothLEDevice connectedDevice = (BluetoothLEDevice) bleController.getConnectedDevice();
		
		mBleListView.connectBleListSuccess(connectedDevice);
		
		Support.checkStartWaze();
		// Goes through onHomeBack, which also unregisters this presenter from BleListener.
		goHomeView();
	}
	
	private Boolean checkLastConnectBLE() {
		SessionBLE session = new SessionBLE(MainActivity.sContext);
        String last = session.get_BLE_last();
        if (last.equals("")) {
			return Boolean.valueOf(true);
		} else {
			return Boolean.valueOf(false);
		}
	}

	@Override
	public void onConnectedToUnvailableDevice() {
		SessionBLE session = new SessionBLE(MainActivity.sContext);
		BleInterfaces.BleDevice connectedDevice = BleCenter.getInstance().getConnectedDevice();
		BleCenter.getInstance().disconnectDevice();
		
		
		// A retry is scheduled only when the dropped device is the remembered one; it runs after 8
		// s unless connectToDevice or onHomeBack cancels it first.
		if (connectedDevice != null && connectedDevice.getAddress() != null && connectedDevice.getAddress().equals(session.get_BLE_last())) {
			MainActivity.sHandler.postDelayed(mConnectToLastView, 8000);
			Log.d(TAG, "onConnectedToUnvailableDevice(): this device could work before");
		} else {
			Log.d(TAG, "onConnectedToUnvailableDevice(): maybe this device didn't work before");
		}
		
		Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.hud_is_off), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Builds the device from the stored name and address instead of the scan list, so the retry
	 * works without a fresh scan.
	 */
	private Runnable mConnectToLastView = new Runnable() {
		@Override
		public void run() {
			SessionBLE session = new SessionBLE(MainActivity.sContext);
			BluetoothLEDevice deviceToConnect = new BluetoothLEDevice(session.get_BLE_last_Name(), session.get_BLE_last());
			BleCenter.getInstance().connectToDevice(deviceToConnect);
		}
	};

	@Override
	public void onBleDisconnected() {
	}

	@Override
	public void onConnectBleSuccess() {
	}
	
	private void goSoftwareView() {
		bleListener.setEventProcessor(null);
		bleListener.setCurrentPresenter(null);
		bleListener.setOnBleDisconnected(null);
		mBleListView.dismissProgressDialogBLE();
		MvpSwitcher.getInstance().goHomeSubView(3);
	}
	private void goHomeView() {
		onHomeBack();
	}

	@Override
	public void updateView() {
	}
}
