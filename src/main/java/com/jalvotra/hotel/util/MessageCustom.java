package com.jalvotra.hotel.util;

import android.app.AlertDialog;
import android.content.Context;

import com.jalvotra.hotel.R;

/* A message dialog whose icon tells a success ("sukses") from a failure (any other type). */
public class MessageCustom {

    public void MessageCustom(Context context, String title, String type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null);
        if (!"sukses".equalsIgnoreCase(type)) {
            builder.setIcon(R.drawable.ic_dialog_alert);
        }
        builder.show();
    }
}
