/*
 * Stand-in for the Waze SDK's WazeSDKSettings (the SDK is not served by any registry): it holds
 * what WazeManager sets through the Builder.
 */
package com.waze.sdk;

import android.app.PendingIntent;

public class WazeSDKSettings {
    final String carId;
    final PendingIntent openMeIntent;
    final boolean hideAppIcon;
    final boolean disableRoutePreview;
    final boolean useBottomDockButton;
    final String vehicleType;
    final String voiceId;

    private WazeSDKSettings(Builder builder) {
        carId = builder.carId;
        openMeIntent = builder.openMeIntent;
        hideAppIcon = builder.hideAppIcon;
        disableRoutePreview = builder.disableRoutePreview;
        useBottomDockButton = builder.useBottomDockButton;
        vehicleType = builder.vehicleType;
        voiceId = builder.voiceId;
    }

    public static class Builder {
        private String carId;
        private PendingIntent openMeIntent;
        private boolean hideAppIcon;
        private boolean disableRoutePreview;
        private boolean useBottomDockButton;
        private String vehicleType;
        private String voiceId;

        public Builder setCarId(String carId) {
            this.carId = carId;
            return this;
        }

        public Builder setOpenMeIntent(PendingIntent openMeIntent) {
            this.openMeIntent = openMeIntent;
            return this;
        }

        public Builder setHideAppIcon(boolean hideAppIcon) {
            this.hideAppIcon = hideAppIcon;
            return this;
        }

        public Builder setDisableRoutePreview(boolean disableRoutePreview) {
            this.disableRoutePreview = disableRoutePreview;
            return this;
        }

        public Builder setUseBottomDockButton(boolean useBottomDockButton) {
            this.useBottomDockButton = useBottomDockButton;
            return this;
        }

        public Builder setVehicleType(String vehicleType) {
            this.vehicleType = vehicleType;
            return this;
        }

        public Builder setVoiceId(String voiceId) {
            this.voiceId = voiceId;
            return this;
        }

        public WazeSDKSettings build() {
            return new WazeSDKSettings(this);
        }
    }
}
