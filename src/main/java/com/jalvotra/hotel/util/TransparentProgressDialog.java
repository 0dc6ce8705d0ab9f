/*
 * Builds its layout in code: a vertical, centred column with the image above white text, on a
 * window whose background is made transparent. The turning only starts in show(), so each show
 * begins a fresh one-second rotation of the image that repeats without end.
 */
package com.jalvotra.hotel.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/* A progress dialog on a transparent background: the given art turning, with the message below. */
public class TransparentProgressDialog extends Dialog {
    private ImageView imageView;

    public TransparentProgressDialog(Context context, String message, int drawableRes) {
        super(context);
        // Removes the dialog's default frame so that only the image and the text are seen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        imageView.setImageResource(drawableRes);
        layout.addView(imageView);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        // The pivot is half of the image's own width and height, so the image turns about its
        // centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotate);
    }
}
