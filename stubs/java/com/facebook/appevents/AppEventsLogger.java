/* Stand-in for the Facebook SDK's AppEventsLogger: notes which application is active; sends nothing. */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static Application activeApplication;

    public static void activateApp(Application application) {
        activeApplication = application;
    }

    public static void deactivateApp(Application application) {
        if (activeApplication == application) {
            activeApplication = null;
        }
    }
}
