package com.garleno.app;

import android.content.Context;

/**
 * Kept by the screens that show pictures; the pictures themselves are loaded with Glide, so only
 * the constructor is called.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
