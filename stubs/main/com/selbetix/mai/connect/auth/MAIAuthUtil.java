/*
 * Stand-in for the MAI SDK's MAIAuthUtil (the SDK is not served by any registry): the package name
 * an app authenticates with.
 */
package com.selbetix.mai.connect.auth;

import android.content.Context;

public class MAIAuthUtil {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
