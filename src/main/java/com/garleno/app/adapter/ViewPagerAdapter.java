/*
 * Supplies the five fragments for the main tabbed pager, with tab titles taken from the titles
 * array. The page count follows the array length, and positions above 4 produce a null fragment. A
 * reference to the favorites page is kept so callers can reach it through getFragment(4).
 */
package com.garleno.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garleno.app.ActivityAllCategoryList;
import com.garleno.app.CategoryPage;
import com.garleno.app.FragmentFavoritesList;
import com.garleno.app.FragmentNewList;
import com.garleno.app.FragmentTop10List;

import java.util.HashMap;
import java.util.Map;

public class ViewPagerAdapter extends FragmentPagerAdapter {
   private String[] locations;
   /**
    * Only key 4 is ever stored, and only when getItem builds the favorites page.
    */
   private Map<Integer, FragmentFavoritesList> mPageReferenceMap = new HashMap<Integer, FragmentFavoritesList>();

    private Context _context;



    public ViewPagerAdapter(FragmentManager fm, String[] titles, Context context) {
        super(fm);
        _context = context;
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

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
     * position yet. A favorites page restored by the manager is therefore never recorded, and
     * getFragment(4) returns null until getItem(4) has run.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new CategoryPage();
                break;
            case 1:
                fragment = new ActivityAllCategoryList();
                break;
            case 2:
                fragment = new FragmentTop10List();
                break;
            case 3:
                fragment = new FragmentNewList();
                break;
            case 4:
                fragment = new FragmentFavoritesList();
                mPageReferenceMap.put(4, (FragmentFavoritesList) fragment);
                break;
        }

        return fragment;
    }

    public FragmentFavoritesList getFragment(int key) {
        return mPageReferenceMap.get(key);
    }
}
