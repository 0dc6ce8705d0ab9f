/*
 * Feeds a ViewPager with one slide_pop_up page per map in data. Each page shows judul_promo as
 * caption, the gbr_promo image through ImageLoader and deskripsi_promo as description. Each time a
 * page is instantiated, the image starts the blink_image animation and the description starts
 * slide_up, so both replay whenever the pager recreates a page. Tapping a page opens
 * ListPopUpActivity with the page index as the string extra position_promo. Pages are cast to
 * RelativeLayout when matched and removed, so the layout's root has to be one.
 */
package com.jalvotra.hotel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.jalvotra.hotel.ListPopUpActivity;
import com.jalvotra.hotel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SlidePopUpAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter of this class replaces the inflater that all of them use.
     */
    private static LayoutInflater inflater;
    public ImageLoader imageLoader;

    public SlidePopUpAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(this.activity.getApplicationContext());
        Log.d("PageAdapter", "intialized");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, so identity decides the match; the cast throws
        // ClassCastException if the root is not a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching so the container's layout params apply, and added to the
        // container explicitly below.
        View itemView = inflater.inflate(R.layout.slide_pop_up, container, false);
        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);
        Log.d("PageAdapter", "gbr promo: "+map.get("gbr_promo"));
        final TextView captionPromo = (TextView) itemView.findViewById(R.id.promocaption);
        captionPromo.setText(map.get("judul_promo"));
        Log.d("PageAdapter", "judulpromo : "+map.get("judul_promo"));
        final ImageView imgView = (ImageView) itemView.findViewById(R.id.promoimg);
        // Both animations are loaded through the Facebook SDK's application context rather than
        // the activity.
        Animation zoomin = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.blink_image);
        imgView.startAnimation(zoomin);
        imageLoader.DisplayImage(map.get("gbr_promo"), imgView);
        final TextView descPromo = (TextView) itemView.findViewById(R.id.promodesc);
        descPromo.setText(map.get("deskripsi_promo"));
        Animation slideup = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up);
        descPromo.startAnimation(slideup);
        Log.d("PageSdapter", "deskripsipromo: "+map.get("deskripsi_promo"));
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(activity.getApplicationContext(), ListPopUpActivity.class);
                Bundle b = new Bundle();
                // The index is sent as text, so the first page sends "0".
                b.putString("position_promo", String.valueOf(position));
                myIntent.putExtras(b);
                activity.startActivity(myIntent);
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((RelativeLayout) object);
    }
}
