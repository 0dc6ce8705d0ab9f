/*
 * Shows each map in the list as a swipeable page, with the "nama_jenis" value as its caption and
 * the "gbr_utama" value loaded into its image by ImageLoader. The pager asks for pages by position
 * through instantiateItem, which inflates a page, adds it to the container and returns the view
 * itself as the page key. isViewFromObject and destroyItem then treat that key as the page view.
 * Tapping any page opens RoomActivity with the same "slideall" category, whatever its position.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SlideProductAdapter extends PagerAdapter{

    /**
     * Static, so it is shared by every adapter and replaced by each new constructor call.
     */
    private static LayoutInflater inflater=null;
    /**
     * Held by reference; getCount reads its current size each time it is called.
     */
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;

    public ImageLoader imageLoader;

    public SlideProductAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data  = data;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built from the application context, so the loader is not bound to the activity instance.
        imageLoader=new ImageLoader(this.activity.getApplicationContext());
        Log.d("PageAdapter", "intialized");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages use their own view as the key, so an identity check is enough; the cast requires
        // the slide layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The false argument keeps the inflater from attaching the view, because addView below
        // attaches it exactly once.
        View view = inflater.inflate(R.layout.slide_promo_item,container,false);

        HashMap<String, String> product = new HashMap<String, String>();
        product = data.get(position);
        Log.d("PageAdapter", "gbr product: "+product.get("gbr_utama"));
        TextView caption = (TextView) view.findViewById(R.id.promocaption);
        caption.setText(product.get("nama_jenis"));

        ImageView image = (ImageView) view.findViewById(R.id.promoimg);
        imageLoader.DisplayImage(product.get("gbr_utama"), image);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity.getApplicationContext(),RoomActivity.class);
                Bundle extras = new Bundle();
                // The extra is a fixed value and does not depend on the page that was tapped.
                extras.putString("kategori", "slideall");
                intent.putExtras(extras);
                activity.startActivity(intent);

            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added for this position, with the same
        // RelativeLayout root requirement.
        container.removeView((RelativeLayout)object);
    }

}
