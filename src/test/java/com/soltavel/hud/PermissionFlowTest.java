/*
 * Denies fine location before launch and follows the app's answers. The app shows its own
 * explanation dialog, then the system permission request, and after a final denial a Snackbar
 * whose action opens the app's details page in system settings. While the permission is missing,
 * nothing connects or scans.
 */
package com.soltavel.hud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A missing permission at start: the app explains it, then asks the system; one denied for good
 * leads to the app's settings page through the Snackbar.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void missingLocationIsExplainedThenRequestedAndDeniedForGoodLeadsToTheSettings() {
        host = new AppHost("00:11:22:33:44:11", true);
        // Denied on the application before launch, so the check at start already fails.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = host.launch();
        AppHost.idle();

        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explanation.isShowing());
        TextView message = explanation.findViewById(R.id.txt_Title);
        assertEquals(activity.getString(R.string.permission_location), message.getText().toString());
        // The explanation's positive button leads to a system request for exactly this one
        // permission.
        explanation.findViewById(R.id.btn_Positive).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertTrue(!host.hud.isConnected() && !host.isScanning());

        // denied and the system will not ask again
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the Snackbar produced by the denied result appear.
        AppHost.idle();
        TextView snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snackbarText);
        assertEquals(activity.getString(R.string.permission_explain), snackbarText.getText().toString());
        // The Snackbar's action is the way to the settings page, since the system will not show
        // its dialog again.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent targets the app's own package through a package: URI.
        assertEquals("package:com.soltavel.hud", settings.intent.getDataString());
    }
}
