/*
 * Stand-in for the GCM client library's registrar (no GCM here). register() issues a new
 * registration id and hands it to the app's <package>.GCMIntentService by starting it with a
 * registration intent (see GCMBaseIntentService), as the GCM service would. The id and the
 * "registered on server" flag are kept in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "gcm_registrar";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_ON_SERVER = "registered_on_server";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-" + UUID.randomUUID());
        context.startService(intent);
    }

    /** The id of the last registration, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        // No app version is stored, so the id survives an app update. The GCM library's registrar
        // returns "" when the stored app version differs from the running one.
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        // The flag never expires here. In the GCM library, isRegisteredOnServer turns false once
        // the server lifespan passes, which is seven days by default.
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /** Stores a new id and returns the old one. */
    static String storeRegistrationId(Context context, String registrationId) {
        String old = getRegistrationId(context);
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
        return old;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
