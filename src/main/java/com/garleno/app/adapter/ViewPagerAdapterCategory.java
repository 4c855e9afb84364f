package com.garleno.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garleno.app.ActivitySubCategoryList;
import com.garleno.app.FragmentCategory;
import com.garleno.app.FragmentCategoryNewList;
import com.garleno.app.FragmentCategoryTop10List;

/**
 * Category tab pager; positions 0 to 3 map to fixed fragments, so the titles array should hold
 * four entries.
 */
public class ViewPagerAdapterCategory extends FragmentPagerAdapter {
    private String[] locations;

    public ViewPagerAdapterCategory(FragmentManager fm, String[] code, Context context) {
        super(fm);


            locations = code;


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
        // A position outside 0 to 3 returns null.
        Fragment fragmentNew = null;

        switch (position) {
            case 0:
                fragmentNew = new FragmentCategory();
                break;
            case 1:
                fragmentNew = new FragmentCategoryNewList();
                break;
            case 2:
                fragmentNew = new FragmentCategoryTop10List();
                break;
            case 3:
                fragmentNew = new ActivitySubCategoryList();
                break;
        }

        return fragmentNew;
    }
}
