/*
 * Shows a splash screen, prepares the local database and then opens MainActivity. On first start
 * it fills the tables from local data and opens MainActivity right away. If that throws, fillDB
 * downloads the data on a worker thread, inserts categories and then subcategories, and reports
 * failures to a main-thread Handler that offers a retry dialog. On later starts MainActivity opens
 * after SPLASH_DURATION. Each route to MainActivity checks mIsBackButtonPressed, which
 * onBackPressed sets, so backing out of the splash stops the launch.
 */
package com.garleno.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
	private static final int SPLASH_DURATION = 1000; // 1 second
	/**
	 * Written in onBackPressed and read by each launch Runnable just before it starts
	 * MainActivity.
	 */
	private boolean mIsBackButtonPressed;
	private DbOpenHelper dbOpenHelper;
	/**
	 * Shared by every retry dialog, so each retry sets the same title, message and buttons on it
	 * again.
	 */
	private AlertDialog.Builder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		final Handler handler = new Handler();

        dbOpenHelper = new DbOpenHelper(this);

		LinearLayout firstContent = (LinearLayout) findViewById(R.id.firstContent);

		builder = new AlertDialog.Builder(this);


		if (dbOpenHelper.isFirstStart()) {
			firstContent.setVisibility(View.VISIBLE);
			try {
				if (dbOpenHelper.fillTableData()) {
					// Calling run() directly runs this at once on the current thread with no
					// delay. If fillTableData returns false, neither the launch nor the download
					// happens.
					new Runnable() {
						public void run() {
							finish();
							System.out.println("START");
							// finish() only marks the activity to close, so startActivity below
							// still uses it as the launching context.
							if (!mIsBackButtonPressed) {
									Intent intent = new Intent(SplashScreen.this, MainActivity.class);
									startActivity(intent);
							}
						}
					}.run();
				}
			} catch (Exception e) {
				// local data failed to install, download it from the server
				fillDB();
			}
		} else {
			// The Handler was created on the main thread, so this Runnable runs there about 1000
			// ms later.
			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
					if (!mIsBackButtonPressed) {
						Intent intent = new Intent(SplashScreen.this, MainActivity.class);
						startActivity(intent);
					}
				}
			}, SPLASH_DURATION);
		}
	}

	/**
	 * Downloads the database from the server on a worker thread and offers a retry dialog when the
	 * download reports "error" or its answer cannot be read.
	 */
	private void fillDB() {
		// fillDB is called from onCreate and from a dialog button, both on the main thread, so
		// this Handler shows dialogs on the UI thread. Only an obj equal to "error" opens the
		// dialog, and any exception while building it is ignored.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (msg.obj.toString().equals("error")) {

						builder.setTitle(R.string.app_name)
								.setMessage("Ошибка скачивания базы данных. Повторить попытку?")
								.setCancelable(false)
								.setNegativeButton("Нет",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												finish();
											}
										})
								.setPositiveButton("Да",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												// A retry repeats the whole download with a new
												// Handler and a new worker thread.
												fillDB();
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} catch (Exception e) {
				}
			}
		};

		Thread th = new Thread() {
			@Override
			public void run() {
				Connect con = new Connect();
				final String param = "param=db_data";
				// Builds Config.SERVER_URL followed by "?param=db_data".
				final String queryURL = Config.SERVER_URL + "?" + param;
				System.out.println("URL QUERY: " + queryURL);
				String result = con.getHTTP(queryURL);
				if (result.equals("error")) {
					Message msg = handler.obtainMessage(1, result);
					handler.sendMessage(msg);
				} else {

					try {
						/* выбираем из  ответа  данные */
						String db_result;
						JSONObject pages = new JSONObject(result);
						db_result = pages.getString("result");
						// If "result" holds any other value, nothing is inserted, but control
						// still falls through to open MainActivity.
						if ("true".equals(db_result)) {
							JSONArray category = pages.getJSONObject("data").getJSONArray("category");
							// Every category object needs id, name, url and color. A missing key
							// throws JSONException after earlier rows have already been passed to
							// insertCategory, and that reaches the retry path.
							for (int i = 0; i < category.length(); i++) {
								String _id = category.getJSONObject(i).getString("id");
								String _name = category.getJSONObject(i).getString("name");
								String _url = category.getJSONObject(i).getString("url");
								String _color = category.getJSONObject(i).getString("color");

								ContentValues values = new ContentValues();

								values.put("id", _id);
								values.put("name", _name);
								values.put("url", _url);
								values.put("color", _color);

								dbOpenHelper.insertCategory(values);
							}

							// Subcategories are inserted after all categories and link to them
							// through id_category.
							JSONArray subcategory = pages.getJSONObject("data").getJSONArray("subcategory");

							for (int i = 0; i < subcategory.length(); i++) {
								String _id = subcategory.getJSONObject(i).getString("id");
								String _id_category = subcategory.getJSONObject(i).getString("id_category");
								String _name = subcategory.getJSONObject(i).getString("name");
								String _url = subcategory.getJSONObject(i).getString("url");

								ContentValues values = new ContentValues();

								values.put("id", _id);
								values.put("name", _name);
								values.put("url", _url);
								values.put("id_category", _id_category);
								dbOpenHelper.insertSubCategory(values);
							}

						}
							// Runs on the worker thread, because run() is called directly rather
							// than posted to the Handler.
							new Runnable() {
								public void run() {
									finish();
									System.out.println("START");
									if (!mIsBackButtonPressed) {
										Intent intent = new Intent(SplashScreen.this, MainActivity.class);
										startActivity(intent);
									}
								}
							}.run();

					} catch (JSONException e) {
						System.out.println("INSERT DATA: " + e.getMessage());
						e.printStackTrace();
						// An unreadable answer is a failed download too: offer the retry dialog.
						handler.sendMessage(handler.obtainMessage(1, "error"));
					}
				}
			}
		};
		// Priority 3 is below normal, so the download yields to the UI thread.
		th.setPriority(3);
		th.start();
	}





	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed() finishes the activity, so a pending launch Runnable
		// sees it and skips MainActivity.
		mIsBackButtonPressed = true;
		super.onBackPressed();
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because onDestroy could in principle follow an onCreate that never assigned the
		// helper.
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
		}
	}
}
