// Stand-in for the Google Play services class com.google.android.gms.plus.PlusClient (2014 API).
// The signed-in account is the device's first Google account (AccountManager, type "com.google").
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient implements GooglePlayServicesClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private String accountName;

    PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /**
     * Ends on the main thread in onConnected, or in onConnectionFailed with SIGN_IN_REQUIRED when
     * the device has no Google account. Does nothing while connecting or connected.
     */
    @Override
    public void connect() {
        if (connecting || accountName != null)
            return;
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length == 0) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                } else {
                    accountName = accounts[0].name;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        connecting = false;
        accountName = null;
    }

    @Override
    public boolean isConnected() {
        return accountName != null;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    public String getAccountName() {
        return accountName;
    }

    /** The profile of the signed-in account: its name before the "@" and a 50 px photo; null when not connected. */
    public Person getCurrentPerson() {
        // When not connected this gives null, where the real client throws IllegalStateException.
        if (accountName == null)
            return null;
        final String name = accountName.split("@")[0];
        final String photo = "https://plus.google.com/s2/photos/profile/" + name + "?sz=50";
        return new Person() {
            @Override
            public String getDisplayName() {
                return name;
            }

            @Override
            public Image getImage() {
                return new Image() {
                    @Override
                    public String getUrl() {
                        return photo;
                    }
                };
            }
        };
    }

    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /** Scopes only matter to Google's consent screen, which the stand-in does not show. */
        public Builder setScopes(String... scopes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(context, callbacks, failedListener);
        }
    }
}
