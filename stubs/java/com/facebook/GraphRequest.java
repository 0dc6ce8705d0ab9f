/* Stand-in for the Facebook SDK's GraphRequest: answers a "me" request with the asked fields of the held account the token belongs to. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    /**
     * The answer is built locally from LoginManager.heldAccount rather than fetched from the Graph
     * API; a missing token or another account's token gives a null object and a GraphResponse with
     * no error.
     */
    private JSONObject me() {
        LoginManager.Account account = LoginManager.heldAccount;
        if (accessToken == null || account == null || !account.id.equals(accessToken.getUserId())) {
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.trim().split("\\.")[0];
                if (name.equals("id")) {
                    me.put("id", account.id);
                } else if (name.equals("name")) {
                    me.put("name", account.name);
                } else if (name.equals("email")) {
                    me.put("email", account.email);
                } else if (name.equals("picture") && account.pictureUrl != null) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", account.pictureUrl)));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
