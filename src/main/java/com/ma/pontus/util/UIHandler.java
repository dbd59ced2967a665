package com.ma.pontus.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread from any thread.
 */
public class UIHandler {

    private UIHandler() {

    }

    /**
     * Always posted, even on the main thread, so the runnable runs after the current message.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
