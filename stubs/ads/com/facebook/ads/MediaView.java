/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls, and no ad is ever filled.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
    }
}
