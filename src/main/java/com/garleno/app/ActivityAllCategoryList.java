/*
 * Builds a two-level expandable list from the local SQLite tables, with rows of `category` as
 * group headers and rows of `subcategory` as their children. onCreateView inflates the layout.
 * onViewCreated starts a thread whose only job is to post a message to a Handler made on the main
 * thread, so the queries and all adapter and listener setup run on the UI thread inside
 * handleMessage. Each subcategory joins the child list of the category with its id_category. The
 * last opened database is kept in a field so onDestroy can close it.
 */
package com.garleno.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garleno.app.adapter.ExpListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityAllCategoryList extends Fragment {
    String LOG_TAG = "AllCategoryList";
    DbOpenHelper dbHelper;
	SQLiteDatabase db;
	Cursor c;
	ExpandableListView elvMain;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container nothing is inflated and the fragment has no view.
		if (container == null) {
			return null;
		}
		else {
			return inflater.inflate(R.layout.activity_all_category_list, container, false);
		}
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {

		// This Handler is created on the main thread and bound to its looper, so handleMessage
		// runs there even though the message comes from the worker thread, which is why it may
		// touch views directly.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The fragment is detached when the user has left before this message came.
				if (getActivity() == null)
					return;
				elvMain = (ExpandableListView) view.findViewById(R.id.expandableListAllCategory);
				
				// создаем имена атрибутов для групп
				final ArrayList<Map<String, String>> groupsName = new ArrayList<Map<String, String>>();

				// One list of child maps per category; index i here must describe the same
				// category as index i in groupsName, because the adapter and the child-click
				// handler pair them by position.
				final ArrayList<ArrayList<Map<String, String>>> groups = new ArrayList<ArrayList<Map<String, String>>>();
				// The same child lists by category id, for the subcategory rows to find theirs.
				final HashMap<Integer, ArrayList<Map<String, String>>> groupsById = new HashMap<Integer, ArrayList<Map<String, String>>>();

				dbHelper = new DbOpenHelper(getActivity());
				db = dbHelper.getWritableDatabase();
				
				c = db.rawQuery("SELECT * FROM category", null);

				if (c.moveToFirst()) {
					// Column indexes are resolved once, before the loop, and then reused for every
					// row.
					int _url_category = c.getColumnIndex("url");
					int _name_category = c.getColumnIndex("name");
					int _color_category = c.getColumnIndex("color");
					int _id = c.getColumnIndex("id");
					do {
						Map<String, String> m = new HashMap<String, String>();
						m.put("name", c.getString(_name_category));
						m.put("url", c.getString(_url_category));
						m.put("color", c.getString(_color_category));
						
						groupsName.add(m);
						ArrayList<Map<String, String>> sgroups = new ArrayList<Map<String, String>>();
						groups.add(sgroups);
						groupsById.put(c.getInt(_id), sgroups);
						
					} while (c.moveToNext());
				}
				c.close();
				
				// The first handle is closed before the fields are reassigned, so onDestroy closes
				// the second one.
				db.close();
				dbHelper = new DbOpenHelper(getActivity());
				db = dbHelper.getWritableDatabase();
				
				c = db.rawQuery("SELECT * FROM subcategory", null);

				if (c.moveToFirst()) {
					int _id_category = c.getColumnIndex("id_category");
					int _url_subcategory = c.getColumnIndex("url");
					int _name_subcategory = c.getColumnIndex("name");
					
					do {
						// A row whose id_category names no category belongs to no group.
						ArrayList<Map<String, String>> sgroups = groupsById.get(c.getInt(_id_category));
						
						Map<String, String> m = new HashMap<String, String>();
						m.put("name", c.getString(_name_subcategory));
						m.put("url", c.getString(_url_subcategory));
						
						if (sgroups != null)
							sgroups.add(m);
						
					} while (c.moveToNext());
				}
				c.close();
				
				
				ExpListAdapter adapter = new ExpListAdapter((MainActivity) getActivity(), groups, groupsName);
				elvMain.setAdapter(adapter);
				
				elvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						Log.d(LOG_TAG, "onChildClick groupPosition = " + groupPosition + " childPosition = " + childPosition + " id = " + id);
							
						Intent intent = new Intent(getActivity(), ActivitySubcategoryListPost.class); 
						// The child's url and name come from its own map, while the colour comes
						// from the parent category at the same group index.
						intent.putExtra("url", groups.get(groupPosition).get(childPosition).get("url"));
						intent.putExtra("title", groups.get(groupPosition).get(childPosition).get("name"));
						intent.putExtra("color", groupsName.get(groupPosition).get("color"));
						getActivity().startActivity(intent);
							 
						// Returning false reports the click as not consumed.
						return false;
					}
				});
				
				elvMain.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						Log.d(LOG_TAG, "onGroupClick groupPosition = " + groupPosition + " id = " + id);
						
						// Returning false lets ExpandableListView carry out its default expand or
						// collapse.
						return false;
					}
				});
				
				elvMain.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					public void onGroupCollapse(int groupPosition) {
						Log.d(LOG_TAG, "onGroupCollapse groupPosition = " + groupPosition);
					}
				});
				
				elvMain.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					public void onGroupExpand(int groupPosition) {
						Log.d(LOG_TAG, "onGroupExpand groupPosition = " + groupPosition);
					}
				});
				

			}
		};

		Thread thread = new Thread() {

			@Override
			public void run() {
				// The empty payload is ignored; the message only moves the work onto the Handler's
				// thread.
				Message msg = handler.obtainMessage(1, "");
				handler.sendMessage(msg);
			}
		};
		thread.setPriority(3);
		thread.start();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// db is still null if the fragment is destroyed before handleMessage ran.
		if (db != null)
			db.close();
	}

}
