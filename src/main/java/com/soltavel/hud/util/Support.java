/*
 * Static UI and setup helpers for the HUD app, built on the context, activity and handler that
 * MainActivity holds statically. The dialog and progress helpers keep at most one instance of each
 * kind in static fields. Their show methods ignore an empty title, then either run setup directly
 * on the main thread or post it through UIHandler. OBD setup compares the stored app version with
 * the installed one, deletes the H100 folder's files when they differ, records the current
 * version, and then copies the bundled vehicle database out of assets if it is missing. Waze
 * start-up goes through one shared Runnable posted on sHandler, which either initialises
 * WazeManager or, once it is initialised, sends the destination or opens Waze.
 */
package com.soltavel.hud.util;

import static com.soltavel.hud.MainActivity.sActivity;
import static com.soltavel.hud.MainActivity.sContext;
import static com.soltavel.hud.MainActivity.sHandler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavel.hud.R;
import com.soltavel.hud.waze.Geometry;
import com.soltavel.hud.waze.WazeManager;
import com.ma.pontus.dialog.ProgessDialogWithStopBtn;
import com.ma.pontus.eventlisteners.WazeListener;
import com.ma.pontus.session.SessionBLE;
import com.ma.pontus.util.Log;
import com.ma.pontus.util.UIHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.pelreto.obd.BCM7000.ObdDBHelper;

/**
 * Dialogs are kept in static fields, and each dialog holds the Context it was built with, so the
 * lint warning about static references to context-bound objects is suppressed for the whole class.
 */
@SuppressLint("StaticFieldLeak")
public class Support {

    private static final String TAG = "Support";

    /**
     * Reused while it is showing, because setupProgress only retitles it then; it is replaced by a
     * new dialog only after it has been hidden.
     */
    private static ProgressDialog mProgress;
    /**
     * Dismissed and replaced by every setupProgressWithbtn and setupProgressWithButton call, so
     * only the latest stop-button dialog is reachable through it.
     */
    private static ProgessDialogWithStopBtn mProgressBtn;
    private static AlertDialog alertDialog;
    private static AlertDialog alertDialogWithWarning;
    private static OnClickDialogListener mClickDialogListener;
    /**
     * Overwritten by every show method, even one that then returns early; each dialog's own
     * dismiss listener is fixed when that dialog is built.
     */
    private static OnDismissProgressListener mOnDismissProgressListener;



    /**
     * Covers only the plain confirm dialog, not the warning one, and gives false when no plain
     * dialog has ever been built.
     */
    public static boolean checkDialogBtnShowing(){
        return alertDialog != null ? alertDialog.isShowing() : false;
    }

    public static void checkStartWaze() {
        // The home auto-start setting comes from SessionBLE; when it is off, this method does
        // nothing.
        boolean startWaze = new SessionBLE(sContext).get_NavigationHomeAutoStart();
        if (startWaze) {
            // The dismiss listener is empty, so the dismissProgress call in the delayed task has
            // no side effect beyond hiding the dialog.
            Support.showProgress(sContext.getString(R.string.loading), new Support.OnDismissProgressListener() {
                @Override
                public void OnDismissProgressg() {

                }
            });
            // The loading dialog stays up for 5000 ms; it is hidden before startWaze runs, so any
            // dialog that startWaze opens is not covered by it.
            sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Support.dismissProgress();
                    startWaze();
                }
            }, 5000);
        }
    }

    public static void startWaze() {
        PackageManager pm = sContext.getPackageManager();
        // When Waze has a launch entry, the Waze interface init is queued on sHandler with zero
        // delay; delayReinitWazeInterface also cancels any run that is still pending.
        if (isPackageInstalled("com.waze", pm)) {
            Intent launchIntent = pm.getLaunchIntentForPackage("com.waze");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            delayReinitWazeInterface(0);
        } else {
            // Redirect user to market for installation
            // Create Market Intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details");
            uri = uri.buildUpon().appendQueryParameter("id", "com.waze").build();
            intent.setData(uri);
            sContext.startActivity(intent);
        }
    }

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which maps to false; an
     * installed package with no launcher activity also gives false, because its launch intent is
     * null.
     */
    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            return intent != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static void showToast(final String message) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // A Toast has to be made on a thread with a Looper, so calls from other threads are posted
        // to the UI thread through UIHandler.
        if (isOnMainThread()) {
            Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
            return;
        }
        UIHandler.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isOnMainThread() {
        // A worker thread without a Looper gets null from myLooper(), so it counts as off the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void showDialog(final String title, final String positiveButton, final String negativeButton, final OnClickDialogListener caller) {
        // An empty title means no dialog is shown and the caller gets no callback at all.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // The dialog must be built on the UI thread, so background callers go through UIHandler;
        // the setup itself is the same either way.
        if (isOnMainThread()) {
            setupDialog(title, positiveButton, negativeButton, caller, sContext);
            return;
        }

        UIHandler.runOnUiThread(new Runnable() {
            public void run() {
                setupDialog(title, positiveButton, negativeButton, caller, sContext);
            }
        });
    }

    /**
     * Works like showDialog but uses the warning layout and its own static field, so a plain
     * dialog and a warning dialog can be on screen at the same time.
     */
    public static void showDialogWithWarning(final String title, final String warningMessage, final String positiveButton,
                                             final String negativeButton, final OnClickDialogListener caller) {
        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (isOnMainThread()) {
            setupDialogWithWarning(title, warningMessage, positiveButton, negativeButton, caller, sContext);
            return;
        }

        UIHandler.runOnUiThread(new Runnable() {
            public void run() {
                setupDialogWithWarning(title, warningMessage, positiveButton, negativeButton, caller, sContext);
            }
        });
    }

    /**
     * Has no effect when no plain dialog exists or it is already hidden; the field keeps pointing
     * at the dismissed dialog.
     */
    public static void dissmisDialog() {
        if(null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public static void dismissDialogWithWarning() {
        if (null != alertDialogWithWarning && alertDialogWithWarning.isShowing()) {
            alertDialogWithWarning.dismiss();
        }
    }

    private static void setupDialog(final String title, final String positiveButton, final String negativeButton,
                                    final OnClickDialogListener caller, Context context) {
        // mClickDialogListener is one static field shared by both dialog kinds, so each dialog's
        // buttons call the caller it was set up for instead.
        mClickDialogListener = caller;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater1 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater1.inflate(R.layout.dialog_confirm, null);
        dialogBuilder.setView(view1);
        // With cancelable off, neither the back key nor a touch outside closes the dialog by
        // itself, so the key listener below is the only back-key path, and it reports a negative
        // choice.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Reads the static field when the key arrives, so it dismisses whichever
                        // plain dialog is current at that moment; returning false lets the key
                        // event carry on to default handling.
                        alertDialog.dismiss();
                        caller.onClickNegativeDialog();
                        break;
                }
                return false;
            }
        });
        // The previous dialog is dismissed before the field is replaced, so an older dialog never
        // stays on screen without a reference that could close it.
        if(null != alertDialog) {
            alertDialog.dismiss();
        }
        // The inflated view was given to the builder, so its TextViews are reached through view1,
        // both before and after create().
        alertDialog = dialogBuilder.create();
        TextView txtTitle = (TextView) view1.findViewById(R.id.txt_Title);
        txtTitle.setText(title);
        TextView btnPositive = (TextView) view1.findViewById(R.id.btn_Positive);
        btnPositive.setText(positiveButton);
        TextView btnNegative = (TextView) view1.findViewById(R.id.btn_Negative);
        btnNegative.setText(negativeButton);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback matters: if the callback opens a new dialog
                // through showDialog, that new dialog is stored in alertDialog, and a dismiss made
                // after the callback would close it straight away.
                alertDialog.dismiss();
                caller.onClickPositiveDialog();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                caller.onClickNegativeDialog();
            }
        });
        alertDialog.show();
    }

    private static void setupDialogWithWarning(final String title, final String warningMessage, final String positiveButton,
                                               final String negativeButton, final OnClickDialogListener caller, Context context) {
        mClickDialogListener = caller;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same flow as setupDialog, with an extra txt_Warning line; the warning text is set as
        // given, and an empty warning is not checked.
        View view1 = inflater1.inflate(R.layout.dialog_confirm_with_warning, null);
        dialogBuilder.setView(view1);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        alertDialogWithWarning.dismiss();
                        caller.onClickNegativeDialog();
                        break;
                }
                return false;
            }
        });
        if (null != alertDialogWithWarning) {
            alertDialogWithWarning.dismiss();
        }
        alertDialogWithWarning = dialogBuilder.create();
        TextView txtTitle = (TextView) view1.findViewById(R.id.txt_Title);
        txtTitle.setText(title);
        TextView txtWarningMessage = (TextView)view1.findViewById(R.id.txt_Warning);
        txtWarningMessage.setText(warningMessage);
        TextView btnPositive = (TextView)view1.findViewById(R.id.btn_Positive);
        btnPositive.setText(positiveButton);
        TextView btnNegative = (TextView)view1.findViewById(R.id.btn_Negative);
        btnNegative.setText(negativeButton);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogWithWarning.dismiss();
                caller.onClickPositiveDialog();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogWithWarning.dismiss();
                caller.onClickNegativeDialog();
            }
        });
        alertDialogWithWarning.show();
    }

    public static void showProgress(final String msg, OnDismissProgressListener mListener) {
        // The listener is stored before the empty check, so an empty message still replaces the
        // shared listener although no dialog appears.
        mOnDismissProgressListener = mListener;

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (isOnMainThread()) {
            // msg becomes the dialog title, while the body is always the fixed please_wait string.
            setupProgress(msg, sContext, mOnDismissProgressListener);
            return;
        }

        // The runnable reads mOnDismissProgressListener when it runs, so another show call made
        // before it runs changes which listener the new dialog gets.
        UIHandler.runOnUiThread(new Runnable() {
            public void run() {
                setupProgress(msg, sContext, mOnDismissProgressListener);
            }
        });
    }

    /**
     * Here the stop button only dismisses the dialog, and that dismissal then fires mListener.
     */
    public static void showProgressWithBtn(final String title, final Activity activity, final String messageBtn,
                                           OnDismissProgressListener mListener) {
        mOnDismissProgressListener = mListener;

        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (isOnMainThread()) {
            setupProgressWithbtn(title, messageBtn, activity, mOnDismissProgressListener);
            return;
        }

        UIHandler.runOnUiThread(new Runnable() {
            public void run() {
                setupProgressWithbtn(title, messageBtn, activity, mOnDismissProgressListener);
            }
        });
    }

    /**
     * Same as the three-argument overload, with an extra warning line shown in the dialog.
     */
    public static void showProgressWithBtn(final String title, final String warning, final Activity activity,
                                           final String messageBtn, OnDismissProgressListener mListener) {
        mOnDismissProgressListener = mListener;

        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (isOnMainThread()) {
            setupProgressWithbtn(title, warning, messageBtn, activity, mOnDismissProgressListener);
            return;
        }

        UIHandler.runOnUiThread(new Runnable() {
            public void run() {
                setupProgressWithbtn(title, warning, messageBtn, activity, mOnDismissProgressListener);
            }
        });
    }


    /**
     * The caller's stop listener runs first, then the button is disabled; the dialog stays open
     * until something calls dismissProgressBtn.
     */
    public static void showProgressWithBtn(final String title, final Activity activity, final String messageBtn,
                                           final ProgessDialogWithStopBtn.OnStopBtnListener btnListener,
                                           OnDismissProgressListener mListener) {
        mOnDismissProgressListener = mListener;

        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (isOnMainThread()) {
            setupProgressWithButton(title, messageBtn, activity,
                    btnListener, mOnDismissProgressListener);
            return;
        }

        UIHandler.runOnUiThread(new Runnable() {
            public void run() {
                setupProgressWithButton(title, messageBtn, activity,
                        btnListener, mOnDismissProgressListener);
            }
        });
    }


    /**
     * btnListener goes to the dialog unchanged, so pressing stop neither dismisses the dialog nor
     * disables the button unless btnListener does that itself; the runnable uses the mListener
     * argument, not the shared field.
     */
    public static void showProgressWithBtn(final String title, final String warning, final Activity activity,
                                           final String messageBtn, final ProgessDialogWithStopBtn.OnStopBtnListener btnListener,
                                           final OnDismissProgressListener mListener) {
        mOnDismissProgressListener = mListener;

        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (isOnMainThread()) {
            setupProgressWithbtn(title, warning, messageBtn, activity,
                    btnListener, mListener);
            return;
        }

        UIHandler.runOnUiThread(new Runnable() {
            public void run() {
                setupProgressWithbtn(title, warning, messageBtn, activity,
                        btnListener, mListener);
            }
        });
    }

    /**
     * Dismissing fires the dismiss listener that was set when this progress dialog was created.
     */
    public static void dismissProgress() {
        if(null != mProgress && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    public static void dismissProgressBtn() {
        if(null != mProgressBtn && mProgressBtn.isShowing()) {
            mProgressBtn.dismiss();
        }
    }

    /**
     * These setters act on the last dialog created even after it has been dismissed, because the
     * fields are never cleared; before the first dialog exists they do nothing.
     */
    public static void setMessageProgress(String message) {
        if(null != mProgress) {
            mProgress.setMessage(message);
        }
    }

    public static void setMessageProgressBtn(String message) {
        if(null != mProgressBtn) {
            mProgressBtn.setMessage(message);
        }
    }

    public static void setTitleProgress(String title) {
        if(null != mProgress) {
            mProgress.setTitle(title);
        }
    }

    public static void setTitleProgressBtn(String title) {
        if(null != mProgressBtn) {
            mProgressBtn.setTittle(title);
        }
    }

    /**
     * Like the other mProgressBtn helpers, this passes the call on to the last stop-button dialog
     * and does nothing when none has been built.
     */
    public static void hideProgressAndMessageInProgressBtn() {
        if (null != mProgressBtn) {
            mProgressBtn.hideProgressAndMessage();
        }
    }

    /**
     * Gives false until the first progress dialog is built, and afterwards reflects only the
     * current dialog's visibility.
     */
    public static boolean isProgressShowing() {
        if(null == mProgress) {
            return false;
        }
        return mProgress.isShowing();
    }

    public static boolean isProgressBtnShowing() {
        if (null == mProgressBtn) {
            return false;
        }
        return mProgressBtn.isShowing();
    }


    /**
     * Builds the path <app external files dir>/H100; mkdirs returns false when the folder already
     * exists, and that result is ignored, so an existing folder is simply reused.
     */
    public static String getExternalStoragePathReadLog() {
        String path = null;
        Log.e("Create Path LOG", "Start");
        path = sContext.getExternalFilesDir(null).toString();
        File root = new File(path + "/H100");
        root.mkdirs();
        path = root.getAbsolutePath();
        Log.e("Create Path LOG", "End");
        Log.e("Create Path LOG", path);
        return path;

    }

    public static String getExternalStoragePathOBD(Activity activity) {

        String path = null;
        Log.e("Create Path OBD", "Start");

        // requestPermissions only starts the system prompt and returns at once; the path below is
        // built whatever the user decides, and the answer arrives in the activity's
        // onRequestPermissionsResult with request code 1.
        activity.requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 1);

        path = sContext.getExternalFilesDir(null).toString();

        File root = new File(path + "/H100");
        root.mkdirs();
        path = root.getAbsolutePath();
        Log.e("Create Path OBD", "End");
        Log.e("Create Path OBD", path);
        return path;
    }

    /**
     * Asks for the same permissions, but builds H100 under the shared external storage root
     * instead of the app's own files directory, so this is a different folder from the one
     * getExternalStoragePathOBD returns.
     */
    public static String prepareObdFwFolder(Activity activity) {

        Log.e("Create Path OBD", "Start");

        activity.requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 1);

        String path = "";

        path = Environment.getExternalStorageDirectory().toString();

        File root = new File(path + "/H100");
        root.mkdirs();
        path = root.getAbsolutePath();
        return path;
    }


    /**
     * Setup for OBD files and folder
     */
    public static boolean sSetupObdAlready = false;
    /**
     * The flag is set only at the end of setupOBDDb3, so once a setup has finished, later calls
     * return at once; setupOBDDb3 itself never checks the flag.
     */
    public static void setupOBD(Activity activity) {
        if(sSetupObdAlready) {
            return;
        }
        //prepare OBD FW folder
        prepareObdFwFolder(activity);
        setupOBDDb3(activity);
    }

    public static void setupOBDDb3(Activity activity) {
        String pathAssets;
        Log.e("Create setup OBD", "Start");

        String pathFolder;

        // The check must run before saveAppVersionToSharedPreferences, which overwrites the stored
        // version it compares. Trace: first launch with stored null gives clean, save and copy;
        // the same version next time gives no clean and no copy; an upgrade from 1.23 to 1.24
        // gives clean and a fresh copy.
        if (shouldCleanOldDb3Files()) {
            cleanOldDb3Files();
        }
        saveAppVersionToSharedPreferences();

        // The asset is read from the database folder inside assets and written into H100 under the
        // same file name.
        pathAssets = "vehicle_FBP_MMX_01111234En_Kobd.db3";
        pathFolder = getExternalStoragePathOBD(activity);
        String patFile = pathFolder + File.separator + pathAssets;
        File file = new File(patFile);
        // A copy is made only when the file is absent; after a version change, cleanOldDb3Files
        // has just deleted it, so the new build's asset is copied again.
        if(!file.exists()) {
            AssetManager assetManager = activity.getResources().getAssets();
            long fileSize = 0;
            InputStream db3Input = null;
            try {
                // available() on the asset stream is taken as the whole size. If open throws,
                // fileSize stays 0 and the copy block below is skipped, so the null stream is
                // never read.
                db3Input = assetManager.open("database" + File.separator + pathAssets, AssetManager.ACCESS_BUFFER);
                fileSize = db3Input.available();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Create file OBD error", e.toString());
            }

            // An asset of 100 bytes or less is never written out, and the target file is left
            // missing.
            if(fileSize > 100) {
                byte[] db3Bytes = new byte[(int) fileSize];
                try {
                    db3Input.read(db3Bytes);
                    db3Input.close();
                    // A failure here is only logged, and a partly written file is left in place;
                    // the exists() check will then skip that file on later runs.
                    file.createNewFile();
                    FileOutputStream fout = new FileOutputStream(file);
                    fout.write(db3Bytes);
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Create file OBD error", e.toString());
                }
            }

            Log.e("Create setup OBD", "End");
        }

        // The flag is set even when the copy failed or was skipped.
        sSetupObdAlready = true;
    }

    /**
     * The SharedPreferences file is named AppVersion and holds the last installed versionName
     * under the key app_version.
     */
    private final static String SHARED_PREFERENCES = "AppVersion";
    private static String SHAREDPREF_NAME_APPVERSION = "app_version";

    /**
     * Cleaning is chosen when no version was stored, when the installed version can't be read, or
     * when the two differ. For example, stored 1.23 and installed 1.24 gives true, while both at
     * 1.24 gives false.
     */
    private static boolean shouldCleanOldDb3Files() {
        String versionFromSharedPreferences = getAppVersionFromSharedPreferences();
        String versionInApp = getAppVersionString();
        if (versionFromSharedPreferences == null) {
            Log.d(TAG, "versionFromSharedPreferences == null");
            return true;
        } else if (versionInApp == null) {
            Log.d(TAG, "versionInApp == null");
            return true;
        } else if (!versionInApp.equals(versionFromSharedPreferences)) {
            Log.d(TAG, "versionInApp equals versionFromSharedPreferences");
            return true;
        } else {
            return false;
        }
    }

    private static void saveAppVersionToSharedPreferences() {
        SharedPreferences sharedPrefs = sContext.getSharedPreferences(
                SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SHAREDPREF_NAME_APPVERSION, getAppVersionString());
        // apply() writes to disk in the background, but the new value is visible in memory right
        // away, so a check made later in this process already sees it.
        editor.apply();
    }

    private static String getAppVersionFromSharedPreferences() {
        SharedPreferences sharedPrefs = sContext.getSharedPreferences(
                SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Returning null only for a missing key tells a first run apart from any stored value,
        // including an empty one.
        if (sharedPrefs.contains(SHAREDPREF_NAME_APPVERSION)) {
            return sharedPrefs.getString(SHAREDPREF_NAME_APPVERSION, "");
        } else {
            return null;
        }
    }

    /**
     * Goes through getExternalStoragePathOBD with sActivity, so the permission prompt is raised
     * again. Every plain file in H100 is deleted, not only .db3 files, while subfolders and their
     * contents are kept.
     */
    private static void cleanOldDb3Files() {
        String pathFolder = getExternalStoragePathOBD(sActivity);
        if (pathFolder == null) {
            Log.d(TAG, "cleanOldDb3Files(): pathFolder == null");
            return;
        } else {
            File dir = new File(pathFolder);
            if (!dir.exists()) {
                Log.d(TAG, "cleanOldDb3Files(): !dir.exists()");
                return;
            } else if (!dir.isDirectory()) {
                Log.d(TAG, "cleanOldDb3Files(): !dir.isDirectory()");
                return;
            } else {
                Log.d(TAG, "cleanOldDb3Files(): delete files");
                File[] children = dir.listFiles();
                for (File child : children) {
                    if (!child.isDirectory()) {
                        child.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns the manifest versionName of this app; it is null only when the package lookup for
     * the app's own name fails.
     */
    public static String getAppVersionString() {
        try {
            PackageInfo pInfo = sContext.getPackageManager()
                    .getPackageInfo(sContext.getPackageName(), 0);
            Log.d(TAG, "getAppVersionString(): " + pInfo.versionName);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getAppVersionString(): PackageManager.NameNotFoundException");
            return null;
        }
    }

    /**
     * The second part holds minor as its first digit and revision as the rest. Trace: 1.23 splits
     * into 1 and 23, giving major 1, minor 2 and revision 3. A version with no dot, such as 7,
     * gives null.
     */
    public static AppVersion getAppVersion() {
        String appVersion = getAppVersionString();
        String[] vals = appVersion.split("\\.");
        if (vals.length < 2) {
            Log.d(TAG, "getAppVersion(): vals.length < 2");
            return null;
        } else {
            int major = Integer.valueOf(vals[0]);
            int minor = Integer.valueOf(vals[1].substring(0, 1));
            int revision = Integer.valueOf(vals[1].substring(1));
            return new AppVersion(major, minor, revision);
        }
    }

    /**
     * A plain holder with public mutable fields, filled only through the constructor in
     * getAppVersion.
     */
    public static class AppVersion {
        public int mMajor;
        public int mMinor;
        public int mRevision;

        public AppVersion(int major, int minor, int revision) {
            this.mMajor = major;
            this.mMinor = minor;
            this.mRevision = revision;
        }
    }

    public static void setupProgress(String title, Context context, OnDismissProgressListener mListener) {
        // While a progress dialog is showing, only its title changes; the dismiss listener from
        // its creation stays, and the mListener passed now is not used.
        if(null != mProgress && mProgress.isShowing()) {
            mProgress.setTitle(title);
        } else {
            // ProgressDialog.show creates and shows the dialog in one call, and cancelable is
            // turned off right after, so only dismissProgress can close it.
            mProgress = ProgressDialog.show(context, title, sContext.getString(R.string.please_wait));
            mProgress.setCancelable(false);
            mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mListener.OnDismissProgressg();
                }
            });
        }

    }

    public static void setupProgressWithbtn(String title, final String messageBtn, final Activity activity, OnDismissProgressListener mListener) {

        // Dismissing the old dialog fires that dialog's own dismiss listener before the
        // replacement is built.
        if (null != mProgressBtn) {
            mProgressBtn.dismiss();
        }

        mProgressBtn = new ProgessDialogWithStopBtn(activity, title, messageBtn, new ProgessDialogWithStopBtn.OnStopBtnListener() {
            @Override
            public void onStopBtnClick() {
                // Reads mProgressBtn when the button is pressed, so it dismisses the current
                // dialog, and that triggers mListener through the dismiss listener.
                mProgressBtn.dismiss();
            }
        });
        mProgressBtn.setCancelable(false);
        mProgressBtn.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mListener.OnDismissProgressg();
            }
        });
        mProgressBtn.show();
    }

    public static void setupProgressWithbtn(final String title, final String warning, final String messageBtn,
                                            final Activity activity, OnDismissProgressListener mListener) {
        if(null != mProgressBtn) {
            mProgressBtn.dismiss();
        }
        // Same as the four-argument version, but it passes the warning text to the dialog's
        // five-argument constructor.
        mProgressBtn = new ProgessDialogWithStopBtn(activity, title, warning, messageBtn, new ProgessDialogWithStopBtn.OnStopBtnListener() {
            @Override
            public void onStopBtnClick() {
                mProgressBtn.dismiss();
            }
        });
        mProgressBtn.setCancelable(false);
        mProgressBtn.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mListener.OnDismissProgressg();
            }
        });
        mProgressBtn.show();
    }

    public static void setupProgressWithbtn(final String title, final String warning, final String messageBtn,
                                            final Activity activity, ProgessDialogWithStopBtn.OnStopBtnListener mListener,
                                            final OnDismissProgressListener onDismissProgressListener) {
        if (null != mProgressBtn) {
            mProgressBtn.dismiss();
        }
        // The caller's stop listener is given to the dialog unchanged, with no dismiss or disable
        // around it.
        mProgressBtn = new ProgessDialogWithStopBtn(activity, title, warning, messageBtn, mListener);
        mProgressBtn.setCancelable(false);
        mProgressBtn.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissProgressListener.OnDismissProgressg();
            }
        });
        mProgressBtn.show();
    }

    /**
     * Each of these button and warning helpers works on the last stop-button dialog, even one
     * already dismissed, and does nothing when none has been built.
     */
    public static void disableButtonOnProgressWithBtn() {
        if (null != mProgressBtn) {
            mProgressBtn.disableButton();
        }
    }

    public static void hideButtonOnProgressWithBtn() {
        if (null != mProgressBtn) {
            mProgressBtn.hideButton();
        }
    }

    public static void setButtonTextOnProgressWithBtn(String buttonText) {
        if (null != mProgressBtn) {
            mProgressBtn.setButtonText(buttonText);
        }
    }

    public static void showWarningOnProgressWithBtn(boolean isShow) {
        if (null != mProgressBtn) {
            mProgressBtn.showWarning(isShow);
        }
    }

    public static void setWarningOnProgressWithBtn(String warning) {
        if (null != mProgressBtn) {
            mProgressBtn.setWarning(warning);
        }
    }

    public static void setupProgressWithButton(final String title, String buttonText, Activity activity,
                                               final ProgessDialogWithStopBtn.OnStopBtnListener mListener,
                                               final OnDismissProgressListener onDismissProgressListener) {
        if(null != mProgressBtn) {
            mProgressBtn.dismiss();
        }
        // The wrapper runs the caller's listener first and then disables the button through
        // disableButton; the dialog stays open.
        mProgressBtn = new ProgessDialogWithStopBtn(activity, title, buttonText, new ProgessDialogWithStopBtn.OnStopBtnListener() {

            @Override
            public void onStopBtnClick() {
                mListener.onStopBtnClick();
                mProgressBtn.disableButton();
            }
        });
        mProgressBtn.setCancelable(false);
        mProgressBtn.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissProgressListener.OnDismissProgressg();
            }
        });
        mProgressBtn.show();
    }

    /**
     * Gives false when no stop-button dialog has ever been built; otherwise it reports the
     * dialog's own button state.
     */
    public static boolean isProgressWithButtonEnable() {
        if (null != mProgressBtn) {
            return mProgressBtn.isButtonEnable();
        }
        return false;
    }

    public static void hideLoadingIconOnProgressWithBtn() {
        if (null != mProgressBtn) {
            mProgressBtn.hideLoadingIcon();
        }
    }

    public static void alignTitleCenterOnProgressBtn(boolean aligncenter) {
        if (null != mProgressBtn) {
            mProgressBtn.alignTitleCenter(aligncenter);
        }
    }

    /**
     * The block length in milliseconds is passed through as it is; with no dialog, nothing
     * happens.
     */
    public static void blockButtonsOnProgressBtnForMillis(int millis) {
        if (null != mProgressBtn) {
            mProgressBtn.blockButtonsForMillis(millis);
        }
    }

    public static void blockAndFadeOutButtonOnProgressBtn() {
        if (null != mProgressBtn) {
            mProgressBtn.blockAndFadeOutButton();
        }
    }

    /**
     * The launch intent for this app's own package supplies the component. makeRestartActivityTask
     * builds an intent that clears the task and starts that activity as its root, and it must be
     * sent before the process exit below ends everything at once.
     */
    public static void triggerRebirth(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0); //kill it afterwards
    }

    /**
     * Called once the progress dialog it was attached to is dismissed, whether by a dismiss
     * helper, the stop button or a replacement dialog.
     */
    public interface OnDismissProgressListener {
        void OnDismissProgressg();
    }

    /**
     * The back key counts as a negative choice in both confirm dialogs.
     */
    public interface OnClickDialogListener {
        void onClickPositiveDialog();
        void onClickNegativeDialog();
    }

    /**
     * Removing before posting leaves at most one pending run, and each call restarts the delay.
     * For example, calls at t=0 and t=1000, both with a 3000 ms delay, give a single run at
     * t=4000. With no sHandler, nothing is scheduled.
     */
    public static void delayReinitWazeInterface(long delayMili) {
        if (sHandler != null) {
            sHandler.removeCallbacks(sInitWaze);
            sHandler.postDelayed(sInitWaze, delayMili);
        }
    }

    /**
     * Once Waze is initialized, a known destination is sent only when no navigation is running;
     * otherwise Waze is just opened. Both driveRequest and init take (lon, lat).
     */
    private static Runnable sInitWaze = new Runnable() {
        @Override
        public void run() {
            // The destination is read when the runnable executes, not when it was scheduled, so a
            // destination set in between is the one used.
            Geometry.Coordinates destCoord = Geometry.getInstance().getDestCoordinates();
            if (WazeManager.getInstance().alreadyInit()) {
                if (destCoord != null && !WazeManager.getInstance().isIsNavigating()) {
                    WazeManager.getInstance().driveRequest(destCoord.getLon(), destCoord.getLat());
                } else  {
                    WazeManager.getInstance().openWaze();
                }
            } else {
                // Before init, the destination coordinates are passed into init when they are
                // known; otherwise init runs with just the context and listener.
                if (destCoord != null) {
                    WazeManager.getInstance().init(
                            sContext, WazeListener.getInstance(), destCoord.getLon(), destCoord.getLat());
                } else {
                    WazeManager.getInstance().init(
                            sContext, WazeListener.getInstance());
                }
            }
        }
    };

    /**
     * Cancels a pending Waze init scheduled by delayReinitWazeInterface; a run already in progress
     * is not affected.
     */
    public static void removeRunnableInitWazeinterface() {
        if (sHandler != null) {
            sHandler.removeCallbacks(sInitWaze);
        }
    }


    public static String getVehicleDBFileVersion(String fileName) {
        if (fileName == null) {
            return "0.0.0.0";
        }

        // We're going to open a DB automatically without
        // doing anything special.  This implies creating
        // an object ourselves.
        ObdDBHelper db = new ObdDBHelper(fileName);
        // We'll then use the object to open the data base
        // for read-only acess, not for writting.
        if (db.OpenEx(fileName, ObdDBHelper.SQLITEMODE.SQLITEMODE_READ)) {

            String version = db.GetText("SELECT ver FROM Info",
                    0, "0.0.0.0");
            if (version == null) {
                version = "0.0.0.0";
            }
            db.CloseEx();
            return version;
        } else {
            // we couldn't open the db for some reason
            // so don't use it
            return "0.0.0.0";
        }
    }

    public static void showDialogwAndFixGui(Dialog dialog) {
        // The window attributes are changed after show(). Copying the current attributes first
        // keeps every other setting, so only the width changes to full width and the height to fit
        // its content.
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public static void scanExternalFile(File file, Context ctx) {
        // With the single-argument forms, java.io.File changes only the owner's read and write
        // permissions; the results are ignored.
        file.setReadable(true);
        file.setWritable(true);
        String[] check = new String[1];
        check[0] = file.getAbsolutePath();
        // With null MIME types, the scanner infers the type from the file extension; with a null
        // callback, nothing is told when the scan completes.
        MediaScannerConnection.scanFile(ctx, check, null, null);
    }
}
