/*
 * Shows a toolbar with an up arrow, a tab strip over a paged set of post lists, and a banner ad
 * placed in a container view. onCreate loads the tab titles from a string array and hands them to
 * the pager adapter through configureViewPager. It then stores the title, color and url extras
 * from the launching intent. The banner is created in onCreate and torn down in onDestroy, and the
 * up arrow finishes the activity.
 */
package com.garleno.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garleno.app.adapter.LazyAdapter;
import com.garleno.app.adapter.ViewPagerAdapterPostList;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySubcategoryListPost extends AppCompatActivity implements ViewPager.OnPageChangeListener, PagerSlidingTabStrip.OnTabReselectedListener {
    String _url, _color;
    AdView adView;
    int _page=0, _countPage=0;
    boolean end_load = false;
    ListView list;
    LazyAdapter adapter;
    ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
    ProgressDialog progressDialog;
    ViewPager pager;
    ViewPagerAdapterPostList viewPagerAdapter;
    private PagerSlidingTabStrip tabs;
    String[] locations;

    public void progressOn() {
    }

    public void progressOff() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Must be set before configureViewPager runs, since the adapter is built from these titles
        // and the strip must already be assigned.
        locations =  getResources().getStringArray(R.array.list_page);

        pager = (ViewPager) findViewById(R.id.pager);
        configureViewPager();

        Intent intent = getIntent();
        final String title = intent.getStringExtra("title");
        setTitle(title);
        _color = intent.getStringExtra("color");
        _url = intent.getStringExtra("url");

        LinearLayout layout = (LinearLayout) findViewById(R.id.conteiner_view);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Config.NEW_ADMOB_ID);
        layout.setVisibility(View.VISIBLE);
        layout.addView(adView);
        // The request marks the emulator and the configured hashed device as test devices, so
        // those devices get test ads rather than live ones.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(Config.HASHED_DEVICE_ID).build();
        adView.loadAd(adRequest);
    }
    /**
     * Wires adapter, pager and tab strip together; the strip can only mirror a pager that already
     * has an adapter, so setAdapter must come before tabs.setViewPager.
     */
    private void configureViewPager() {
        viewPagerAdapter = new ViewPagerAdapterPostList(this.getSupportFragmentManager(), locations, this);
        pager.setAdapter(viewPagerAdapter);
        tabs.setViewPager(pager);
        tabs.setBackgroundColor(getResources().getColor(R.color.green));
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild their fragments.
        pager.setOffscreenPageLimit(3);
        /* BEGIN: set margin between Views */
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The 4 dp gap is converted to pixels for the screen density, e.g. 8 px at density 2.0.
        pager.setPageMargin(pageMargin);
        /* END: set margin between Views */

        pager.setCurrentItem(0);
    }

    @Override
    public void onTabReselected(int position) {

    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pager.setCurrentItem(position);
    }
    
    @Override
    public void onDestroy() {
        // The banner is emptied and destroyed before super.onDestroy, while the activity it was
        // built with still exists.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home item is the toolbar up arrow enabled in onCreate; it closes this activity and
        // returns to the screen that started it, and every other item gets the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
