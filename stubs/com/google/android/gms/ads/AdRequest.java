/*
 * Stand-in for Google Mobile Ads' AdRequest, an ad service that is not rebuilt here. It carries
 * nothing: the stand-in AdView loads no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {

        /**
         * Ignores deviceId, while the real builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
