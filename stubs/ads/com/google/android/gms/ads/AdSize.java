/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members the app
 * calls, and no ad is ever filled.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
