/*
 * Builds a category screen from its launching intent and sets up a tabbed pager whose adapter is
 * given this activity. A banner sits below the pager and is revealed only once an ad loads. The
 * banner is destroyed with the activity, and the toolbar's up arrow finishes it.
 */
package com.garleno.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garleno.app.adapter.ViewPagerAdapterCategory;

/**
 * Category screen opened with extras "url", "color" and "title": four tabs (blocks by
 * subcategory, new, top, subcategories) whose fragments read category_url and color_category
 * from this activity.
 */
public class ActivityCategory extends AppCompatActivity {
    /**
     * Package-private and set in onCreate before the adapter exists, so later readers see the
     * extras. Either is null when the intent lacks it.
     */
    String category_url, color_category;
    AdView adView;
    ViewPager pager;
    private PagerSlidingTabStrip tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read before the pager is configured, since its fragments take them from here.
        Intent intent = getIntent();
        category_url = intent.getStringExtra("url");
        color_category = intent.getStringExtra("color");
        setTitle(intent.getStringExtra("title"));

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ViewPagerAdapterCategory(getSupportFragmentManager(),
                getResources().getStringArray(R.array.category_page), this));
        tabs.setViewPager(pager);
        tabs.setBackgroundColor(getResources().getColor(R.color.green));
        // Keeps up to three pages on each side of the current one alive, so switching among nearby
        // tabs does not destroy their views.
        pager.setOffscreenPageLimit(3);
        // Converts 4 dp to pixels for the gap between pages. At a density of 2.0 that is 8 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));

        // The banner container stays hidden until an ad loads.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.conteiner_view);
        layout.setVisibility(View.GONE);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Config.NEW_ADMOB_ID);
        // The listener captures the final layout so that onAdLoaded can show it. If no ad ever
        // loads, the container stays GONE and takes no space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
            }
        });
        layout.addView(adView);
        // Requests from the emulator and from the device whose hash is in Config are marked as
        // test requests.
        adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(Config.HASHED_DEVICE_ID).build());
    }

    @Override
    public void onDestroy() {
        // Destroying the banner here keeps it from outliving the activity it was created with.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
