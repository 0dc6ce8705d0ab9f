package com.jalvotra.hotel.view;

import android.content.Context;
import android.webkit.WebView;

/* A WebView that counts as a text editor, so the dialog that holds it (the 3-D Secure form)
   lets the soft keyboard open for the page's input fields. */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }
}
