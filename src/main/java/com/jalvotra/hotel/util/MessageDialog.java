package com.jalvotra.hotel.util;

import android.app.AlertDialog;
import android.content.Context;

/* Shows a message from the server or the app in a plain dialog with one OK button. */
public class MessageDialog {

    public void MessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
