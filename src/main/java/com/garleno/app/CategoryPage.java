/*
 * Builds the main category screen: a background thread fetches a JSON list of categories, and a
 * Handler on the main thread turns each entry into a block with a colored header, a teaser post
 * with an image and a list of post links. Header colors come from the local category table,
 * matched by category url. A native ad view is requested on each load and placed after the first
 * block. An "error" body, a bad response or a failed build swaps the progress view for a retry
 * view whose button calls loadData again.
 */
package com.garleno.app;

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
import com.garleno.app.adapter.LazyAdapter;
import com.garleno.app.adapter.LazySubCategoryAdapter;
import com.garleno.util.Helpers;
import com.garleno.util.StringArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class CategoryPage extends Fragment {

	private LinearLayout adFBView;
	private View view;
	private NativeAd nativeAd;
	private LinearLayout nativeAdContainer;
	private LazyAdapter adapter;
	private AdChoicesView adChoicesView;
	private ImageLoader imageLoader;
	private DbOpenHelper dbHelper;
	private RelativeLayout pgLoad, pgRetryLoad;
	private Button btn_reload;
	

    /**
     * Returns null when there is no parent container, so no view exists and onViewCreated is not
     * called; otherwise the layout is inflated without attaching it, because the fragment manager
     * adds it itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.categoryes_view, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// The root is kept in a field because the Handler in loadData looks up its child views
    	// later, when the network reply arrives.
    	this.view = view;
    	loadData();
    }
    
	/**
	 * Creates a new NativeAd on each call, replaces the field and starts the load; the ad views
	 * are filled only later, in onAdLoaded.
	 */
	private void showNativeAd() {
        nativeAd = new NativeAd(getContext(), Config.CATEGORY_PLACEMENT_ID);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (ad != nativeAd) {
                    // Ignores a callback from an ad object that a later showNativeAd call has
                    // already replaced in the field.
                    return;
                }
                // adFBView is the view inflated by the load that called showNativeAd; its ad_unit
                // child becomes visible only once the ad has content.
                adFBView.findViewById(R.id.ad_unit).setVisibility(View.VISIBLE);

                // Set the Text.
                ImageView nativeAdIcon = (ImageView)adFBView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView)adFBView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView)adFBView.findViewById(R.id.native_ad_body);
                com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView)adFBView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView)adFBView.findViewById(R.id.native_ad_social_context);
                Button nativeAdCallToAction = (Button)adFBView.findViewById(R.id.native_ad_call_to_action);

                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                nativeAd.getAdCoverImage();
                nativeAdMedia.setNativeAd(nativeAd);


                // The choices view is created only while the field is null, and it is inserted at
                // index 0 so it comes before the other ad content.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
                    adFBView.addView(adChoicesView, 0);
                }

                // Register the whole ad view to listen for clicks.
                nativeAd.registerViewForInteraction(adFBView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

	/**
	 * Runs the fetch on a new thread and passes the body to a Handler created here; loadData is
	 * called from onViewCreated and from the retry click, both on the main thread, so
	 * handleMessage also runs there and may touch views.
	 */
	private void loadData(){
        final Handler handler = new Handler()
        {
            public void handleMessage(Message msg) 
            {
            	// Looked up again on every reply; the reload button shows the spinner again before
            	// calling loadData, which starts another fetch.
            	pgLoad = (RelativeLayout) view.findViewById(R.id.progressLoad);
        		pgRetryLoad = (RelativeLayout) view.findViewById(R.id.view_return_load);
        		btn_reload = (Button) view.findViewById(R.id.button_reload);
        		btn_reload.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                	   pgRetryLoad.setVisibility(View.GONE);
                	   pgLoad.setVisibility(View.VISIBLE);
                	   loadData();
                   }
               });
            	   
            	try{
            		// A body equal to "error" goes straight to the retry view; a null body throws
            		// on toString inside this try and reaches the catch, which shows the same
            		// retry view.
            		if(msg.obj.toString().equals("error")) {
            			pgLoad.setVisibility(View.GONE);
                        pgRetryLoad.setVisibility(View.VISIBLE);
            			return;
            		}
            		// The expected shape is an array of objects, each with title, url, a teaser
            		// object holding title, url and img, and a links array of title and url pairs;
            		// any missing key throws a JSONException that ends in the catch.
            		JSONArray pages = new JSONArray(msg.obj.toString());

                    StringArray _category = new StringArray();

                    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    LinearLayout block_container = (LinearLayout)view.findViewById(R.id.category_liner_layout_view);
                    // A retry builds every block again, so the blocks of a failed load go.
                    block_container.removeAllViews();
                    // Ensures the ad view is added once, right after the first category block:
                    // with three categories the container holds block, ad, block, block. With an
                    // empty array the ad is still requested but never added.
                    boolean isAdContainerAdded = false;
                    adFBView = (LinearLayout) inflater.inflate(R.layout.view_fb_ad_native, null);
                    showNativeAd();

                    imageLoader = new ImageLoader(getActivity());
                    /* ----Подключение БД ---- */
                    dbHelper = new DbOpenHelper(getActivity());
                    // Every row of category is read into _category as url and color pairs, and the
                    // cursor and database are closed before the blocks are built.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    Cursor c = db.rawQuery("SELECT * FROM category", null);
                    // moveToFirst returns false on an empty table, so no pair is added.
                    if (c.moveToFirst()) {
                        int _url_category = c.getColumnIndex ("url");
                        int _color_category = c.getColumnIndex ("color");
                        do {
                            String res_url = c.getString(_url_category);
                            String res_color = c.getString(_color_category);
                            _category.add(res_url, res_color);
                        } while (c.moveToNext());
                    }
                    c.close();
                    db.close();

                    for (int i=0;i<pages.length();i++){
                        // Titles are parsed as HTML, so entities and tags in the server text show
                        // as styled text.
                        final Spanned _title = Html.fromHtml(pages.getJSONObject(i).getString("title"));
                        final String _url = pages.getJSONObject(i).getString("url");
                        final Spanned _teaser_title = Html.fromHtml(pages.getJSONObject(i).getJSONObject("teaser").getString("title"));
                        final String _teaser_url = pages.getJSONObject(i).getJSONObject("teaser").getString("url");
                        final String _teaser_img = pages.getJSONObject(i).getJSONObject("teaser").getString("img");

                        final View vi = inflater.inflate(R.layout.top_category_view, null);

                        TextView category_title_header = (TextView)vi.findViewById(R.id.category_title_header);
                        TextView top_post_title = (TextView)vi.findViewById(R.id.top_post_title);
                        ImageView  _image_teaser = (ImageView)vi.findViewById(R.id.top_post_image);

                        RelativeLayout category_view_header = (RelativeLayout)vi.findViewById(R.id.category_view_header);
                        RelativeLayout top_post_header = (RelativeLayout)vi.findViewById(R.id.top_post_header);
                        RelativeLayout left_color_posts = (RelativeLayout)vi.findViewById(R.id.left_color_posts);
                        // A null color gives a green header and a black side strip. A stored color
                        // must be a string Color.parseColor accepts, such as #RRGGBB; any other
                        // string throws IllegalArgumentException, which ends the whole build in
                        // the catch.
                        final String _color_category = _category.getValue(_url);
                        if (_color_category != null) {
                            category_view_header.setBackgroundColor(Color.parseColor(_color_category));
                            left_color_posts.setBackgroundColor(Color.parseColor(_color_category));
                        } else {
                            category_view_header.setBackgroundColor(Color.parseColor("#00ff00"));
                            left_color_posts.setBackgroundColor(Color.parseColor("#000000"));
                        }
                        top_post_title.setTextColor(Color.parseColor("#ffffff"));

                        category_title_header.setText(_title);
                        top_post_title.setText(_teaser_title);
                       /* ---------------- Переход ------------------*/

                        category_view_header.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ActivityCategory.class);
                                intent.putExtra("url", _url);
                                intent.putExtra("color", _color_category);
                                intent.putExtra("title", _title.toString());
                                getActivity().startActivity(intent);
                            }
                        });
                    /* ----Open post in top ---- */
                        top_post_header.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),  PostPage.class);
                                intent.putExtra("url", _teaser_url);
                                intent.putExtra("color", _color_category);
                                getActivity().startActivity(intent);
                            }
                        });
                        _image_teaser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),  PostPage.class);
                                intent.putExtra("url", _teaser_url);
                                intent.putExtra("color", _color_category);
                                getActivity().startActivity(intent);
                            }
                        });
                        // The teaser image loads asynchronously, with a cross-fade, cropped to
                        // fill the view.
                        Glide.with(getContext())
                                .load(_teaser_img)
                                .crossFade()
                                .centerCrop()
                                .into(_image_teaser);

                        // Each link becomes a map with the keys name and url, the same keys the
                        // item click reads back by position.
                        final JSONArray postsList = pages.getJSONObject(i).getJSONArray("links");
                        final ListView listViewPosts = (ListView)vi.findViewById(R.id.list_view_posts);
                        final ArrayList<HashMap<String, String>> postsListArray = new ArrayList<HashMap<String, String>>();
                        for (int i1=0;i1<postsList.length();i1++) {
                            HashMap<String, String> map = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            String title = postsList.getJSONObject(i1).getString("title");
                            String url = postsList.getJSONObject(i1).getString("url");
                            map.put("name", title);
                            map.put("url", url);

                            // adding HashList to ArrayList
                            postsListArray.add(map);
                        }

                        LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(getActivity(), postsListArray);
                        listViewPosts.setAdapter(adapter);

                        /* Описание под картинкой */
                        Helpers.getListViewSize(listViewPosts, getActivity().getBaseContext());
                        // The position indexes postsListArray, the same list the adapter shows, so
                        // item n opens the post at links[n].
                        listViewPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), PostPage.class);
                                intent.putExtra("url", postsListArray.get(position).get("url"));
                                intent.putExtra("name", postsListArray.get(position).get("name"));
                                intent.putExtra("color", _color_category);
                                getActivity().startActivity(intent);
                            }
                        });
                    /* ----END Описание под картинкой END ---- */
                        block_container.addView(vi);

                        if (!isAdContainerAdded){
                            isAdContainerAdded = true;
                            block_container.addView(adFBView);
                        }

                    }
            		pgLoad.setVisibility(View.GONE);
            		pgRetryLoad.setVisibility(View.GONE);
            	}catch(Exception e){
            		e.printStackTrace();
            		pgLoad.setVisibility(View.GONE);
            		pgRetryLoad.setVisibility(View.VISIBLE);
                }
                // Runs after both success and the catch, so the spinner is hidden on every path;
                // the "error" early return hides it itself.
                pgLoad.setVisibility(View.GONE);
            }
        };

        // The request is the configured server url plus ?param=main, and whatever getHTTP returns,
        // null included, becomes msg.obj under what code 1.
        Thread t = new Thread() {
            public void run() {
                Connect con = new Connect();
                String query = Config.SERVER_URL+"?param=main";
                System.out.println("URL QUERY: "+query);
                String content = con.getHTTP(query);
                final Message msg = handler.obtainMessage(1, content);
                handler.sendMessage(msg);
            }

        };
        // Priority 3 is below Thread.NORM_PRIORITY, which is 5, so the fetch runs below normal
        // priority.
        t.setPriority(3);
        t.start();
	}
}
