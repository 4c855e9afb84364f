/*
 * Displays one article, fetched as JSON from the server or from a saved favorites row, as a
 * scrolling page of sections, and lets the user save it to or remove it from favorites. loadData
 * is the central path. It reads the favorite state for _url, starts a background thread that gets
 * the JSON string, and posts it to a Handler that clears and rebuilds the content views on the UI
 * thread. Opening a related article pushes the current URL onto history and reloads, and the back
 * key pops history and reloads before the activity is allowed to close. Scroll callbacks fade in
 * the toolbar colour and shift the header image at half speed, while a banner and an occasional
 * full-screen ad are managed alongside.
 */
package com.garleno.app;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garleno.app.adapter.LazySubCategoryAdapter;
import com.garleno.util.Helpers;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPage extends AppCompatActivity implements ObservableScrollViewCallbacks {

	/**
	 * Root of the rendered article; together with pgLoad (spinner) and pgRetryLoad (retry panel)
	 * it forms the three mutually swapped page states.
	 */
	private RelativeLayout all_content;
	private RelativeLayout pgLoad;
	private RelativeLayout pgRetryLoad;
	private Button btn_reload;
	ScrollView scroll_view;

	/**
	 * Address of the article currently shown; reassigned when a related article is opened or the
	 * back key pops history, and read by the loader thread when it runs.
	 */
	private String _url;
	/**
	 * Category colour as a hex string from the launching intent; loadData derives a translucent
	 * variant from it and passes it on to category screens and favorites.
	 */
	private String _color_category;
    /**
     * Article title parsed from the JSON "name" HTML; used for the toolbar, the header text and
     * the favorites row.
     */
    private Spanned _title;
	/**
	 * Set once the favorites item (id 0) has been put into the menu, so reloads know to remove it
	 * before the handler adds a fresh one.
	 */
	boolean isMenuAdded = false;
    /**
     * Becomes true after the first successful render; onCreateOptionsMenu uses it when the menu is
     * built after the data arrived.
     */
    boolean isLoaded = false;
	/**
	 * Menu captured in onCreateOptionsMenu; stays null until the framework has built the options
	 * menu.
	 */
	Menu menu;
    /**
     * Stack of previously viewed article URLs, pushed on related-article clicks and popped by the
     * back key.
     */
    ArrayList<String> history;

    /**
     * Banner request kept so the same request can be reused to refresh the banner on back
     * navigation.
     */
    AdRequest adRequest;

	/**
	 * Favorite lookup for _url from the database; "state" holds "true" for a saved article and
	 * "data" holds its stored JSON. Read by the loader thread, the menu and the toggle.
	 */
	private HashMap<String, String> isFavorites;
	private DbOpenHelper dbHelper;
    /**
     * Raw JSON of the last rendered article, saved with the favorite so it can be reopened without
     * a network fetch.
     */
    private String dataPost;
    private ImageLoader imageLoader;


    /**
     * Name of the SharedPreferences file holding the reader's font size under the key "FontSize".
     */
    public static final String PREF_FONT_SIZE = "HowSettings";
	/**
	 * Font size in sp for TextViews; FlowTextView sections receive it converted to pixels.
	 */
	public int fontSizeValue=0;

	// Full page AD
    private InterstitialAd interstitial;
    /**
     * True between the interstitial's onAdOpened and onAdClosed; onKeyDown ignores keys while it
     * is set.
     */
    private boolean fullScreenAdOpened = false;

    /**
     * Category and subcategory names and URLs from the last post that had them; the header click
     * listeners read these fields at click time, so they follow the latest load.
     */
    private String category_name=null;
    private String category_url=null;

    private String subcategory_name=null;
    private String subcategory_url=null;

    private Toolbar toolbar;
    private ObservableScrollView mScrollView;
    /**
     * Scroll distance, in pixels, over which the toolbar goes from transparent to fully coloured.
     */
    private int mParallaxImageHeight;
    private RelativeLayout parallaxContainer;
    private RelativeLayout mContainer;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_page);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Make it transparent
        toolbar.setBackgroundColor(
            getResources().getColor(android.R.color.transparent));

        // The same view is also fetched as scroll_view below; both fields refer to one
        // ObservableScrollView.
        mScrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
        mScrollView.setScrollViewCallbacks(this);

        // Read once here because onScrollChanged divides by it on every scroll event.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

		history = new ArrayList<String>();
		SharedPreferences pref = getSharedPreferences(PREF_FONT_SIZE, MODE_PRIVATE);
        // Falls back to 17 sp when the reader never changed the font size.
        fontSizeValue = pref.getInt("FontSize", 17);

		Intent intent = getIntent();
		_url = intent.getStringExtra("url");
		_color_category = intent.getStringExtra("color");
	    mContainer = (RelativeLayout) findViewById(R.id.container);
        parallaxContainer = (RelativeLayout) findViewById(R.id.parallax_container);
        all_content = (RelativeLayout) findViewById(R.id.post_page_content_data);
        scroll_view = (ScrollView) findViewById(R.id.scrollView1);
        pgLoad = (RelativeLayout) findViewById(R.id.progressLoad);
        pgRetryLoad = (RelativeLayout) findViewById(R.id.view_return_load);

        btn_reload =  (Button) findViewById(R.id.button_reload);
        // Retry swaps the retry panel for the spinner and repeats the full load for the current
        // _url.
        btn_reload.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pgRetryLoad.setVisibility(View.GONE);
                pgLoad.setVisibility(View.VISIBLE);
                loadData();
            }
        });
        // The banner container stays hidden until an ad actually loads, so a failed ad leaves no
        // empty strip.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.conteiner_view);
        layout.setVisibility(View.GONE);

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Config.NEW_ADMOB_ID);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
            }});

        layout.addView(adView);

        // Initiate a generic request to load it with an ad
        adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice(Config.HASHED_DEVICE_ID)
            .build();

        // The request registers the emulator and one configured device as test devices, so they
        // receive test ads.
        adView.loadAd(adRequest);

		// The first load runs only after every view reference above is set, because the handler
		// and the retry logic use them.
		loadData();
	}

    /**
     * Underlines the entire string with a single span from index 0 to its length; an empty string
     * yields an empty, unmarked result.
     */
    private SpannableString underlineText(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        return content;
    }

    /**
     * Loads and renders the article at _url. The favorite lookup happens synchronously here, the
     * fetch happens on a worker thread, and the Handler rebuilds the views. The ad counter and the
     * interstitial check run once per call, including back and related navigation.
     */
    private void loadData() {
		// A new helper and a fresh favorite lookup on each call, so a reload reflects any toggle
		// made since the last one.
		dbHelper = new DbOpenHelper(this);
		isFavorites = dbHelper.getIsFavorites(_url);

        RelativeLayout category_view_header = (RelativeLayout) findViewById(R.id.top_post_header);
        final LinearLayout top_categories = (LinearLayout) findViewById(R.id.top_categories);
        try {
            // Inserts an alpha byte after the '#', for example "#3F51B5" becomes "#aa3F51B5",
            // about 67% opaque (0xaa = 170 of 255). A null colour or an already 8-digit value
            // makes parsing throw and falls through to the catch.
            category_view_header.setBackgroundColor(Color.parseColor(_color_category.replace("#", "#aa")));
            // The category strip gets the fully opaque category colour.
            top_categories.setBackgroundColor(Color.parseColor(_color_category));
        } catch (Exception e1) {
            // Only the header gets this translucent white fallback; the category strip keeps
            // whatever colour it had before.
            category_view_header.setBackgroundColor(Color.parseColor("#aaffffff"));
        }

        // Created on the thread that calls loadData, which is the UI thread in every call path
        // here, so handleMessage can touch views. Any exception while rendering lands in the outer
        // catch.
        final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

                try {
                    // A null result from the loader throws here and is caught below, which shows
                    // the retry panel.
                    String postMessage = msg.obj.toString();

                    // The fetch reports failure as the literal string "error", which switches the
                    // page straight to the retry panel.
                    if(postMessage.equals("error")){
                        pgLoad.setVisibility(View.GONE);
                        pgRetryLoad.setVisibility(View.VISIBLE);
                        return;
                    }
                    else {
                        // Parsed before anything is stored, so malformed JSON leaves dataPost
                        // unchanged and ends in the retry panel.
                        JSONObject pages = new JSONObject(postMessage);
                        dataPost = postMessage;
                        imageLoader = new ImageLoader(getApplicationContext());

                        final LayoutInflater inflater = (LayoutInflater) PostPage.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        final LinearLayout _post_page_content = (LinearLayout) findViewById(R.id.post_page_content);
                        final TextView _post_page_introduction = (TextView) findViewById(R.id.post_page_introduction);

                        final TextView _post_cat = (TextView) findViewById(R.id.post_category);
                        final TextView _post_subcat = (TextView) findViewById(R.id.post_subcategory);

                        // Clear the content, keeping only the introduction
                        _post_page_content.removeAllViews();
                        // Clearing and then re-adding only the introduction keeps sections from an
                        // earlier article from piling up when loadData runs again.
                        _post_page_content.addView(_post_page_introduction);

                        final TextView _top_post_title = (TextView) findViewById(R.id.top_post_title);
                        final ImageView _post_page_image = (ImageView) findViewById(R.id.post_page_image);
                        _title = Html.fromHtml(pages.getString("name"));

                        // An empty title, or the text "null" that a JSON null reads back as, ends
                        // the screen with a toast instead of rendering a blank page.
                        if(_title.toString().equals("") || _title.toString().equals("null") || _title==null) {
                            Toast.makeText(PostPage.this, "Не могу прочитать статью. Извините.", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        else {

                            // Заменяем TITLE в header_toolbar
                                setTitle(_title);


                            // Category and subcategory are optional. If either object or any of
                            // its fields is missing, the whole top strip is hidden (until a post
                            // that has them) and the rest of the post still renders.
                            try {
                                JSONObject post_cat = pages.getJSONObject("category");
                                JSONObject post_subcat = pages.getJSONObject("subcategory");
                                category_name = post_cat.getString("name");
                                category_url = post_cat.getString("url");

                                subcategory_name = post_subcat.getString("name");
                                subcategory_url = post_subcat.getString("url");

                                _post_cat.setText(underlineText(category_name)); // TOP HEADER
                                _post_subcat.setText(underlineText(subcategory_name)); // TOP HEADER
                                top_categories.setVisibility(View.VISIBLE);

                            } catch (Exception ex) {
                                top_categories.setVisibility(View.GONE);
                                ex.printStackTrace();
                            }


                            // These keys are required: if any is missing, getString or
                            // getJSONArray throws and the outer catch shows the retry panel. The
                            // optional sections below each have their own catch.
                            final String _teaser_img = pages.getString("image_url");
                            final Spanned _introduction = Html.fromHtml(pages.getString("introduction"));

                            final Spanned _text = Html.fromHtml(pages.getString("text"));
                            final String _war = pages.getString("war");
                            final String _tips = pages.getString("tips");
                            final JSONArray _steps = pages.getJSONArray("steps");

                            _post_page_introduction.setTextSize(fontSizeValue);
                            _post_page_introduction.setText(_introduction);

                            // The category and subcategory listeners read the fields when clicked,
                            // so they open the category of whichever post was loaded last.
                            _post_cat.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 Intent intent = new Intent(PostPage.this, ActivityCategory.class);
                                                                 intent.putExtra("url", category_url);
                                                                 intent.putExtra("color", _color_category);
                                                                 intent.putExtra("title", category_name);

                                                                 startActivity(intent);
                                                             }
                                                         }

                            );

                            _post_subcat.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    Intent intent = new Intent(PostPage.this, ActivitySubcategoryListPost.class);
                                                                    intent.putExtra("url", subcategory_url);
                                                                    intent.putExtra("color", _color_category);
                                                                    intent.putExtra("title", subcategory_name);
                                                                    startActivity(intent);
                                                                }
                                                            }

                            );

                            // process NEED NEXTED
                            try {
                                // Builds a checklist card with a fixed heading; blank entries are
                                // skipped, so an array of only blank strings still adds the card
                                // with just its heading.
                                final JSONArray _you_need = pages.getJSONArray("you_need");
                                if (_you_need.length() > 0) {
                                    View vi_post_step_conteinern = inflater.inflate(R.layout.post_step_conteiner, null);
                                    LinearLayout _step_view_conteiner = (LinearLayout) vi_post_step_conteinern.findViewById(R.id.step_view_conteiner);
                                    TextView _post_step_view_number_text = (TextView) vi_post_step_conteinern.findViewById(R.id.post_step_view_number_text);
                                    _post_step_view_number_text.setText("Вам понадобится");
                                    _post_step_view_number_text.setTextSize(fontSizeValue);
                                    for (int i = 0; i < _you_need.length(); i++) {
                                        String _title_you_need = _you_need.getString(i);
                                        if (!_title_you_need.equals("")) {
                                            View vi_post_you_need_view = inflater.inflate(R.layout.post_you_need_view, null);
                                            final CheckBox _checkBoxYouNeed = (CheckBox) vi_post_you_need_view.findViewById(R.id.checkBox1);
                                            _checkBoxYouNeed.setText(_title_you_need);
                                            _step_view_conteiner.addView(vi_post_you_need_view);
                                        }
                                    }
                                    _post_page_content.addView(vi_post_step_conteinern);
                                }

                            } catch (JSONException jsonex) {
                                // Section is optional
                            }

                            // process NEED TEXT
                            try {
                                // Plain-text alternative to the list above, shown in a step-style
                                // card with an empty number and no image; it is not parsed as
                                // HTML, unlike the step text.
                                final String _you_need_text = pages.getString("you_need_text");
                                if (!_you_need_text.equals("") && !_you_need_text.equals("null")) {
                                    View vi_post_step_conteinern = inflater.inflate(R.layout.post_step_conteiner, null);
                                    LinearLayout _step_view_conteiner = (LinearLayout) vi_post_step_conteinern.findViewById(R.id.step_view_conteiner);
                                    TextView _post_title_need = (TextView) vi_post_step_conteinern.findViewById(R.id.post_step_view_number_text);

                                    View vi_post_step_view = inflater.inflate(R.layout.post_step_view, null);
                                    TextView _post_step_view_number_text = (TextView) vi_post_step_view.findViewById(R.id.post_step_view_number_text);
                                    ImageView _post_step_view_img_small = (ImageView) vi_post_step_view.findViewById(R.id.post_step_view_img);
                                    FlowTextView _post_step_conteiner_text = (FlowTextView) vi_post_step_view.findViewById(R.id.post_step_conteiner_text);
                                    _post_step_view_img_small.setVisibility(View.GONE);
                                    _post_step_view_number_text.setText("");
                                    _post_title_need.setText("Вам понадобится");
                                    _post_title_need.setTextSize(fontSizeValue);
                                    DisplayMetrics dm = new DisplayMetrics();
                                    PostPage.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    // FlowTextView is given a pixel size computed from sp, for
                                    // example 17 sp with a scaledDensity of 2.0 gives 34 px, while
                                    // regular TextViews take the sp value directly.
                                    float pixelSize = fontSizeValue * dm.scaledDensity;
                                    _post_step_conteiner_text.setTextSize((int) pixelSize);
                                    _post_step_conteiner_text.setText(_you_need_text);
                                    _step_view_conteiner.addView(vi_post_step_view);
                                    _post_page_content.addView(vi_post_step_conteinern);
                                }
                            } catch (JSONException jsonex) {
                                // Section is optional
                            }

                            // ************* START PROCCESS STEPS **************
                            if (_steps.length() > 0) {
                                View vi_post_step_conteinern = inflater.inflate(R.layout.post_step_conteiner, null);
                                TextView _post_step_top_header = (TextView) vi_post_step_conteinern.findViewById(R.id.post_step_view_number_text);
                                _post_step_top_header.setTextSize(fontSizeValue);
                                LinearLayout _step_view_conteiner = (LinearLayout) vi_post_step_conteinern.findViewById(R.id.step_view_conteiner);
                                for (int i = 0; i < _steps.length(); i++) {
                                    View vi_post_step_view = inflater.inflate(R.layout.post_step_view, null);
                                    TextView _post_step_view_number_text = (TextView) vi_post_step_view.findViewById(R.id.post_step_view_number_text);
                                    ImageView _post_step_view_img_small = (ImageView) vi_post_step_view.findViewById(R.id.post_step_view_img);
                                    FlowTextView _post_step_conteiner_text = (FlowTextView) vi_post_step_view.findViewById(R.id.post_step_conteiner_text);

                                    String _post_step_img_small = _steps.getJSONObject(i).getString("img_small");
                                    final String _post_step_img_big = _steps.getJSONObject(i).getString("img_big");
                                    final Spanned _post_step_text = Html.fromHtml(_steps.getJSONObject(i).getString("text"));

                                    // Steps are numbered from 1, so the element at index 0 shows
                                    // "1".
                                    _post_step_view_number_text.setText(Integer.toString(i + 1));
                                    _post_step_view_number_text.setTextSize(fontSizeValue);

                                    DisplayMetrics dm = new DisplayMetrics();
                                    PostPage.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    float pixelSize = fontSizeValue * dm.scaledDensity;
                                    _post_step_conteiner_text.setTextSize((int) pixelSize);
                                    _post_step_conteiner_text.setText(_post_step_text);

                                    // The thumbnail appears only for a non-empty URL that is not
                                    // the text "null"; tapping it opens the big image URL in the
                                    // preview screen.
                                    if (_post_step_img_small != null && !_post_step_img_small.equals("") &&
                                            !_post_step_img_small.equals("null") && !_post_step_img_small.equals(null)) {
                                        Glide
                                                .with(getBaseContext())
                                                .load(_post_step_img_small)
                                                .crossFade()
                                                .centerCrop()
                                                .into(_post_step_view_img_small);

                                        _post_step_view_img_small.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {

                                                Intent intent = new Intent(PostPage.this, ActivityImagePreview.class);
                                                intent.putExtra("img_url", _post_step_img_big);
                                                startActivity(intent);

                                            }
                                        });
                                    } else _post_step_view_img_small.setVisibility(View.GONE);

                                    // Tapping a step's text copies that step's plain text to the
                                    // clipboard; any failure only shows an error toast.
                                    _post_step_conteiner_text.setOnClickListener(new View.OnClickListener() {

                                        @TargetApi(11)
                                        @Override
                                        public void onClick(View arg0) {
                                            try {
                                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("label", _post_step_text);
                                                cm.setPrimaryClip(clip);
                                                Toast.makeText(PostPage.this, "Текст скопирован", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                Toast.makeText(PostPage.this, "Ошибка при копировании :-(", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    _step_view_conteiner.addView(vi_post_step_view);
                                }
                                _post_page_content.addView(vi_post_step_conteinern);
                            }
                            // ***************************************
                            if (!_text.toString().equals("null") && !_text.equals(null) && !_text.toString().equals("")) {
                                View vi_post_war_tips_conteiner = inflater.inflate(R.layout.post_war_tips_conteiner, null);
                                TextView _post_war_tips_header_text = (TextView) vi_post_war_tips_conteiner.findViewById(R.id.post_war_tips_header_text);
                                TextView _post_war_tips_text = (TextView) vi_post_war_tips_conteiner.findViewById(R.id.post_war_tips_text);
                                _post_war_tips_text.setTextSize(fontSizeValue);
                                _post_war_tips_text.setText(_text);
                                _post_war_tips_header_text.setVisibility(View.GONE);
                                _post_page_content.addView(vi_post_war_tips_conteiner);
                            }

                            // Warning and tips cards share one layout and differ only in heading
                            // text and header background; a value of "" or "null" skips the card.
                            if (!_war.equals("null") && !_war.equals(null) && !_war.equals("")) {
                                View vi_post_war_tips_conteiner = inflater.inflate(R.layout.post_war_tips_conteiner, null);
                                RelativeLayout rl_header = (RelativeLayout) vi_post_war_tips_conteiner.findViewById(R.id.header_cat_post);
                                TextView _post_war_tips_header_text = (TextView) vi_post_war_tips_conteiner.findViewById(R.id.post_war_tips_header_text);
                                TextView _post_war_tips_text = (TextView) vi_post_war_tips_conteiner.findViewById(R.id.post_war_tips_text);
                                _post_war_tips_text.setTextSize(fontSizeValue);
                                _post_war_tips_text.setText(_war);
                                _post_war_tips_header_text.setText("Обратите внимание");
                                _post_war_tips_header_text.setTextSize(fontSizeValue);
                                rl_header.setBackgroundResource(R.drawable.category_attention);
                                _post_page_content.addView(vi_post_war_tips_conteiner);
                            }

                            if (!_tips.equals("null") && !_tips.equals(null) && !_tips.equals("")) {
                                View vi_post_war_tips_conteiner = inflater.inflate(R.layout.post_war_tips_conteiner, null);
                                RelativeLayout rl_header = (RelativeLayout) vi_post_war_tips_conteiner.findViewById(R.id.header_cat_post);
                                TextView _post_war_tips_header_text = (TextView) vi_post_war_tips_conteiner.findViewById(R.id.post_war_tips_header_text);
                                TextView _post_war_tips_text = (TextView) vi_post_war_tips_conteiner.findViewById(R.id.post_war_tips_text);
                                _post_war_tips_text.setTextSize(fontSizeValue);
                                _post_war_tips_text.setText(_tips);
                                _post_war_tips_header_text.setText("Полезные советы");
                                _post_war_tips_header_text.setTextSize(fontSizeValue);
                                rl_header.setBackgroundResource(R.drawable.category_tips);
                                _post_page_content.addView(vi_post_war_tips_conteiner);
                            }
                            _top_post_title.setText(_title);


                            // process RELATED
                            try {
                                // Related articles become a list of name/url maps for the adapter.
                                // A missing array skips the section, but an entry without "title"
                                // or "url" also drops the whole section through the same catch.
                                final JSONArray _related_articles = pages.getJSONArray("related_articles");
                                final ArrayList<HashMap<String, String>> postsListArray = new ArrayList<HashMap<String, String>>();
                                if (_related_articles.length() > 0) {
                                    View vi_post_step_conteinern = inflater.inflate(R.layout.post_related_articles, null);
                                    ListView listViewPosts = (ListView) vi_post_step_conteinern.findViewById(R.id.listView_articles);
                                    RelativeLayout rl_header = (RelativeLayout) vi_post_step_conteinern.findViewById(R.id.header_cat_post);
                                    TextView _post_war_tips_header_text = (TextView) vi_post_step_conteinern.findViewById(R.id.post_war_tips_header_text);
                                    _post_war_tips_header_text.setTextSize(fontSizeValue);
                                    rl_header.setBackgroundResource(R.drawable.category_related_articles);

                                    // задаем массив значения элементов и заполняем основной массив
                                    for (int i = 0; i < _related_articles.length(); i++) {
                                        final HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("name", _related_articles.getJSONObject(i).getString("title"));
                                        map.put("url", _related_articles.getJSONObject(i).getString("url"));
                                        postsListArray.add(map);
                                    }
                                    LazySubCategoryAdapter adapter = new LazySubCategoryAdapter(PostPage.this, postsListArray);
                                    listViewPosts.setAdapter(adapter);

                                    // Called after the adapter is set, since it is handed the
                                    // filled list to measure.
                                    Helpers.getListViewSize(listViewPosts, getBaseContext());
                                    // слушатель кликов по эдементу списка
                                    listViewPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        // Opening a related article stays in this activity. It
                                        // pushes the current URL, switches _url, hides the page,
                                        // removes the old favorites item and reloads.
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            // получаем полный адрес поста
                                            String _post_url = postsListArray.get(position).get("url");

                                            mContainer.setVisibility(View.GONE);
                                            pgRetryLoad.setVisibility(View.GONE);
                                            pgLoad.setVisibility(View.VISIBLE);

                                            history.add(_url);
                                            _url = _post_url;

                                            // The item is removed because the handler adds a new
                                            // one that matches the next article's favorite state.
                                            if (isMenuAdded)
                                                menu.removeItem(0);

                                            loadData();
                                        }
                                    });
                                    _post_page_content.addView(vi_post_step_conteinern);
                                }
                            } catch (JSONException jsonex) {
                                // Section is optional
                            }

                            // Loads the header image into the parallax container, center-cropped
                            // with a cross-fade.
                            Glide
                                .with(getBaseContext())
                                .load(_teaser_img)
                                .crossFade()
                                .centerCrop()
                                .into(_post_page_image);

                            all_content.setVisibility(View.VISIBLE);

                            // add to Menu
                            if (menu != null) {
                                isMenuAdded = true;
                                if (isFavorites.get("state").equals("true"))
                                    menu.add(0, 0, 0, "Удалить из избранных").setIcon(R.drawable.rating_important).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                                else
                                    menu.add(0, 0, 0, "Добавить в избранные").setIcon(R.drawable.rating_not_important).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            }

                            // Final switch to the content state; isLoaded lets a menu built later
                            // add the favorites item.
                            pgLoad.setVisibility(View.GONE);
                            pgRetryLoad.setVisibility(View.GONE);
                            all_content.setVisibility(View.VISIBLE);
                            mContainer.setVisibility(View.VISIBLE);
                            isLoaded = true;
                            scroll_view.smoothScrollTo(0, 0);
                        }
                    }
                }
			    catch (Exception e) {

                    // Bad JSON, a missing required key or a null result all end here and show the
                    // retry panel; sections already added to the content stay in place behind the
                    // hidden container.
                    mContainer.setVisibility(View.GONE);
				    pgLoad.setVisibility(View.GONE);
				    pgRetryLoad.setVisibility(View.VISIBLE);
				    System.out.println("INSERT DATA: " + e.getMessage());
				    e.printStackTrace();
			    }
                // Runs after success and after failure, so each load starts at the top of the
                // page.
                scroll_view.smoothScrollTo(0, 0);
		    }
	    };

		// A saved favorite is rendered from its stored JSON with no network request; otherwise the
		// post is requested from the server with param=post and the current URL.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String result;

				if(isFavorites.get("state").equals("true"))
					result = isFavorites.get("data");
				else {
						Connect con = new Connect();
						String query = Config.SERVER_URL + "?param=post&url=" +  _url;
						System.out.println("URL QUERY: " + query);
						result = con.getHTTP(query);
				}

				// The result string goes out as the message object, and the Handler runs on the
				// thread it was created on.
				Message message = handler.obtainMessage(1, result);
				handler.sendMessage(message);
			}
		};
		// Priority 3 is below Thread.NORM_PRIORITY (5), so the fetch yields to the UI thread.
		thread.setPriority(3);
		thread.start();

		// advert view query
		try{
			((GarleNoAppApplication) this.getApplication()).addCount_show_post();
		} catch (Exception e) {
			// A failure to count the view is logged and does not stop the load.
			e.printStackTrace();
		}

		// Advert fullscreen
        if(((GarleNoAppApplication)this.getApplication()).getCount_show_post()>Config.AD_FULLSCREEN_SHOW_AFTER) {
            ((GarleNoAppApplication)this.getApplication()).resetCount_show_post();

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(Config.NEW_ADMOB_ID);

            // Setup listener
            interstitial.setAdListener(new AdListener() {
                // The interstitial is shown as soon as it finishes loading, without waiting for
                // any user action.
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdClosed() {
                    fullScreenAdOpened = false;
                    super.onAdClosed();
                }

                @Override
                public void onAdOpened() {
                    fullScreenAdOpened = true;
                    super.onAdOpened();
                }
            });

            // This local request is separate from the banner's adRequest field, which stays
            // unchanged.
            AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(Config.HASHED_DEVICE_ID)
                .build();

            interstitial.loadAd(adRequest);
        }

	}

    /**
     * Keeps the menu for later reloads and adds the favorites item (id 0) only if an article has
     * already rendered; otherwise the handler adds it when rendering ends.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu men)
	{
		menu = men;
		if(isLoaded) {
            isMenuAdded = true;
            if (isFavorites.get("state").equals("true"))
                menu.add(0, 0, 0, "Удалить из избранных").setIcon(R.drawable.rating_important).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            else
                menu.add(0, 0, 0, "Добавить в избранные").setIcon(R.drawable.rating_not_important).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
		return true;
	}

    /**
     * Banner created in onCreate; the lifecycle methods below pause, resume and destroy it with
     * the activity.
     */
    AdView adView;

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Pausing before super.onPause stops banner activity while the screen is not in the
            // foreground.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Child views are removed before destroy so the banner releases its resources while
            // the activity is torn down.
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Item 0 toggles the favorite for the current URL and updates its icon and the in-memory state
     * in place, without rebuilding the menu. The home arrow closes the screen.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case 0:
				try
				{
					if(isFavorites.get("state").equals("true"))
					{
						// Removing passes nulls for the title, colour and data, since only the URL
						// identifies the row to clear.
						dbHelper.addToFavorites(false, _url, null, null, null);
						item.setIcon(R.drawable.rating_not_important);
						Toast.makeText(PostPage.this, "Удалено из избранных", Toast.LENGTH_LONG).show();
						isFavorites.put("state", "false");
					}
					else
					{
						// Saving stores the title, colour and raw JSON, so a later loadData can
						// render the post from the database instead of the network.
						dbHelper.addToFavorites(true, _url, _title.toString(), _color_category, dataPost);
						item.setIcon(R.drawable.rating_important);
						Toast.makeText(PostPage.this, "Добавлено в избранное", Toast.LENGTH_LONG).show();
						isFavorites.put("state", "true");
					}
				}
				catch(Exception e)
				{
		    		// A database failure is only logged, and the in-memory state stays as it was
		    		// before the tap.
		    		e.printStackTrace();
		    	}
				return true;
			case android.R.id.home:
				finish();
				return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * While the interstitial is open every key is refused. Otherwise a first Back press with
     * non-empty history returns to the previous article inside this activity, and only Back with
     * an empty history reaches the default handling that closes it.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("onKeyDown", "000");
        if(!fullScreenAdOpened) {
		    Log.e("onKeyDown", "111");

		    // A repeat count of 0 means holding Back pops just one history entry.
		    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			    Log.e("onKeyDown", "333");

			    if(history.size()>0) {
                    // The previous URL is read and loaded before it is removed, and loadData
                    // itself never changes history.
                    _url = history.get(history.size() - 1);
                    all_content.setVisibility(View.GONE);
                    pgRetryLoad.setVisibility(View.GONE);
                    pgLoad.setVisibility(View.VISIBLE);
                    if (isMenuAdded)
                        menu.removeItem(0);
                    loadData();
                    // The banner is refreshed with the saved request on each back navigation.
                    adView.loadAd(adRequest);
                    history.remove(history.size() - 1);
                    return true;
                }
            }
		    return super.onKeyDown(keyCode, event);
        }
        else {
            Log.e("onKeyDown", "22222");
            return false;
        }
	}

    /**
     * After a rotation or restore, reapplies the toolbar colour and image offset for the restored
     * scroll position.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapply the toolbar and parallax state for the restored scroll position
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    /**
     * Fades the toolbar in as the page scrolls: alpha = min(1, scrollY / image height). With a
     * height of 256 px, scrollY 128 gives 0.5 and 256 or more gives fully opaque green.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Fade in toolbar color and translate the parallax image
        int baseColor = getResources().getColor(R.color.green);
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // Moves the header image by half the scroll (integer division, so 101 gives 50), so it
        // scrolls at half speed for a parallax effect.
        ViewHelper.setTranslationY(parallaxContainer, scrollY / 2);

    }

    /**
     * Empty because the scroll callbacks interface requires it and this screen only reacts to
     * scroll position.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
