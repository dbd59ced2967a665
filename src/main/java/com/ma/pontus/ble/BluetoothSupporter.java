/*
 * Static helpers that check and request Bluetooth, show one prompt dialog asking the user to allow
 * it, and start a first reconnect to the last saved device. The dialog lives in the static
 * sRequestDialog. Every read or change of it, and the allow button's handler, runs under the
 * shared synchronizedBlock lock, so show, hide and the showing check all see the same dialog. A
 * show is refused while the screen is locked or while a dialog already exists; a hide dismisses
 * the dialog and clears the field so a later show can build a fresh one.
 */
package com.ma.pontus.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltavel.hud.MainActivity;
import com.soltavel.hud.RunnableSupporter;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.R;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.util.Log;

public class BluetoothSupporter {
    private static String TAG = BluetoothSupporter.class.getSimpleName();

    /**
     * Equal to Activity.RESULT_OK and RESULT_CANCELED, the result codes an activity result carries
     * when the user accepts or refuses.
     */
    public static final int REQUEST_RESULT_ENABLE = Activity.RESULT_OK;
    public static final int REQUEST_RESULT_DISABLE = Activity.RESULT_CANCELED;

    /**
     * Lock shared by show, hide, the showing check and the allow handler; it guards
     * sRequestDialog.
     */
    private static Object synchronizedBlock = new Object();

    public static boolean isBluetoothEnable() {
        BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        return BA.isEnabled();
    }

    /**
     * Starts the system prompt to turn Bluetooth on; the answer comes back to the activity's
     * onActivityResult with this requestCode.
     */
    public static void enableBLuetoothAndWaitForResult(Activity activity, int requestCode) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, requestCode);
    }

    private static AlertDialog sRequestDialog;

    public static void showBluetoothRequestDialog() {
        synchronized (synchronizedBlock) {
            Log.d(TAG, "showBluetoothRequestDialog()");

            // While the keyguard is up, this returns without building a dialog, and nothing here
            // retries.
            if (isScreenLocked()) {
                Log.d(TAG, "isScreenLocked() == true");
                return;
            }

            // At most one dialog exists at a time: a second call while one exists does nothing.
            if (sRequestDialog != null) {
                Log.d(TAG, "sRequestDialog != null");
                return;
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.sContext);

            View view = ((LayoutInflater) MainActivity.sContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_bluetooth_request, null);
            dialogBuilder.setView(view);

            // Not cancelable, so back or an outside touch cannot close it; only the two buttons,
            // through hideBluetoothRequestDialog, remove it.
            dialogBuilder.setCancelable(false);

            Log.d(TAG, "sRequestDialog = dialogBuilder.create();");
            sRequestDialog = dialogBuilder.create();

            TextView txt_Title = view.findViewById(R.id.txt_Title);
            txt_Title.setText(MainActivity.sContext.getString(R.string.request_for_bluetooth_message));

            Button button_Positive = view.findViewById(R.id.btn_Positive);
            button_Positive.setText(MainActivity.sContext.getString(R.string.allow));
            button_Positive.setBackgroundResource(R.drawable.bluetooth_request_button);

            Button button_Negative = view.findViewById(R.id.btn_Negative);
            button_Negative.setText(MainActivity.sContext.getString(R.string.deny));
            button_Negative.setBackgroundResource(R.drawable.bluetooth_request_button);

            button_Positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (synchronizedBlock) {
                        // Hides first, so the field is null again before the scan progress dialog
                        // and the home view appear; Java locks are re-entrant, so calling hide
                        // while holding the lock works.
                        hideBluetoothRequestDialog();
                        BleCenter.getInstance().enableBluetooth();
                        MainActivity.sScanProgressDiaglog.show();
                        MvpSwitcher.getInstance().goHomeView();
                    }
                }
            });

            button_Negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Denying closes the dialog and finishes the main activity.
                    hideBluetoothRequestDialog();
                    MainActivity.sActivity.finish();
                }
            });

            sRequestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    synchronized (synchronizedBlock) {
                    }
                }
            });

            sRequestDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)  {
                    // Back sends the user to the home screen instead of closing the dialog;
                    // returning false leaves the key unhandled here.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Intent startMain = new Intent();
                        startMain.setAction(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);

                        MainActivity.sContext.startActivity(startMain);
                    }

                    return false;
                }
            });

            sRequestDialog.show();
        }
    }

    /**
     * Clears the not-scanned flag and tries a direct connect when the stored last address is
     * non-empty. In every case it schedules the fallback runnable to run 5000 ms later.
     */
    public static void firstProcessAfterStartingWithoutScanning() {
        MainActivity.sIsNotScanOrFirstProcessYet = false;

        if (!new SessionBLE(MainActivity.sContext).get_BLE_last().equals("")) {
            BluetoothSupporter.tryFirstConnectToLastDeviceWithoutScanning();
        }
        // Removing before posting keeps only one fallback pending, even if this method runs twice.
        MainActivity.sHandler.removeCallbacks(RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle);
        MainActivity.sHandler.postDelayed(RunnableSupporter.sGoBlelistViewWhenCannotConnectToLastBle, 5000);
    }

    private static void tryFirstConnectToLastDeviceWithoutScanning() {
        SessionBLE session = new SessionBLE(MainActivity.sContext);
        // Rebuilds the device from the saved name and address alone, with no scan result.
        BluetoothLEDevice device = new BluetoothLEDevice(session.get_BLE_last_Name(),
                session.get_BLE_last());
        BleCenter.getInstance().connectToDevice(device);
	}

    public static void hideBluetoothRequestDialog() {
        synchronized (synchronizedBlock) {
            Log.d(TAG, "hideBluetoothRequestDialog()");

            // Does nothing when no dialog exists, so both buttons and outside callers can call it
            // at any time.
            if (sRequestDialog == null) {
                Log.d(TAG, "sRequestDialog == null");
                return;
            }

            Log.d(TAG, "sRequestDialog = null; (2)");

            sRequestDialog.dismiss();
            // Clearing the field lets the next show call build a new dialog.
            sRequestDialog = null;
        }
    }

    public static boolean isBluetoothRequestDialogShowing() {
        synchronized (synchronizedBlock) {
            // False when no dialog has been built or it has been hidden.
            if (sRequestDialog == null)
                return false;
            else
                return sRequestDialog.isShowing();
        }
    }

    private static boolean isScreenLocked() {
        final KeyguardManager keyguardManager;

        keyguardManager = (KeyguardManager)MainActivity.sContext.getSystemService(Context.KEYGUARD_SERVICE);

        // True while the keyguard restricts input, that is, while the lock screen is up.
        if (keyguardManager.inKeyguardRestrictedInputMode() == true) {
            return true;
        }

        return false;
    }
}
