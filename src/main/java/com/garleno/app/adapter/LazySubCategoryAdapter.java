package com.garleno.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per map, showing its "name": subcategories, favourites, top and new lists, the links of
 * a category block and related articles. Callers keep the list and read "url" from it on click.
 */
public class LazySubCategoryAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    public LazySubCategoryAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) vi.findViewById(android.R.id.text1)).setText(data.get(position).get("name"));
        return vi;
    }
}
