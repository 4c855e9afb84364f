/*
 * Hosts the main screen: a toolbar with a navigation drawer, a tab strip over a ViewPager of
 * fragments, a bottom banner ad, and an exit prompt asking for a store review. onCreate builds the
 * drawer, whose item identifiers drive a switch that opens settings, about, the store page, a
 * share chooser or an email chooser, then configures the pager, loads the banner and updates a
 * setting through DbOpenHelper. The favourites page at pager index 4 is reloaded when its tab is
 * reselected, and on every resume while it was the last reselected tab. A review flag read through
 * DbOpenHelper decides whether Back shows the dialog or just finishes.
 */
package com.garleno.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garleno.app.adapter.ViewPagerAdapter;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, PagerSlidingTabStrip.OnTabReselectedListener {
	
	// Android widget
    private ViewPagerAdapter viewPagerAdapter;
    // Ads
    private AdView adView;
    private InterstitialAd interstitial;

    /**
     * Tab titles from R.array.locations, handed to ViewPagerAdapter, so they must be loaded before
     * configureViewPager runs.
     */
    private String[] locations;

    // Drawer
    private Drawer.Result drawer;
    
    // Tabs
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    
    /**
     * Created near the end of onCreate and read again in onBackPressed.
     */
    private DbOpenHelper DB;
    private AlertDialog.Builder ad;
    
    /**
     * True only while index 4 was the last reselected tab; onResume uses it to refresh favourites
     * on returning from another screen.
     */
    private boolean isLoad = false;
    
    /**
     * Lets the pager be configured later when configurePagerOnCreate was false in onCreate.
     */
    public void afterFirstLoad() {
    	configureViewPager();
    }
    
    /**
     * Assumes the adapter's fragment at index 4 is a FragmentFavoritesList; a null or mismatched
     * fragment throws, and the exception is only printed, so the activity keeps running.
     */
    public void reloadFavoritesList() {
    	try {
			//call Fragment
			FragmentFavoritesList cardFragment = ((ViewPagerAdapter) pager.getAdapter()).getFragment(4);

			cardFragment.loadData();
    	} catch(Exception e) {
    		System.out.println("onResume(): " + e.getMessage());
    	}
    }
    /**
     * Starts true, so onCreate configures the pager at once; when it is false, afterFirstLoad has
     * to be called before any tabs appear.
     */
    public boolean configurePagerOnCreate = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



        // Create a Drawer
        drawer = new Drawer(this)
                .withToolbar(toolbar)
                .addDrawerItems(
                        new SecondaryDrawerItem()
                                .withName("Оценить приложение")
                                .withIdentifier(2)
                                .withIcon(FontAwesome.Icon.faw_star)
                                .withCheckable(false)
						,new SecondaryDrawerItem()
                                .withName("Рассказать о приложении")
                                .withIdentifier(3)
                                .withIcon(GoogleMaterial.Icon.gmd_share)
                                .withCheckable(false
        )     ,
                        new SecondaryDrawerItem()
                                .withName("Написать автору письмо")
                                .withIdentifier(4)
                                .withIcon(GoogleMaterial.Icon.gmd_question_answer)
                                .withCheckable(false)
						,new SecondaryDrawerItem()
                                .withName("Настройки")
                                .withIdentifier(0)
                                .withIcon(GoogleMaterial.Icon.gmd_settings)
                                .withCheckable(false)

                ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
					public void onItemClick(AdapterView<?> items, View parent, int position, long id, IDrawerItem drawerItem) {
                        // Switches on drawer item identifiers, not list positions: 0 settings, 1
                        // about from the sticky footer, 2 rate, 3 share, 4 email; the version
                        // footer item is disabled.
                        switch (drawerItem.getIdentifier()) 
                        {
                       
                            case 0:
                            {
                            	// Настройки
                                Intent i  = new Intent(MainActivity.this, ActivitySettings.class);
                            	startActivity(i);
                                break;
                            }

                            case 1:
                            {
                            	Intent i = new Intent(MainActivity.this, ActivityAbout.class);
                            	startActivity(i);
                                break;

                            }
                            
                            case 2:
                            {
                            	//Оценить приложение
                            	try {
                            		  // The market scheme needs a store app to resolve; without
                            		  // one startActivity throws and the catch opens the same
                            		  // listing over https instead.
                            		  Intent goToMarket  = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.garleno.app"));
                                      startActivity(goToMarket);
                                } catch (Exception e) {
                                      Intent goToMarketSite  = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garleno.app"));
                                      startActivity(goToMarketSite);
                                }
                            	
                                break;

                            }
                            
                            case 3:
                            {
                            	//Рассказать о приложении
                            	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                // The share text is the app title, a line break, then the store
                                // link.
                                String shareBody = "ОТВЕТЫ НА ВОПРОСЫ «КАК...?»" + "\r\n" + "Google Play: https://play.google.com/store/apps/details?id=com.garleno.app";
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, "Поделиться"));

                                break;

                            }
                                                       
                            case 4:
                            {
                            	//Написать письмо автору
                            	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
                                
                                emailIntent.setType("text/plain");  
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});    
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ОТВЕТЫ НА ВОПРОСЫ «КАК...?»");  
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");  
                                try {
                                	// An ActivityNotFoundException from this launch becomes a
                                	// short toast instead of a crash.
                                	startActivity(Intent.createChooser(emailIntent, "Отправить письмо"));
                                } catch (android.content.ActivityNotFoundException ex   ) {
                                	Toast.makeText(MainActivity.this, "Почтовый клиент не установлен.", Toast.LENGTH_SHORT).show();
                                }
                                
                                break;

                            }
                        }
                    }
                })
                // add the sticky footer items
                .addStickyDrawerItems(
                		new SecondaryDrawerItem()
        	                .withName("О программе").
                    		withIdentifier(1).
                    		withIcon(GoogleMaterial.Icon.gmd_android).
                    		withCheckable(false),
                    		
                    		//version
                    		new SecondaryDrawerItem()
                    		.withName("Версия " + getResources().getString(R.string.app_version))
                    		.setEnabled(false)
                ).withSelectedItem(-1)
                .withSavedInstance(savedInstanceState)
                .build();
        
        // init and get tabs instance
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Read before configureViewPager, which passes these titles to the adapter.
        locations = getResources().getStringArray(R.array.locations);
        // init and get pager instance
        pager = (ViewPager) findViewById(R.id.pager);
        // init viewPager for fragments
        if (configurePagerOnCreate) configureViewPager();
        
        // Locate the ads banner
        final LinearLayout layout = (LinearLayout)findViewById(R.id.conteiner_view);
        // The banner container stays hidden until an ad actually loads, so a failed request leaves
        // no empty strip.
        layout.setVisibility(View.GONE);
        
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Config.NEW_ADMOB_ID);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
            }
        });
        layout.addView(adView);

        // Requests from the emulator and from the configured hashed device are marked as test
        // requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // Эмулятор
                .addTestDevice(Config.HASHED_DEVICE_ID)    // Тестовые устройства
                .build();


       // Show the ad!
       adView.loadAd(adRequest);
       
       // Add some settings
     		DB = new DbOpenHelper(this);
     		
         // Expects getSettings to hold is_show_menu as a String; a missing value makes equals
         // throw NullPointerException during onCreate.
         String is_show_menu = DB.getSettings().get("is_show_menu");
         // menu profile - settings
         if(is_show_menu.equals("0")) {
         	// Called only while the stored value is "0".
         	DB.setIsShowMenu();
         }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Refreshes favourites on return only when the favourites tab was the last one reselected.
    	if (isLoad) reloadFavoritesList();
    	
    	
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
	public void onBackPressed() {
		// Any value other than "0" skips the dialog and exits straight away.
		String is_review = DB.getSettings().get("is_review");
		
    	if (is_review.equals("0")) {
    		
    		
    		String title = "Выход";
    		String message = "Если вам понравилось приложение, вы можете оставить отзыв на Google Play :-)";
    		String button1String = "Нет, спасибо";
          	String button2String = "Сейчас";
          	
              ad = new AlertDialog.Builder(this);
              ad.setTitle(title);  // заголовок
              ad.setMessage(message); // сообщение
              // The positive choice opens the store page and records the review flag but does not
              // finish, so the activity stays open behind the store.
              ad.setPositiveButton(button2String, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int arg1) {
                	  try {
                    		Intent goToMarket  = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.garleno.app"));
                          startActivity(goToMarket);
                      } catch (Exception e) {
                          Intent goToMarketSite  = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garleno.app"));
                          startActivity(goToMarketSite);
                      }
                	  DB.setIsReview();
                  }
              });
              // The negative choice records the flag and exits.
              ad.setNegativeButton(button1String, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int arg1) {
                	  DB.setIsReview();
                      finish();
                  }
              });
              // With cancel disabled, the dialog closes only through one of its two buttons.
              ad.setCancelable(false); // окно нельзя закрыть кнопкой "Назад"
              ad.show();
    		
    	} else {
    		finish();
    	}
	}
    
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Item id 0 is the id onOptionsItemSelected matches to open search.
    	menu.add(0, 0, 0,"Поиск").setIcon(R.drawable.ic_search_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    	return true;
    }


    
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
    	// case 0 falls through into default, which only breaks; every item returns true as
    	// handled.
    	switch(item.getItemId()) 
    	{ 
			case 0: 
				Intent intent = new Intent(MainActivity.this, ActivitySearch.class);
				startActivity(intent);
		  
			default: 
				break; } 
		return true;
    }
    
    

    /**
     * Builds a new adapter on each call, so a later call replaces the pager's fragment adapter as
     * a whole.
     */
    private void configureViewPager() {
        // adding the adapter to the view pager
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), locations, this);
        pager.setAdapter(viewPagerAdapter);
        
        tabs.setBackgroundColor(getResources().getColor(R.color.green) );
        
        tabs.setViewPager(pager);
        tabs.setOnTabReselectedListener(this);


        // settings default position
        pager.setOffscreenPageLimit(3);
        
        // Converts 4 dp to pixels for the screen density; at a density of 2.0 this gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        
        pager.setPageMargin(pageMargin);
        
        // Opens on the first tab.
        pager.setCurrentItem(0);
    }
    
    

    /**
     * Required by OnPageChangeListener; page changes trigger nothing here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
    	// do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    	// do nothing
    }
    
    @Override
    public void onTabReselected(int position) {
    	// Reselecting selects the tab again; only index 4 sets isLoad and reloads favourites, and
    	// any other tab clears isLoad so onResume stops reloading.
    	pager.setCurrentItem(position);
    	
    	if(position==4) {
			isLoad=true;
			reloadFavoritesList();
		} else {
			isLoad=false;
		}
    	
    }
}
