/*
 * Feeds an ExpandableListView from two lists held by reference, not copied: one of header maps and
 * one of row lists at matching indexes. Both headers and rows use stock Android layouts. Ids are
 * plain positions and are declared unstable.
 */
package com.garleno.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garleno.app.MainActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Categories and their subcategories, paired by position: group i shows groupsName.get(i) and its
 * children are groups.get(i); every map is shown by its "name".
 */
public class ExpListAdapter extends BaseExpandableListAdapter {

    /**
     * Must have at least as many entries as groupsName. getChildrenCount and getChildView index it
     * by group position, so a shorter list throws IndexOutOfBoundsException.
     */
    private ArrayList<ArrayList<Map<String, String>>> groups;
    private ArrayList<Map<String, String>> groupsName;
    private LayoutInflater inflater;

    public ExpListAdapter(MainActivity context, ArrayList<ArrayList<Map<String, String>>> groups,
                          ArrayList<Map<String, String>> groupsName) {
        this.groups = groups;
        this.groupsName = groupsName;
        // Only the inflater is kept from the context; the activity itself is not stored.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return groupsName.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupsName.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (the first child of every group is 0). With hasStableIds
        // false, the list does not rely on them being unique.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view is reused and only a missing one is inflated. The text is set either
        // way, so no old label survives.
        if (vi == null)
            vi = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) vi.findViewById(android.R.id.text1)).setText(groupsName.get(groupPosition).get("name"));
        return vi;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) vi.findViewById(android.R.id.text1)).setText(groups.get(groupPosition).get(childPosition).get("name"));
        return vi;
    }

    // Children open ActivitySubcategoryListPost, so they must be selectable for clicks to arrive.
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
