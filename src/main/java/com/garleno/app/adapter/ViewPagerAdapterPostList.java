/*
 * Supplies the three fragments for a category's post-list tabs, with titles and page count taken
 * from the titles array. Positions 0 to 2 map to a fixed fragment class, and any higher position
 * gives null.
 */
package com.garleno.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garleno.app.FragmentPostListInCategory;
import com.garleno.app.FragmentPostNewList;
import com.garleno.app.FragmentPostTop10List;

public class ViewPagerAdapterPostList extends FragmentPagerAdapter {
    private String[] locations;

    public ViewPagerAdapterPostList(FragmentManager fm, String[] titles, Context context) {
        super(fm);
        locations = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return locations[position];
    }

    @Override
    public int getCount() {
        return locations.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // The order of these cases must match the order of the titles array, since the same
        // position chooses both the tab title and the fragment.
        switch (position) {
            case 0:
                fragment = new FragmentPostListInCategory();
                break;
            case 1:
                fragment = new FragmentPostNewList();
                break;
            case 2:
                fragment = new FragmentPostTop10List();
                break;
        }

        return fragment;
    }
}
