/*
 * Sizes views around the system bars and the on-screen keyboard. getScreenWidth reads the display
 * width into a shared metrics object, and each setEdgeScreen installs an insets listener that pads
 * the view again whenever the insets change.
 */
package com.soltavel.hud.util;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ScreenUtils {
    /**
     * Reused by every getScreenWidth call, which overwrites it before reading the width.
     */
    private static DisplayMetrics dm = new DisplayMetrics();

    public static float getScreenWidth(WindowManager wm) {
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static void setEdgeScreen(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            boolean isKeyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            // While the keyboard shows, its height replaces the navigation bar's, so the content
            // sits above the keyboard.
            int bottomPadding = isKeyboardVisible ? imeInsets.bottom : navigationBarInsets.bottom;
            v.setPadding(navigationBarInsets.left, navigationBarInsets.top, navigationBarInsets.right, bottomPadding);
            // Returned unconsumed so child views still receive the same insets.
            return windowInsets;
        });
    }

    public static void setEdgeScreen(View view, View dynamicView) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            dynamicView.setVisibility(View.VISIBLE);
            boolean isKeyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.LayoutParams params = dynamicView.getLayoutParams();
            params.height = systemBarsInsets.top;
            dynamicView.setLayoutParams(params);

            int bottomPadding = isKeyboardVisible ? imeInsets.bottom : systemBarsInsets.bottom;
            // Top padding is always zero, because params.height was just set to the top inset. For
            // a 63 px status bar, the spacer view gets 63 px and the padding gets 0.
            v.setPadding(systemBarsInsets.left, systemBarsInsets.top - params.height, systemBarsInsets.right, bottomPadding);
            return windowInsets;
        });
    }
}
