/*
 * Feeds the welcome ViewPager with one slider_welcome page per image resource id, showing the
 * title at the same index over that background with a fade_in animation. getCount follows image,
 * so title needs at least as many entries. When the BookingSetting preferences hold link_whatsapp,
 * the page's contact image is made visible and opens that link with ACTION_VIEW; otherwise this
 * code leaves the image as the layout defines it. Unlike the other slide adapters, pages are
 * matched by identity alone, so any root view works.
 */
package com.jalvotra.hotel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.jalvotra.hotel.R;

import java.util.List;

public class SlideWelcomeAdapter extends PagerAdapter {

    private Context context;
    private List<Integer> image;
    private List<String> title;

    public SlideWelcomeAdapter(Context context, List<Integer> image, List<String> title) {
        this.context = context;
        this.image = image;
        this.title = title;
    }

    @Override
    public int getCount() {
        return image.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's layout params are not applied; the view is
        // added to the pager below.
        View view = layoutInflater.inflate(R.layout.slider_welcome, null);
        final TextView textView = (TextView) view.findViewById(R.id.textView);
        RelativeLayout linearLayout = (RelativeLayout) view.findViewById(R.id.linearLayout);
        ImageView linkbutton = (ImageView) view.findViewById(R.id.contactme);
        // Preferences are read each time a page is created, so a link saved later appears only on
        // pages built afterwards.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("BookingSetting",Context.MODE_PRIVATE);
        if(sharedPreferences.contains("link_whatsapp")){
            linkbutton.setVisibility(View.VISIBLE);
            linkbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read again at click time, so it reflects the current stored
                    // value.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPreferences.getString("link_whatsapp","")));
                    context.startActivity(intent);
                }
            });
        }
        textView.setText(title.get(position));
        // Entries of image are drawable resource ids, used here as the page background.
        linearLayout.setBackgroundResource(image.get(position));
        Animation fadein = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.fade_in);
        linearLayout.startAnimation(fadein);
        // The container is cast to ViewPager, so hosting this adapter in any other ViewGroup
        // throws ClassCastException; index 0 places the page first among the pager's children.
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        View view = (View) object;
        // Removes the exact view returned by instantiateItem for this position.
        viewPager.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, so plain identity matches it.
        return view == object;
    }
}
