/*
 * Drives the home screen by turning view taps into screen switches through MvpSwitcher, keeping
 * the navigation auto-start choice in SessionBLE, and reacting to BLE events that reach it because
 * the constructor registers it with the shared BleListener. Before it switches to the scan list or
 * an information sub-view, it clears both of its registrations on BleListener. Navigation starts
 * only while a device is connected, after a five-second progress dialog. The moving alert is one
 * static dialog shared by all instances and is hidden after three seconds at most.
 */
package com.soltavel.hud.mvp.homeMVP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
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
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.ble.BluetoothSupporter;
import com.ma.pontus.constants.Constants_Setting;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.util.Log;

import java.util.ArrayList;

public class HomePresenter implements HomeMvp.Presenter, BleListener.EventProcessor, BleListener.CurrentPresenterter  {
	private static String TAG = HomePresenter.class.getSimpleName();
	private final HomeMvp.View mHomeView;
	private static boolean firstStopScanBleInHomeView = true;
	BleListener bleListener;
	BleInterfaces.BleController bleController;
	/**
	 * The view gets this presenter first, and then the BleListener singleton is given it as both
	 * event processor and current presenter.
	 */
	public HomePresenter(HomeMvp.View homeView) {
		mHomeView = Preconditions.checkNotNull(homeView, "homeView cannot be null!");
		mHomeView.setPresenter(this);
		bleListener = BleListener.getInstance();
		bleListener.setEventProcessor(this);
		bleListener.setCurrentPresenter(this);
		bleController = BleCenter.getInstance();
	}

	/**
	 * Static so that the static showMovingAlert and hideMovingAlert can reach the one current
	 * dialog without a presenter instance.
	 */
	private static AlertDialog mAlertMoving;

	@Override
	public void startScanBLE() {

	}

	@Override
	public void onConnectBleSuccess() {

	}

	@Override
	public void onScanBLeResult(BluetoothLEDevice device) {

	}

	/**
	 * Unlike the sub-view taps below, the two settings screens are opened without detaching this
	 * presenter from BleListener.
	 */
	@Override
	public void onHUDSettingClick() {
		MvpSwitcher.getInstance().goHUDSettingView();
	}

	@Override
	public void onCarInfoSettingClick() {
		MvpSwitcher.getInstance().goCarInfoSettingView(false);
	}

	@Override
	public void onGoScanListBleView() {
		// Detaches this presenter from BleListener before leaving, so it is no longer registered
		// while the scan list is shown.
		bleListener.setEventProcessor(null);
		bleListener.setCurrentPresenter(null);
		MvpSwitcher.getInstance().goScanBleList();
	}

	@Override
	public void onImprintClick() {
		BleListener.getInstance().setEventProcessor(null);
		BleListener.getInstance().setCurrentPresenter(null);
		// Sub-view index 1 is used for imprint, 2 for legal and 3 for software, matching the tap
		// that leads here.
		MvpSwitcher.getInstance().goHomeSubView(1);
	}

	@Override
	public void onLegalClick() {
		BleListener.getInstance().setEventProcessor(null);
		BleListener.getInstance().setCurrentPresenter(null);
		MvpSwitcher.getInstance().goHomeSubView(2);

	}

	@Override
	public void onSoftwareClick() {
		BleListener.getInstance().setEventProcessor(null);
		BleListener.getInstance().setCurrentPresenter(null);
		MvpSwitcher.getInstance().goHomeSubView(3);
	}

	@Override
	public void onNavigationClick() {
		// isDeviceConnected picks the branch. With no connection, the view's failure path runs,
		// and it goes to the scan list only if BleCenter reports no connected device.
		if (bleController.isDeviceConnected()) {
			// The progress dialog covers the fixed 5000 ms wait. Its dismiss callback does
			// nothing, so closing the dialog early does not cancel the pending start.
			Support.showProgress(MainActivity.sContext.getString(R.string.loading), new Support.OnDismissProgressListener() {
				
				@Override
				public void OnDismissProgressg() {
					
				}
			});
			// After 5000 ms the runnable closes the progress dialog itself and then starts
			// navigation through Support.
			MainActivity.sHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Support.dismissProgress();
					Support.startWaze();
				}
			}, 5000);

		}else {
			mHomeView.scanBLE_Fails(MainActivity.sContext.getString(R.string.please_turn_on_device));
		}
		
	}

	private void checkMappyInstalled() {
		PackageManager packageManager = MainActivity.sContext.getPackageManager();
		if (isPackageInstalled("com.selbetix.mappyobn", packageManager)) {
			Intent intent = packageManager.getLaunchIntentForPackage("com.selbetix.mappyobn");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mHomeView.startMappyApp(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details").buildUpon()
					.appendQueryParameter("id", "com.selbetix.mappyobn")
					.appendQueryParameter("launch", "true")
					.build());
			mHomeView.linkGooglePlayMappyApp(intent);
		}
	}

	private void goSoftwareView(){
		BleListener.getInstance().setEventProcessor(null);
		BleListener.getInstance().setCurrentPresenter(null);
		MvpSwitcher.getInstance().goHomeSubView(3);
	}

	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onStopScanBLeResult(Boolean isSuccessful) {
		// Stop-scan results are only logged on this screen.
		onStopScanBleResultWithoutFirstScan(isSuccessful);
	}

	private void onStopScanBleResultWhenUsingFirstScan(Boolean isSuccessful) {
		if (!BluetoothSupporter.isBluetoothEnable()) {
			return;
		}
		if (firstStopScanBleInHomeView) {
			firstStopScanBleInHomeView = false;
			if (BleCenter.getInstance().getScannedDeviceList() == null) {
				Log.d(TAG, "startLeScan(): (6)");
				BleCenter.getInstance().setScanPeriod(5000);
				BleCenter.getInstance().startLeScan();
				return;
			} else if (BleCenter.getInstance().getScannedDeviceList().size() <= 0) {
				Log.d(TAG, "startLeScan(): (7)");
				BleCenter.getInstance().setScanPeriod(5000);
				BleCenter.getInstance().startLeScan();
				return;
			}
		}

		if (MainActivity.sScanProgressDiaglog != null && MainActivity.sScanProgressDiaglog.isShowing() && isSuccessful) {
			checkConnectBleLast();
			Constants_Setting.bleList = (ArrayList<BluetoothLEDevice>) BleCenter.getInstance().getScannedDeviceList();
		}
	}

	private void onStopScanBleResultWithoutFirstScan(Boolean isSuccessful) {
		Log.d(TAG, "onStopScanBleResultWithoutFirstScan");
	}

	@Override
	public void onReceivedEnoughHudParamsAfterConnecting() {
		// Returns early while the controller waits for a disconnection, so a device that is about
		// to drop gets no success message and no auto-start.
		if(bleController.isWaitingForDisconnection()) return;
		// The view closes the scan progress dialog and shows this message as a toast.
		mHomeView.scanBLE_Success(MainActivity.sContext.getString(R.string.connected_to_H100));
		// Runs after the success message, so the checkbox is synced and, when auto-start is stored
		// as on, the Support start check runs.
		checkNavigationStart();
	}

	private static boolean mfinishFirstConnection;

	@Override
	public void onConnectedToUnvailableDevice() {
		Log.d(TAG, "onConnectedToUnvailableDevice()");
		// The scan progress dialog is closed before any disconnect work.
		MainActivity.sScanProgressDiaglog.dismiss();

		BleInterfaces.BleController bleController = BleCenter.getInstance();
		SessionBLE session = new SessionBLE(MainActivity.sContext);
		if (bleController.getConnectedDevice() != null) {
			// Case (1): the device is the one saved as last in SessionBLE, so it is disconnected
			// and a reconnect is scheduled for 4000 ms later. Removing pending callbacks first
			// keeps only one reconnect queued, even if this event fires twice in a row.
			if (bleController.getConnectedDevice().getAddress().equals(session.get_BLE_last())) {
				Log.d(TAG, "(1)");

				bleController.disconnectDevice();
				MainActivity.sHandler.removeCallbacks(RunnableSupporter.sAutoReconnectToLastBle);
				MainActivity.sHandler.postDelayed(RunnableSupporter.sAutoReconnectToLastBle, 4000L);
			} else {

				// Case (2): any other device is only disconnected, with no reconnect.
				Log.d(TAG, "(2)");
				bleController.disconnectDevice();
			}

		} else {
			// Case (3): nothing is connected, so only the steps below run.
			Log.d(TAG, "(3)");
		}
		// All three cases end by detaching from BleListener, opening the scan list and showing the
		// hud_is_off message.
		BleListener.getInstance().setEventProcessor(null);
		BleListener.getInstance().setCurrentPresenter(null);
		MvpSwitcher.getInstance().goScanBleList();
		Toast.makeText(MainActivity.sContext, MainActivity.sContext.getString(R.string.hud_is_off), Toast.LENGTH_SHORT).show();
	}

	private void checkConnectBleLast() {
		SessionBLE session = new SessionBLE(MainActivity.sContext);
		if (!session.get_BLE_last().equals("") ) {
			tryConnectToLastBle();
		} else {
			if (BleCenter.getInstance().getConnectedDevice() == null){
				mHomeView.scanBLE_Fails(MainActivity.sContext.getString(R.string.scan_ble_successful));
			}

		}

	}

	private void tryConnectToLastBle() {
		SessionBLE session = new SessionBLE(MainActivity.sContext);
		BluetoothLEDevice device = new BluetoothLEDevice(session.get_BLE_last_Name(), session.get_BLE_last());
		BleCenter.getInstance().connectToDevice(device);
		// call runnable for case can't connect to last device
		MainActivity.sHandler.postDelayed(RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle, 7000L);
	}

	@Override
	public void updateView() {
		// Called from start, so every resume re-enables the checkbox and the navigation button
		// after any earlier lock.
		mHomeView.unLockMCanToNavigationAutoStart();
	}

	@Override
	public void onNavigationAutoStart(Boolean check) {
		// Saved at once on every checkbox change; the presenter keeps no copy.
		new SessionBLE(MainActivity.sContext).set_NavigationHomeAutoStart(check);
	}

	@Override
	public void checkNavigationStart() {
		// Copies the stored flag into the checkbox. When the flag is true, the Support start check
		// runs.
		SessionBLE session = new SessionBLE(MainActivity.sContext);
		mHomeView.setNavigationAutoStart(session.get_NavigationHomeAutoStart());
		if (session.get_NavigationHomeAutoStart()){
			Support.checkStartWaze();
		}
	}

	@Override
	public void start() {
		// Called from HomeView.onResume. It syncs the checkbox without the start check, so
		// resuming never launches navigation by itself, and then unlocks the controls.
		SessionBLE session = new SessionBLE(MainActivity.sContext);
		mHomeView.setNavigationAutoStart(session.get_NavigationHomeAutoStart());
		updateView();
	}
	
	/**
	 * show moving alert.
	 */
	public static void showMovingAlert() {
	    // Hiding first leaves at most one alert from this class on screen.
	    hideMovingAlert();
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sContext);
	    alertDialogBuilder.setMessage(MainActivity.sContext.getString(R.string.dont_change_setting))
	            .setCancelable(false)
	            .setOnDismissListener(new DialogInterface.OnDismissListener() {
	                @Override
	                public void onDismiss(DialogInterface dialog) {
	                    // Any dismiss, by button or by timer, drops the pending auto-hide so a
	                    // stale runnable cannot close the next alert early. For example, an alert
	                    // dismissed at 1 s followed by a new one at 2 s would otherwise be hidden
	                    // at 3 s instead of 5 s.
	                    MainActivity.sHandler.removeCallbacks(sHideMovingAlert);
	                }
	            })
	            .setOnKeyListener(new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    // Back has to hide the dialog here, because setCancelable(false) stops
	                    // Back from closing it. Returning false leaves the key event unconsumed.
	                    if (keyCode == KeyEvent.KEYCODE_BACK) {
	                        hideMovingAlert();
	                    }
	                    return false;
	                }
	            })
	            .setPositiveButton(MainActivity.sContext.getString(R.string.ok_confirm), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            });
	    mAlertMoving = alertDialogBuilder.create();
	    // The positive button exists only once the dialog is shown, so its text color is set in
	    // the show listener.
	    mAlertMoving.setOnShowListener(new DialogInterface.OnShowListener() {
	            @Override
	            public void onShow(DialogInterface arg0) {
	                if (mAlertMoving != null) {
	                    mAlertMoving.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#48bcff"));
	                }
	            }
	        });

	    mAlertMoving.show();
	    // Auto-hide after 3 * 1000 = 3000 ms.
	    MainActivity.sHandler.postDelayed(sHideMovingAlert, 3 * 1000);
	}

	/**
	 * One shared runnable instance, so removeCallbacks in the dismiss listener matches the one
	 * posted by showMovingAlert.
	 */
	private static Runnable sHideMovingAlert = new Runnable() {
	    @Override
	    public void run() {
	        hideMovingAlert();
	    }
	};

	/**
	 * hide moving alert
	 */
	public static void hideMovingAlert() {
	    // Does nothing unless an alert is showing. Clearing the field after dismiss means a later
	    // call, such as the timer firing, finds nothing to do.
	    if (mAlertMoving != null && mAlertMoving.isShowing()) {
	        mAlertMoving.dismiss();
	        mAlertMoving = null;
	    }
	}


}
