/*
 * The app's main activity owns startup, the permission flow, Bluetooth LE setup and teardown, and
 * static state that other classes read: sContext, sActivity, the shared sHandler, the two progress
 * dialogs and the first-process flags. onResume asks getPermissionsNeedRequesting for missing
 * permissions and either shows showDialogAskPermission or, 200 ms later, runs
 * firstProcessAfterStartingWithoutScanning, which reconnects to the last saved device or falls
 * back to the BLE list after a timeout. One receiver handles adapter state changes. Bluetooth off
 * resets listener flags, cancels pending runnables and hides alerts. Bluetooth on reruns the first
 * process after a 1 s delay.
 */
package com.soltavel.hud;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.soltavel.hud.gps.GpsSupporter;
import com.soltavel.hud.mvp.carInfoSettingsMVP.CarInfoSettingPresenter;
import com.soltavel.hud.mvp.homeMVP.HomePresenter;
import com.soltavel.hud.mvp.homeSubViewMVP.SubWebViewSupporter;
import com.soltavel.hud.mvp.hudSettingsMVP.HudBasicSetupModel;
import com.soltavel.hud.mvp.hudSettingsMVP.HudObdSetupModel;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingPresenter;
import com.soltavel.hud.mvp.hudSettingsMVP.SettingView;
import com.soltavel.hud.util.ScreenUtils;
import com.soltavel.hud.util.Support;
import com.soltavel.hud.waze.WazeManager;
import com.ma.pontus.ForegroundService;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.base.BaseActivity;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.ble.BleInterfaces;
import com.ma.pontus.ble.BluetoothLEDevice;
import com.ma.pontus.ble.BluetoothSupporter;
import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.obdlog.ObdLogSupporter;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.eventlisteners.PackageBroadcastReceiver;
import com.ma.pontus.eventlisteners.PhoneCallListener;
import com.ma.pontus.eventlisteners.WazeListener;
import com.ma.pontus.mvp.bleListScanMVP.BleListScanPresenter;
import com.ma.pontus.phone.PhoneCallReceiver;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.util.DataManager;
import com.ma.pontus.util.Log;
import com.ma.pontus.util.PermissionUtil;
import com.ma.pontus.util.Phone;
import com.ma.pontus.util.VersionChecker;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Static reference to this activity, set in initView, so static runnables, dialogs and other
     * classes without a context of their own can read strings and show UI through it.
     */
    public static Context sContext;

    public static final String LOG_PREFIX = "[H100] ";
    public static final String IGNORING_BATTERY_OPTIMIZATIONS = "IGNORING_BATTERY_OPTIMIZATIONS";

    /**
     * Stays true until firstProcessAfterStartingWithoutScanning or a successful GPS result clears
     * it. onResume starts the first connection process only while it is true, and Bluetooth
     * turning off sets it back to true so the process runs again when the adapter returns.
     */
    public static  boolean sIsNotScanOrFirstProcessYet = true;
    /**
     * Cleared by checkPermissionFromBeginning once a recheck finds no missing permissions.
     */
    public static boolean sNotCheckPermissionsYet = true;

    public static BaseActivity sActivity;
    /**
     * Non-cancelable dialog shown while Bluetooth is being set up. It is shown here on Bluetooth
     * off, Bluetooth on and after the enable request, and dismissed by other classes.
     */
    public static ProgressDialog sScanProgressDiaglog;
    /**
     * Variant used over the scan list. Its cancel button dismisses it and stops the LE scan, and
     * sShowToastHudIsOff dismisses it.
     */
    public static ProgressDialog sScanProgressDialogOfListView;
    /**
     * Set true after a permission is denied in onRequestPermissionsResult, and reset to false when
     * the user returns from the app details settings page.
     */
    public static boolean sIsDontAskPermissions;

    /**
     * One handler shared by every delayed runnable here and in RunnableSupporter, so
     * removeCallbacks on it can cancel them all. The no-argument constructor binds it to the
     * looper of the thread that first loads this class.
     */
    public static Handler sHandler = new Handler();
    @BindView(R.id.root_layout)
    View rootView;

    private final static int REQUEST_CODE_LOC = 101;
    private final static int REQUEST_CODE_BLE = 102;


    @Override
    public int getView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        Log.d(TAG, LOG_PREFIX + "OnCreate(): " + VersionChecker.parseDisplayedAppVersion(Support.getAppVersionString()));

        // Clears the persisted location-updates flag on each creation, so onDestroy stops the
        // service's GPS listener only if something requested updates during this run.
        DataManager.getInstance(this).setRequestingLocationUpdates(false);
    }

    @Override
    public void initView() {
        // Both statics must be set before the dialog initializers below, because they read their
        // strings through sContext.
        sActivity = this;
        sContext = this;

        MvpSwitcher.getInstance(this);

        initScanProgressDialog();
        initScanProgressDialogOfListView();

        bleController = BleCenter.getInstance();

        // From API 35 the layout is handled by ScreenUtils. Older versions use system UI flags to
        // let content lay out behind the system bars while keeping stable insets.
        if (Build.VERSION.SDK_INT >= 35) {
            ScreenUtils.setEdgeScreen(rootView);
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From API 34 a context-registered receiver must declare whether it is exported. The
        // adapter-state broadcast comes from the system, so the receiver is registered as
        // exported.
        if(Build.VERSION.SDK_INT >= 34) {
            registerReceiver(mBroadcastReceiverBLE, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiverBLE, filter);
        }

        IntentFilter filterPackages = new IntentFilter();
        filterPackages.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filterPackages.addAction(Intent.ACTION_PACKAGE_ADDED);
        filterPackages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter matches them only with this
        // data scheme added.
        filterPackages.addDataScheme("package");
        if(Build.VERSION.SDK_INT >= 34) {
            registerReceiver(new PackageBroadcastReceiver(), filterPackages, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(new PackageBroadcastReceiver(), filterPackages);
        }

        // The same receiver object is also registered on the in-process local bus for the app's
        // own action. onReceive tells the two sources apart by the intent action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiverBLE, new IntentFilter("com.soltavel.hud.broadcast"));

        GpsSupporter.prepareGoogleGpsRequestDialog();
        SubWebViewSupporter.init();
    }

    @Override
    public void initValue() {
        // Saved HUD setup values are loaded before BLE is initialized. The writing helper is
        // initialized only when BleCenter.init succeeds.
        initModels();
        if(!initBle()){
            Log.d(TAG, LOG_PREFIX + "cannot init Ble");
        }
        else {
            BleWritingSupporter.getInstance().init();
        }

        // Routes phone call events from PhoneCallReceiver to the shared PhoneCallListener
        // singleton.
        PhoneCallReceiver.setListener(PhoneCallListener.getInstance());
    }

    @Override
    public void initAction() {
        MvpSwitcher.getInstance().goHomeView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, ForegroundService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. mBound records only whether
        // the bind request was accepted, and mService is filled later by onServiceConnected.
        mBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permissions come first: while any are missing, the Bluetooth and connection steps below
        // are not reached on this resume.
        String[] permissionsNeedRequesting = getPermissionsNeedRequesting();
        if (permissionsNeedRequesting != null) {
            // On a locked screen no dialog is shown. The next onResume after unlocking runs this
            // check again.
            if(!isScreenLocked()) {
                showDialogAskPermission(permissionsNeedRequesting);
            } else{
                //wait unlocking and get response
            }
        }
        else{
            // Only the first resume after start, or after Bluetooth was turned off, starts the
            // connection process. Later resumes leave the current connection alone.
            if(sIsNotScanOrFirstProcessYet){
                if(alert != null && alert.isShowing()){
                    alert.dismiss();
                    alert = null;
                }
                // After 200 ms, Bluetooth is checked again: if it is enabled the first process
                // runs, otherwise the enable request dialog is shown.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(BluetoothSupporter.isBluetoothEnable()) {
                            firstProcessAfterStartingWithoutScanning();
                        }
                        else {
                            BluetoothSupporter.showBluetoothRequestDialog();
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    protected void onStop() {
        // mBound says that onStart's binding is registered, whether or not the service is connected
        // now, so every binding is unbound.
        if(mBound){
            unbindService(mServiceConnection);
            mBound = false;
        }

        // Hides the Bluetooth and GPS request dialogs so they are not left on screen while the
        // activity is stopped.
        if(BluetoothSupporter.isBluetoothRequestDialogShowing()){
            BluetoothSupporter.hideBluetoothRequestDialog();
        }
        if(GpsSupporter.isGpsRequestDialogShowing()){
            GpsSupporter.hideGpsRequestDialog();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiverBLE);
        // The service's GPS listener is stopped only when the persisted flag says location updates
        // were requested.
        if(DataManager.getInstance(sContext).getRequestingLocationUpdates()){
            Log.w(TAG, "==Location stopGpsListener"  );
            mService.stopGpsListener();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiverBLE);
        destroyWazeSdk();
        uninitBle();

        // Teardown order: receivers, GPS listener, the Waze SDK and its command timer, BLE, then
        // the OBD log stream.
        ObdLogSupporter.closeSavingStream();

        super.onDestroy();
        SubWebViewSupporter.destroy();
        // Ends the whole process after teardown, so static state such as flags, the handler and
        // the dialogs starts fresh on the next launch.
        android.os.Process.killProcess( android.os.Process.myPid() );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Request codes for the Bluetooth and GPS requests come from integer resources.
        // PERMISSION_REQUEST_CODE marks the return from the app details settings page.
        if(requestCode == getResources().getInteger(R.integer.request_code_ble)){
            processResultOfBleRequest(resultCode);
        }
        else if(requestCode == getResources().getInteger(R.integer.request_code_gps)){
            processResultOfGpsRequest(resultCode);
        }
        else if(requestCode == PERMISSION_REQUEST_CODE){
            sIsDontAskPermissions = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.d(TAG, LOG_PREFIX + "onRequestPermissionsResult: " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked. Requests sent by requestPermissions3 carry one
        // permission each.
        if(permissions != null && permissions.length > 0){
            String permission = permissions[0];
            if (requestCode == PHUD_PERMISSIONS_REQUEST
                    && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

                // Rationale is true when the user denied but can still be asked, so the permission
                // is requested again. Otherwise further requests would not show a prompt, so a
                // snackbar offers the settings page instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permission)) {
                    requestPermissions3(new String[]{permission});//need to re-request permission
                }

                else {
                    showMoveSettingsSnackbar(moveSettingsOnClickListener);
                }
                sIsDontAskPermissions = true;
            }
        }
        else{
            Log.e(TAG, LOG_PREFIX + "onRequestPermissionsResult permissions is null");
        }
    }

    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 103;
    private static final int PERMISSION_REQUEST_CODE = 10000;

    private void requestPermissions3(String[] permissions) {
        Log.i(TAG, LOG_PREFIX + "requestPermissions3");

        if(alert != null && alert.isShowing()){
            alert.dismiss();
            alert = null;
        }

        // Each permission gets its own requestPermissions call, all under
        // PHUD_PERMISSIONS_REQUEST. Any open alert is dismissed first so it does not cover the
        // system prompt.
        for(int i = 0, count = permissions.length; i < count; i++) {
            String permission = permissions[i];
            ActivityCompat.requestPermissions(
                    this, new String[]{
                            permission
                    },
                    PHUD_PERMISSIONS_REQUEST
            );
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the explanation on screen until the user taps the action, which runs
     * the given listener.
     */
    private void showMoveSettingsSnackbar(OnClickListener moveSettingsOnClickListener){
        Snackbar snackBar = Snackbar.make(
                findViewById(R.id.main_layout),
                R.string.permission_explain,
                Snackbar.LENGTH_INDEFINITE
        );

        snackBar.setAction(
                R.string.ok_confirm,
                moveSettingsOnClickListener
        );
        snackBar.show();
    }

    /**
     * Opens the system app details page. Its return reaches onActivityResult with
     * PERMISSION_REQUEST_CODE, which clears sIsDontAskPermissions.
     */
    OnClickListener moveSettingsOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package name is written out here, so this page belongs to this app only while
            // its package id is com.soltavel.hud.
            Uri uri = Uri.fromParts("package", "com.soltavel.hud", null);
            intent.setData(uri);
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        }
    };

    private void initScanProgressDialog(){
        sScanProgressDiaglog = new ProgressDialog(this);
        sScanProgressDiaglog.setTitle(sContext.getString(R.string.loading));
        sScanProgressDiaglog.setMessage(sContext.getString(R.string.wait_for_seting_up_bluetooth));
        sScanProgressDiaglog.setCancelable(false);
    }

    private void initScanProgressDialogOfListView(){
        sScanProgressDialogOfListView = new ProgressDialog(this);
        sScanProgressDialogOfListView.setTitle(sContext.getString(R.string.loading));
        sScanProgressDialogOfListView.setMessage(sContext.getString(R.string.wait_for_seting_up_bluetooth));
        sScanProgressDialogOfListView.setCancelable(false);
        sScanProgressDialogOfListView.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cap_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling the dialog also stops the scan, so no results keep arriving for a
                // dialog the user closed.
                BleCenter.getInstance().stopLeScan();
            }
        });
    }

    /**
     * Walks the running app processes and reports true only for a process whose name equals this
     * package name and whose importance is IMPORTANCE_FOREGROUND. A null process list gives false.
     */
    private boolean isAppOnForeground(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if(appProcesses == null){
            Log.e(TAG, LOG_PREFIX + "isAppOnForeground appProcesses is null");
            return false;
        }
        final String packageName = context.getPackageName();
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Static alert that this file only dismisses and clears. While it is showing, the receiver
     * ignores incoming broadcasts.
     */
    private static AlertDialog alert = null;
    private final BroadcastReceiver mBroadcastReceiverBLE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are dropped while location, the version-gated storage permissions,
            // Bluetooth scan or notifications are missing, so the permission flow is not
            // interrupted. A missing READ_PHONE_STATE or battery exemption alone does not block
            // them.
            String[] permissionsNeedRequesting = getPermissionsNeedRequesting();
            if (permissionsNeedRequesting != null) {
                for(String permission : permissionsNeedRequesting){
                    if(Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                            || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                            || (Build.VERSION.SDK_INT < 33 && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
                            || (Build.VERSION.SDK_INT < 29 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                            || (Build.VERSION.SDK_INT >= 31 && Manifest.permission.BLUETOOTH_SCAN.equals(permission))
                            || (Build.VERSION.SDK_INT >= 33 && Manifest.permission.POST_NOTIFICATIONS.equals(permission))
                    ){

                        return;
                    }
                }
            }

            if(alert != null && alert.isShowing()){
                return;
            }

            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // A missing state extra yields ERROR, which matches neither branch below, so the
                // intent is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Resetting the flag and the auto-scan marker makes the next Bluetooth on, or
                    // the next resume, run the first connection process again. Any pending
                    // processBluetoothOn is cancelled so it cannot run after the adapter went off.
                    sIsNotScanOrFirstProcessYet = true;
                    BleListScanPresenter.sAlreadyAutoScanOrConnected = false;
                    sHandler.removeCallbacks(processBluetoothOn);

                    // The UI steps (home view, progress dialog, enable request) run only while the
                    // app is in the foreground. The reset steps below run in both cases.
                    if (isAppOnForeground(sContext)) {
                        MvpSwitcher.getInstance().goHomeView();
                        sScanProgressDiaglog.show();
                        Log.d(TAG, "nhay vao day nha");
                        BluetoothSupporter.showBluetoothRequestDialog();
                    }

                    resetVariablesWhenBluetoothOff();
                    removeCallBacksWhenBluetoothOff();
                    hideALertsWhenBluetoothOff();

                    // Writing is disabled before the disconnect so no queued writes target a
                    // dropped link.
                    BleWritingSupporter.getInstance().enableWriting(false);
                    BleCenter.getInstance().disconnectDevice();
                    BleCenter.getInstance().stopLeScan();

                    if (Support.isProgressShowing()) {
                        Support.dismissProgress();
                    }
                    Support.dismissProgressBtn();
                    Support.dissmisDialog();
                    Support.dismissDialogWithWarning();

                    SettingView.sJustSelectedDevice = false;
                    SettingView.sJustConnectedDevice = false;
                }
                else if(state == BluetoothAdapter.STATE_ON){
                    Log.d(TAG, "BluetoothAdapter.STATE_ON");
                    // Removing before posting keeps at most one pending run. Repeated STATE_ON
                    // broadcasts within 1 s restart the 1 s wait.
                    sHandler.removeCallbacks(processBluetoothOn);
                    sHandler.postDelayed(processBluetoothOn, 1000);
                }
            }
            else if(action.equals("com.soltavel.hud.broadcast")){

                // The app's own broadcast carries a Location under this extra key.
                Location location = intent.getParcelableExtra("com.soltavel.hud.location");
            }

        }
    };

    /**
     * Clears the listener's received flags and marks HUD parameters as incomplete, so after a
     * reconnect the setup, ID, version and car data are awaited again.
     */
    private void resetVariablesWhenBluetoothOff(){
        BleListener.getInstance().mNotEnoughHudParams = true;
        BleListener.getInstance().mObdSetupReceived = false;
        BleListener.getInstance().mBasicSetupReceived = false;
        BleListener.getInstance().mUniqueIdReceived = false;
        BleListener.getInstance().mObdAndMcanInfoReceived = false;
        BleListener.getInstance().mVersionInfoReceived = false;
        BleListener.getInstance().mCarcodeReceived = false;
    }

    /**
     * Cancels the toast, scan, reconnect fallback, connection, DTC timeout and alert auto-dismiss
     * runnables on sHandler, so none fires after Bluetooth is off. Each field is null-checked
     * before removal.
     */
    private void removeCallBacksWhenBluetoothOff(){
        if(sShowToastHudIsOff != null){
            sHandler.removeCallbacks(sShowToastHudIsOff);
        }
        if(sStartLeScan != null){
            sHandler.removeCallbacks(sStartLeScan);
        }

        if(RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle != null){
            sHandler.removeCallbacks(RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle);
        }
        if(RunnableSupporter.sBleListenerOnConnectedToUnvailableDevice != null){
            sHandler.removeCallbacks(RunnableSupporter.sBleListenerOnConnectedToUnvailableDevice);
        }
        if(RunnableSupporter.sBleListenerNotifyReceivingEnoughParams != null){
            sHandler.removeCallbacks(RunnableSupporter.sBleListenerNotifyReceivingEnoughParams);
        }
        if(RunnableSupporter.sConnectToDeviceALittleLate != null){
            sHandler.removeCallbacks(RunnableSupporter.sConnectToDeviceALittleLate);
        }
        if(RunnableSupporter.sAutoDismissDisconnectAlert != null){
            sHandler.removeCallbacks(RunnableSupporter.sAutoDismissDisconnectAlert);
        }

        if(RunnableSupporter.sDtcReadingTimeout != null){
            sHandler.removeCallbacks(RunnableSupporter.sDtcReadingTimeout);
        }

        if(RunnableSupporter.sAutoDismissSpeedAlertOfHomeView != null){
            sHandler.removeCallbacks(RunnableSupporter.sAutoDismissSpeedAlertOfHomeView);
        }
        if(RunnableSupporter.sAutoDismissSpeedAlertOfSettingView != null){
            sHandler.removeCallbacks(RunnableSupporter.sAutoDismissSpeedAlertOfSettingView);
        }
        if(RunnableSupporter.sAutoDismissSpeedAlertOfCarSettingView != null){
            sHandler.removeCallbacks(RunnableSupporter.sAutoDismissSpeedAlertOfCarSettingView);
        }
        if(RunnableSupporter.sAutoDismissSpeedAlertOfFailureAnalysisView != null){
            sHandler.removeCallbacks(RunnableSupporter.sAutoDismissSpeedAlertOfFailureAnalysisView);
        }

        if(RunnableSupporter.sAutoDismissUpdateResult != null){
            sHandler.removeCallbacks(RunnableSupporter.sAutoDismissUpdateResult);
        }
    }

    /**
     * Runs 1 s after STATE_ON. It rechecks the adapter because Bluetooth may have been turned off
     * again during the delay, and in that case it shows the enable request instead.
     */
    private Runnable processBluetoothOn = new Runnable() {
        @Override
        public void run() {
            BluetoothSupporter.hideBluetoothRequestDialog();

            sScanProgressDiaglog.show();
            MvpSwitcher.getInstance().goHomeView();
            if(BluetoothSupporter.isBluetoothEnable()) {
                firstProcessAfterStartingWithoutScanning();
            }
            else {
                BluetoothSupporter.showBluetoothRequestDialog();
            }
        }
    };

    private void hideALertsWhenBluetoothOff(){
        HomePresenter.hideMovingAlert();
        SettingPresenter.hideMovingAlert();
        CarInfoSettingPresenter.hideMovingAlert();

        GpsSupporter.hideGpsRequestDialog();
        GpsSupporter.hideGoogleGpsRequestDialog();
    }

    /**
     * The listener's event processor and presenter are cleared before switching views, so BLE
     * events do not reach the previous screen's presenter.
     */
    public static void goBleScanListView(){
        BleListener.getInstance().setEventProcessor(null);
        BleListener.getInstance().setCurrentPresenter(null);

        MvpSwitcher.getInstance().goScanBleList();
    }

    /**
     * Posted elsewhere on sHandler. It moves to the scan list, shows a short HUD-off toast, clears
     * the device selection flags in SettingView and dismisses the list progress dialog.
     */
    public static Runnable sShowToastHudIsOff = new Runnable() {
        @Override
        public void run() {
            goBleScanListView();

            Toast toast = Toast.makeText(sContext, sContext.getString(R.string.hud_is_off), Toast.LENGTH_SHORT);
            toast.show();

            SettingView.sJustSelectedDevice = false;
            SettingView.sJustConnectedDevice = false;

            if (sScanProgressDialogOfListView != null) {
                sScanProgressDialogOfListView.dismiss();
            }
        }
    };

    /**
     * Sets the scan period to 5000 before starting, so the scan runs for the period BleCenter
     * applies to that value.
     */
    public static Runnable sStartLeScan = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, LOG_PREFIX + "startLeScan(): (2)");
            BleCenter.getInstance().setScanPeriod(5000);
            BleCenter.getInstance().startLeScan();
        }
    };

    /*********************************************************************************************/
    //models
    private void initModels(){
        HudBasicSetupModel.getInstance().loadLastValues();
        HudObdSetupModel.getInstance().loadlastValues();
    }

    BleInterfaces.BleController bleController;

    /*********************************************************************************************/
    //BLE
    private boolean initBle() {
        BleCenter bleCenter = BleCenter.getInstance();

        // BleCenter gets this activity and the shared handler. The single BleListener then takes
        // all five callbacks: scan result, scan stop, connect, disconnect and data. If init fails,
        // no listener is set and false is returned.
        if (bleCenter.init(this, sHandler)) {
            BleListener bleListener = BleListener.getInstance();
            bleCenter.setOnLeScanListener(bleListener);
            bleCenter.setOnStopLeScanListener(bleListener);

            bleCenter.setOnBleDeviceConnectedListener(bleListener);
            bleCenter.setOnBleDeviceDisconnectedListener(bleListener);

            bleCenter.setOnReceiveDataListener(bleListener);

            return true;
        }

        return false;
    }

    private void uninitBle() {
        BleCenter bleCenter = BleCenter.getInstance();
        bleCenter.uninit();
    }

    /*********************************************************************************************/
    //Permissions
    private String[] getPermissionsNeedRequesting() {
        List<String> needPermissions = new ArrayList<>();

        {
            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if(permissionState != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        {
            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if(permissionState != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        {
            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if(permissionState != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        // Read storage is checked only below API 33, and write storage only below API 29.
        if (Build.VERSION.SDK_INT < 33 ) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (Build.VERSION.SDK_INT < 29 ) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if(Build.VERSION.SDK_INT >= 31) {
            int permissionState;
            permissionState = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_SCAN);
            if(permissionState != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            // IGNORING_BATTERY_OPTIMIZATIONS is not a manifest permission. It is a marker added on
            // API 31+ when the app is not exempt from battery optimization, which
            // showDialogAskPermission turns into the battery settings request.
            if(!PermissionUtil.isIgnoringBatteryOptimizations(this)){
                needPermissions.add(IGNORING_BATTERY_OPTIMIZATIONS);
            }
        }

        if (Build.VERSION.SDK_INT >= 33 ) {
            int permissionState;
            permissionState = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS);
            if(permissionState != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }

        }

        // Copies the list into an array. An empty list yields null, which callers read as
        // everything granted.
        if(needPermissions.size() > 0) {
            String[] permissions = new String[needPermissions.size()];

            for(int i = 0, count = needPermissions.size(); i < count; i++) {
                String permission = needPermissions.get(i);
                permissions[i] = permission;
            }

            return permissions;
        }

        else return null;
    }

    /**
     * Runs when the user cancels a permission dialog. It returns to home, waits 100 ms and checks
     * again. If permissions are still missing, the dialog for the first one is shown again, so
     * cancelling repeats until all are granted or the screen is locked.
     */
    private void checkPermissionFromBeginning() {
        MvpSwitcher.getInstance().goHomeView();
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String[] permissionsNeedRequesting = getPermissionsNeedRequesting();
                if (permissionsNeedRequesting == null) {
                    if(alert != null && alert.isShowing()){
                        alert.dismiss();
                        alert = null;
                    }

                    // This is the same 200 ms path that onResume takes once nothing is missing.
                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(BluetoothSupporter.isBluetoothEnable()) {
                                firstProcessAfterStartingWithoutScanning();
                            }
                            else {
                                BluetoothSupporter.showBluetoothRequestDialog();
                            }
                        }
                    }, 200);

                    sNotCheckPermissionsYet = false;
                }
                else {
                    if(!isScreenLocked()){
                        showDialogAskPermission(permissionsNeedRequesting);
                    }
                    else{
                        //waiting unlock and get response
                    }
                }
            }
        }, 100);
    }

    private boolean isScreenLocked(){
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode is true while the keyguard is showing, which this file
        // treats as a locked screen.
        if( myKM.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses the explanation by the first missing permission. The battery marker goes straight to
     * the battery optimization request. Permissions without a message here (coarse location, phone
     * state, write storage) are requested directly. For example, [READ_PHONE_STATE] skips the
     * dialog and calls PermissionUtil.checkPermission.
     */
    private void showDialogAskPermission(String[] permissions){
        if(permissions != null && permissions.length > 0) {
            String message = "";
            final String permission = permissions[0];
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                message = getString(R.string.permission_location);
            }
            else if(Build.VERSION.SDK_INT < 33 && permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                message = getString(R.string.permission_storage);
            }
            else if(Build.VERSION.SDK_INT >= 31 && permission.equals(Manifest.permission.BLUETOOTH_SCAN)){
                message = getString(R.string.permission_bluetoothscan);
            }
            else if(Build.VERSION.SDK_INT >= 31 && permission.equals(IGNORING_BATTERY_OPTIMIZATIONS)){
                PermissionUtil.setBatteryOptimization(sActivity);
                return;
            }
            else if(Build.VERSION.SDK_INT >= 33 && permission.equals(Manifest.permission.POST_NOTIFICATIONS)){
                message = getString(R.string.permission_notification);
            }
            else{
                PermissionUtil.checkPermission(sActivity, permission, PHUD_PERMISSIONS_REQUEST);
                return;
            }

            Support.showDialog(message,
                    sContext.getString(R.string.ok_confirm),
                    sContext.getString(R.string.cap_cancel),
                    new Support.OnClickDialogListener() {

                        @Override
                        public void onClickPositiveDialog() {
                            // Background location gets its own request code. Every other
                            // permission uses PHUD_PERMISSIONS_REQUEST, the only code
                            // onRequestPermissionsResult acts on.
                            PermissionUtil.checkPermission(sActivity, permission, Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission) ? PHUD_PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION : PHUD_PERMISSIONS_REQUEST);
                        }

                        @Override
                        public void onClickNegativeDialog() {
                            checkPermissionFromBeginning();
                        }
                    });
        }
        else{
            Log.e(TAG, LOG_PREFIX + "showDialogAskPermission permissions is null");
        }
    }

    /**
     * The flag is cleared first so a later onResume does not start this process again. With a
     * stored last device, and neither Phone.isLG() nor Phone.isSony() true, a direct connection is
     * tried and the fallback to the scan list waits 5000 ms. Otherwise it waits 2000 ms.
     */
    private void firstProcessAfterStartingWithoutScanning() {
        sIsNotScanOrFirstProcessYet = false;
        Support.setupOBD(MainActivity.this);
        int timeForDeterminingNotFindLastDevice = 2000;
        if (!new SessionBLE(sContext).get_BLE_last().equals("") && !Phone.isLG() && !Phone.isSony())
        {
            tryFirstConnectToLastDeviceWithoutScanning();
            timeForDeterminingNotFindLastDevice = 5000;
        }

        // Removing before posting leaves a single pending fallback, even if this method runs
        // several times.
        sHandler.removeCallbacks(RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle);
        sHandler.postDelayed(RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle, timeForDeterminingNotFindLastDevice);
    }

    /**
     * Builds the device from the session's stored name and stored last-device value and connects
     * without scanning first.
     */
    private void tryFirstConnectToLastDeviceWithoutScanning(){
        SessionBLE session = new SessionBLE(sContext);
        BluetoothLEDevice bluetoothLEDevice = new BluetoothLEDevice(session.get_BLE_last_Name(),
                session.get_BLE_last());
        BleCenter.getInstance().connectToDevice(bluetoothLEDevice);
    }

    /*********************************************************************************************/
    //Foreground service
    public static final String TAG = MainActivity.class.getSimpleName();
    public static final int REQUEST_CODE_RETURN_FROM_WAZE = 104;
    /**
     * True from a successful bindService in onStart until onStop unbinds.
     */
    private boolean mBound = false;
    /**
     * Static so other classes can reach the bound service. It stays null until onServiceConnected
     * runs.
     */
    public static ForegroundService mService = null;
    private static final int PHUD_PERMISSIONS_REQUEST =1000;
    private static final int PHUD_PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION =1001;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to ForegroundService.LocalBinder, which holds only when the
            // service runs in this process.
            ForegroundService.LocalBinder binder = (ForegroundService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process ends unexpectedly, not on unbindService. mBound
            // stays true because the binding is still registered and onStop must still unbind it.
            mService = null;
        }
    };

    /*********************************************************************************************/
    //Waze sdk

    private void destroyWazeSdk() {
        WazeManager.getInstance().terminateSdk();
        WazeListener.getInstance().stopTimerToSendCOmmand();
    }

    /*********************************************************************************************/
    //results

    private void processResultOfBleRequest(int resultCode) {
        // RESULT_OK shows progress, returns home and rechecks the adapter before the first
        // process. RESULT_CANCELED finishes the activity. Other codes are ignored.
        if(resultCode == Activity.RESULT_OK){
            sScanProgressDiaglog.show();
            MvpSwitcher.getInstance().goHomeView();

            if(BluetoothSupporter.isBluetoothEnable()) {
                firstProcessAfterStartingWithoutScanning();
            }
            else{//turned on then turned off immediately
                BluetoothSupporter.showBluetoothRequestDialog();
            }
        }
        else if(resultCode == RESULT_CANCELED){
            finish();
        }
    }

    private void processResultOfGpsRequest(int resultCode) {
        // The showing flag is cleared for every result. Only RESULT_OK marks the first process as
        // done and starts a scan, and the progress dialog appears only when the BLE list view is
        // current.
        GpsSupporter.sShowing = false;
        if(resultCode == Activity.RESULT_OK){
            sIsNotScanOrFirstProcessYet = false;
            BleCenter.getInstance().setScanPeriod(5000);
            BleCenter.getInstance().startLeScan();
            if(MvpSwitcher.getViewId() == MvpSwitcher.ID_VIEW_BLE){
                sScanProgressDiaglog.show();
            }
        }
    }

}
