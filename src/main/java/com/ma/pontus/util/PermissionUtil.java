/*
 * Drives runtime-permission requests and the battery-optimization exemption. checkPermission
 * combines the system's rationale flag with a per-permission flag kept in DataManager to choose
 * between asking again, asking for the first time, or opening the app's settings page. The other
 * two methods open the battery-optimization screens and report whether the app is exempt.
 */
package com.ma.pontus.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    public static void checkPermission(Activity activity, String permission, int requestCode) {
        boolean isPermissionDeniedBefore;
        // The flag reads true until this method first requests the permission, so despite the
        // variable's name, true means that no request has been recorded yet.
        isPermissionDeniedBefore = DataManager.getInstance(activity).getPermissionPreferences(permission);

        // shouldShowRequestPermissionRationale is false both before any request and after the user
        // has blocked further prompts, so the stored flag separates those two cases below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            //존재하는 permission (requestCode) 에 대하여 (permissionArray) -> activity의 override 메서드 onRequestPermissionsResult로 이동
            ActivityCompat.requestPermissions(activity, Build.VERSION.SDK_INT>=31&&permission.equals(Manifest.permission.BLUETOOTH_SCAN)?
                            new String[]{permission, Manifest.permission.BLUETOOTH_CONNECT}:new String[]{permission},
                    requestCode);
        } else {
            // 처음 접근에 대해서는 permission을 true로 설정함

            if (isPermissionDeniedBefore) {

                //setPermission값 바꾸기
                DataManager.getInstance(activity).setPermissionPreferences(permission, false);

                // 권한 요청을 호출하는 코드, 권한을 요청할 상세 정보를 포함하는 Activity, 권한 요청을 식별하기 위해 onRequestPermissionsResult()에서 사용할 정수 값
                ActivityCompat.requestPermissions(activity,
                        Build.VERSION.SDK_INT>=31&&permission.equals(Manifest.permission.BLUETOOTH_SCAN)?
                                new String[]{permission, Manifest.permission.BLUETOOTH_CONNECT}:new String[]{permission},
                        requestCode);

            } else {
                // Reached when a request has already been recorded and the system offers no
                // rationale; the user is sent to this app's details page in system settings.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        }
    }

    public static void setBatteryOptimization(Context context) {
        Intent intent = new Intent();

        // From API 31 the direct request dialog for this package is used, while earlier versions
        // open the general list where the user finds the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } else {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            context.startActivity(intent);
        }
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
