/* Stand-in for Google sign-in's GoogleSignInApi: signs the held account in and out. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    /** The account the user signs in with; null: the user cancels or the sign-in fails. */
    public static GoogleSignInAccount heldAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        boolean answered = data != null && ACTION_SIGN_IN.equals(data.getAction());
        return new GoogleSignInResult(answered ? heldAccount : null);
    }

    public void signOut(GoogleApiClient client) {
    }
}
