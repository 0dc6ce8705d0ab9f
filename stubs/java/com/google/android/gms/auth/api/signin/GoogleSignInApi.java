/* Stand-in for Google sign-in's GoogleSignInApi: signs the held account in and out. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public void signOut(GoogleApiClient client) {
    }
}
