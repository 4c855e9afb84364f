/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members the app
 * calls, and no ad is ever filled.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
