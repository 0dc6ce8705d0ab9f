/*
 * Shows a swipeable gallery built from a JSON array that is stored as a string under gallerylist
 * in the BookingSetting preferences. onCreate parses that array, hands it to the inner pager
 * adapter, and jumps to the slide index passed in the position extra. The adapter inflates one
 * item view per entry, loads its gbr_gallery image through the activity's ImageLoader, and shows
 * the entry's title in a toast when the image is tapped. If the stored string is empty or is not
 * valid JSON, no adapter is attached.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvotra.hotel.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GallerySlideActivity extends Activity {

    ViewPager viewPager;
    SharedPreferences SP;
    JSONObject json;
    JSONArray jlist;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_slide);

        // The position extra arrives as a string; an empty string leaves the pager on its first
        // slide.
        String position = getIntent().getExtras().getString("position");

        imageLoader = new ImageLoader(this);
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        String gallist = SP.getString("gallerylist", "");
        jlist = null;
        // An empty preference means no gallery was saved, so the pager is never looked up or given
        // an adapter.
        if (!gallist.equals("")) {
            try {
                jlist = new JSONArray(gallist);
                if (jlist.length() > 0){
                    // Make sure every entry is a JSON object before building the pager
                    for (int i = 0; i < jlist.length(); i++) {
                        // getJSONObject throws JSONException for an entry that is not an object,
                        // which jumps to the catch below and skips the whole pager setup.
                        JSONObject json = jlist.getJSONObject(i);
                    }
                }
                Log.d("GALLERY SLIDE", String.valueOf(jlist.length()));

                viewPager = (ViewPager) findViewById(R.id.galleryviewpager);
                GallerySlideAdapter adapter = new GallerySlideAdapter(jlist);
                viewPager.setAdapter(adapter);
                // Pager indexes start at zero, so a value of "2" opens the third slide.
                if (!position.equals("")) viewPager.setCurrentItem(Integer.parseInt(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class GallerySlideAdapter extends PagerAdapter {

        public JSONArray jlist;
        private LayoutInflater inflater;

        public GallerySlideAdapter(JSONArray jlist) {
            this.jlist = jlist;
        }

        @Override
        public int getCount() {
            return jlist.length();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each call inflates a fresh view. The view is added to the container only if both
            // JSON reads succeed, but it is returned either way.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.gallery_slide_item, container,
                    false);

            ImageView picture = (ImageView) itemView.findViewById(R.id.picture);

            try {
                // Declared final so the click listener can read the title later.
                final JSONObject finalItem = jlist.getJSONObject(position);
                imageLoader.DisplayImage(finalItem.getString("gbr_gallery"), picture);
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Toast.makeText(GallerySlideActivity.this, finalItem.getString("title"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                container.addView(itemView);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the view returned by instantiateItem, so this cast relies on the
            // root of gallery_slide_item being a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

    }
}
