package com.ma.pontus.eventlisteners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soltavel.hud.waze.WazeManager;
import com.ma.pontus.util.Log;

/**
 * Watches apps being installed or removed. When Waze goes away, its SDK connection is ended, so
 * the app stops sending it requests; a new install is picked up the next time Waze is started.
 */
public class PackageBroadcastReceiver extends BroadcastReceiver {
    private String TAG = getClass().getSimpleName();

    private static final String PACKAGE_WAZE = "com.waze";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        Log.d(TAG, "onReceive(): " + intent.getAction() + " " + packageName);

        // An update sends REMOVED with EXTRA_REPLACING before ADDED; the app stays installed then.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && PACKAGE_WAZE.equals(packageName)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            WazeManager.getInstance().terminateSdk();
            WazeManager.getInstance().setInWazeMode(false);
        }
    }
}
