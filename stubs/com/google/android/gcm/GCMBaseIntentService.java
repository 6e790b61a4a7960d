/*
 * Stand-in for the GCM client library's base service (no GCM here). It routes the intents it is
 * started with to the subclass's callbacks:
 *  - "com.google.android.c2dm.intent.REGISTRATION" with extra "registration_id" -> the id is
 *    stored (GCMRegistrar.getRegistrationId) and onRegistered; with extra "unregistered" ->
 *    onUnregistered; with extra "error" -> onError. GCMRegistrar.register sends the first kind.
 *  - "com.google.android.c2dm.intent.RECEIVE" -> onMessage, or onDeletedMessages when extra
 *    "message_type" is "deleted_messages" (count in extra "total_deleted").
 * A test runs the service with Robolectric's buildIntentService(...).create().handleIntent().
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    /** senderIds: the projects whose messages the app takes (any, here). */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Whether a recoverable error should be retried; true by default. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                GCMRegistrar.storeRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(this, GCMRegistrar.storeRegistrationId(this, ""));
            } else {
                // Every error reaches onError here, and onRecoverableError is never called. The
                // GCM library instead sends SERVICE_NOT_AVAILABLE to onRecoverableError and
                // retries the registration with backoff.
                onError(this, intent.getStringExtra("error"));
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(this, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(this, intent);
            }
        }
    }
}
