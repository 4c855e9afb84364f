/*
 * Lets the user pick a text size with a SeekBar and previews it live in a TextView. The value is
 * read in onCreate from the preferences file named by PREF_FONT_SIZE, under the key "FontSize",
 * with a default of 17. onStop writes back whatever progress the bar shows, with no confirm step.
 */
package com.garleno.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

public class ActivitySettings extends AppCompatActivity
		implements SeekBar.OnSeekBarChangeListener {

	public static final String PREF_FONT_SIZE = "HowSettings";
	public int fontSizeValue = 0;
	public SeekBar seekSizeBar;
	public TextView textViewSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SharedPreferences settings = getSharedPreferences(PREF_FONT_SIZE, MODE_PRIVATE);
		// 17 is used when nothing has been saved yet.
		fontSizeValue = settings.getInt("FontSize", 17);
		
		seekSizeBar = (SeekBar) findViewById(R.id.fontSizeSik);
		seekSizeBar.setProgress(fontSizeValue);
		seekSizeBar.setOnSeekBarChangeListener(this);
		
		textViewSize = (TextView) findViewById(R.id.textViewSize);
		textViewSize.setTextSize(fontSizeValue);
		textViewSize.setText(Integer.toString(fontSizeValue));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// The preview follows every change of the bar, including changes not made by the user.
		textViewSize.setTextSize(progress);
		textViewSize.setText(Integer.toString(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences settings = getSharedPreferences(PREF_FONT_SIZE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Saved on every stop, even when the value is unchanged; commit writes synchronously.
		editor.putInt("FontSize", seekSizeBar.getProgress());
		editor.commit();
	}
	
}
