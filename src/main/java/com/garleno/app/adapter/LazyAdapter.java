/*
 * Binds a list of post maps to subcategory_list_row rows, showing the title, the introduction and
 * a centre-cropped picture. Every field is rewritten for each row, so recycled rows carry nothing
 * over.
 */
package com.garleno.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garleno.app.ImageLoader;
import com.garleno.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for the posts of a subcategory; each row is a map keyed "title", "url",
 * "introduction" and "image_url". The url goes into the hidden url_post view, where the click
 * handler reads it back.
 */
public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces it with the inflater of the most recently constructed
     * adapter's activity.
     */
    private static LayoutInflater inflater = null;
    private ImageLoader imageLoader;

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map, so callers needing the data must
        // index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A null convertView inflates a fresh row with no parent. A recycled row is reused as it
        // is.
        if (convertView == null)
            vi = inflater.inflate(R.layout.subcategory_list_row, null);

        TextView title = (TextView) vi.findViewById(R.id.title); // заголовок элемента
        TextView url_post = (TextView) vi.findViewById(R.id.url_post); // url элемента
        TextView introduction = (TextView) vi.findViewById(R.id.introduction); // текст элемента
        ImageView image = (ImageView) vi.findViewById(R.id.post_page_image); // картинка элемента

        HashMap<String, String> post = data.get(position);

        title.setText(post.get("title"));
        url_post.setText(post.get("url"));
        introduction.setText(post.get("introduction"));
        // Glide is bound to the activity's lifecycle. Loading into a recycled ImageView replaces
        // that view's earlier request, so a late image from another row does not land here.
        Glide.with(activity).load(post.get("image_url"))
                .crossFade()
                .centerCrop()
                .into(image);
        return vi;
    }
}
