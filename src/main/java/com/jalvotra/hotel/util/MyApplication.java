/*
 * Starts the Facebook SDK once, when the process starts. Keeps one Google sign-in options object,
 * built on first request and reused after that. getGoogleApiClient builds a new client on each
 * call, and every client uses those same options.
 */
package com.jalvotra.hotel.util;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

/* The app's Application: starts the Facebook SDK and gives the screens Google sign-in's options and client. */
public class MyApplication extends Application {
    private GoogleSignInOptions googleSignInOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the SDK is ready before a
        // screen uses it.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public GoogleSignInOptions getGoogleSignInOptions() {
        if (googleSignInOptions == null) {
            // Asks for the default sign-in plus the user's email address.
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        }
        return googleSignInOptions;
    }

    public GoogleApiClient getGoogleApiClient(AppCompatActivity activity, GoogleApiClient.OnConnectionFailedListener listener) {
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and passes unresolved connection failures to the listener.
        return new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, getGoogleSignInOptions())
                .build();
    }
}
