/*
 * Shows a screen with a toolbar whose up arrow closes it, and a text with the app's name and, on
 * the next line, its version, both read from string resources.
 */
package com.garleno.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * "О программе" from the drawer: the app's name and version.
 */
public class ActivityAbout extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("О программе");

		TextView about = (TextView) findViewById(R.id.about_text);
		about.setText(getResources().getString(R.string.app_name) + "\nВерсия "
				+ getResources().getString(R.string.app_version));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow arrives as android.R.id.home. Finishing returns to whatever screen started
		// this one, and other items go to the default handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
