/*
 * Fetches the "new" items from the server as a JSON array and lists them, with each item opening
 * PostPage in a fixed green colour. onViewCreated shows the progress panel and calls loadData.
 * loadData runs the HTTP request on a background thread and hands the result string to a Handler.
 * The handler either shows the retry panel or builds the list. The reload button repeats the same
 * sequence with a fresh handler and thread each time.
 */
package com.garleno.app;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garleno.app.adapter.LazySubCategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentNewList extends Fragment {

	View view;
	String LOG_TAG = "FragmentFavoritesList";
	DbOpenHelper dbHelper;
	SQLiteDatabase db;
	Cursor c;
	ListView listView;
	RelativeLayout pgLoad, pgRetryLoad;
	Button btn_reload;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state) {
		if (parent == null)
			return null;
		return inf.inflate(R.layout.fragment_subcategory_list, parent, false);

	}

	public void loadData() {

		// Bound to the calling thread's looper, so handleMessage can change views when loadData is
		// called from the main thread.
		final Handler h = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {

				try {
					ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();

					listView = (ListView) view.findViewById(R.id.listView1);

					try {
						// A result equal to "error" stops here with the retry panel shown, and no
						// adapter is set.
						if (msg.obj.toString().equals("error")) {
							pgLoad.setVisibility(View.GONE);
							pgRetryLoad.setVisibility(View.VISIBLE);
							return;
						} else {
							// Each array element must be an object with "title" and "url". A
							// missing key throws JSONException partway through the loop.
							JSONArray lists = new JSONArray(msg.obj.toString());

							for (int i = 0; i < lists.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								String _name = lists.getJSONObject(i)
										.getString("title");
								String _url = lists.getJSONObject(i).getString(
										"url");

								map.put("name", _name);
								map.put("url", _url);

								postsList.add(map);
							}
						}
					} catch (JSONException e) {
						// After a JSONException the code still falls through to set the adapter.
						// For example, if element 3 lacks "url", only elements 0–2 are listed, and
						// both panels are hidden.
						Toast.makeText(getActivity(), "Ошибка данных", 300)
								.show();
						pgLoad.setVisibility(View.GONE);
						pgRetryLoad.setVisibility(View.GONE);
						e.printStackTrace();
					}

					// Each row map holds only "name" and "url"; the colour is supplied at click
					// time.
					LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(
							getActivity(), postsList);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									PostPage.class);

							intent.putExtra("url", postsList.get(position).get(
									"url"));
							intent.putExtra("name", postsList.get(position).get(
									"name"));
							// Every item opens with the same colour, whatever its source.
							intent.putExtra("color", "#00cc00");

							getActivity().startActivity(intent);

						}
					});
					pgLoad.setVisibility(View.GONE);
					pgRetryLoad.setVisibility(View.GONE);
				} catch (Exception e) {
					pgRetryLoad.setVisibility(View.VISIBLE);
					pgLoad.setVisibility(View.GONE);
					e.printStackTrace();
				}
			};
		};

		final Thread t = new Thread() {
			public void run() {

				// The network call runs here, off the handler's thread, and its string result
				// becomes the message object.
				Connect con = new Connect();
				String query = Config.SERVER_URL + "?param=new";
				System.out.println("URL QUERY: " + query);
				String result = con.getHTTP(query);
				Message m = h.obtainMessage(1, result);
				h.sendMessage(m);

			};
		};
		t.setPriority(3);
		t.start();
	}

	@Override
	public void onViewCreated(View v, Bundle state) {

		view = v;

		pgLoad = (RelativeLayout) view.findViewById(R.id.progressLoad);
		pgRetryLoad = (RelativeLayout) view.findViewById(R.id.view_return_load);
		btn_reload = (Button) view.findViewById(R.id.button_reload);

		// Retry swaps the panels back to progress and runs loadData again, starting a new request.
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pgRetryLoad.setVisibility(View.GONE);
				pgLoad.setVisibility(View.VISIBLE);
				loadData();
			}
		});

		// This is the initial panel state before the first request completes.
		pgRetryLoad.setVisibility(View.GONE);
		pgLoad.setVisibility(View.VISIBLE);

		loadData();
	}
}
