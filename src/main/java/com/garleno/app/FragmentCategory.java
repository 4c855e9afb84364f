/*
 * Builds a category screen from a server JSON response. loadData fetches the response on a worker
 * thread and passes the raw string to a main-thread Handler. On failure the Handler shows the
 * retry panel; otherwise it inflates one block per page entry, each with a coloured header, a
 * teaser image and a list of post links. Header colours come from matching each page url against
 * subcategory urls read from the local database. One native ad view is inflated per load, filled
 * later by showNativeAd, and inserted after the first block; the retry button repeats the whole
 * load.
 */
package com.garleno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.garleno.app.adapter.LazySubCategoryAdapter;
import com.garleno.util.Helpers;
import com.garleno.util.StringArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class FragmentCategory extends Fragment {
	/**
	 * Re-inflated on every successful response in loadData. showNativeAd's callback fills
	 * whichever view this field holds when the ad arrives, so it must be assigned before
	 * showNativeAd is called.
	 */
	private LinearLayout adFBView;
	private NativeAd nativeAd;
	private LinearLayout nativeAdContainer;
    /**
     * Created only for the first ad that loads; after that it is non-null, so later ads never add
     * a second one.
     */
    private AdChoicesView adChoicesView;
	/**
	 * Copied from the hosting ActivityCategory at every loadData call; the worker thread reads it
	 * to build the request query.
	 */
	String category_url;
	/**
	 * Stored in the lookup against every subcategory url, so it is the colour a page gets when its
	 * url matches one of them.
	 */
	String color_category;
    ProgressDialog progressDialog;
    ImageLoader imageLoader; 
    DbOpenHelper dbHelper;
    View view;
    RelativeLayout pgLoad;
    RelativeLayout pgRetryLoad; 
    Button btn_reload;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nowhere to attach a view, so none is made; the framework then
        // skips onViewCreated and no load starts.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.categoryes_view, container, false);
		
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Kept so the Handler in loadData can find the block container after the response arrives,
		// which is later than this call.
		this.view = view;
		
		pgLoad = (RelativeLayout) view.findViewById(R.id.progressLoad);
		pgRetryLoad = (RelativeLayout) view.findViewById(R.id.view_return_load);
		btn_reload = (Button) view.findViewById(R.id.button_reload);
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Reverses what a failed response does: hides the retry panel and shows the
                // spinner before the new request starts.
                pgRetryLoad.setVisibility(View.GONE);
                pgLoad.setVisibility(View.VISIBLE);
                loadData();
			}

		});
		
		// The first load starts as soon as the view exists; only the retry button starts later
		// ones.
		loadData();
		
	}
    
    /**
     * Requests one native ad; when it arrives, the callback fills the widgets inside adFBView and
     * registers that view for clicks. Errors and clicks are ignored, so a failed ad leaves the
     * ad_unit view as the layout defines it.
     */
    private void showNativeAd() {
        nativeAd = new NativeAd(getContext(), "YOUR_FB_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Drops the callback of an older request after a reload has replaced nativeAd, so
                // only the latest ad fills the view.
                if (ad != nativeAd) {
                    return;
                }

                // adFBView is read here, when the callback runs, so these lookups hit the most
                // recently inflated ad view.
                adFBView.findViewById(R.id.ad_unit).setVisibility(View.VISIBLE);
                ImageView nativeAdIcon = (ImageView) adFBView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adFBView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adFBView.findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView) adFBView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adFBView.findViewById(R.id.native_ad_social_context);
                Button nativeAdCallToAction = (Button) adFBView.findViewById(R.id.native_ad_call_to_action);

                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                
                nativeAd.getAdCoverImage();
                nativeAdMedia.setNativeAd(nativeAd);

                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
                    adFBView.addView(adChoicesView, 0);
                }
                // Registers the whole ad container for clicks, not just the call-to-action button.
                nativeAd.registerViewForInteraction(adFBView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        // Request an ad
        nativeAd.loadAd();
    }
    
    private void loadData(){
    	// The host must be an ActivityCategory; any other activity makes this cast throw
    	// ClassCastException.
    	category_url = ((ActivityCategory)getActivity()).category_url;
		color_category = ((ActivityCategory)getActivity()).color_category;
		// A Handler made with no Looper binds to the calling thread. loadData runs from
		// onViewCreated and from the retry click, so that is the main thread, and handleMessage
		// may change views.
		final Handler handler = new Handler(){
			@SuppressWarnings("deprecation")
			@Override
		    public void handleMessage(Message msg){
		        try {
	
					// The worker passes the literal "error" when the request fails. A null result
					// makes toString throw, and the catch below also shows the retry panel.
					if(msg.obj.toString().equals("error")) {
						pgLoad.setVisibility(View.GONE);
						pgRetryLoad.setVisibility(View.VISIBLE);
					} else {
			        	JSONArray pages = new JSONArray(msg.obj.toString());
                        // Makes sure the ad view is added only once, right after the first
                        // category block.
                        boolean isAdContainerAdded = false;
            		
			            StringArray _category = new StringArray();
            		
						Spanned _title,
						_teaser_title;
						String _url,
						_teaser_url,
						_teaser_img;
						
						LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			            LinearLayout block_container = (LinearLayout)view.findViewById(R.id.category_liner_layout_view);
			            // A retry builds every block again, so the blocks of a failed load go.
			            block_container.removeAllViews();
						// Inflated before showNativeAd and before the loop, because both the ad
						// callback and the colour code below write into it.
						adFBView = (LinearLayout) inflater.inflate(R.layout.view_fb_ad_native, null);
	                    showNativeAd();
		            	imageLoader = new ImageLoader(getActivity());
		            	dbHelper = new DbOpenHelper(getActivity());
					    SQLiteDatabase db = dbHelper.getWritableDatabase();
		            	// Each subcategory url becomes a key in _category with color_category as
		            	// its value. When a page url has no match, the null check below picks the
		            	// fallback colours.
		            	Cursor c = db.rawQuery("SELECT * FROM subcategory", null);
		            	int _url_category;
		            	// With no rows _category stays empty, so every block takes the fallback
		            	// colours.
		            	if (c.moveToFirst()) {
			            	_url_category = c.getColumnIndex("url");
			 				do {
			 					_category.add(c.getString(_url_category), color_category);
			 				} while (c.moveToNext());
			            }
			            c.close();
			            db.close();
            		
			 			// Each entry must have title and url, a teaser object with title, url and
			 			// img, and a links array. A missing key throws JSONException, which ends
			 			// the loop and shows the retry panel, but blocks already added stay on
			 			// screen.
			 			for(int i=0; i<pages.length(); i++){
			 				_title = Html.fromHtml(pages.getJSONObject(i).getString("title"));
			 				_url = pages.getJSONObject(i).getString("url");
			 				
			 				_teaser_title = Html.fromHtml(pages.getJSONObject(i).getJSONObject("teaser").getString("title"));
			 				_teaser_url = pages.getJSONObject(i).getJSONObject("teaser").getString("url");
			 				_teaser_img = pages.getJSONObject(i).getJSONObject("teaser").getString("img");
			 				
			 				View vi = inflater.inflate(R.layout.top_category_view, null);
			 				
				            TextView category_title_header = (TextView)vi.findViewById(R.id.category_title_header);
				            TextView top_post_title = (TextView)vi.findViewById(R.id.top_post_title);
				            
				            ImageView _image_teaser = (ImageView) vi.findViewById(R.id.top_post_image);
				            
				            RelativeLayout category_view_header = (RelativeLayout)vi.findViewById(R.id.category_view_header);
				            RelativeLayout top_post_header = (RelativeLayout)vi.findViewById(R.id.top_post_header);
				            RelativeLayout left_color_posts = (RelativeLayout)vi.findViewById(R.id.left_color_posts);
				            
				            // Final so the click listeners can capture it; every screen opened
				            // from this block receives it as the "color" extra, null when there
				            // was no match.
				            final String _color_category = _category.getValue(_url);
				            if (_color_category != null) {
				            	category_view_header.setBackgroundColor(Color.parseColor(_color_category));
								// Every block recolours the same single ad header, so the colour
								// of the last block is the one that stays.
								adFBView.findViewById(R.id.native_ad_header).setBackgroundColor(Color.parseColor(_color_category));
								left_color_posts.setBackgroundColor(Color.parseColor(_color_category));
							} else {
			            		// Fallback when the url is not a stored subcategory: the header
			            		// gets "#00ff00" and the side strip black.
			            		category_view_header.setBackgroundColor(Color.parseColor("#00ff00"));
								adFBView.findViewById(R.id.native_ad_header).setBackgroundColor(Color.parseColor("#00ff00"));
								left_color_posts.setBackgroundColor(Color.parseColor("#000000"));
			            	}
				            
				            top_post_title.setTextColor(Color.parseColor("#ffffff"));
				            
				            category_title_header.setText(_title);
				            top_post_title.setText(_teaser_title);
				            
				            // Final copies give each block's click listener this iteration's title
				            // and url rather than the loop's reused variables.
				            final String __title = _title.toString();
				            final String __url = _url;
				            category_view_header.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), ActivitySubcategoryListPost.class);
									intent.putExtra("url", __url);
									intent.putExtra("title", __title);
									intent.putExtra("color", _color_category);
									getActivity().startActivity(intent);
								}

							});
				            
				            // The teaser header and the teaser image both open the same post
				            // through this captured url.
				            final String __teaser_url = _teaser_url;
				            top_post_header.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), PostPage.class);
			        				intent.putExtra("url", __teaser_url);
			        				intent.putExtra("color", _color_category);
			        				getActivity().startActivity(intent);
								}

							});
				            _image_teaser.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), PostPage.class);
			        				intent.putExtra("url", __teaser_url);
			        				intent.putExtra("color", _color_category);
			        				getActivity().startActivity(intent);
								}

							});
				            
				            // Loads the teaser image asynchronously, cropped to fill the ImageView
				            // with a fade-in; the block is added before the image arrives.
				            Glide.with(getContext())
								  .load(_teaser_img)
								  .crossFade()
								  .centerCrop()
								  .into(_image_teaser);
				            
				            final JSONArray postsList = pages.getJSONObject(i).getJSONArray("links");
				            ListView listViewPosts = (ListView) vi.findViewById(R.id.list_view_posts);
				                    
				            // Rows keyed "name" and "url", the same shape all three fragments pass
				            // to LazySubCategoryAdapter.
				            ArrayList<HashMap<String, String>> postsListArray = new ArrayList<HashMap<String, String>>();
				                         
				            for(int ii = 0; ii < postsList.length(); ii++){
				                 
				            	HashMap<String, String> map = new HashMap<String, String>();
				                         
				                 String title = postsList.getJSONObject(ii).getString("title");
				                 String url = postsList.getJSONObject(ii).getString("url");
				                         
				                 map.put("name", title);
				                 map.put("url", url);
				                     
				                 postsListArray.add(map);
				            }
				            
				            LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(getActivity(), postsListArray);				             
				            listViewPosts.setAdapter(adapter);
				            
				            // Runs after setAdapter so the list's rows exist when
				            // Helpers.getListViewSize gets the ListView.
				            Helpers.getListViewSize(listViewPosts, getActivity().getBaseContext());
				            
				            listViewPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									Intent intent = new Intent(getActivity(), PostPage.class);
									// position indexes the same list that was handed to the
									// adapter, so a row maps to its own url and name.
									intent.putExtra("url", postsListArray.get(position).get("url"));
									intent.putExtra("name", postsListArray.get(position).get("name"));
									intent.putExtra("color", _color_category);
									getActivity().startActivity(intent);
								}

							});

							block_container.addView(vi);

                            // With three pages the order is block 0, ad, block 1, block 2. With
                            // zero pages nothing is added, not even the ad.
                            if(!isAdContainerAdded){
                                isAdContainerAdded = true;
                                block_container.addView(adFBView);
                            }
		
			 			}
			 			// Hides the spinner only after every block has been built; an exception
			 			// above skips this and goes to the catch.
			 			pgLoad.setVisibility(View.GONE);
	                    
	                    pgRetryLoad.setVisibility(View.GONE);
						
					}
		        } catch (Exception e) {
		        	
		        	// Ends any failure while building, such as bad JSON or a colour string that
		        	// Color.parseColor rejects, by showing the retry panel.
		        	pgLoad.setVisibility(View.GONE);
                    pgRetryLoad.setVisibility(View.VISIBLE);
		            
		            System.out.println("INSERT DATA: " + e.getMessage());
		            e.printStackTrace();
		        }
		    }
		};

		// The network call runs here, off the main thread; its only output is the message sent to
		// handler.
		Thread thread=new Thread() {
			public void run() {
				Connect con = new Connect();
				String query = Config.SERVER_URL + "?param=category&url=" + category_url;
				System.out.println("URL QUERY: " + query);
				String result = con.getHTTP(query);
				// The handler ignores what=1 and reads only obj, the raw response string.
				Message message = handler.obtainMessage(1, result);
				handler.sendMessage(message);
			}
		};
		// Priority 3 is below Thread.NORM_PRIORITY (5), so the fetch gives way to the UI thread.
		thread.setPriority(3);
		thread.start();
    }

}
