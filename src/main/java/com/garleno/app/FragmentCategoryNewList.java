/*
 * Shows, as a flat list, the posts the server returns for param=new and the hosting
 * ActivityCategory's category url. loadData fetches the JSON on a worker thread; a main-thread
 * Handler turns it into name/url rows for LazySubCategoryAdapter, or swaps the spinner for the
 * retry panel on failure. Tapping a row opens PostPage with that row's url and name and the
 * category colour. onViewCreated looks up the view fields and must run before any response
 * arrives.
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
public class FragmentCategoryNewList extends Fragment {

	String category_url;
	String color_category;
	ListView listView;
    Cursor c;
    SQLiteDatabase db;
    DbOpenHelper dbHelper;
    String LOG_TAG = "FragmentFavoritesList";
    View view;
    RelativeLayout pgLoad;
    RelativeLayout pgRetryLoad; 
    Button btn_reload;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is made, and the framework then skips onViewCreated, so no
		// request is sent.
		if (container == null) {
            return null;
        }
		return inflater.inflate(
    			R.layout.fragment_subcategory_list, container, false);
		
	}
	
	/**
	 * Public and may be called again: each call sends a new request, and each response replaces
	 * the adapter and item listener.
	 */
	public void loadData(){
		category_url = ((ActivityCategory)getActivity()).category_url;
		color_category = ((ActivityCategory)getActivity()).color_category;
		// Bound to the main thread that calls loadData, so the list and panels can be changed
		// inside handleMessage.
		final Handler handler = new Handler(){
			@Override
		    public void handleMessage(Message msg){
				
				try {

					final ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
					new StringArray();
					
		    		listView = (ListView) view.findViewById(R.id.listView1);
			        
		            try {
		            	// "error" is what the worker passes when the request failed; return skips
		            	// the adapter setup so the retry panel stays visible.
		            	if (msg.obj.toString().equals("error")){
		            		pgLoad.setVisibility(View.GONE);
		            		pgRetryLoad.setVisibility(View.VISIBLE);
		            		return;
		            	} else {
		            		JSONArray lists = new JSONArray(msg.obj.toString());
			            	// Reads only title and url from each entry; a missing key throws
			            	// JSONException, caught just below, which shows the retry panel.
			            	for(int i = 0; i < lists.length(); i++){
			                    HashMap<String, String> map = new HashMap<String, String>();
			                     
			                    String title = lists.getJSONObject(i).getString("title");
			                    String url = lists.getJSONObject(i).getString("url");
			     
			                    map.put("name", title);
			                    map.put("url", url);
			     
			                    postsList.add(map);
			            	}
		            	}
		
		            } catch (JSONException e) {
		            	pgLoad.setVisibility(View.GONE);
		        		pgRetryLoad.setVisibility(View.VISIBLE);
		        		return;
		            }
		            
		            LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(getActivity(), postsList);
					listView.setAdapter(adapter);
			        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							Intent intent = new Intent(getActivity(), PostPage.class);
							intent.putExtra("url", postsList.get(position).get("url"));
							intent.putExtra("name", postsList.get(position).get("name"));
							// color_category is read from the field at click time, not captured
							// when the row was built.
							intent.putExtra("color", color_category);
							getActivity().startActivity(intent);
						}

					});
			        
			        // Reached only when parsing succeeded; an empty array still gives an empty
			        // list and hides both panels.
			        pgLoad.setVisibility(View.GONE);
			        pgRetryLoad.setVisibility(View.GONE);
		        
		        } catch (Exception e) {
		        	
		        	// Catches anything else, for example a null response whose toString throws.
		        	pgLoad.setVisibility(View.GONE);
            		pgRetryLoad.setVisibility(View.VISIBLE);
		    		
		            e.printStackTrace();
		        }
		    }
		};

		Thread thread=new Thread() {
			public void run() {
				Connect con = new Connect();
				// Only the param value differs from the Top10 fragment's request.
				String query = Config.SERVER_URL + "?param=new&url=" + category_url;
				System.out.println("URL QUERY: " + query);
				String result = con.getHTTP(query);
				Message message = handler.obtainMessage(1, result);
				handler.sendMessage(message);
			}
		};
		// Priority 3 is below the normal 5, so the fetch yields to the UI thread.
		thread.setPriority(3);
		thread.start();
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.view = view;
		
		// Lookups and the retry listener are set up for each new view of this instance, while
		// btn_reload is still null or the button of an earlier view.
		if(btn_reload != view.findViewById(R.id.button_reload)){
			pgLoad = (RelativeLayout) view.findViewById(R.id.progressLoad);
			pgRetryLoad = (RelativeLayout) view.findViewById(R.id.view_return_load);
			btn_reload = (Button) view.findViewById(R.id.button_reload);
			btn_reload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pgRetryLoad.setVisibility(View.GONE);
					pgLoad.setVisibility(View.VISIBLE);
					loadData();
				}

			});
			
			// The spinner stays visible until handleMessage hides it for either outcome.
			pgRetryLoad.setVisibility(View.GONE);
			pgLoad.setVisibility(View.VISIBLE);
			    
		}
        loadData();
		
	}
	
}
