/*
 * Lists the subcategories of the category whose url the host ActivityCategory exposes, each
 * carrying its category's colour, and opens ActivitySubcategoryListPost when one is tapped. It
 * uses the same pattern as the full category list: a thread only posts a message, and a Handler
 * made on the main thread runs the SQLite query, fills subcategoryList and binds the adapter on the
 * UI thread.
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
import android.widget.ListView;

import com.garleno.app.adapter.LazySubCategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySubCategoryList extends Fragment {
    String LOG_TAG = "SubCategoryList";
    DbOpenHelper dbHelper;
	SQLiteDatabase db;
	Cursor c;
	ListView listView;
	/**
	 * Created once per fragment instance and filled again by each handleMessage.
	 */
	ArrayList<HashMap<String, String>> subcategoryList = new ArrayList<HashMap<String, String>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		else {
			return inflater.inflate(R.layout.fragment_subcategory_list, container, false);
		}
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The fragment is detached when the user has left before this message came.
				if (getActivity() == null)
					return;
				// The host activity must be an ActivityCategory, or this cast throws
				// ClassCastException.
				String _category_url = ((ActivityCategory)getActivity()).category_url;
				
				listView = (ListView) view.findViewById(R.id.listView1);

				dbHelper = new DbOpenHelper(getActivity());
				db = dbHelper.getWritableDatabase();
				
				// The WHERE clause on ct.url keeps only subcategories whose joined category has
				// this url. The url is passed as a bound argument rather than spliced into the
				// SQL.
				c = db.rawQuery("SELECT sb.`name`, sb.url, ct.color FROM subcategory AS sb LEFT JOIN "
								           + "category AS ct ON ct.id = sb.id_category "
								           + "WHERE ct.url = ?", 
					new String[] { String.valueOf(_category_url) });

				// With no matching rows, subcategoryList stays empty and the adapter shows nothing.
				subcategoryList.clear();
				if (c.moveToFirst()) {
					int _url_subcategory = c.getColumnIndex("url");
					int _name_subcategory = c.getColumnIndex("name");
					int _color = c.getColumnIndex("color");
					do {
						HashMap<String, String> m = new HashMap<String, String>();
						m.put("name", c.getString(_name_subcategory));
						m.put("url", c.getString(_url_subcategory));
						m.put("color", c.getString(_color));
						
						subcategoryList.add(m);
						
					} while (c.moveToNext());
				}
				c.close();
				db.close();
				
				LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(getActivity(),
						subcategoryList);
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// subcategoryList positions match the rows because the adapter was built from
						// this list. Url, name and colour are all taken from the tapped entry.
						Intent intent = new Intent(getActivity(), ActivitySubcategoryListPost.class); 
						intent.putExtra("url", subcategoryList.get(position).get("url"));
						intent.putExtra("title", subcategoryList.get(position).get("name"));
						intent.putExtra("color", subcategoryList.get(position).get("color"));
						getActivity().startActivity(intent);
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
}
