/*
 * Each public method builds one animation and hands it to start, which gives every animation the
 * same 500 ms length and plays it on the view. RELATIVE_TO_SELF values are fractions of the view's
 * own size. So the slides move from one full view height above (down) or below (up) to the view's
 * own place.
 */
package com.jalvotra.hotel.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/* The small view animations the screens share: fade in, slide down into place, slide up into place. */
public class animationView {

    public void animationFade(View view) {
        start(view, new AlphaAnimation(0f, 1f));
    }

    public void animationDown(View view) {
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0));
    }

    public void animationUp(View view) {
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
    }

    /**
     * Changing the duration here changes all three animations.
     */
    private void start(View view, Animation animation) {
        animation.setDuration(500);
        view.startAnimation(animation);
    }
}
