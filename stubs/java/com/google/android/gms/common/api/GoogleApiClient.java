/* Stand-in for Google Play services' GoogleApiClient: a client that connects at once and talks to no service. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private boolean connected;

    private GoogleApiClient(boolean connected) {
        this.connected = connected;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private boolean autoManaged;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * An auto-managed client starts connected and never reports failure, unlike Play services,
         * which connects it with the activity's start.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(autoManaged);
        }
    }
}
