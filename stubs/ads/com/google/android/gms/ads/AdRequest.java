/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members the app
 * calls, and no ad is ever filled.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
