/*
 * Stand-in for the Play services GoogleApiClient (play-services-base, kept off the class path; no
 * Play services on this host): connect() signs in as the Google account a run has set, calling
 * onConnected on the main thread; with no account set it fails, calling onConnectionFailed with
 * a real ConnectionResult(SIGN_IN_FAILED) that has no resolution.
 * Test hooks: GoogleApiClient.setSignInAccount(String accountName, Person person) sets the account
 * the next connect() signs in as; GoogleApiClient.setSignInAccount(null, null) clears it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // The API and its options are dropped, so connect() behaves the same whatever was
            // added. Play services connects each API added here.
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListeners);
        }
    }

    private static String signInAccountName;
    private static Person signInPerson;

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connecting;
    private String accountName;
    private Person person;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.callbacks = callbacks;
        this.failedListeners = failedListeners;
    }

    /** Test hook: the account (name = email, and its profile) that connect() signs in as. */
    public static synchronized void setSignInAccount(String accountName, Person person) {
        signInAccountName = accountName;
        signInPerson = person;
    }

    public void connect() {
        if (connecting || isConnected()) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                synchronized (GoogleApiClient.class) {
                    accountName = signInAccountName;
                    person = signInPerson;
                }
                if (accountName != null) {
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
                    }
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        accountName = null;
        person = null;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** The signed-in account's name, for Plus.AccountApi; the client must be connected. */
    public String getConnectedAccountName() {
        checkConnected();
        return accountName;
    }

    /** The signed-in account's profile, for Plus.PeopleApi; the client must be connected. */
    public Person getConnectedPerson() {
        checkConnected();
        return person;
    }

    private void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
