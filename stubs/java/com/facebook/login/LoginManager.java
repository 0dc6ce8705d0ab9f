/* Stand-in for the Facebook SDK's LoginManager: signs the held account in and out. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    /** Request code of the sign-in screen that logInWithReadPermissions starts for a result. */
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";

    /** The account the user signs in with; null: the user cancels. */
    public static Account heldAccount;
    /** Not null: the sign-in fails with this message. */
    public static String heldFailure;

    private ArrayList<String> pendingPermissions;

    public static class Account {
        public final String id, name, email, pictureUrl;

        public Account(String id, String name, String email, String pictureUrl) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.pictureUrl = pictureUrl;
        }
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new ArrayList<String>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, pendingPermissions), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogIn(resultCode, callback);
            }
        });
    }

    /**
     * The outcome comes from heldFailure and heldAccount, not from the returned Intent as in the
     * Facebook SDK; a result with no sign-in pending is left alone and returns false.
     */
    private boolean finishLogIn(int resultCode, FacebookCallback<LoginResult> callback) {
        if (pendingPermissions == null) {
            return false;
        }
        pendingPermissions = null;
        if (heldFailure != null) {
            callback.onError(new FacebookException(heldFailure));
        } else if (resultCode != Activity.RESULT_OK || heldAccount == null) {
            callback.onCancel();
        } else {
            AccessToken token = new AccessToken(heldAccount.id);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    /**
     * Only the token is cleared here, whereas the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
