package com.garleno.app;

import android.app.Application;

/**
 * The application object named in the manifest. It counts the posts shown since the last
 * full-screen ad; PostPage adds to the count on every load and resets it when it requests one.
 */
public class GarleNoAppApplication extends Application {
	private int count_show_post = 0;

	public void addCount_show_post() {
		count_show_post++;
	}

	public int getCount_show_post() {
		return count_show_post;
	}

	public void resetCount_show_post() {
		count_show_post = 0;
	}
}
