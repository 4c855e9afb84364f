/*
 * Shows a list of top posts for one category, fetched from the server as a JSON array and rendered
 * into a ListView. onViewCreated stores the root view, wires the progress and retry panels, and
 * calls loadData. loadData reads the category URL and colour from the hosting
 * ActivitySubcategoryListPost and starts a background thread for the HTTP request. That thread
 * posts the response text to a Handler created on the calling thread, which parses entries into
 * name/url maps, attaches the adapter and click listener, and toggles the panels. Tapping a row
 * opens PostPage with that row's url and name and the category colour.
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
public class FragmentPostTop10List extends Fragment{
	String LOG_TAG = "FragmentFavoritesList";
	
    /** The main view for most of the fragment's content. */
    View view;
    
    SQLiteDatabase db;
    DbOpenHelper dbHelper;
    Cursor c;
    
    ListView listView;
    
    
	/**
	 * Copied from the hosting activity on every loadData call; category_url goes into the query
	 * string and color_category into each PostPage intent.
	 */
	String category_url, color_category;
	
	/**
	 * pgLoad is the spinner panel and pgRetryLoad the retry panel; the handler hides the spinner
	 * once a response arrives and shows retry when the request reports an error.
	 */
	RelativeLayout pgLoad, pgRetryLoad;
	Button btn_reload;
    
	// Called to create the content view for this Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means the fragment has no place in a layout, so nothing is inflated and
        // onViewCreated is not called.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_subcategory_list, container, false);
    }
    
public void loadData() {
		
		// The cast requires the host to be ActivitySubcategoryListPost; any other host throws
		// ClassCastException here, before the thread starts.
		category_url = ((ActivitySubcategoryListPost)getActivity())._url;
		color_category = ((ActivitySubcategoryListPost)getActivity())._color;
		
		/** Create a message handler */
        final Handler handler = new Handler() {
	        /** Gets called on every message that is received */
	        @SuppressWarnings("rawtypes")
	        public void handleMessage(Message msg) {
	        		        	
	        	        	
	        	// The outer catch turns any unexpected failure while binding into the retry panel,
	        	// for example a null response whose toString throws NullPointerException.
	        	try {
		        	// Built fresh for each response and captured by the click listener, so a
		        	// tapped position indexes the same list the adapter was built from.
		        	final ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
					StringArray stringArray = new StringArray();
					// Looked up when the response arrives, which relies on onViewCreated having
					// already stored the root view in the view field.
					listView = (ListView) view.findViewById(R.id.listView1);
				
	        		try {
		        		// Failure is signalled by the literal text "error"; returning here leaves
		        		// the ListView and its previous adapter untouched.
		        		if(msg.obj.toString().equals("error")) {
		        
		        			pgLoad.setVisibility(View.GONE);
		        			pgRetryLoad.setVisibility(View.VISIBLE);
		        			
		        			return;
		        		}
		        		
		        		//create an array
		    			JSONArray lists = new JSONArray(msg.obj.toString());
		    			
		    			// Each element must be an object with string fields title and url, e.g.
		    			// [{"title":"A","url":"u1"}] yields one map {name=A, url=u1}; a missing
		    			// field throws JSONException and ends the loop.
		    			for(int i=0; i<lists.length(); i++){
		    				
		    				HashMap<String, String> map = new HashMap<String, String>();
		    				
		    				String name = lists.getJSONObject(i).getString("title");
		    				String url = lists.getJSONObject(i).getString("url");
		    				
		    		         //adding each child node to HashMap key => value
		    		         map.put("name", name);
		    		         map.put("url", url);
		    		         
		    		                 

		    		                   //adding HashList to ArrayList
		    		         postsList.add(map);
		    		         
		    		        
		    			}
		    			
	        		} catch (JSONException e) {
	        			
	        			pgLoad.setVisibility(View.GONE);
	        			pgRetryLoad.setVisibility(View.VISIBLE);
	        			return;
	        		}
		        		

	        		LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(
	        				getActivity(), postsList);
	        		
	        		listView.setAdapter(adapter);
	        		// Position maps straight into postsList because the adapter keeps the list's
	        		// order.
	        		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							
							Intent intent = new Intent(getActivity(), PostPage.class);
							intent.putExtra("url", postsList.get(position).get("url"));
							intent.putExtra("name", postsList.get(position).get("name") );
							intent.putExtra("color", color_category );
							getActivity().startActivity(intent);
							
						}
	        		});
	        		
	        		// Reached after binding; both panels are hidden so the list shows.
	        		pgLoad.setVisibility(View.GONE);
	        		pgRetryLoad.setVisibility(View.GONE);
	        		
	        	} catch(Exception e) {
	        		pgLoad.setVisibility(View.GONE);
        			pgRetryLoad.setVisibility(View.VISIBLE);
	        		e.printStackTrace();
	        	}
	        }
        };

        
        /** Create a thread to get the data from the url. */
        Thread t = new Thread() {
	        // Runs off the main thread so the blocking HTTP call does not stall the UI;
	        // handleMessage runs on the thread that created the handler.
	        public void run() {
	        	
	        	Connect con = new Connect();
	        	
	        	// category_url is concatenated as is, so it must already be valid inside a query
	        	// string.
	        	String query_url = Config.SERVER_URL+"?param=category_top&url="+category_url;
	        	
	        	System.out.println("URL QUERY: " + query_url);
	        	String content = con.getHTTP(query_url);
	        	
	        	// The what value 1 is never inspected; handleMessage reads only obj.
	        	Message m = handler.obtainMessage(1, content);
	            handler.sendMessage(m);
	        }
         };
 
        /** Set the thread priority to 3 and start it */
        t.setPriority(3);
        // Priority 3 sits below Thread.NORM_PRIORITY, which is 5.
        t.start();
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept for loadData's handler, which finds the ListView through this field.
        this.view = view;
        
        // The panels and reload listener are looked up for each new view, while btn_reload is
        // still null or the button of an earlier view.
        if(btn_reload != view.findViewById(R.id.button_reload)) {
    		pgLoad = (RelativeLayout) view.findViewById(R.id.progressLoad);
    		pgRetryLoad = (RelativeLayout) view.findViewById(R.id.view_return_load);
    		btn_reload = (Button) view.findViewById(R.id.button_reload);
    		
    		// Retry swaps back to the spinner and repeats the whole request; each tap starts a new
    		// thread with a new handler.
    		btn_reload.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View clicked) {
    				pgRetryLoad.setVisibility(View.GONE);
    				pgLoad.setVisibility(View.VISIBLE);
    				loadData();
    			}
    		});
    		
    		pgRetryLoad.setVisibility(View.GONE);
    		pgLoad.setVisibility(View.VISIBLE);
    		
    	}
        
        // Runs on every view creation, including when the wiring block above is skipped.
        loadData();
    }
	
}
