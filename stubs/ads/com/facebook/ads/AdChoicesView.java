/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls, and no ad is ever filled.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
