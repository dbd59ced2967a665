/*
 * Static helpers that get the user to turn location on, all working through MainActivity's static
 * context and activity. isEnable reads the system location mode. showGpsRequestDialog shows a
 * custom dialog that cannot be cancelled and that links to location settings. The Play services
 * path needs prepareGoogleGpsRequestDialog first, which builds the client and settings request.
 * showGoogleGpsRequestOrScanning then either starts a BLE scan when the settings already suffice,
 * or launches the system resolution screen. sRequestDialog and sShowing keep each kind of prompt
 * to one instance at a time, and the hide methods clear them.
 */
package com.soltavel.hud.gps;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.soltavel.hud.MainActivity;
import com.soltavel.hud.R;
import com.ma.pontus.MvpSwitcher;
import com.ma.pontus.ble.BleCenter;
import com.ma.pontus.util.Log;

public class GpsSupporter {
    private static String TAG = "GpsSupporter";
    /**
     * Non-null from creation until dismissal, which is how showGpsRequestDialog avoids stacking a
     * second copy.
     */
    private static AlertDialog sRequestDialog = null;

    /**
     * Built by prepareGoogleGpsRequestDialog; showGoogleGpsRequestOrScanning uses this field and
     * builder.
     */
    private static GoogleApiClient googleApiClient;
    private static LocationSettingsRequest.Builder builder;

    /**
     * Set once the Play services resolution screen has been launched, and cleared only by
     * hideGoogleGpsRequestDialog.
     */
    public static boolean sShowing = false;

    /**
     * A missing setting counts as disabled; every mode other than off counts as enabled.
     */
    public static boolean isEnable() {
        Context context = MainActivity.sContext;

        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
    }

    public static void showGpsPreference() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        MainActivity.sContext.startActivity(intent);
    }

    /**
     * Does nothing while a request dialog already exists or while the keyguard is up.
     */
    public static void showGpsRequestDialog() {
        if (sRequestDialog != null) {
            Log.d(TAG, "showGpsRequestDialog(): sRequestDialog != null");
            return;
        }

        if (isScreenLocked() == true) {
            Log.d(TAG, "showGpsRequestDialog(): isScreenLocked() == true");
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.sContext);
        LayoutInflater inflator = (LayoutInflater) MainActivity.sContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflator.inflate(R.layout.dialog_gps_request, null);
        dialogBuilder.setView(dialogView);
        // Not cancelable, so neither the back key nor an outside touch dismisses it; the key
        // listener below handles back instead.
        dialogBuilder.setCancelable(false);
        sRequestDialog = dialogBuilder.create();

        TextView textTitle = dialogView.findViewById(R.id.txt_Title);
        textTitle.setText(MainActivity.sContext.getString(R.string.request_for_gps_message));

        Button posBtn = dialogView.findViewById(R.id.btn_Positive);
        posBtn.setText(MainActivity.sContext.getString(R.string.ok_confirm));
        posBtn.setBackgroundResource(R.drawable.gps_request_button);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing fires the dismiss listener, which clears the field before the
                // settings screen opens.
                sRequestDialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MainActivity.sContext.startActivity(intent);
            }
        });

        sRequestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field lets a later showGpsRequestDialog call build a fresh dialog.
                sRequestDialog = null;
            }
        });

        sRequestDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // back key sends the user to the home screen instead of closing the dialog
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    MainActivity.sContext.startActivity(intent);
                }

                // Returning false passes the key on to the dialog's default handling, which does
                // not close it because it is not cancelable.
                return false;
            }
        });

        sRequestDialog.show();
    }

    /**
     * Must run before showGoogleGpsRequestOrScanning, which reads googleApiClient and builder.
     * connect() starts the connection without waiting for it.
     */
    public static void prepareGoogleGpsRequestDialog() {
        googleApiClient = new GoogleApiClient.Builder(MainActivity.sContext)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();

        builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(false);
    }

    public static void showGoogleGpsRequestOrScanning() {
        // Skips a new check while a resolution screen launched by an earlier call is still counted
        // as showing.
        if (sShowing) {
            return;
        }

        // The check runs asynchronously; the outcome arrives in the callback below.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();
                int statusCode = status.getStatusCode();

                // Status codes other than the three listed are ignored, and
                // SETTINGS_CHANGE_UNAVAILABLE is only logged.
                switch (statusCode) {
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        android.util.Log.d(TAG, "LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                        break;
                    case LocationSettingsStatusCodes.SUCCESS:
                        android.util.Log.d(TAG, "LocationSettingsStatusCodes.SUCCESS");
                        // Location settings already satisfy the request, so scanning starts; the
                        // progress dialog is shown only while the BLE view is the current one.
                        BleCenter.getInstance().startLeScan();
                        if (MvpSwitcher.getViewId() == MvpSwitcher.ID_VIEW_BLE) {
                            MainActivity.sScanProgressDiaglog.show();
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        android.util.Log.d(TAG, "LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                        try {
                            // The user's choice is delivered to MainActivity with the request code
                            // from resources. sShowing is set only when the launch did not throw.
                            status.startResolutionForResult(MainActivity.sActivity, MainActivity.sContext.getResources().getInteger(R.integer.request_code_gps));
                            sShowing = true;
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    public static void hideGpsRequestDialog() {
        if (sRequestDialog == null) {
            Log.d(TAG, "hideGpsRequestDialog(): sRequestDialog == null");
            return;
        }
        sRequestDialog.dismiss();
        // Clears the field here rather than relying on when the dismiss listener runs.
        sRequestDialog = null;
    }

    public static void hideGoogleGpsRequestDialog() {
        // Uses the same request code as the resolution launch, so finishActivity closes that
        // screen.
        int request_code = MainActivity.sContext.getResources().getInteger(R.integer.request_code_gps);
        MainActivity.sActivity.finishActivity(request_code);
        sShowing = false;
    }

    public static boolean isGpsRequestDialogShowing() {
        if (sRequestDialog == null) {
            return false;
        }

        // The field can be non-null while the dialog is not actually showing, so the dialog itself
        // is asked.
        return sRequestDialog.isShowing();
    }

    private static boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) MainActivity.sContext.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is shown or input is restricted.
        if (myKM.inKeyguardRestrictedInputMode()) {
            return true;
        }
        return false;
    }
}
