/*
 * Shows a paged list of posts for the subcategory whose URL and colour come from the hosting
 * ActivitySubcategoryListPost. getListPosts fetches one page on a background thread, and its
 * Handler appends the parsed posts to the shared postsList. Page 1 creates the LazyAdapter over
 * that list; later pages only notify it. A scroll listener requests the next page once the last
 * row is visible, gated by end_load, _page and _countPage. Each request is bracketed by the
 * activity's progressOn and progressOff.
 */
package com.garleno.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garleno.app.adapter.LazyAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPostListInCategory extends Fragment {

	View view;
	/**
	 * The page last requested, starting at 1. It is advanced only by the scroll listener, so retry
	 * reloads the same page.
	 */
	int _page = 1;
	/**
	 * The total page count from the server's "countPages", which falls back to 1.
	 */
	int _countPage = 1;
	/**
	 * False while a request is in flight and true after the handler finishes. It gates the scroll
	 * listener from starting overlapping loads.
	 */
	boolean end_load = false;
	ProgressDialog progressDialog;
	String _url, _color;
	LazyAdapter adapter;
	/**
	 * Accumulates rows across all pages; the adapter holds this same list instance.
	 */
	ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();

	ListView list;
	RelativeLayout pgLoad, pgRetryLoad;
	Button btn_reload;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle state) {
		if (parent == null)
			return null;
		return inf.inflate(R.layout.activity_subcategory_post_list, parent, false);

	}

	@Override
	public void onViewCreated(View v, Bundle state) {

		view = v;
		// The host must be an ActivitySubcategoryListPost, or this cast throws ClassCastException.
		_url = ((ActivitySubcategoryListPost) getActivity())._url;
		_color = ((ActivitySubcategoryListPost) getActivity())._color;

		pgLoad = (RelativeLayout) view.findViewById(R.id.progressLoad);
		pgRetryLoad = (RelativeLayout) view.findViewById(R.id.view_return_load);
		btn_reload = (Button) view.findViewById(R.id.button_reload);

		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pgRetryLoad.setVisibility(View.GONE);
				pgLoad.setVisibility(View.VISIBLE);
				// Reloads the current _page, since only scrolling advances it.
				getListPosts(_url, _page);
			}
		});

		getListPosts(_url, _page);

		// This lookup goes through the activity's view hierarchy, not through the fragment's view.
		ListView list2 = (ListView) getActivity().findViewById(R.id.listView1);
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The post URL is read from the row's url_post TextView rather than from
				// postsList.
				String _postURL = ((TextView) view.findViewById(R.id.url_post))
						.getText().toString();
				Intent i = new Intent(getActivity(), PostPage.class);
				i.putExtra("url", _postURL);
				i.putExtra("color", _color);
				getActivity().startActivity(i);
			}
		});
		list2.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Equivalent to firstVisibleItem + visibleItemCount >= totalItemCount, so it fires
				// only while the last row is visible. For example, 10 + 8 against 18 fires, but 9
				// + 8 against 18 does not.
				if (((firstVisibleItem + 1) + visibleItemCount) > totalItemCount) {

					// Loads more only when no request is pending and pages remain. With _countPage
					// 3 and _page 3, nothing more is requested.
					if (end_load
							&& !(_countPage == 1)
							&& (_page < _countPage)) {
						_page = _page + 1;
						// Cleared before the call so the repeated onScroll callbacks do not start
						// duplicate requests for the same page.
						end_load = false;
						getListPosts(_url, _page);
					}
				}
			}
		});
	}

	private void getListPosts(final String url, final int page) {

		((ActivitySubcategoryListPost) getActivity()).progressOn();

		final Handler h = new Handler() {

			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				try {

					// In this branch end_load stays false, so scrolling starts no request until a
					// later load completes.
					if (msg.obj.toString().equals("error")) {
						pgLoad.setVisibility(View.GONE);
						pgRetryLoad.setVisibility(View.VISIBLE);
						((ActivitySubcategoryListPost)getActivity()).progressOff();
					} else {

						JSONObject postJSon = new JSONObject(msg.obj.toString());
						// A missing "result" array throws JSONException, which goes to the outer
						// catch and shows the retry panel.
						JSONArray posts = postJSon.getJSONArray("result");

						// "countPages" is optional. Without it the count is 1, which disables
						// scroll paging.
						try {
							_countPage = postJSon.getInt("countPages");
						} catch (JSONException e) {
							_countPage = 1;
						}

						for (int i = 0; i < posts.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();

							String _title = posts.getJSONObject(i).getString(
									"name");

							String _url = posts.getJSONObject(i).getString("url");

							String _image_url = posts.getJSONObject(i)
									.getString("image_url");

							String _introduction = posts.getJSONObject(i)
									.getString("introduction");

							// Posts with an empty "name" are skipped, so a page can add fewer rows
							// than its array holds.
							if (!_title.equals("") && !(_title == null)) {
								map.put("title", _title);
								map.put("url", _url);
								map.put("image_url", _image_url);
								map.put("introduction", _introduction);

								postsList.add(map);
							}
						}

						// Page 1 creates the adapter over the shared postsList; later pages only
						// append to it and notify.
						if (_page == 1) {
							// list is assigned only on page 1; later pages rely on it already
							// holding the adapter.
							list = (ListView) view
									.findViewById(R.id.listView1);
							adapter = new LazyAdapter(
									getActivity(), postsList);

							list.setAdapter(adapter);
						} else {
							((BaseAdapter) list.getAdapter())
									.notifyDataSetChanged();
						}
						// Re-enables the scroll listener for the next page.
						end_load = true;
						((ActivitySubcategoryListPost)getActivity()).progressOff();
						pgLoad.setVisibility(View.GONE);
						pgRetryLoad.setVisibility(View.GONE);
						Toast.makeText(getActivity(), _page + "-я страница", 300).show();
					}
				} catch (Exception e) {
					pgLoad.setVisibility(View.GONE);
					pgRetryLoad.setVisibility(View.VISIBLE);
					// progressOff has its own try, so a failure there does not skip resetting
					// end_load.
					try {
						((ActivitySubcategoryListPost)getActivity()).progressOff();
					} catch (Exception ex) {
						
					}
					// Reset so that scrolling can trigger paging again after a failed request.
					end_load = true;
					e.printStackTrace();
				}
			};
		};

		final Thread t = new Thread() {
			public void run() {
				// Also set here, so the flag is false even when getListPosts is called directly by
				// retry or on first load.
				end_load = false;

				Connect con = new Connect();
				// The query carries the subcategory url and the page number as parameter p, e.g.
				// p=2 for the second page.
				String query = Config.SERVER_URL + "?param=subcategory&url="
						+ url + "&p=" + page;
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
	public void onDestroy() {
		super.onDestroy();
	}
}
