/*
 * Supplies the fragments for the category screen's tabs, with titles and page count taken from the
 * titles array. Positions 0 to 3 each map to a fixed fragment class, and any higher position gives
 * null.
 */
package com.garleno.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garleno.app.ActivitySubCategoryList;
import com.garleno.app.FragmentCategory;
import com.garleno.app.FragmentCategoryNewList;
import com.garleno.app.FragmentCategoryTop10List;

public class ViewPagerAdapterCategory extends FragmentPagerAdapter {
    private String[] locations;

    public ViewPagerAdapterCategory(FragmentManager fm, String[] titles, Context context) {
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

        // With a titles array longer than four, getCount allows positions that reach no case here,
        // and this method returns null for them.
        switch (position) {
            case 0:
                fragment = new FragmentCategory();
                break;
            case 1:
                fragment = new FragmentCategoryNewList();
                break;
            case 2:
                fragment = new FragmentCategoryTop10List();
                break;
            case 3:
                fragment = new ActivitySubCategoryList();
                break;
        }

        return fragment;
    }
}
