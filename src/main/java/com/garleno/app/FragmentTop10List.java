/*
 * Shows the site-wide top list by fetching a JSON array of posts from the server's top query on a
 * background thread and binding it into a ListView. onViewCreated finds the spinner, retry panel
 * and reload button, shows the spinner and calls loadData. loadData's Handler receives the
 * response text, builds name/url maps, sets the adapter and hides the panels. Tapping a row opens
 * PostPage with the row's url and name and a fixed green colour string.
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

public class FragmentTop10List extends Fragment{
	String LOG_TAG = "FragmentFavoritesList";
	
    /** The main view for most of the fragment's content. */
    View view;
    
    SQLiteDatabase db;
    DbOpenHelper dbHelper;
    Cursor c;
    
    ListView listView;
    
    /**
     * pgLoad is the spinner shown while a request is pending; pgRetryLoad is the panel with the
     * reload button shown after an error.
     */
    RelativeLayout pgLoad, pgRetryLoad;
	Button btn_reload;
    
	// Called to create the content view for this Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means there is no layout to attach to, so no view is inflated and
        // onViewCreated is skipped.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_subcategory_list, container, false);
    }
    

	public void loadData() {
		
		/** Create a message handler */
        final Handler handler = new Handler() {
	        /** Gets called on every message that is received */
	        @SuppressWarnings("rawtypes")
	        public void handleMessage(Message msg) {
	        		        	
	        	        	
	        	try {
		        	// Fresh per response and captured by the click listener, so tapped positions
		        	// match the adapter built from this same list.
		        	final ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
					// Looked up when the response arrives; the view field must have been set by
					// onViewCreated first.
					listView = (ListView) view.findViewById(R.id.listView1);
				
	        		try {
		        		// The literal text "error" marks a failed request; returning here leaves
		        		// any previous list in place and offers retry.
		        		if(msg.obj.toString().equals("error")) {
		        			pgLoad.setVisibility(View.GONE);
		        			pgRetryLoad.setVisibility(View.VISIBLE);
		        			
		        			return;
		        		}
		        		
		        		//create an array
		    			JSONArray lists = new JSONArray(msg.obj.toString());
		    			
		    			// Each element needs string fields title and url;
		    			// [{"title":"A","url":"u1"}] becomes one row with name=A and url=u1.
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
	        			// On bad JSON a short toast is shown and both panels are hidden; rows
	        			// parsed before the failing element are still bound below.
	        			Toast.makeText(getActivity(), 
	        					"Ошибка данных", 
	        					Toast.LENGTH_SHORT).show();
	        			pgLoad.setVisibility(View.GONE);
	        			pgRetryLoad.setVisibility(View.GONE);
	        			e.printStackTrace();
	        		}
		        		

	        		// Reached on success and after a JSON error alike, so the ListView always gets
	        		// an adapter for this response.
	        		LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(
	        				getActivity(), postsList);
	        		
	        		listView.setAdapter(adapter);
	        		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							
							Intent intent = new Intent(getActivity(), PostPage.class);
							intent.putExtra("url", postsList.get(position).get("url"));
							intent.putExtra("name", postsList.get(position).get("name") );
							// The colour is a constant here, unlike the category list, which takes
							// it from its host activity.
							intent.putExtra("color", "#00cc00" );
							getActivity().startActivity(intent);
							
						}
	        		});
	        		
	        		pgLoad.setVisibility(View.GONE);
	        		pgRetryLoad.setVisibility(View.GONE);
	        		
	        	} catch(Exception e) {
					// Any other failure, such as a null response whose toString throws, shows the
					// retry panel instead of the spinner.
					pgRetryLoad.setVisibility(View.VISIBLE);
					pgLoad.setVisibility(View.GONE);
					e.printStackTrace();
	        	}
	        }
        };

        
        /** Create a thread to get the data from the url. */
        Thread t = new Thread() {
	        // Performs the blocking HTTP call off the UI thread and posts the text back to the
	        // handler, which runs on the thread that created it.
	        public void run() {
	        	
	        	Connect con = new Connect();
	        	
	        	// The query has no varying parameters, so every load requests the same list.
	        	String query_url = Config.SERVER_URL+"?param=top";
	        	
	        	System.out.println("URL QUERY: " + query_url);
	        	String content = con.getHTTP(query_url);
	        	
	        	Message m = handler.obtainMessage(1, content);
	            handler.sendMessage(m);
	        }
         };
 
        /** Set the thread priority to 3 and start it */
        t.setPriority(3);
        // Priority 3 is below the normal priority of 5; the thread ends after posting one message.
        t.start();
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Stored so loadData's handler can reach the ListView later.
        this.view = view;
        
        // Looked up on every onViewCreated, so after the view is recreated the fields point at the
        // new layout's widgets.
        pgLoad = (RelativeLayout) view.findViewById(R.id.progressLoad);
		pgRetryLoad = (RelativeLayout) view.findViewById(R.id.view_return_load);
		btn_reload = (Button) view.findViewById(R.id.button_reload);
		
		// Retry hides the error panel, shows the spinner and starts a fresh request with a new
		// thread and handler.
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
        
        // Starts the first load as soon as the view exists, with the spinner already visible.
        loadData();
    }
	
}
