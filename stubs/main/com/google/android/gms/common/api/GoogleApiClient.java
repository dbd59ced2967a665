/*
 * Stand-in for Google Play services (play-services-location), which is a program on the phone and
 * cannot run here. Only the members GpsSupporter calls; the location settings check is answered
 * from the device's own location setting.
 */
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * The client the settings check runs on. It keeps the app context; connect has nothing to set up.
 */
public class GoogleApiClient {
    private final Context mContext;

    private GoogleApiClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext);
        }
    }
}
