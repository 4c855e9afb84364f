package com.garleno.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text of a post step. Unlike TextView.setTextSize(float), which takes sp,
 * setTextSize(int) takes pixels: PostPage scales the sp setting by scaledDensity before calling it.
 */
public class FlowTextView extends TextView {

	public FlowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextSize(int pixelSize) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
	}
}
