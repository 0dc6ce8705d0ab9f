package com.jalvotra.hotel.util;

import android.app.NotificationManager;
import android.content.Context;

/* Notification helpers for the chat screen. */
public class NotificationUtils {

    // Removes every notification this app has posted.
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
