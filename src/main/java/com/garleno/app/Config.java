package com.garleno.app;

public class Config {
	//* ---- SHOW AD ---- */
	public static final boolean SHOW_ADS = true;

	/* ---- SERVER ---- */
	public static String SERVER_URL = "http://content-server.example/";

	/**
	 * Paste your id ads Admob here
	 */
	public static String OLD_ADMOB_ID = "YOUR_OLD_ADMOB_ID";
	public static String NEW_ADMOB_ID = "YOUR_ADMOB_AD_UNIT_ID";

	/**
	 * Paste your device MD5 hash here
	 */
	public static String HASHED_DEVICE_ID = "YOUR_HASHED_DEVICE_ID";

	public static int AD_FULLSCREEN_SHOW_AFTER = 5;

	public static final String CATEGORY_PLACEMENT_ID = "YOUR_CATEGORY_PLACEMENT_ID";
	public static final String MAIN_PLACEMENT_ID = "YOUR_MAIN_PLACEMENT_ID";

}
