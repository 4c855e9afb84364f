package com.garleno.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Full-screen view of a step's big image, whose url comes in the extra "img_url".
 */
public class ActivityImagePreview extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		setContentView(image);

		Glide.with(this)
				.load(getIntent().getStringExtra("img_url"))
				.crossFade()
				.fitCenter()
				.into(image);
	}
}
