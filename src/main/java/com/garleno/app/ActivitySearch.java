/*
 * Runs a search against the remote server and shows the results in a list that loads further pages
 * as the user scrolls. Submitting text in the toolbar SearchView does three things: it URL-encodes
 * the query, resets the page counter to 1 and replaces postsList, then calls getListPosts.
 * getListPosts fetches one page on a worker thread and hands the raw JSON to a main-thread
 * Handler. The Handler parses it, drops results whose URL is a known category, and appends the
 * rest to postsList. The scroll listener requests the next page only while end_load is true, so
 * scrolling starts at most one page request at a time.
 */
package com.garleno.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garleno.app.adapter.LazyAdapterSearch;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearch extends AppCompatActivity {
	// Progress Dialog
	ProgressDialog progressDialog;
	
	/**
	 * A new list is made on each submit. Page 1 binds a new adapter to it, and later pages append
	 * to this same object and only notify the adapter.
	 */
	ArrayList<HashMap<String, Spanned>> postsList;
	/**
	 * Loaded once in onCreate and looked up by each result's URL string to skip category pages.
	 */
	HashMap<String, String> allCategoriesList;

	String query, _color;
	/**
	 * _page is 1-based. _countPage is the page count from the last response, and 0 means none is
	 * known, which disables scroll paging.
	 */
	int _page = 1;
	int _countPage = 0;
	ListView list;
	LazyAdapterSearch adapter;
	DbOpenHelper DBHelper;
	
	/**
	 * True once a page response has been handled. It gates the next scroll-triggered request.
	 */
	boolean end_load = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		DBHelper = new DbOpenHelper(this);
		allCategoriesList = DBHelper.getAllCategories();

		// This local variable shadows the field. The field `list` is only assigned in the Handler
		// when page 1 arrives, and later pages reach the adapter through that field.
		ListView list = (ListView) findViewById(R.id.listView1);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The target URL is read back from the row's url_post TextView rather than from
				// postsList.
				String url = ((TextView) view.findViewById(R.id.url_post)).getText().toString();
				
				Intent gotoPostPage = new Intent(ActivitySearch.this, PostPage.class);
				gotoPostPage.putExtra("url", url);
				gotoPostPage.putExtra("color", "#000000");
				startActivity(gotoPostPage);
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The check passes only when the last row is on screen. For example, with
				// firstVisibleItem 12, 8 visible and 20 total, 12+1+8 = 21 > 20 and a page loads;
				// with 21 total, 21 > 21 is false.
				if ((firstVisibleItem + 1 + visibleItemCount > totalItemCount)
						&& (end_load) && _countPage != 0) {
					// With 5 pages, requests stop once _page reaches 5. Clearing end_load before
					// the call stops the repeated onScroll events from issuing duplicate requests.
					if (_page < _countPage) {
						_page++;
						end_load = false;
						getListPosts(query, _page);
					}
				}

			}
		});
		
	}

	private void getListPosts(final String _query, final int page) {
		setSupportProgressBarIndeterminateVisibility(true);
		// The list of the search this request belongs to.
		final ArrayList<HashMap<String, Spanned>> results = postsList;
		// Creating handler to deal with Main UI
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A newer search has replaced the list, so this answer is stale.
				if (results != postsList)
					return;
				try {
					JSONObject jobj = new JSONObject((String) msg.obj);
					JSONArray jsonArray = jobj.getJSONArray("results");
					int resultCount = jobj.getInt("resultCount");
					// Zero results shows a dialog and returns early, so end_load stays false and
					// no page toast appears.
					if(resultCount==0) {
						setSupportProgressBarIndeterminateVisibility(false);
						AlertDialog.Builder ad = new AlertDialog.Builder(ActivitySearch.this);
						ad.setTitle("Поиск");
						ad.setMessage("Ничего не найдено!");
						ad.setNeutralButton("Закрыть",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int arg1) {
										dialog.dismiss();
									}
								}).create();
						ad.show();
						return;
					}
					// The length of the "pages" array is the page count. A missing key sets it to
					// 0, which stops further paging.
					try {
						JSONArray pages = jobj.getJSONArray("pages");
						_countPage = pages.length();
					} catch (JSONException je) {
						_countPage = 0;
					}
					
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Spanned> posts = new HashMap<String, Spanned>();

						Spanned title = Html.fromHtml(jsonArray.getJSONObject(i).getString("title"));
						// The absolute site prefix is stripped, so both the stored URL and the
						// category lookup use the path form.
						Spanned url = Html.fromHtml(jsonArray.getJSONObject(i).getString("url").replace("http://www.kakprosto.ru", ""));
						Spanned image_url = Html.fromHtml(jsonArray.getJSONObject(i).getString("img"));
						Spanned introduction = Html.fromHtml(jsonArray.getJSONObject(i).getString("content"));
						
						// Category URLs are skipped, so a page may add fewer rows than the server
						// returned.
						if(allCategoriesList.get(url.toString())==null) {
							posts.put("title", title);
							posts.put("url", url);
							posts.put("image_url", image_url);
							posts.put("introduction", introduction);

							postsList.add(posts);
						}
					}
					
					// Page 1 creates and binds the adapter, while later pages only tell the
					// existing adapter that its list grew.
					if (_page == 1) {
						list = (ListView) findViewById(R.id.listView1);
						adapter = new LazyAdapterSearch(ActivitySearch.this, postsList);
						list.setAdapter(adapter);
					} else {
						((BaseAdapter) list.getAdapter())
								.notifyDataSetChanged();
					}
					setSupportProgressBarIndeterminateVisibility(false);
					end_load = true;
				} catch (JSONException e) {
					System.out.println(e.getMessage());
					setSupportProgressBarIndeterminateVisibility(false);
					end_load = true;
					Toast.makeText(ActivitySearch.this, "Ошибка данных", Toast.LENGTH_LONG).show();
					return;
				}
				// Shown after a success, but not after zero results or a JSON error.
				Toast.makeText(ActivitySearch.this, _page + "-я страница",
						Toast.LENGTH_LONG).show();
			}
		};

		Thread thread = new Thread() {

			@Override
			public void run() {
				// Cleared again on the worker thread so the flag is false for the whole time the
				// request is in flight.
				end_load = false;
				// query was already URL-encoded on submit, so it is concatenated unchanged.
				String urlName = Config.SERVER_URL + "?param=search&query=" + _query + "&p=" + page;
				System.out.println("URL QUERY: " + urlName);
				Connect con = new Connect();
				String response = con.getHTTP(urlName);
				// The response string travels as msg.obj, and handleMessage casts it back to
				// String.
				Message msg = handler.obtainMessage(1, response);
				handler.sendMessage(msg);
			}
		};
		thread.setPriority(3);
		thread.start();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);

		SearchView searchView = null;
		if (searchMenuItem != null) {
			searchView = (SearchView) searchMenuItem.getActionView();
		}
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
		}
		if (searchView != null) {
			searchView.setFocusable(true);
			searchView.setIconified(false);
			
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextSubmit(String _query) {
					query = _query;
					try {
						// Encoded as UTF-8; if encoding throws, the raw text assigned just above
						// is used instead.
						query = URLEncoder.encode(_query, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					_page = 1;
					// The list must exist before getListPosts, because the Handler appends to it.
					postsList = new ArrayList<HashMap<String, Spanned>>();
					getListPosts(query, _page);
					// Returning false leaves the SearchView's default submit handling in place.
					return false;
				}

				public boolean onQueryTextChange(String newText) {
					return false;
				}
			});
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
}
