/*
 * Binds search results to list rows. Each entry in data is a map of Spanned values under "title",
 * "url", "introduction" and "image_url". getView reuses a recycled row when one is given, fills
 * its three text views, and has Glide load the image from "image_url".
 */
package com.garleno.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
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

public class LazyAdapterSearch extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, Spanned>> data;
    /**
     * Static, so every instance shares it, and each new adapter replaces it with an inflater from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    private ImageLoader imageLoader;

    public LazyAdapterSearch(Activity a, ArrayList<HashMap<String, Spanned>> d) {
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
        // Returns the position, not the row's map, so callers must read data themselves to get an
        // entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row already has this layout, so only a null convertView needs inflating.
        if (convertView == null)
            vi = inflater.inflate(R.layout.subcategory_list_row, null);

        TextView title = (TextView) vi.findViewById(R.id.title); // заголовок элемента
        TextView url_post = (TextView) vi.findViewById(R.id.url_post); // url элемента
        TextView introduction = (TextView) vi.findViewById(R.id.introduction); // текст элемента
        ImageView image = (ImageView) vi.findViewById(R.id.post_page_image); // картинка элемента

        HashMap<String, Spanned> post = data.get(position);

        title.setText(post.get("title")); // заголовок
        // toString() is called on "url" and "image_url", so those two keys must be present in
        // every entry.
        url_post.setText(post.get("url").toString()); // url
        introduction.setText(post.get("introduction")); // текст
        // Glide loads into the view asynchronously. When a recycled ImageView is passed again, its
        // newer request replaces the older one, so a reused row does not show another row's
        // picture.
        Glide.with(activity).load(post.get("image_url").toString())
                .crossFade()
                .centerCrop()
                .into(image);
        return vi;
    }
}
