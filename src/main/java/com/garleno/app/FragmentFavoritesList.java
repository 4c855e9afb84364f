/*
 * Shows the rows of the local favorites table as a list whose items open PostPage. onViewCreated
 * stores the inflated view and calls loadData. loadData starts a thread that only posts an empty
 * message to a Handler. The handler does all the work: it reads the database, builds the row maps,
 * sets the adapter and installs the click listener. That handler runs on the looper of the thread
 * that created it, which is the main thread when it is reached from onViewCreated.
 */
package com.garleno.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garleno.app.adapter.LazySubCategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentFavoritesList extends Fragment {

	View view;
	String LOG_TAG = "FragmentFavoritesList";
	DbOpenHelper dbHelper;
	SQLiteDatabase db;
	Cursor c;
	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state) {
		// Without a parent container no view is inflated, and onViewCreated is then never reached.
		if (parent == null)
			return null;
		return inf.inflate(R.layout.fragment_subcategory_list, parent, false);

	}

	public void loadData() {

		final Handler h = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				// The fragment is detached when the user has left before this message came.
				if (getActivity() == null)
					return;

				ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();

				@SuppressWarnings("unused")
				LayoutInflater inf = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// view must already be set by onViewCreated, which stores it before it calls
				// loadData.
				listView = (ListView) view.findViewById(R.id.listView1);

				dbHelper = new DbOpenHelper(getActivity());

				db = dbHelper.getWritableDatabase();
				c = db.rawQuery("SELECT * FROM favorites", null);

				// An empty table leaves the list empty.
				if (c.moveToFirst()) {
					// Column indexes are looked up once and reused for every row in the loop
					// below.
					int _url_subcategory = c.getColumnIndex("url");
					int _name_subcategory = c.getColumnIndex("name");
					int _color = c.getColumnIndex("color");

					do {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", c.getString(_name_subcategory));
						map.put("url", c.getString(_url_subcategory));
						map.put("color", c.getString(_color));

						// adding HashMap to ArrayList
						postsList.add(map);
					} while (c.moveToNext());
				}
				// The cursor and database are closed before the adapter is built, because
				// postsList already holds each row's strings.
				c.close();

				db.close();

				LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(
						getActivity(), postsList);
				listView.setAdapter(adapter);
				// position indexes postsList directly, since the adapter was built from the same
				// list in the same order.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								PostPage.class);

						intent.putExtra("url", postsList.get(position).get(
								"url"));
						intent.putExtra("title", postsList.get(position).get(
								"name"));
						intent.putExtra("color", postsList.get(position).get(
								"color"));

						getActivity().startActivity(intent);

					}
				});
			};
		};

		// The message carries an empty string as its object; its arrival alone triggers the
		// handler.
		final Thread t = new Thread() {
			public void run() {

				Message m = h.obtainMessage(1, "");
				h.sendMessage(m);

			};
		};
		// Priority 3 is below Thread.NORM_PRIORITY (5), so this thread yields to normal-priority
		// work.
		t.setPriority(3);
		t.start();
	}

	@Override
	public void onViewCreated(View v, Bundle state) {

		// Stored first because the handler later reads view to find the ListView.
		view = v;

		loadData();
	}
}
