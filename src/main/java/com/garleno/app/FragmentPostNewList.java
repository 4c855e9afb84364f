/*
 * Lists the new posts of the subcategory opened in the hosting ActivitySubcategoryListPost, with
 * each item opening PostPage in that subcategory's colour. loadData reads the URL and colour from
 * the host, fetches a JSON array on a background thread, and passes the result to a Handler that
 * builds the list. Any "error" result or parse failure shows the retry panel instead of a partial
 * list. The reload button and each onViewCreated call run loadData again.
 */
package com.garleno.app;

import android.annotation.SuppressLint;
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

import com.garleno.app.adapter.LazySubCategoryAdapter;
import com.garleno.util.StringArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("ValidFragment")
public class FragmentPostNewList extends Fragment {

	View view;
	String LOG_TAG = "FragmentFavoritesList";
	DbOpenHelper dbHelper;
	SQLiteDatabase db;
	Cursor c;
	ListView listView;
	RelativeLayout pgLoad, pgRetryLoad;
	Button btn_reload;
	/**
	 * Re-read from the host activity on every loadData call, so the request and click colour
	 * follow the host's current values.
	 */
	String category_url, color_category;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state) {
		if (parent == null)
			return null;
		return inf.inflate(R.layout.fragment_subcategory_list, parent, false);

	}

	public void loadData() {

		// The host must be an ActivitySubcategoryListPost, or this cast throws ClassCastException.
		category_url = ((ActivitySubcategoryListPost) getActivity())._url;
		color_category = ((ActivitySubcategoryListPost) getActivity())._color;

		// Bound to the calling thread's looper, so handleMessage updates views on the thread that
		// called loadData.
		final Handler h = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {

				try {
					ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();

					StringArray deleteElement = new StringArray();

					listView = (ListView) view.findViewById(R.id.listView1);

					try {
						if (msg.obj.toString().equals("error")) {
							pgLoad.setVisibility(View.GONE);
							pgRetryLoad.setVisibility(View.VISIBLE);
							return;
						} else {
							// Each element needs "title" and "url"; a missing key throws
							// JSONException.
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
						// On a parse failure any rows already parsed are dropped, and the retry
						// panel is shown without setting an adapter.
						pgLoad.setVisibility(View.GONE);
						pgRetryLoad.setVisibility(View.VISIBLE);
						return;
					}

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
							// Clicks pass the subcategory's colour, captured when loadData last
							// ran.
							intent.putExtra("color", color_category);

							getActivity().startActivity(intent);

						}
					});
					pgLoad.setVisibility(View.GONE);
					pgRetryLoad.setVisibility(View.GONE);
				} catch (Exception e) {
					pgLoad.setVisibility(View.GONE);
					pgRetryLoad.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			};
		};

		final Thread t = new Thread() {
			public void run() {

				Connect con = new Connect();
				// The subcategory URL is appended as the url parameter of the "new" request.
				String query = Config.SERVER_URL + "?param=new&url="
						+ category_url;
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
		// Panels and the reload listener are wired for each new view; btn_reload is still null or
		// the button of an earlier view.
		if (btn_reload != view.findViewById(R.id.button_reload)) {
			pgLoad = (RelativeLayout) view.findViewById(R.id.progressLoad);
			pgRetryLoad = (RelativeLayout) view
					.findViewById(R.id.view_return_load);
			btn_reload = (Button) view.findViewById(R.id.button_reload);

			btn_reload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					pgRetryLoad.setVisibility(View.GONE);
					pgLoad.setVisibility(View.VISIBLE);
					loadData();
				}
			});

			// Initial panel state, set only when this view's panels are wired.
			pgRetryLoad.setVisibility(View.GONE);
			pgLoad.setVisibility(View.VISIBLE);
		}

		// Runs for every created view, whether or not the panels were rewired above.
		loadData();
	}
}
