/*
 * Shows, as a flat list, the posts the server returns for param=category_top and the hosting
 * ActivityCategory's category url. loadData fetches the JSON on a worker thread, and a main-thread
 * Handler either builds name/url rows for LazySubCategoryAdapter or shows the retry panel. A
 * tapped row opens PostPage with its url, its name and the current category colour. onViewCreated
 * looks up the views once, shows the spinner and starts the first request.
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
public class FragmentCategoryTop10List extends Fragment {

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
		// No container means no view and no onViewCreated, so nothing is loaded.
		if (container == null) {
            return null;
        }
		return inflater.inflate(
    			R.layout.fragment_subcategory_list, container, false);
		
	}
	
	/**
	 * The host must be an ActivityCategory or the casts throw. Every call sends a fresh request,
	 * and its response replaces the adapter.
	 */
	public void loadData(){
		category_url = ((ActivityCategory)getActivity()).category_url;
		color_category = ((ActivityCategory)getActivity()).color_category;
		// Created on the main thread, the only caller, so handleMessage can change views safely
		// while the worker blocks on the network.
		final Handler handler = new Handler(){
			@Override
		    public void handleMessage(Message msg){
				
				try {

					final ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
					new StringArray();
					
		    		listView = (ListView) view.findViewById(R.id.listView1);
			        
		            try {
		            	// The "error" string from the worker ends the load here with the retry
		            	// panel showing and the list left as it was.
		            	if (msg.obj.toString().equals("error")){
		            		pgLoad.setVisibility(View.GONE);
		            		pgRetryLoad.setVisibility(View.VISIBLE);
		            		return;
		            	} else {
		            		JSONArray lists = new JSONArray(msg.obj.toString());
			            	// For an array like [{"title":"A","url":"u1"}] this yields one row,
			            	// {name=A, url=u1}; a missing key goes to the JSONException handler.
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
							// position indexes postsList, the same list passed to the adapter, so
							// a row maps to its own url and name.
							intent.putExtra("url", postsList.get(position).get("url"));
							intent.putExtra("name", postsList.get(position).get("name"));
							intent.putExtra("color", color_category);
							getActivity().startActivity(intent);
						}

					});
			        
			        pgLoad.setVisibility(View.GONE);
			        // Both panels are hidden only after the adapter is set, so the list shows once
			        // it is filled.
			        pgRetryLoad.setVisibility(View.GONE);
		        
		        } catch (Exception e) {
		        	
		        	// Covers exceptions other than JSONException, such as a null response.
		        	pgLoad.setVisibility(View.GONE);
            		pgRetryLoad.setVisibility(View.VISIBLE);
		    		
		            e.printStackTrace();
		        }
		    }
		};

		Thread thread=new Thread() {
			public void run() {
				Connect con = new Connect();
				// Same request as the other list fragments except for param=category_top.
				String query = Config.SERVER_URL + "?param=category_top&url=" + category_url;
				System.out.println("URL QUERY: " + query);
				String result = con.getHTTP(query);
				Message message = handler.obtainMessage(1, result);
				handler.sendMessage(message);
			}
		};
		// Below normal priority (5), so the UI thread is favoured.
		thread.setPriority(3);
		thread.start();
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.view = view;
		
		// Lookups and the listener are repeated for each new view, while btn_reload is still null
		// or the button of an earlier view.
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
			
			// Starts in the loading state, since the response comes back asynchronously.
			pgRetryLoad.setVisibility(View.GONE);
			pgLoad.setVisibility(View.VISIBLE);
			    
		}
        loadData();
		
	}
	
}
