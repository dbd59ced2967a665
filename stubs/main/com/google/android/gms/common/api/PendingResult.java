/*
 * Stand-in for Google Play services (play-services-location), which is a program on the phone and
 * cannot run here. Only the members GpsSupporter calls; the location settings check is answered
 * from the device's own location setting.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result that is delivered to its callback on the main thread, after the current message, as the
 * real client does.
 */
public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
