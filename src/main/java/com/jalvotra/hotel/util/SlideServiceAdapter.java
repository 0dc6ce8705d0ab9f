/*
 * Feeds a ViewPager, such as the image pager in each service row, with one slide_service image
 * page per entry of a JSON array of image URLs. getCount follows the array length. instantiateItem
 * copies the array into maps in servicelist and shows the entry at the page's position.
 */
package com.jalvotra.hotel.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvotra.hotel.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SlideServiceAdapter extends PagerAdapter{

    private Activity activity;
    private JSONArray data;
    private static LayoutInflater inflater;
    public ImageLoader imageLoader;

    /**
     * Grows on every instantiateItem call, because each call appends one map per array entry
     * without clearing.
     */
    public ArrayList<HashMap<String,String>> servicelist = new ArrayList<HashMap<String, String>>();



    public SlideServiceAdapter(Activity activity, JSONArray data){
        this.activity = activity;
        this.data = data;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(this.activity.getApplicationContext());
        Log.d("PageAdapter", "intialized");
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView;
        itemView = inflater.inflate(R.layout.slide_service, container, false);
        try {
            // With 3 URLs, the first page created fills indices 0 to 2 and each later call appends
            // copies from index 3 on, so get(position) for positions 0 to 2 lands in the first
            // batch with the matching URL. A JSONException is only printed, leaving whatever
            // entries were already added.
            if(data.length() >0){
                for (int i = 0; i < data.length(); i++){
                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("gbr_service",data.getString(i));
                    servicelist.add(map);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView imgView = (ImageView) itemView.findViewById(R.id.imgService);
        HashMap<String, String> map = new HashMap<String, String>();
        map = servicelist.get(position);
        imageLoader.DisplayImage(map.get("gbr_service"), imgView);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added; the cast requires a RelativeLayout root.
        container.removeView((RelativeLayout) object);
    }
}
